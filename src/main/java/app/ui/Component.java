package app.ui;

import app.feature.Feature;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.serial.Request;

/**
 * A widget whose size is set by layout (width/height), with its id in the stream and a text
 * style (fontStyle) that may differ from the feature it was built with.
 */
public class Component extends Widget {
	public Feature fontStyle;
	private boolean autoSize = false;

	public Component(Feature feature) {
		super(feature);
		// fontStyle starts as the build feature but can be changed alone. Widget.font keeps the
		// original.
		fontStyle = feature;
	}

	public int getPreferredWidth() {
		return width;
	}

	public int getPreferredHeight() {
		return height;
	}

	public void onResize(int width) {
		this.width = width;
	}

	public void onScroll(int width) {
	}

	/** The width the request's view offers */
	public int measure(Request request) {
		return measureWidth(request);
	}

	public int measureWidth(Request request) {
		// Without a view, the widget's own size is used.
		return request.view != null ? request.view.width : width;
	}

	public int measureHeight(Request request) {
		return request.view != null ? request.view.height : height;
	}

	/** Height follows the content rather than the view */
	public boolean isAutoHeight() {
		return autoSize;
	}

	public void enableAutoSize() {
		autoSize = true;
	}

	/**
	 * Only the id is streamed. A read does not restore width, height or autoSize.
	 */
	public void readState(StreamReader reader) {
		id = reader.readInt();
	}

	public void writeState(StreamWriter writer) {
		writer.writeInt(id);
	}
}
