package app.ui.content;

import app.config.AppConstants;
import app.feature.Feature;
import app.feature.Features;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.serial.ObjectCodec;
import app.serial.Streamable;
import app.ui.Widget;

/**
 * What a window panel shows: a text (its feature gives the style, or the link it opens) or a
 * smiley map, with optional widgets above and below it. While it is active the panel waits for its
 * images before showing it.
 */
public class Content implements Streamable {
	public Feature feature;
	private String text;
	private SmileyMap data;
	private boolean active;
	private Widget top, bottom;
	private int skin = AppConstants.DEFAULT_VALUE;

	public Content() {
		this(Features.DEFAULT);
	}

	public Content(Feature feature) {
		this.feature = feature;
	}

	public void setData(SmileyMap data) {
		this.data = data;
	}

	public Streamable getData() {
		return data;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Widget getTop() {
		return top;
	}

	public Widget getBottom() {
		return bottom;
	}

	public int getSkin() {
		return skin;
	}

	public void read(StreamReader in) {
		feature = Feature.readFeature(in);
		// A missing feature becomes Features.DEFAULT, so feature is never null after a read.
		if (feature == null) {
			feature = Features.DEFAULT;
		}
		text = in.readString();
		// A flag says whether a smiley map follows. write emits the same flag.
		if (in.readBoolean()) {
			data = new SmileyMap();
			data.read(in);
		} else {
			data = null;
		}
		active = in.readBoolean();
		skin = in.readInt();
		// Top and bottom go through ObjectCodec, so either one can be null.
		top = (Widget) ObjectCodec.read(in);
		bottom = (Widget) ObjectCodec.read(in);
	}

	public void write(StreamWriter out) {
		// The field order here must match read exactly.
		feature.writeFeature(out);
		out.writeString(text);
		out.writeBoolean(data != null);
		if (data != null) {
			data.write(out);
		}
		out.writeBoolean(active);
		out.writeInt(skin);
		ObjectCodec.write(out, top);
		ObjectCodec.write(out, bottom);
	}
}
