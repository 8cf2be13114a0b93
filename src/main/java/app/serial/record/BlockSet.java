/*
 * Holds an active flag, four EntryLists and, from version 42, a width and height. read and write
 * walk these fields in the same order, so a change to one must be made to the other.
 */
package app.serial.record;

import app.serial.Streamable;
import app.io.StreamReader;
import app.io.StreamWriter;

public class BlockSet implements Streamable {
    public boolean active = true;
    /**
     * The four lists are created up front with item kinds 0, 1, 2 and 2. read fills these existing
     * lists, and the TaggedSlots in each list take that list's kind.
     */
    public final EntryList[] parts = new EntryList[]{new EntryList((byte) 0), new EntryList((byte) 1), new EntryList((byte) 2), new EntryList((byte) 2)};
    public int width;
    public int height;

    @Override
    public void read(StreamReader streamReader) {
        this.active = streamReader.readBoolean();

        for (int i = 0; i < 4; ++i) {
            this.parts[i].read(streamReader);
        }

        // Streams below version 42 have no size, so width and height keep their current values (0
        // for a new object).
        if (streamReader.version < 42) {
        } else {
            this.width = streamReader.readInt();
            this.height = streamReader.readInt();
        }
    }

    @Override
    public void write(StreamWriter streamWriter) {
        streamWriter.writeBoolean(this.active);

        for (int i = 0; i < 4; ++i) {
            this.parts[i].write(streamWriter);
        }

        if (streamWriter.version < 42) {
        } else {
            streamWriter.writeInt(this.width);
            streamWriter.writeInt(this.height);
        }
    }

    @Override
    public String toString() {
        return "CLASS{" + 35 + "}";
    }
}
