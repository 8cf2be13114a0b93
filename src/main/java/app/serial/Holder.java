/*
 * Streams one log entry by handing the stream to it; read makes a fresh entry owned by this
 * holder.
 */
package app.serial;

import app.io.StreamReader;
import app.io.StreamWriter;

public class Holder implements Streamable {
	LogEntry log;

	public void read(final StreamReader in) {
		log = new LogEntry(this);
		log.readFrom(in);
	}

	public void write(final StreamWriter out) {
		log.writeTo(out);
	}

	public String toString() {
		return log.toString();
	}
}
