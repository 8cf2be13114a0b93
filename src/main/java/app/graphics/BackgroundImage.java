package app.graphics;

import app.io.StreamReader;
import app.io.StreamWriter;
import app.serial.ClipView;
import app.serial.Streamable;

/**
 * A background with the insets that keep content off its edges. A pair of images gives the image
 * and its overlay; it is streamed as the two image names and the four insets.
 */
public class BackgroundImage implements Drawable, Streamable {
	public Drawable image;
	public Drawable overlay;
	public int insetLeft, insetTop, insetRight, insetBottom;

	public BackgroundImage(Drawable images, int left, int top, int right, int bottom) {
		// A StateImage is split into an image and an overlay. Any other drawable becomes the
		// image, with no overlay.
		if (images instanceof StateImage) {
			image = ((StateImage) images).first;
			overlay = ((StateImage) images).second;
		} else {
			image = images;
		}
		insetLeft = left;
		insetTop = top;
		insetRight = right;
		insetBottom = bottom;
	}

	/**
	 * The stream holds the two names, then the insets in left, top, right, bottom order, as write
	 * sends them.
	 */
	public BackgroundImage(StreamReader in) {
		read(in);
	}

	public void draw(ClipView canvas, int x, int y, int width, int height) {
		if (image != null) {
			// The image is drawn first, so the overlay lies on top. Null parts are skipped.
			image.draw(canvas, x, y, width, height);
		}
		if (overlay != null) {
			overlay.draw(canvas, x, y, width, height);
		}
	}

	private static Drawable named(String path) {
		// Every image read back is a PlainImage, whatever subclass was written.
		return path == null ? null : new PlainImage(path);
	}

	private static String nameOf(Drawable image) {
		// Only NamedImage drawables have a name. Others, such as a Skin, are written as null and
		// read back as no image.
		return image instanceof NamedImage ? ((NamedImage) image).path : null;
	}

	public void read(StreamReader in) {
		image = named(in.readString());
		overlay = named(in.readString());
		insetLeft = in.readInt();
		insetTop = in.readInt();
		insetRight = in.readInt();
		insetBottom = in.readInt();
	}

	public void write(StreamWriter out) {
		out.writeString(nameOf(image));
		out.writeString(nameOf(overlay));
		out.writeInt(insetLeft);
		out.writeInt(insetTop);
		out.writeInt(insetRight);
		out.writeInt(insetBottom);
	}
}
