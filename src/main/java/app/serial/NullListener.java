package app.serial;

import app.io.StreamReader;
import app.io.StreamWriter;

/**
 * Reads and writes no bytes, so it takes no room in a stream. post ignores everything.
 */
public class NullListener implements app.event.Listener, Streamable {
	/** Do nothing */
	public void post(final String src) {
	}

	/** Nothing to read */
	public void read(StreamReader in) {
	}

	/** Nothing to write */
	public void write(StreamWriter out) {
	}
	public String toString() {
		return "CLASS{44}";
	}
}
