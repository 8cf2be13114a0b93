/*
 * Wraps an int that streams as one int, compares and hashes by its value alone, and records when
 * it has been filled from a stream.
 */
package app.value;

import app.io.StreamReader;
import app.io.StreamWriter;

public class IntValue extends ValueBase {

	public int value;

	/**
	 * Set by read and never cleared in this class; package-private, so only code in app.value can
	 * see it.
	 */
	boolean changed = false;

	public IntValue() {
		this.value = 0;
	}

	public IntValue(final int value) {
		this.value = value;
	}

	@Override
	public void read(final StreamReader streamR) {
		this.value = streamR.readInt();
		this.changed = true;
	}

	@Override
	public void write(final StreamWriter streamW) {
		streamW.writeInt(value);
	}

	@Override
	public boolean equals(final Object obj) {
		boolean result = false;
		if (obj != null && getClass() == obj.getClass()) {
			final IntValue other = (IntValue) obj;
			if (value == other.value) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		return value;
	}

	@Override
	public String toString() {
		return "" + value;
	}

}
