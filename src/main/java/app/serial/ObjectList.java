/*
 * Keeps an ordered list of streamable values with typed helpers for strings, ints and booleans. It
 * streams as an int count followed by each element through the object codec, and read replaces the
 * whole list. Resolving builds a new list in which each event is evaluated against the request and
 * replaced by its result, and stores that list in the request's result field.
 */
package app.serial;

import app.event.Event;
import app.model.Resolvable;
import app.value.BooleanValue;
import app.value.IntValue;
import app.value.StringValue;
import app.io.StreamReader;
import app.io.StreamWriter;
import java.util.Vector;

/** List of parameter values */
public class ObjectList implements Resolvable {
	private Vector items = new Vector();

	public int size() {
		return items.size();
	}

	public ObjectList add(Streamable p) {
		items.addElement(p);
		return this;
	}

	public Streamable get(int index) {
		// Only indexes at or past the end are guarded and give null.
		return (index >= items.size()) ? null : (Streamable) items
				.elementAt(index);
	}

	@Override
	public void resolve(final Request dst) {
		final ObjectList main = new ObjectList();
		final int c = items.size();
		for (int i = 0; i < c; i++) {
			if (items.elementAt(i) instanceof Event) {
				((Event) items.elementAt(i)).evaluate(dst);
				main.add((Streamable) ((Event) items.elementAt(i)).result);
			} else {
				main.add((Streamable) items.elementAt(i));
			}
		}
		dst.name = main;
	}

	public void addString(String name) {
		add(new StringValue(name));
	}

	public void addInt(int value) {
		add(new IntValue(value));
	}

	public void addBoolean(boolean value) {
		add(new BooleanValue(value));
	}

	public void write(StreamWriter out) {
		out.writeInt(items.size());
		for (int i = 0; i < items.size(); i++) {
			ObjectCodec.write(out, (Streamable) items.elementAt(i));
		}
	}

	public void read(StreamReader in) {
		items.removeAllElements();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			items.addElement(ObjectCodec.read(in));
		}
	}

	public String getString(int index) {
		return items.size() <= index ? null
				: ((StringValue) items.elementAt(index)).value;
	}

	public int getInt(int index) {
		return items.size() <= index ? 0 : ((IntValue) items.elementAt(index)).value;
	}

	/** Is null if the index is out of range */
	public Integer getInteger(int index) {
		return items.size() <= index ? null : new Integer(
				((IntValue) items.elementAt(index)).value);
	}

	public String toString() {
		String out = "";
		// Every element but the last gets a trailing comma, so three items print as a,b,c and an
		// empty list prints as an empty string.
		for (int i = 0; i < items.size() - 1; i++) {
			out += items.elementAt(i) + ",";
		}
		if (items.size() > 0) {
			out += items.elementAt(items.size() - 1);
		}
		return out;
	}
}
