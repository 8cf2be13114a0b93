package app.graphics;

import app.serial.ClipView;

/** The pressed look of a state image: the image sunk by one pixel towards the bottom right */
public class PressedImage extends NamedImage {
	public PressedImage(String path) {
		super(path);
	}

	public void draw(ClipView canvas, int x, int y, int width, int height) {
		// The box shrinks by one pixel on the left and top and stays inside the bottom-right edge.
		// A box of 0, 0, 40, 20 draws at 1, 1, 39, 19.
		super.draw(canvas, x + 1, y + 1, width - 1, height - 1);
	}
}
