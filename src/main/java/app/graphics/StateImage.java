package app.graphics;

import app.serial.ClipView;

/** Two drawables in one box: the first underneath, the second over it */
public class StateImage implements Drawable {
	public final Drawable first;
	public final Drawable second;

	public StateImage(Drawable first, Drawable second) {
		this.first = first;
		this.second = second;
	}

	public void draw(ClipView canvas, int x, int y, int width, int height) {
		// The first drawable is drawn before the second, so the second lies on top. A null part is
		// skipped.
		if (first != null) {
			first.draw(canvas, x, y, width, height);
		}
		if (second != null) {
			second.draw(canvas, x, y, width, height);
		}
	}
}
