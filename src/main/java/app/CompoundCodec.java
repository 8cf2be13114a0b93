/*
 * Streams a CompoundObject as its class name, then its own body; read loads that class by name,
 * builds it with its no-argument constructor and lets it read the body.
 */
package app;

import app.compound.CompoundObject;
import app.io.FormatException;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.serial.Streamable;
import lombok.SneakyThrows;

/** Writes a CompoundObject as its class name and body, and makes it again from them */
public final class CompoundCodec {

	private CompoundCodec() {
	}

	@SneakyThrows
	public static Streamable read(StreamReader reader) {
		final String name = reader.readString();
		final Class<?> type;
		try {
			type = Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new FormatException("unknown compound class " + name);
		}
		// Rejects classes outside CompoundObject before any instance is constructed.
		if (!CompoundObject.class.isAssignableFrom(type)) {
			throw new FormatException("not a compound class " + name);
		}
		final Streamable object = (Streamable) type.getDeclaredConstructor().newInstance();
		object.read(reader);
		return object;
	}

	public static void write(StreamWriter writer, CompoundObject object) {
		// getName gives the binary name Class.forName in read expects.
		writer.writeString(object.getClass().getName());
		object.write(writer);
	}
}
