package app.monitor;

import app.serial.ClipView;
import app.serial.Point;

/** One frame's input, collected by C_Canvas and handed to GameEngine.render */
public class ViewState {
	/** The engine is asked to draw the frame again */
	public boolean redraw;
	/** Last pointer position */
	public int touchX, touchY;
	public ClipView graphics;
	/** D-pad step: -1, 0 or 1 on each axis */
	public int keyDeltaX, keyDeltaY;
	public boolean menuPressed, selectPressed;
	/** The touch released this frame stayed within the tap slop */
	public boolean tapped;
	/** Where a touch went down, moved to and was released this frame (null if it did not) */
	public Point downPoint, movePoint, upPoint;

	/**
	 * Clears every field back to its default, so nothing from the last frame, such as a tap or a
	 * released point, carries into the next one.
	 */
	public void reset() {
		redraw = false;
		touchX = touchY = 0;
		graphics = null;
		keyDeltaX = keyDeltaY = 0;
		menuPressed = selectPressed = tapped = false;
		downPoint = movePoint = upPoint = null;
	}
}
