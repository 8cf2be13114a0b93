/*
 * Wraps a float that defaults to zero, streams as one float, and prints in Java's default float
 * form.
 */
package app.value;

import app.io.StreamReader;
import app.io.StreamWriter;

public class FloatValue extends ValueBase {

	public float value;

	public FloatValue() {
		this.value = 0;
	}

	public FloatValue(float value) {
		this.value = value;
	}

	@Override
	public void read(final StreamReader streamR) {
		this.value = streamR.readFloat();
	}

	@Override
	public void write(final StreamWriter streamW) {
		streamW.writeFloat(value);
	}

	@Override
	public String toString() {
		return "" + value;
	}

}
