package app.ui;

import app.feature.Feature;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.monitor.GameEngine;
import app.serial.Request;

/**
 * A screen-sized container that handles its requests in handleMessage. Its stream holds the base
 * state and the extra kind it also answers (extraFlags). pendingKeyX/pendingKeyY keep the screen
 * point a key press acts on.
 */
public class UiTable extends Container {
	public int extraFlags;
	public int pendingKeyX, pendingKeyY;

	public UiTable(Feature feature) {
		super(feature);
	}

	/** Covers the whole screen */
	public void setupFrame() {
		setPosition(0, 0);
		width = GameEngine.screenWidth;
		height = GameEngine.screenHeight;
	}

	/** No key point yet */
	public void setupContent() {
		pendingKeyX = pendingKeyY = -1;
	}

	public void handleEvent(Request request) {
		// Goes through handleMessage so a subclass can override that one method. handleMessage
		// calls Container.handleEvent, not this method, which keeps the two from calling each
		// other in a loop.
		handleMessage(request);
	}

	public void handleMessage(Request request) {
		super.handleEvent(request);
	}

	/** Screen position of the table's left edge */
	public int absoluteX(Request request) {
		return request.baseX() + x;
	}

	public int absoluteY(Request request) {
		return request.baseY() + y;
	}

	public void read(StreamReader in) {
		// extraFlags follows the base state. read and write must keep this order.
		super.read(in);
		extraFlags = in.readInt();
	}

	public void write(StreamWriter out) {
		super.write(out);
		out.writeInt(extraFlags);
	}
}
