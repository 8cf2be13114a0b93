package app.monitor;

import Platform.Browser.C_Canvas;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import app.config.AppConstants;
import app.env.Environment;
import app.feature.Features;
import app.io.StreamWriter;
import app.serial.ObjectCodec;
import app.serial.Request;
import app.serial.Streamable;
import app.serial.record.BlockSet;
import app.serial.record.TaggedSlot;
import app.ui.UiTable;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.GameServer;
import standin.Launcher;
import start.MainActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program as the host runs it: the stand-in game server on loopback with a session, MainActivity built
 * by Robolectric, the canvas's surface callbacks and frames called as the GL thread would, input given to the
 * canvas. A session of an earlier test ends (C_Canvas.resetGame) and the engine connects to this one.
 */
public class Stage implements AutoCloseable {
	/**
	 * Served files and session.txt both go in this one temporary folder, which the server is given
	 * as its root.
	 */
	public final File folder = Files.createTempDirectory("stage").toFile();
	/**
	 * The server prints into this, and until() puts it in its failure message.
	 */
	public final ByteArrayOutputStream log = new ByteArrayOutputStream();
	public GameServer server;
	public MainActivity activity;
	public C_Canvas canvas;
	/**
	 * Set only on ACTION_DOWN, so the MOVE and UP events that follow carry the same down time.
	 * Before any down it is 0.
	 */
	private long downTime;

	public Stage() throws Exception {
	}

	/** Serves the file by name */
	public Stage file(String name, byte[] data) throws Exception {
		Files.write(new File(folder, name).toPath(), data);
		return this;
	}

	/** Writes the object as the server's object: files hold it (a stream header, then ObjectCodec) */
	public Stage object(String name, Streamable object) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		StreamWriter out = new StreamWriter(bytes, Environment.current());
		bytes.write(out.getHeader());
		ObjectCodec.write(out, object);
		return file(name, bytes.toByteArray());
	}

	/** Starts the server with the session's lines, then the program */
	public Stage start(String... session) throws Exception {
		File file = new File(folder, "session.txt");
		Files.write(file.toPath(), String.join("\n", session).getBytes("UTF-8"));
		server = new GameServer(file, folder, new PrintStream(log, true));
		return open();
	}

	/** Starts the program (a new MainActivity), 800x480, and draws its first frame; the stage's first start ends an earlier test's session */
	public Stage open() throws Exception {
		// Only the stage's first open ends an earlier test's session. A later open() builds a new
		// activity on the same session.
		boolean first = activity == null;
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The canvas must be the content view's first child, or the cast throws
		// ClassCastException.
		canvas = (C_Canvas) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		if (first) {
			// Ends the earlier session, so the engine connects to this stage's server.
			canvas.resetGame();
		}
		// Surface callbacks in the GL thread's order: created, then changed to 800x480, then
		// frames. No GL object is passed.
		canvas.onSurfaceCreated(null, null);
		canvas.onSurfaceChanged(null, 800, 480);
		frames(1);
		return this;
	}

	/** A .map page (stream header, CompassMapView.read's fields) of the type, with 49 castle tiles */
	public static byte[] mapPage(String type) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		StreamWriter out = new StreamWriter(bytes, Environment.current());
		// Only the header's first 4 bytes, where object() writes the whole header.
		bytes.write(out.getHeader(), 0, 4);
		new UiTable(Features.DEFAULT).write(out);
		out.writeBoolean(false);
		for (int i = 0; i < 4; i++) {
			out.writeShort((short) -32768);
		}
		out.writeString("#sectors.map");
		out.writeInt(5001);
		out.writeInt(AppConstants.codeOf(type));
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(5002);
		out.writeInt(5003);
		out.writeBoolean(true);
		BlockSet set = new BlockSet();
		// 49 slots of kind 0 in part 0, the castle tiles.
		set.parts[0].items = new TaggedSlot[49];
		for (int i = 0; i < 49; i++) {
			set.parts[0].items[i] = new TaggedSlot((byte) 0);
		}
		set.write(out);
		return bytes.toByteArray();
	}

	/** Frames as the GL thread draws them, about 50 a second; the clock advances 20 ms a frame; the services the app started run */
	public void frames(int count) throws InterruptedException {
		for (int i = 0; i < count; i++) {
			canvas.onDrawFrame(null);
			// Runs what the frame posted, then gives other threads 20 ms of real time. It then
			// advances the looper clock 20 ms so delayed tasks due by then run.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Launcher.runServices();
		}
	}

	/** Frames until the condition holds (at most 10 s) */
	public void until(BooleanSupplier condition) throws InterruptedException {
		// 500 frames of 20 ms is the 10 s limit. The condition is checked before each frame, so no
		// frame runs if it already holds.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			frames(1);
		}
		// On failure the message shows the engine state and the server's log.
		assertTrue(GameEngine.current + "\n" + log, condition.getAsBoolean());
	}

	/** The requests the server got of that kind */
	public List<Request> received(int kind) {
		List<Request> found = new ArrayList<Request>();
		for (Request request : server.received.toArray(new Request[0])) {
			if (request.kind == kind) {
				found.add(request);
			}
		}
		return found;
	}

	public void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		// Meta state 0: no modifier keys.
		MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
		canvas.onTouchEvent(event);
		// The event goes back to the pool, so the canvas must not keep it after onTouchEvent.
		event.recycle();
	}

	/** Down, a frame, up, a frame */
	public void tap(int x, int y) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// The press and the release land in different frames.
		frames(1);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(1);
	}

	/** The key pressed and released, a frame */
	public void key(int code) throws InterruptedException {
		// Down and up come in the same frame, with nothing drawn between them.
		canvas.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		canvas.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		frames(1);
	}

	@Override
	public void close() throws Exception {
		// Null when start() never ran, as with open() alone.
		if (server != null) {
			server.close();
		}
	}
}
