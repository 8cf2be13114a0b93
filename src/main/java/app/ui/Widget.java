package app.ui;

import app.event.Listener;
import app.feature.Feature;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.serial.Request;
import app.serial.Streamable;

/**
 * Base of every element of a screen. Requests arrive through handleEvent (handleMessage forwards
 * there). A widget keeps its place in its parent in x/y (widgets that draw at their place) and
 * offsetX/offsetY (widgets that move the canvas to their place); setPosition sets both. posX/posY
 * is where paint(Request) puts a free-standing widget, left/top the origin Request.clipTo uses.
 * It is streamed through readState/writeState.
 */
public abstract class Widget implements Streamable, Listener {
	public int x, y, width, height;
	public int offsetX, offsetY;
	public int posX, posY;
	public int left, top;
	/** The kind the widget answers to, besides BROADCAST */
	public int id;
	public Feature font;

	public Widget(Feature font) {
		this.font = font;
	}

	/** Preferred width */
	public abstract int getPreferredWidth();

	/** Preferred height */
	public abstract int getPreferredHeight();

	public abstract void onResize(int width);

	public abstract void onScroll(int width);

	public int getWidth() {
		return getPreferredWidth();
	}

	public int getHeight() {
		return getPreferredHeight();
	}

	public void setPosition(int px, int py) {
		// Both pairs get the same values, so widgets of either kind see the same place.
		x = offsetX = px;
		y = offsetY = py;
	}

	public void handleEvent(Request request) {
	}

	public void handleMessage(Request request) {
		// UiTable turns this forwarding around. An override of one of the two methods must not
		// call the other back.
		handleEvent(request);
	}

	/** Handles the request with the canvas moved to posX/posY */
	public void paint(Request request) {
		// setLocation shifts by the given amount, so the finally shifts back by the negated
		// values, even when the handler throws.
		request.setLocation(posX, posY);
		try {
			handleEvent(request);
		} finally {
			request.setLocation(-posX, -posY);
		}
	}

	/** True when the pointer of the request lies in the box (0, 0, width, height) of the canvas */
	public boolean contains(Request request, int boxWidth, int boxHeight) {
		if (request.view == null || request.view.canvas == null) {
			return false;
		}
		int px = request.pointerX(), py = request.pointerY();
		// The pointer is relative to the canvas as it is currently moved. Points on the right and
		// bottom edges fall outside.
		return px >= 0 && py >= 0 && px < boxWidth && py < boxHeight;
	}

	public void readState(StreamReader reader) {
	}

	public void writeState(StreamWriter writer) {
	}

	public void read(StreamReader reader) {
		// Subclasses add their fields by overriding readState and writeState.
		readState(reader);
	}

	public void write(StreamWriter writer) {
		writeState(writer);
	}
}
