package app.serial;

import Platform.graphics.Canvas;
import app.feature.Feature;
import app.feature.FontStyle;
import app.feature.TextLink;
import app.graphics.Drawable;
import app.layout.Frame;
import app.resource.ResourceLookup;
import app.style.DefaultStyle;
import app.ui.Widget;

/** Frame with features */
public class ClipView extends Canvas {
	public boolean enabled = false;
	/** Target */
	Feature target = null;
	/** Stack of saved clip areas */
	private final Rect2 stack[] = new Rect2[10];
	/**
	 * Count of pushed clips; it is also the index of the next free slot.
	 */
	private int si = 0;
	/** The theme features resolve against */
	public static Frame theme = new DefaultStyle();
	/** The skin set skins are looked up in (setExtra) */
	public ResourceLookup skins = ResourceLookup.DEFAULT;

	public ClipView(final int width) {
		super(width);
		for (int i = 0; i < stack.length; i++) {
			stack[i] = new Rect2();
		}
	}

	public static FontStyle resolveFont(final Feature src) {
		return src.resolve(theme);
	}

	private FontStyle resolveStyle(final Feature src) {
		return src.resolve(theme);
	}

	public int getHeight(final Feature target) {
		return resolveStyle(target).height;
	}

	public TextLink getStyle(final Feature target) {
		return target.bindTarget(theme);
	}

	public static int textWidth(final Feature target, final String text) {
		return Canvas.stringWidth(ClipView.resolveFont(target), text);
	}

	public static int fontHeight(final Feature target) {
		return Canvas.lineHeight(ClipView.resolveFont(target));
	}

	public String drawMessage(final String title, final String subtitle,
			final int px, final int py, final int font) {
		// Returns the composed text even when painting throws. It is null only if composing fails.
		String result = null;
		try {
			super.paintText(result = composeMessage(title, subtitle, font), px, py);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public String drawText(final String title, final String subtitle,
			final int px, final int py, final int font) {
		String result = null;
		try {
			super.paintText(result = composeText(title, subtitle, font), px, py);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public String drawCaption(final String title, final String message,
			final int tx, final int ty, final int fontTitle) {
		String result = null;
		try {
			super.paintText(result = composeCaption(title, message, fontTitle), tx, ty);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/** Set clip area, intersected with the current one */
	public void pushClip(final int px, final int py, final int width,
			final int height) {
		// Saves the current clip first so popClip can restore it. The Rect2 holds x, y, width
		// (posX) and height (posY).
		final Rect2 save = stack[si++];
		save.startX = super.getClipX();
		save.startY = super.getClipY();
		save.posX = super.getClipWidth();
		save.posY = super.getClipHeight();
		int ax = px, ay = py, aw = width, ah = height;
		// Trims the box to the saved clip. With clip (10,10,100,50) and box (0,20,200,100), x
		// becomes 10 and width 190 then 100; y stays 20 and height becomes 40.
		if (ax < save.startX) {
			aw -= save.startX - ax;
			ax = save.startX;
		}
		if (ay < save.startY) {
			ah -= save.startY - ay;
			ay = save.startY;
		}
		if (ax + aw > save.startX + save.posX) {
			aw -= (ax + aw) - (save.startX + save.posX);
		}
		if (ay + ah > save.startY + save.posY) {
			ah -= (ay + ah) - (save.startY + save.posY);
		}
		// A box wholly outside the current clip gives a negative size, clamped to zero so nothing
		// draws.
		if (aw < 0) {
			aw = 0;
		}
		if (ah < 0) {
			ah = 0;
		}
		setClip(ax, ay, aw, ah);
	}

	public void popClip() {
		// Must pair with pushClip; popping with nothing pushed indexes -1.
		final Rect2 save = stack[--si];
		setClip(save.startX, save.startY, save.posX, save.posY);
	}

	/** Set target rendering */
	public void setTarget(final Feature newTarget) {
		target = newTarget;
		// The canvas font follows the target's style as resolved against the theme.
		super.setFont(resolveStyle(newTarget));
	}

	@Override
	public void clear(final int value) {
		target = null;
		super.clear(value);
	}

	public void trace(final String tag) {
		// Translation or pushed clips still present when this runs are logged under tag and
		// cleared.
		if (getTranslateX() != 0 || getTranslateY() != 0) {
			System.out.println(">>tr " + tag);
			System.out.println(//
					"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd xx="
							+ getTranslateX() + " yy=" + getTranslateY());
			translate(-getTranslateX(), -getTranslateY());
		}
		if (si != 0) {
			System.out.println(">>tr " + tag);
			System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
			// Resets only the depth; the clip itself is not restored here.
			si = 0;
		}
	}

	/** The text cut to the width, placed in it by the font's align (0 left, 1 centre, 2 right) */
	public void drawString(final String text, final int tx, final int ty,
			final int font) {
		final String line = format(text, font);
		// Here the int named font is the box width. With width 100, a 60-wide line and align 1,
		// the offset is (100-60)*1/2 = 20. Align 2 gives 40, and no font gives 0.
		drawString(line, tx + (this.font == null ? 0 : (font - stringWidth(this.font, line)) * this.font.align / 2), ty);
	}

	/** Uses the extra of an item: a skin set becomes the one skins are looked up in */
	public void setExtra(final Object extra, final int index) {
		if (extra instanceof ResourceLookup) {
			skins = (ResourceLookup) extra;
		}
	}

	/** Draws a skin or image over the whole box of the widget at the current origin */
	public void drawSkin(final Drawable skin, final Widget widget) {
		if (skin != null) {
			skin.draw(this, 0, 0, widget.width, widget.height);
		}
	}

	/** Draws an image into the rectangle (startX, startY, posX wide, posY high) */
	public void drawImage(final Drawable image, final Rect2 box) {
		if (image != null) {
			image.draw(this, box.startX, box.startY, box.posX, box.posY);
		}
	}

	/** Draws a widget's background image over the widget's box */
	public void drawBackground(final Drawable image, final Widget widget) {
		drawSkin(image, widget);
	}

	/** Height of the area text can use: the whole canvas */
	public int getTextHeight() {
		return getHeight();
	}

	/** Ends a widget's drawing: the clip goes back to the whole canvas */
	public void flush() {
		// Using the negated translation makes the clip cover the whole canvas in the current
		// coordinates.
		setClip(-getTranslateX(), -getTranslateY(), getWidth(), getHeight());
	}

	/** Takes a drawing context made by a skin set: a colour */
	public void setGraphicsContext(final Object context) {
		if (context instanceof Integer) {
			setColor(((Integer) context).intValue());
		}
	}

	public String toString() {
		return "CLASS{47}";
	}
}
