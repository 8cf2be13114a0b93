/*
 * Objects that write their fields to a stream and read them back.
 */
package app.serial;

import app.io.StreamReader;
import app.io.StreamWriter;

public interface Streamable {
	public abstract void read(StreamReader dataIn);

	public abstract void write(StreamWriter dataOut);
}
