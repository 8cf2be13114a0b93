/*
 * Wraps a string that may be null, streams through readString and writeString, compares by content
 * with null handled, and shows null as an empty string.
 */
package app.value;

import app.io.StreamReader;
import app.io.StreamWriter;

public class StringValue extends ValueBase {

	public String value;

	public StringValue() {
	}

	public StringValue(String value) {
		this.value = value;
	}

	public String getText() {
		// Null reads as an empty string here and in toString, while equals still tells null from
		// empty and hashCode gives 0 for null.
		return value != null ? value : "";
	}

	@Override
	public void read(final StreamReader streamR) {
		value = streamR.readString();
	}

	@Override
	public void write(final StreamWriter streamW) {
		streamW.writeString(value);
	}

	@Override
	public boolean equals(final Object obj) {
		boolean result = false;
		if (obj != null && getClass() == obj.getClass()) {
			final StringValue other = (StringValue) obj;
			result = value == null ? other.value == null : value
					.equals(other.value);
		}
		return result;
	}

	@Override
	public int hashCode() {
		return value != null ? value.hashCode() : 0;
	}

	@Override
	public String toString() {
		return value == null ? "" : "" + value;
	}

}
