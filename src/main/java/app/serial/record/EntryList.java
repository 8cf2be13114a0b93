/*
 * Holds an enabled flag and an array of TaggedSlots that all share one kind, set by the
 * constructor. Up to version 43 the count is followed by every item in order. From version 44 the
 * count is followed by the number of non-null slots and a bitmask, and only the marked slots are
 * stored, so null gaps keep their positions when written and read back.
 */
package app.serial.record;

import app.serial.Streamable;
import app.io.StreamReader;
import app.io.StreamWriter;

import java.io.IOException;

public class EntryList implements Streamable {
    public boolean enabled;
    public TaggedSlot[] items;
    /**
     * The no-argument constructor leaves this at -1. A TaggedSlot of kind -1 has neither a header
     * nor a block, so it reads and writes nothing.
     */
    private byte itemType;

    /**
     * Bit j sits in byte j/8 at position j%8, lowest bit first, and Math.pow(2, j%8) gives the
     * same value as 1 << (j%8). Example: bit 10 tests mask[1] & 4. Bits past the end of the mask
     * count as clear.
     */
    private boolean isBitSet(byte[] mask, short bit) {
        return bit < mask.length * 8 && (mask[bit / 8] & (byte) Math.pow(2.0D, (bit % 8))) != 0;
    }

    public EntryList() {
        this.enabled = true;
        this.items = null;
        this.itemType = -1;
    }

    public EntryList(byte itemType) {
        this.enabled = true;
        this.items = null;
        this.itemType = -1;
        this.itemType = itemType;
    }

    @Override
    public void read(StreamReader streamReader) {
        try {
            if (false) {
                throw new IOException();
            } else {
                this.enabled = streamReader.readBoolean();
                short count = streamReader.readShort();
                // A count of 0 or less leaves items unchanged, which is null for a new object.
                if (count > 0) {
                    this.items = new TaggedSlot[count];
                    if (streamReader.version > 43) {
                        // only the slots marked in the bitmask are stored
                        short present = streamReader.readShort();
                        // With no slot present, the array stays all null. This matches write,
                        // which sends no mask in that case.
                        if (present <= 0) {
                            return;
                        }

                        // The mask length is read as an unsigned byte, so it covers at most 255
                        // bytes, or 2040 slots.
                        int len = streamReader.readByte() & 0xFF;
                        byte[] mask = new byte[len];

                        for (int j = 0; j < len; ++j) {
                            mask[j] = streamReader.readByte();
                        }

                        int remaining = present;
                        // The loop stops once the present count is used up. Example: count 5 and
                        // mask byte 0b00010101 fill slots 0, 2 and 4 and leave slots 1 and 3 null.
                        for (short j = 0; j < count && remaining > 0; ++j) {
                            if (this.isBitSet(mask, j)) {
                                this.items[j] = new TaggedSlot(this.itemType, streamReader);
                                --remaining;
                            }
                        }
                    } else {
                        for (short i = 0; i < count; ++i) {
                            this.items[i] = new TaggedSlot(this.itemType, streamReader);
                        }
                    }

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void write(StreamWriter streamWriter) {
        // From version 44 a bitmask marks the non-null slots and only those are written; older
        // versions need every item to be non-null.
        streamWriter.writeBoolean(this.enabled);
        if (this.items == null) {
            streamWriter.writeShort(0);
        } else {
            streamWriter.writeShort(this.items.length);
            if (streamWriter.version > 43 && this.items.length > 0) {
                // The mask size rounds up: 10 items need (10 + 7) / 8 = 2 bytes.
                byte[] mask = new byte[(this.items.length + 7) / 8];
                short present = 0;
                for (int i = 0; i < this.items.length; ++i) {
                    if (this.items[i] != null) {
                        // Slot i sets bit i%8 of byte i/8, the same layout that isBitSet reads.
                        mask[i / 8] |= 1 << (i % 8);
                        ++present;
                    }
                }
                streamWriter.writeShort(present);
                // The mask length and bytes are written only when at least one slot is set, which
                // matches read's early return on zero.
                if (present > 0) {
                    streamWriter.writeByte(mask.length);
                    streamWriter.writeBytes(mask);
                }
            }

            for (int i = 0; i < this.items.length; ++i) {
                // From version 44 null slots are skipped, because the reader places each item by
                // its mask bit rather than by its position in the stream.
                if (this.items[i] != null || streamWriter.version <= 43) {
                    this.items[i].write(streamWriter);
                }
            }

        }
    }

    @Override
    public String toString() {
        return "CLASS{" + 66 + "}";
    }
}
