/*
 * Draws a clock whose value is the stored start time plus the time since this widget was created.
 * formatElapsed turns milliseconds into zero-padded hours, minutes and seconds. The size is
 * measured in the clock's own font. From stream version 49 that font is stored after the time.
 */
package app.ui.widget;

import app.config.AppConstants;
import app.event.Listener;
import app.feature.Feature;
import app.feature.Features;
import app.feature.FontStyle;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.serial.ClipView;
import app.serial.Request;
import app.serial.Streamable;
import app.ui.Widget;

/*
 * Draws a clock that starts at the stored time and advances while the widget exists.
 * Hours wrap at 24.
 */
public class TimerWidget extends Widget implements Streamable,Listener {	
	private long startTime;
	private long createdAt = System.currentTimeMillis();
	
	/**
	 * Example: 3,725,000 ms gives "01:02:05"; 90,000,000 ms is 25 hours and shows as "01:00:00".
	 */
	public static String formatElapsed(long diff){
		String time = "";
		long second = (diff/1000)%60;
		long minute = (diff/60000)%60;
		long hours = (diff/3600000)%24;
		
		if(hours<10)
			time += "0";
		time += Long.toString(hours);
		time += ":";
		
		if(minute<10)
			time += "0";
		time += Long.toString(minute);
		time += ":";
		
		if(second<10)
			time += "0";
		time += Long.toString(second);
		return time;
	}	
		
	public int getPreferredWidth() {
		// Sized on "99:99:99" so the width stays the same as the digits change.
		return ClipView.textWidth(clockFont, "99:99:99");
		
	}
	
	public void handleEvent(Request pos) {
		super.handleEvent(pos);
		
		if(pos.code==AppConstants.PAINT) {
			if(pos.value instanceof ClipView){
				ClipView cEB = (ClipView) (pos.value);
				cEB.setTarget(getFont());
				// startTime is read from the stream and createdAt is set at construction, so the
				// clock advances from the stored value.
				cEB.drawString(
					formatElapsed(startTime - createdAt + System.currentTimeMillis()),
					x,
					y
				);
			}
		}
	}

	public int getPreferredHeight() {
		return ClipView.fontHeight(clockFont);
	}

	private Feature clockFont = new FontStyle("georgia.ttf", false, false, false, false, 0xffffff, (byte) 0x00, (byte) 0x00);
	public void setFont(Feature font){
		this.clockFont=font;
	}
	public Feature getFont(){
		return this.clockFont;
	}

	public void readState(StreamReader reader) {
		startTime = reader.readLong();
		if(reader.version>=49){
			// Older streams keep the default clock font.
			this.setFont(Feature.readFeature(reader));
		}
	}

	public void writeState(StreamWriter writer) {
		writer.writeLong(startTime);
		if(writer.version>=49){
			getFont().writeFeature(writer);
		}
	}

	public void onResize(int width) {
	}

	public void onScroll(int width) {
	}

	public TimerWidget() {
		this(Features.CLOCK);
	}


	public TimerWidget(Feature feature) {
		super(feature);
	}
	
	public String toString(){
		return "CLASS{71}";
	}
}
