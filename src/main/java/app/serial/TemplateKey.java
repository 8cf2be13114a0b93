/*
 * Wraps a template number that streams as one int and compares by that number, so it works as a
 * hash key. Only objects of exactly this class are equal, and the hash is the number itself.
 */
package app.serial;

import app.io.StreamReader;
import app.io.StreamWriter;

public class TemplateKey implements Streamable {
	int value;
	
	public TemplateKey() {
		value=0;
	}
	
	public TemplateKey(final int value) {
		this.value=value;
	}
	@Override
	public void read(StreamReader in) {
		value=in.readInt();
	}

	@Override
	public void write(StreamWriter out) {
		out.writeInt(value);
	}

	@Override
	public boolean equals(final Object o) {
		if (o == null || this.getClass()!=o.getClass()) {
			return false;
		}
		final TemplateKey other = (TemplateKey)o;
		return other.value == this.value;
	}
	
	@Override
	public int hashCode() {
		return value;
	}

	@Override
	public String toString() {
		return "tm" + value;
	}
}
