package app.graphics;

import Platform.graphics.Image;
import app.serial.ClipView;
import media.image.ImageLoader;

/**
 * An image known by its path ("!" marks a bundled asset), loaded through the image loader and
 * drawn stretched over the box.
 */
public class NamedImage implements Drawable {
	public final String path;

	public NamedImage(String path) {
		this.path = path;
	}

	public Image image() {
		// Each draw and each size query asks the loader.
		return ImageLoader.instance.load(path, false);
	}

	public void draw(ClipView canvas, int x, int y, int width, int height) {
		Image image = image();
		// An image that does not load draws nothing, and its sizes are 0.
		if (image != null) {
			canvas.drawImage(path, image, x, y, width, height);
		}
	}

	/** Natural width: the image's own */
	public int getWidth() {
		Image image = image();
		return image == null ? 0 : image.getWidth();
	}

	public int getHeight() {
		Image image = image();
		return image == null ? 0 : image.getHeight();
	}

	public String toString() {
		return getClass().getSimpleName() + "[" + path + "]";
	}
}
