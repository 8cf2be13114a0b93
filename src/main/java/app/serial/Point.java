/*
 * Holds an x and y position as two public ints that stream as two ints, x first.
 */
package app.serial;

import app.BaseObject;
import app.model.Positioned;
import app.io.StreamReader;
import app.io.StreamWriter;

/** Point */
public class Point extends BaseObject implements Positioned {
	public int posX = 0;
	public int posY = 0;

	public Point() {
		posX = 0;
		posY = 0;
	}

	public Point(final int x, final int y) {
		posX = x;
		posY = y;
	}

	@Override
	public int getPosX() {
		return posX;
	}

	@Override
	public int getPosY() {
		return posY;
	}

	/**
	 * Rect2 extends this and streams its own fields before these, so this order is part of its
	 * format too.
	 */
	public void read(final StreamReader in) {
    	posX = in.readInt();
    	posY = in.readInt();
	}

	public void write(final StreamWriter out) {
    	out.writeInt(posX);
    	out.writeInt(posY);
	}

	public String toString() {
		return "CLASS{27}" + super.toString();
	}
}
