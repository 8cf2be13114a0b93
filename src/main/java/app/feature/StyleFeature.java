/*
 * Resolves a theme font-style number to a FontStyle: the frame's style at that index if it is one,
 * else the built-in DefaultStyle's, else a new default FontStyle. Only the index is streamed,
 * compared and hashed.
 */
package app.feature;

import app.io.StreamReader;
import app.io.StreamWriter;
import app.layout.Frame;
import app.serial.Request;
import app.serial.Streamable;
import app.style.DefaultStyle;

/**
 * A reference to a numbered font style of the theme. Without a theme, or when the theme has no
 * font at that number, the built-in theme's style is used.
 */
public class StyleFeature extends Feature {
	public static final int DEFAULT = 0, LINK = 1, ACTIVE_LINK = 2;
	/**
	 * Created the first time resolve needs it and kept for every later call.
	 */
	private static DefaultStyle builtIn;

	public static final StyleFeature defaultStyle = new StyleFeature(DEFAULT);
	public static final StyleFeature linkStyle = new StyleFeature(LINK);
	public static final StyleFeature activeLinkStyle = new StyleFeature(ACTIVE_LINK);

	public int index;

	public StyleFeature() {
	}

	public StyleFeature(int index) {
		this.index = index;
	}

	@Override
	public FontStyle resolve(Frame frame) {
		Streamable style = frame != null ? frame.get(index) : null;
		if (!(style instanceof FontStyle)) {
			if (builtIn == null) {
				builtIn = new DefaultStyle();
			}
			style = builtIn.get(index);
		}
		// If the built-in theme has no FontStyle at that index either, a fresh default style is
		// returned, so the result is never null.
		return style instanceof FontStyle ? (FontStyle) style : new FontStyle();
	}

	@Override
	public Feature copy() {
		return new StyleFeature(index);
	}

	@Override
	public boolean isMatched() {
		return false;
	}

	@Override
	public boolean canApply(boolean forceCurrent) {
		return true;
	}

	@Override
	public TextLink bindTarget(Frame frame) {
		return null;
	}

	@Override
	public void attachTo(Request request) {
	}

	@Override
	public void readFrom(StreamReader in) {
		index = in.readInt();
	}

	@Override
	public void writeTo(StreamWriter out) {
		out.writeInt(index);
	}

	@Override
	public boolean equals(Object obj) {
		// Equal exactly when the indexes are equal, which matches hashCode being the index itself.
		return obj instanceof StyleFeature && ((StyleFeature) obj).index == index;
	}

	@Override
	public int hashCode() {
		return index;
	}

	@Override
	public String toString() {
		return "F_Style[" + index + "]";
	}
}
