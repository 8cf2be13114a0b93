/*
 * A fixed-layout record: a short count, a byte tag, two ints and a kind-0 TaggedSlot, written and
 * read in that order.
 */
package app.serial.record;

import app.serial.Streamable;
import app.io.StreamReader;
import app.io.StreamWriter;

public class PlacementData implements Streamable {
    public short count;
    public byte tag;
    public int left;
    public int top;
    public TaggedSlot detail;

    public PlacementData() {
    }

    /**
     * Reads straight from the stream; RecordHeader uses this constructor when its payload flag is
     * set.
     */
    public PlacementData(StreamReader streamReader) {
        this.read(streamReader);
    }

    @Override
    public void read(StreamReader streamReader) {
        this.count = streamReader.readShort();
        this.tag = streamReader.readByte();
        this.left = streamReader.readInt();
        this.top = streamReader.readInt();
        // read always makes a kind-0 slot, so the detail that is written must be kind 0, or the
        // reader will parse the bytes with the wrong layout.
        this.detail = new TaggedSlot((byte) 0, streamReader);
    }

    @Override
    public void write(StreamWriter streamWriter) {
        streamWriter.writeShort(this.count);
        streamWriter.writeByte(this.tag);
        streamWriter.writeInt(this.left);
        streamWriter.writeInt(this.top);
        this.detail.write(streamWriter);
    }

    @Override
    public String toString() {
        return "CLASS{" + 53 + "}";
    }
}
