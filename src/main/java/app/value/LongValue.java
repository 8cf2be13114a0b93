/*
 * Wraps a long that defaults to zero, streams as one long, and prints in decimal.
 */
package app.value;

import app.io.StreamReader;
import app.io.StreamWriter;

public class LongValue extends ValueBase {

	public long value;

	public LongValue() {
		this.value = 0;
	}

	public LongValue(final long value) {
		this.value = value;
	}

	@Override
	public void read(final StreamReader streamR) {
		this.value = streamR.readLong();
	}

	@Override
	public void write(final StreamWriter streamW) {
		streamW.writeLong(value);
	}

	@Override
	public String toString() {
		return "" + value;
	}

}
