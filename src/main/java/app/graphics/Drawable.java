package app.graphics;

import app.serial.ClipView;

/** Something that draws itself into a box of the canvas */
public interface Drawable {
	/**
	 * The drawables here draw over the whole box they are given, whatever their own size.
	 */
	void draw(ClipView canvas, int x, int y, int width, int height);
}
