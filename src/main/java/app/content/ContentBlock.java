/*
 * Streams a block as its text alone, one stream string; readBlock makes a new block and fills it
 * through read, and writeBlock writes it exactly as write does.
 */
package app.content;

import app.io.StreamReader;
import app.io.StreamWriter;
import app.serial.Streamable;

/** A block of content text sent on its own (ObjectCodec ID 100) */
public class ContentBlock implements Streamable {
	public String text;

	public static ContentBlock readBlock(StreamReader reader) {
		final ContentBlock block = new ContentBlock();
		block.read(reader);
		return block;
	}

	public void writeBlock(StreamWriter writer) {
		write(writer);
	}

	@Override
	public void read(StreamReader reader) {
		text = reader.readString();
	}

	@Override
	public void write(StreamWriter writer) {
		writer.writeString(text);
	}

	@Override
	public String toString() {
		// Gives "null" when no text has been set or read.
		return String.valueOf(text);
	}
}
