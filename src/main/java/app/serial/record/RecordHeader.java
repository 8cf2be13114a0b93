package app.serial.record;

import app.serial.Streamable;
import app.value.ByteValue;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.ui.panel.Panel;

/**
 * Body of kind 0 and 1 slots. Mode and flags live in the owning slot, so one header always belongs
 * to exactly one slot.
 */
public class RecordHeader implements Streamable {
    public byte revision;
    public byte subRevision;
    public PlacementData payload;
    TaggedSlot owner;

    public RecordHeader(TaggedSlot owner) {
        this.revision = 0;
        this.subRevision = 0;
        this.payload = null;
        this.owner = null;
        this.owner = owner;
    }

    @Override
    public void read(StreamReader streamReader) {
        this.owner.mode = streamReader.readByte();
        ByteValue byteValue = new ByteValue(streamReader.readByte());
        // Bit 1 builds a panel that is thrown away and reads nothing from the stream.
        if (byteValue.hasBit1()) {
            new Panel();
        }

        if (byteValue.hasBit2()) {
            payload = new PlacementData(streamReader);
        }

        // the flags live above the two low presence bits
        this.owner.flags = byteValue.value;
        this.owner.flags = (byte) ((this.owner.flags & 0xFF) >>> 2);
        // Streams older than 41 have no revision bytes.
        if (streamReader.version < 41) {
        } else {
            this.revision = streamReader.readByte();
            this.subRevision = streamReader.readByte();
        }
    }

    @Override
    public void write(StreamWriter streamWriter) {
        streamWriter.writeByte(this.owner.mode);
        int byteValue = 0;
        // Flags are shifted up two bits and OR-ed with the presence bits. Example: flags 3 with a
        // payload gives 3<<2 | 2 = 14. Flags above 63 lose their top bits when written as a byte.
        byteValue = byteValue | this.owner.flags << 2;
        int packed = byteValue | (this.payload != null ? 2 : 0);
        streamWriter.writeByte(packed);
        if (this.payload != null) {
            this.payload.write(streamWriter);
        }

        if (streamWriter.version < 41) {
        } else {
            streamWriter.writeByte(this.revision);
            streamWriter.writeByte(this.subRevision);
        }
    }
}
