package app.serial;

import app.stream.StreamReader;
import app.stream.StreamWriter;

public interface Streamable {
	public abstract void read(StreamReader dataIn);

	public abstract void write(StreamWriter dataOut);
}
