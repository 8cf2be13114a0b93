/*
 * Holds a titled set of images that streams as a type byte, two strings, a count byte and a flags
 * short; the images themselves are not part of the stream.
 */
package app.serial;

import Platform.graphics.Image;
import app.ErrorReporter;
import app.event.Listener;
import app.io.StreamReader;
import app.io.StreamWriter;

/**Images bag*/
public class Envelope implements Streamable, Listener {

	String title, subtitle;
	Image[] items;
	int flags, count;

	public Envelope() {
	}

	@Override
	public void read(final StreamReader in) {
		final int type = in.readByte();
		// Only type 0 is read; any other type is reported and leaves every field as it was.
		if (type == 0) {
			title = in.readString();
			subtitle = in.readString();
			count = in.readByte();
			items = new Image[count];
			flags = in.readShort();
		} else {
			ErrorReporter.report(this, "\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd");
		}
	}

	@Override
	public void write(final StreamWriter out) {
		out.writeByte(0);// type
		out.writeString(title);
		out.writeString(subtitle);
		out.writeByte(count);
		out.writeShort(flags);
	}

	@Override
	public void reset(final Request src) {
	}

	public String toString() {
		return "CLASS{28}";
	}
}
