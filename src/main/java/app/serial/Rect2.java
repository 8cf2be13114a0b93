/*
 * A rectangle whose origin is startX, startY and whose size is the inherited posX, posY, so
 * getRight and getBottom add size to origin, e.g. origin (10, 5) with size (20, 8) gives right 30
 * and bottom 13.
 */
package app.serial;

import app.model.Bounded;
import app.io.StreamReader;
import app.io.StreamWriter;

/** Rectangle */
public class Rect2 extends Point implements Bounded {
	public int startX = 0;
	public int startY = 0;

	public Rect2() {
		startX = 0;
		startY = 0;
	}

	public Rect2(final int x, final int y, final int cx, final int cy) {
		super(cx, cy);
		startX = x;
		startY = y;
	}

	public int getBottom() {
		return startY + posY;
	}

	public int getRight() {
		return startX + posX;
	}

	public void read(StreamReader in) {
		startX = in.readInt();
		startY = in.readInt();
		super.read(in);
	}

	public void write(StreamWriter out) {
		out.writeInt(startX);
		out.writeInt(startY);
		super.write(out);
	}

	public String toString() {
		return "CLASS{24}[(" + startX + ',' + startY + ')' + posX + ',' + posY + ']';
	}
}
