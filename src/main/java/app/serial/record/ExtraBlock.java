/*
 * Holds the body of a kind-2 TaggedSlot: the owner's mode byte, a flag byte and an optional body,
 * then from version 41 a level byte and from version 43 an optional label. The body is a Panel
 * (data) below version 45 and an ObjectMap (node) from version 45, so each stream carries only one
 * of them. write sets flag value 1 for a body and 4 for a label, and read tests these with hasBit1
 * and hasBit4.
 */
package app.serial.record;

import app.serial.ObjectMap;
import app.serial.Streamable;
import app.value.ByteValue;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.ui.panel.Panel;

public class ExtraBlock implements Streamable {
    /**
     * The mode is stored on the owning slot, which has to be set before read or write runs.
     */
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
        // The mode byte is read into the owner rather than into this block.
        this.owner.mode = streamReader.readByte();
        ByteValue byteValue = new ByteValue(streamReader.readByte());
        if (byteValue.hasBit1()) {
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
            // The label exists only from version 43 and only with bit 4 set.
            if (streamReader.version < 43) {
            } else if (byteValue.hasBit4()) {
                this.label = streamReader.readString();
            }
        }
    }

    @Override
    public void write(StreamWriter streamWriter) {
        streamWriter.writeByte(this.owner.mode);
        // The field is chosen by the writer's version and the other one is not written. Example: a
        // version 44 stream writes data even when node is set.
        final Streamable body = streamWriter.version < 45 ? this.data : this.node;
        // The same condition sets flag 4 and writes the label, so the reader knows whether a
        // string follows the level byte.
        final boolean labelled = streamWriter.version >= 43 && this.label != null;
        int packed = (body != null ? 1 : 0) | (labelled ? 4 : 0);
        streamWriter.writeByte(packed);
        if (body != null) {
            body.write(streamWriter);
        }
        if (streamWriter.version < 41) {
        } else {
            streamWriter.writeByte(this.level);
            if (labelled) {
                streamWriter.writeString(this.label);
            }
        }
    }
}
