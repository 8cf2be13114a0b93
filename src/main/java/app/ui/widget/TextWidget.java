/*
 * Draws a text at its position. Its preferred width and height come from the font and are cached
 * until the global font stamp changes. readState and writeState store only the text and do not
 * call the superclass.
 */
package app.ui.widget;

import Platform.font.FontState;

import app.config.AppConstants;
import app.event.Listener;
import app.feature.Feature;
import app.feature.Features;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.serial.ClipView;
import app.serial.Request;
import app.serial.Streamable;
import app.ui.Widget;

/*
 * Draws a text read from the stream.<br>
 * The width and height follow the text and its font.
 */
public class TextWidget extends Widget implements Streamable,Listener {
	private String text;
	/**
	 * The width is held as a char and the height as a byte, so it is measured once per font stamp.
	 */
	char cachedWidth=0;
	byte cachedHeight=0;
	byte cacheStamp=0;
	
	// measures the text again; the stamp tells when the font state changed
	private void loadCache(){
		try{
			cachedWidth = (char)(ClipView.textWidth(font, text));
			cachedHeight = (byte)(ClipView.fontHeight(font));
			cacheStamp = (byte)(FontState.getStamp());
		}
		catch(Exception e){
			// A failed measure sets the stamp to 0, so the next call measures again unless the
			// font stamp is itself 0.
			cacheStamp = 0;
		}
	}
	
	public int getPreferredWidth() {
		// Reuses the cached size while the stamp matches, and otherwise measures again.
		if(cacheStamp==FontState.getStamp()){
			return cachedWidth;
		}
		loadCache();
		return cachedWidth;
	}
	
	public void handleEvent(Request pos) {
		super.handleEvent(pos);
		
		// With null text nothing is drawn; the superclass still sees every event.
		if(text!=null){
			if(pos.code==AppConstants.PAINT) {
				if(pos.value instanceof ClipView){
					ClipView cEB = (ClipView) (pos.value);
					cEB.setTarget(font);
					cEB.drawString(text,x,y);
				}
			}
		}
	}

	public int getPreferredHeight() {
		if(cacheStamp==FontState.getStamp()){
			return cachedHeight;
		}
		loadCache();
		return cachedHeight;
	}
	
	public String getText() {
		return text;
	}

	public void readState(StreamReader reader) {
		text = reader.readString();
	}

	public void writeState(StreamWriter writer) {
		writer.writeString(text);
	}

	public void onResize(int width) {
	}

	public void onScroll(int width) {
	}

	public TextWidget(String text) {
		this();
		this.text = text;
	}
	
	public TextWidget(){
		this(Features.DEFAULT);
	}

	public TextWidget(String text,Feature feature) {
		this(feature);
		this.text = text;
	}

	public TextWidget(Feature feature) {
		super(feature);
	}

	public String toString(){
		return "CLASS{54t}"+text;
	}
}
