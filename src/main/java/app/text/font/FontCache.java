package app.text.font;

import app.feature.Feature;
import app.feature.FontStyle;
import app.layout.Frame;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * The fonts a panel resolved, kept while the panel is active: push saves the current set when the
 * panel is activated, pop goes back to it when it is deactivated.
 */
public class FontCache {
	private Map<Feature, FontStyle> styles = new HashMap<Feature, FontStyle>();
	private final Stack<Map<Feature, FontStyle>> saved = new Stack<Map<Feature, FontStyle>>();

	/** The style of a feature in a theme, resolved once and then reused */
	public FontStyle resolve(Feature feature, Frame theme) {
		FontStyle style = styles.get(feature);
		if (style == null) {
			style = feature.resolve(theme);
			styles.put(feature, style);
		}
		return style;
	}

	public void push() {
		// The current map is saved as it is and work goes on in a copy. Styles resolved while the
		// panel is active are gone after pop.
		saved.push(styles);
		styles = new HashMap<Feature, FontStyle>(styles);
	}

	public void pop() {
		// An unmatched pop keeps the current set.
		if (!saved.isEmpty()) {
			styles = saved.pop();
		}
	}
}
