package app.ui.content;

import app.event.Event;
import app.event.EventWrapper;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.serial.Streamable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Smiley codes ("{name}") and the action each sends when it is picked, in the order they were
 * put. Streamed as a count, then each code and its action.
 */
public class SmileyMap implements Streamable {
	/**
	 * Keeps the order codes were put in, which write() streams and codes() returns; putting a code
	 * again replaces its action but keeps its place.
	 */
	private final LinkedHashMap<String, EventWrapper> entries = new LinkedHashMap<String, EventWrapper>();

	public void put(String code, EventWrapper action) {
		entries.put(code, action);
	}

	public EventWrapper get(String code) {
		return entries.get(code);
	}

	public boolean isEmpty() {
		return entries.isEmpty();
	}

	public int size() {
		return entries.size();
	}

	public List<String> codes() {
		return new ArrayList<String>(entries.keySet());
	}

	public void read(StreamReader in) {
		// Reading replaces the map rather than merging: entries from before the read are dropped.
		entries.clear();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			String code = in.readString();
			EventWrapper action = EventWrapper.wrap(new Event());
			action.read(in);
			entries.put(code, action);
		}
	}

	public void write(StreamWriter out) {
		out.writeInt(entries.size());
		for (String code : entries.keySet()) {
			out.writeString(code);
			entries.get(code).write(out);
		}
	}

	public String toString() {
		return "SmileyMap" + entries.keySet();
	}
}
