package app.serial.record;

import app.serial.ObjectMap;
import app.serial.Streamable;
import app.value.ByteValue;
import app.stream.StreamReader;
import app.stream.StreamWriter;
import app.ui.view.Panel;

/**
 * Body of kind 2 slots. From version 45 a present bit-1 entry is read as an ObjectMap instead of a
 * Panel.
 */
public class ExtraBlock implements Streamable {
    TaggedSlot owner = null;
    public Panel data;
    public ObjectMap node;
    public byte level;
    public String label;

    public ExtraBlock(TaggedSlot owner) {

        this.data = null;
        this.node = null;
        this.level = 0;
        this.label = null;
        this.owner = owner;

    }

    @Override
    public void read(StreamReader streamReader) {
        this.owner.mode = streamReader.readByte();
        ByteValue byteValue = new ByteValue(streamReader.readByte());
        if (byteValue.hasBit1()) {
            // write only stores data as a Panel and never stores node, so a version-45 stream
            // written from data is read back as an ObjectMap.
            if (streamReader.version < 45) {
                this.data = new Panel();
                this.data.read(streamReader);
            } else {
                this.node = new ObjectMap();
                this.node.read(streamReader);
            }
        }

        if (streamReader.version < 41) {
        } else {
            this.level = streamReader.readByte();
            // The label exists only from version 43 and only with bit 4 set. write never sets bit
            // 4 and never writes level or label; it writes three fixed bytes from version 41.
            if (streamReader.version < 43) {
            } else if (byteValue.hasBit4()) {
                this.label = streamReader.readString();
            }
        }
    }

    @Override
    public void write(StreamWriter streamWriter) {
        streamWriter.writeByte(this.owner.mode);
        int byteValue = 0;
        byteValue = byteValue | this.owner.flags << 2;
        int packed = byteValue | (this.data != null ? 1 : 0);
        streamWriter.writeByte((byte) packed);
        if (this.data != null) {
            this.data.write(streamWriter);
        }
        if (streamWriter.version < 41) {
        } else {
            streamWriter.writeByte((byte) 34);
            streamWriter.writeByte((byte) 34);
            streamWriter.writeByte((byte) 34);
        }
    }
}
