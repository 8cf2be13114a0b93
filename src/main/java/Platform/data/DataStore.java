package Platform.data;

import app.env.Environment;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.serial.ObjectCodec;
import app.serial.Streamable;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import lombok.SneakyThrows;

/**
 * A named store in the app's private storage: one file per key in the folder of that name.
 * Objects are kept as a stream header and their ObjectCodec form.
 */
public class DataStore {
	private final File folder;
	private final Environment environment;

	public DataStore(String name, Environment environment) {
		this.environment = environment;
		folder = new File(environment.getContext().getFilesDir(), name);
		// The folder is made up front so that put can write a key without making it first.
		folder.mkdirs();
	}

	public String[] keys() {
		final String[] names = folder.list();
		// File.list gives null when the folder is missing or unreadable; callers get an empty
		// array instead.
		return names != null ? names : new String[0];
	}

	/** The bytes under a key, or null */
	@SneakyThrows
	public byte[] get(String key) {
		final File file = new File(folder, key);
		// A missing key, or a key that names a folder, reads as null rather than failing.
		return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}

	@SneakyThrows
	public void put(String key, byte[] data) {
		Files.write(new File(folder, key).toPath(), data);
	}

	/** The object under a key, or null */
	public Streamable load(String key) {
		final byte[] data = get(key);
		if (data == null) {
			return null;
		}
		final StreamReader in = new StreamReader(new ByteArrayInputStream(data), environment);
		// The header is read before the object, in the order save writes them.
		in.readHeader();
		return ObjectCodec.read(in);
	}

	@SneakyThrows
	public void save(String key, Streamable value) {
		final ByteArrayOutputStream data = new ByteArrayOutputStream();
		final StreamWriter out = new StreamWriter(data, environment);
		// Header first, then the object, then finish; load expects exactly this order.
		data.write(out.getHeader());
		ObjectCodec.write(out, value);
		out.finish();
		put(key, data.toByteArray());
	}
}
