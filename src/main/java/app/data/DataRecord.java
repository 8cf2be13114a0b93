/*
 * Streams a record as its int id, then its value list; read puts a new list in place of the old
 * one and fills it in the order write uses.
 */
package app.data;

import app.io.StreamReader;
import app.io.StreamWriter;
import app.serial.ObjectList;
import app.serial.Streamable;

/** A data record: its id and its values */
public class DataRecord implements Streamable {
	public int id;
	public ObjectList values = new ObjectList();

	@Override
	public void read(StreamReader reader) {
		id = reader.readInt();
		values = new ObjectList();
		values.read(reader);
	}

	@Override
	public void write(StreamWriter writer) {
		writer.writeInt(id);
		values.write(writer);
	}
}
