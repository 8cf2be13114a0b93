package app.graphics;

import app.resource.ResourceLookup;
import app.serial.ClipView;

/**
 * A look named by a key and looked up in the canvas's current skin set, so a style can change
 * it. A key with no drawable in the set is filled with the set's colour for it.
 */
public class Skin implements Drawable {
	/**
	 * Keys start at 1. They are looked up in the canvas's skin set.
	 */
	public static final int BACKGROUND = 1, ICON = 2, ACTIVE = 3, IMAGE = 4, CHECKED = 5, OPEN = 6, CLOSED = 7,
			MENU = 8, MENU_SELECTED = 9, MENU_FRAME = 10, DROP_DOWN = 11, DROP_UP = 12;

	public static final Drawable DEFAULT_BACKGROUND = new Skin(BACKGROUND);
	public static final Drawable DEFAULT_ICON = new Skin(ICON);
	public static final Drawable DEFAULT_ACTIVE = new Skin(ACTIVE);
	public static final Drawable DEFAULT_IMAGE = new Skin(IMAGE);
	public static final Drawable DEFAULT_CHECKED = new Skin(CHECKED);
	public static final Drawable OPEN_STATE = new Skin(OPEN);
	public static final Drawable CLOSED_STATE = new Skin(CLOSED);

	public final int imageKey;

	public Skin(int imageKey) {
		this.imageKey = imageKey;
	}

	public void draw(ClipView canvas, int x, int y, int width, int height) {
		ResourceLookup skins = canvas.skins;
		// The set is read on every draw, so changing the canvas's skins changes the look without
		// rebuilding the widget.
		Drawable image = skins.find(imageKey);
		if (image != null) {
			image.draw(canvas, x, y, width, height);
		} else {
			Object color = skins.colorOf(imageKey, ResourceLookup.NO_COLOR);
			// Nothing is drawn when the set has neither an image nor a colour for the key.
			if (((Integer) color).intValue() != ResourceLookup.NO_COLOR) {
				canvas.setColor(((Integer) color).intValue());
				canvas.fillRect(x, y, width, height);
			}
		}
	}

	public String toString() {
		return "Skin[" + imageKey + "]";
	}
}
