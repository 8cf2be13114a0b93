/*
 * Keeps theme values under integer keys and streams them. The TreeMap keeps keys in ascending
 * order, so write always emits entries in key order and two equal tables give the same bytes.
 */
package app.style;

import app.compound.CompoundObject;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.layout.Frame;
import app.serial.ObjectCodec;
import app.serial.Streamable;

import java.util.Map;
import java.util.TreeMap;

/**
 * One stored theme: a table of numbered entries. It is streamed as a count, then each key and its
 * value through ObjectCodec.
 */
public class StyleEntry implements Frame, CompoundObject {
	private final Map<Integer, Streamable> entries = new TreeMap<Integer, Streamable>();

	public Streamable get(int index) {
		return entries.get(index);
	}

	public StyleEntry put(int index, Streamable value) {
		entries.put(index, value);
		return this;
	}

	public void read(StreamReader in) {
		// Cleared first so that keys from an earlier read or put do not survive into the new
		// table.
		entries.clear();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			int key = in.readInt();
			entries.put(key, ObjectCodec.read(in));
		}
	}

	public void write(StreamWriter out) {
		out.writeInt(entries.size());
		for (Map.Entry<Integer, Streamable> e : entries.entrySet()) {
			out.writeInt(e.getKey());
			ObjectCodec.write(out, e.getValue());
		}
	}

	public boolean equals(Object obj) {
		// Equality compares the two tables' entries by key and by each value's own equals.
		return obj instanceof StyleEntry && entries.equals(((StyleEntry) obj).entries);
	}

	public int hashCode() {
		return entries.hashCode();
	}
}
