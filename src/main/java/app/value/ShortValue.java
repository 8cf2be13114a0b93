/*
 * Wraps a short that streams as one short and prints in decimal.
 */
package app.value;

import app.io.StreamReader;
import app.io.StreamWriter;

public class ShortValue extends ValueBase {

	public short value;

	public ShortValue() {
		this.value = 0;
	}

	public ShortValue(final int value) {
		// Keeps only the low sixteen bits: 70000 becomes 4464.
		this.value = (short) value;
	}

	public ShortValue(final short value) {
		this.value = value;
	}

	@Override
	public void read(final StreamReader streamR) {
		this.value = streamR.readShort();
	}

	@Override
	public void write(final StreamWriter streamW) {
		streamW.writeShort(value);
	}

	@Override
	public String toString() {
		return "" + value;
	}

}
