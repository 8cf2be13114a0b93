package app.resource;

import app.graphics.Drawable;
import app.graphics.NamedImage;
import app.graphics.PlainImage;
import app.graphics.Skin;
import app.graphics.StateImage;
import app.metrics.MetricSource;
import app.metrics.Metrics;
import media.image.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * A skin set: what each skin key draws (a drawable) and the colour of keys drawn as plain fills
 * (colorOf). It measures how many of its images have loaded.
 */
public class ResourceLookup implements MetricSource {
	/** Returned by colorOf when a key has no colour and none is given */
	public static final int NO_COLOR = -1;
	/** Colour key of the combo box arrow */
	public static final int ARROW_COLOR = 50;

	/** The built-in set: the bundled "!Style" images and plain colours */
	public static final ResourceLookup DEFAULT = new ResourceLookup()
			.put(Skin.BACKGROUND, 0xD9C4A0)
			.put(Skin.ACTIVE, 0xF0C060)
			.put(Skin.IMAGE, new NamedImage("!Style/CheckBox/a4.png"))
			.put(Skin.CHECKED, new NamedImage("!Style/CheckBox/a5.png"))
			.put(Skin.OPEN, new StateImage(new PlainImage("!Style/ComboBox/top0.png"), new NamedImage("!Style/ComboBox/a1.png")))
			.put(Skin.CLOSED, new PlainImage("!Style/ComboBox/bottom1.png"))
			.put(Skin.MENU, 0xFAECE0)
			.put(Skin.MENU_SELECTED, new PlainImage("!Style/ComboBox/select.png"))
			.put(Skin.MENU_FRAME, 0x856747)
			.put(Skin.DROP_DOWN, 0xFAECE0)
			.put(Skin.DROP_UP, 0xF3DFC8)
			.put(ARROW_COLOR, 0x3F190E);

	/**
	 * Values are either Integer colours or Drawable objects. find and colorOf each ignore the
	 * other type.
	 */
	private final Map<Integer, Object> entries = new HashMap<Integer, Object>();

	public ResourceLookup put(int key, Object value) {
		entries.put(key, value);
		return this;
	}

	public Drawable find(int key) {
		Object value = entries.get(key);
		// A key that holds a colour, or has no entry, gives null here.
		return value instanceof Drawable ? (Drawable) value : null;
	}

	/** The colour of a key (0xRRGGBB), or the fallback when the set has none */
	public Object colorOf(int key, int fallback) {
		Object value = entries.get(key);
		// A key that holds a Drawable also gives the fallback, since only Integer values count as
		// colours.
		return value instanceof Integer ? (Integer) value : Integer.valueOf(fallback);
	}

	public Metrics measure() {
		int hits = 0, misses = 0;
		for (Object value : entries.values()) {
			// For a StateImage only the second image is checked. Its first image is never counted.
			if (value instanceof StateImage) {
				value = ((StateImage) value).second;
			}
			// Colours and PlainImage entries are not counted, so DEFAULT measures three paths: the
			// two checkbox images and the second combo box image.
			if (value instanceof NamedImage) {
				String path = ((NamedImage) value).path;
				if (ImageLoader.isLoaded(path)) {
					hits++;
				} else {
					misses++;
				}
			}
		}
		return new Metrics(hits, misses);
	}
}
