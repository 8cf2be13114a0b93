/*
 * Placeholder widget with zero width and one font line of height.
 */
package app.ui.widget;

import app.feature.Feature;
import app.feature.Features;
import app.serial.ClipView;
import app.serial.Request;
import app.ui.Widget;

/*
 * Draws nothing; it has no width and is one font line high.
 */
public class NullWidget extends Widget{
	public int getPreferredWidth() {
		return 0;
	}
	
	public String toString(){
		return "CLASS{23}";
	}
	
	/**
	 * Every event is ignored, and the superclass is not called.
	 */
	public void handleEvent(Request pos) {
	}
	
	public int getPreferredHeight() {
		return ClipView.fontHeight(font);
	}

	public void onResize(int width) {
	}

	public void onScroll(int width) {
	}
	public NullWidget() {
		this(Features.DEFAULT);
	}


	public NullWidget(Feature feature) {
		super(feature);
	}
}
