package app.ui.widget;

import app.feature.Feature;
import app.feature.Features;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.ui.Widget;

/*
 * Holds a byte of flags that it reports as its width; it draws nothing and has no height.
 */
public class FlagWidget extends Widget {
	/**
	 * Default 15 stays in place when the stream predates version 17.
	 */
	byte flags = 15;

	public int getPreferredHeight() {
		return 0;
	}
	
	public String toString(){
		return "CLASS{39}";
	}
	
	public int getPreferredWidth(){
		return flags;
	}
	
	/**
	 * The byte exists in the stream only from version 17 on; reader and writer must use the same
	 * check.
	 */
	public void readState(StreamReader reader) {
		if(reader.version>=17){
			flags = reader.readByte();
		}
	}


	public void writeState(StreamWriter writer) {
		if(writer.version>=17){
			writer.writeByte(flags);
		}
	}
	
	public void onResize(int width) {
	}

	public void onScroll(int width) {
	}

	public FlagWidget() {
		this(Features.DEFAULT);
	}

	public FlagWidget(Feature feature) {
		super(feature);
	}
}
