/*
 * Wraps a single boolean that defaults to false, streams as one boolean, and prints as true or
 * false.
 */
package app.value;

import app.io.StreamReader;
import app.io.StreamWriter;

public class BooleanValue extends ValueBase {

	public boolean value;

	public BooleanValue() {
		this.value = false;
	}

	public BooleanValue(final boolean value) {
		this.value = value;
	}

	@Override
	public void read(final StreamReader streamR) {
		this.value = streamR.readBoolean();
	}

	@Override
	public void write(final StreamWriter streamW) {
		streamW.writeBoolean(this.value);
	}

	@Override
	public String toString() {
		return value ? "true" : "false";
	}

}
