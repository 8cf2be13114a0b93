package app.event;

import app.io.StreamReader;
import app.io.StreamWriter;
import app.serial.Streamable;

/** An event used as an action (of a control or a smiley), with its flags */
public class EventWrapper implements Streamable {
	public Event event;
	public byte flags;

	/**
	 * A wrapped event starts with flags 0.
	 */
	public static EventWrapper wrap(Event event) {
		final EventWrapper wrapper = new EventWrapper();
		wrapper.event = event;
		return wrapper;
	}

	public void setFlags(byte flags) {
		this.flags = flags;
	}

	@Override
	public void read(StreamReader in) {
		// The flags byte comes before the event, matching write. Each read builds a new Event.
		flags = in.readByte();
		event = new Event();
		event.read(in);
	}

	@Override
	public void write(StreamWriter out) {
		out.writeByte(flags);
		event.write(out);
	}
}
