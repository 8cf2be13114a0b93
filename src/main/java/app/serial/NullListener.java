package app.serial;

import app.stream.StreamReader;
import app.stream.StreamWriter;

public class NullListener implements MessageSink {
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
