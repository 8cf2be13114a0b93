package app.style;

import app.feature.FontStyle;
import app.feature.StyleFeature;
import app.value.IntValue;

/**
 * The built-in theme: the text, link and active link fonts, and the bar colours and height.
 */
public class DefaultStyle extends StyleEntry {
	/**
	 * Keys of the bar entries, which share the table with the StyleFeature keys. A new key must
	 * not reuse one already put.
	 */
	public static final int BAR_BACKGROUND = 43;
	public static final int BAR_LINE = 52;
	public static final int BAR_HEIGHT = 53;

	public DefaultStyle() {
		put(StyleFeature.DEFAULT, new FontStyle(false, false, false, false, 0x000000, (byte) 0, (byte) 0));
		put(StyleFeature.LINK, new FontStyle(false, false, true, false, 0x1E3C9C, (byte) 0, (byte) 0));
		put(StyleFeature.ACTIVE_LINK, new FontStyle(true, false, true, false, 0xC03020, (byte) 0, (byte) 0));
		// Colours are 0xRRGGBB values wrapped as IntValue so they stream through ObjectCodec.
		put(BAR_BACKGROUND, new IntValue(0xfaece0));
		put(BAR_LINE, new IntValue(0x856747));
		put(BAR_HEIGHT, new IntValue(4));
	}
}
