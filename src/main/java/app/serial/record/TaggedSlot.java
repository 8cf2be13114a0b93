/*
 * Wraps a RecordHeader for kinds 0 and 1, or an ExtraBlock for kind 2, and passes read and write
 * on to it. That part stores the mode, and for headers also the flags, back into this slot. Any
 * other kind holds neither part and reads and writes nothing.
 */
package app.serial.record;

import app.serial.Streamable;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.ui.panel.Panel;

public class TaggedSlot implements Streamable {
    public byte kind;
    public byte flags;
    public byte mode;
    public RecordHeader header;
    public ExtraBlock block;

    /**
     * The kind fixed here decides which part exists, and read and write switch on the same value.
     */
    public TaggedSlot(byte kind) {
        this.kind = -1;
        this.header = null;
        this.block = null;

        this.kind = kind;
        switch (kind) {
            case 0:
            case 1:
                this.header = new RecordHeader(this);
                break;
            case 2:
                this.block = new ExtraBlock(this);
        }
    }

    /**
     * The Panel is kept only for kind 2, which has a block. The flags argument is stored in mode,
     * not in the flags field.
     */
    public TaggedSlot(byte kind, byte flags, Panel data) {
        this(kind);
        if (this.block != null) {
            this.block.data = data;
        }
        this.mode = flags;
    }

    /**
     * Reads as soon as the part matching the kind exists; EntryList and PlacementData build their
     * slots this way.
     */
    public TaggedSlot(byte kind, StreamReader streamReader) {
        this(kind);
        this.read(streamReader);
    }

    @Override
    public void read(StreamReader streamReader) {
        switch (this.kind) {
            case 0:
            case 1:
                this.header.read(streamReader);
                break;
            case 2:
                this.block.read(streamReader);
        }
    }

    @Override
    public void write(StreamWriter streamWriter) {
        switch (this.kind) {
            case 0:
            case 1:
                this.header.write(streamWriter);
                break;
            case 2:
                this.block.write(streamWriter);
        }
    }

    @Override
    public String toString() {
        return "CLASS{" + 62 + "}";
    }
}
