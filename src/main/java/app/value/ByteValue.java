/*
 * Holds one signed byte that can be built from an int, from a raw byte, or from eight flags. It
 * streams as a single byte and offers bit tests for the six lowest flags.
 */
package app.value;

import app.io.StreamReader;
import app.io.StreamWriter;

public class ByteValue extends ValueBase {

	public byte value = 0;

	public ByteValue() {
		this.value = 0;
	}

	public ByteValue(final byte value) {
		this.value = value;
	}

	public ByteValue(final int value) {
		// Keeps only the low eight bits: 300 becomes 44, and 200 becomes -56.
		this.value = (byte) value;
	}

	public ByteValue(final boolean b1, final boolean b2, final boolean b4,
			final boolean b8, final boolean b16, final boolean b32,
			final boolean b64, final boolean b128) {
		// Each true flag ORs in its bit: b1 and b4 give 0x05, and b128 alone gives -128 because
		// the byte is signed.
		this.value = 0;
		if (b1) {
			this.value |= 0x01;
		}
		if (b2) {
			this.value |= 0x02;
		}
		if (b4) {
			this.value |= 0x04;
		}
		if (b8) {
			this.value |= 0x08;
		}
		if (b16) {
			this.value |= 0x10;
		}
		if (b32) {
			this.value |= 0x20;
		}
		if (b64) {
			this.value |= 0x40;
		}
		if (b128) {
			this.value |= 0x80;
		}
	}

	public boolean hasBit1() {
		return 0 != (this.value & 0x01);
	}

	public boolean hasBit2() {
		return 0 != (this.value & 0x02);
	}

	@Override
	public void read(final StreamReader streamR) {
		this.value = streamR.readByte();
	}

	@Override
	public void write(final StreamWriter streamW) {
		streamW.writeByte(this.value);
	}

	public boolean hasBit4() {
		return 0 != (this.value & 0x04);
	}

	public boolean hasBit8() {
		return 0 != (this.value & 0x08);
	}

	public boolean hasBit16() {
		return 0 != (this.value & 0x10);
	}

	public boolean hasBit32() {
		return 0 != (this.value & 0x20);
	}

	@Override
	public String toString() {
		return "" + value;
	}

}
