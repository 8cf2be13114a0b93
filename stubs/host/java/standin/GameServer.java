/*
 * Stand-in for the game server, which is not rebuilt here. Host side, compiled with the tests: a plain
 * server on this machine (loopback) at the port of the app's setting assets/server.properties. It takes
 * one client at a time: after the two sides send each other a stream header it sends the Requests a
 * session file holds, serves files by name from a folder (a KIND_COMMAND/READ request holding the name
 * is answered with the same kind and code and a list of the name and the bytes, empty when there is no
 * such file), and prints every other Request it receives. send(Request) sends one more at any time.
 *
 * Session file: one request a line, "KIND CODE [VALUE]"; KIND and CODE are AppConstants names or numbers;
 * VALUE is int:N, text:ANY TEXT, point:X,Y, or object:FILE (a file of the folder holding a stream header
 * and one ObjectCodec object). Blank lines and lines starting with # are skipped.
 *
 * Run on its own: java standin.GameServer SESSION_FILE FOLDER
 */
package standin;

import app.config.AppConstants;
import app.env.Environment;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.serial.ByteBlob;
import app.serial.ObjectCodec;
import app.serial.ObjectList;
import app.serial.Point;
import app.serial.Request;
import app.value.IntValue;
import app.value.StringValue;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public final class GameServer implements Closeable {

    private final ServerSocket serverSocket;
    private final File session;
    private final File folder;
    private final PrintStream log;
    private volatile StreamWriter out;
    /** Every request received, files asked for included, in order */
    public final List<Request> received = new Vector<Request>();

    /** Listens at the port of the app's setting and serves clients on a thread of its own. */
    public GameServer(File session, File folder, PrintStream log) throws IOException {
        this.session = session;
        this.folder = folder;
        this.log = log;
        serverSocket = new ServerSocket(settingPort(), 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "GameServer");
        thread.setDaemon(true);
        thread.start();
    }

    /** The port of src/main/assets/server.properties */
    static int settingPort() throws IOException {
        Properties setting = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/server.properties")) {
            setting.load(in);
        }
        return Integer.parseInt(setting.getProperty("port").trim());
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket client = serverSocket.accept()) {
                log.println("server: client connected");
                talk(client);
            } catch (EOFException e) {
                log.println("server: client left");
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    e.printStackTrace(log);
                }
            } catch (RuntimeException e) {
                e.printStackTrace(log);
            }
        }
    }

    private void talk(Socket client) throws IOException {
        OutputStream raw = new BufferedOutputStream(client.getOutputStream());
        StreamWriter out = new StreamWriter(raw, Environment.current());
        raw.write(out.getHeader());
        raw.flush();
        this.out = out;
        StreamReader in = new StreamReader(client.getInputStream(), Environment.current());
        in.readHeader();
        for (Request request : readSession()) {
            log.println("server sends " + describe(request));
            send(out, request);
        }
        while (true) {
            Request request = new Request(in);
            received.add(request);
            if (request.kind == AppConstants.KIND_COMMAND && request.code == AppConstants.READ
                    && request.value instanceof StringValue) {
                String name = ((StringValue) request.value).value;
                File file = new File(folder, name);
                byte[] data = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                log.println("server serves file " + name + " (" + data.length + " bytes)");
                ObjectList reply = new ObjectList();
                reply.add(new StringValue(name));
                reply.add(new ByteBlob(data));
                send(out, new Request(request.kind, request.code, reply));
            } else {
                log.println("server got " + describe(request));
            }
        }
    }

    private static void send(StreamWriter out, Request request) {
        synchronized (out) {
            request.write(out);
            out.finish();
        }
    }

    /** Sends the request to the client now (the server answers, or pushes news) */
    public void send(Request request) {
        log.println("server sends " + describe(request));
        send(out, request);
    }

    /** The request as it prints, a Point value as its two numbers */
    static String describe(Request request) {
        String text = request.toString();
        if (request.value instanceof Point) {
            Point point = (Point) request.value;
            text = text.replace(point.toString(), point.posX + "," + point.posY);
        }
        return text;
    }

    /** The requests of the session file */
    List<Request> readSession() throws IOException {
        List<Request> requests = new ArrayList<Request>();
        for (String line : Files.readAllLines(session.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+", 3);
            Object value = parts.length > 2 ? value(parts[2]) : null;
            requests.add(new Request(code(parts[0]), code(parts[1]), value));
        }
        return requests;
    }

    private static int code(String name) {
        try {
            return Integer.parseInt(name);
        } catch (NumberFormatException e) {
            try {
                return AppConstants.class.getField(name).getInt(null);
            } catch (ReflectiveOperationException notField) {
                return AppConstants.codeOf(name);
            }
        }
    }

    private Object value(String text) throws IOException {
        int colon = text.indexOf(':');
        String type = text.substring(0, colon), rest = text.substring(colon + 1);
        switch (type) {
            case "int":
                return new IntValue(Integer.parseInt(rest.trim()));
            case "text":
                return new StringValue(rest);
            case "point":
                String[] xy = rest.split(",");
                return new Point(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()));
            case "object":
                byte[] data = Files.readAllBytes(new File(folder, rest.trim()).toPath());
                StreamReader reader = new StreamReader(new ByteArrayInputStream(data), Environment.current());
                reader.readHeader();
                return ObjectCodec.read(reader);
            default:
                throw new IOException("unknown value type " + type);
        }
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    public static void main(String[] args) throws Exception {
        new GameServer(new File(args[0]), new File(args[1]), System.out);
        Thread.currentThread().join();
    }
}
