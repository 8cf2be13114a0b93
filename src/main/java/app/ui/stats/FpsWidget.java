/*
 * Paints a frame-rate box that keeps a running estimate of frames per second from the time between
 * paints. The number shown is refreshed at most every 500 ms. Layout makes the width match the
 * view.
 */
package app.ui.stats;

import app.ErrorReporter;
import app.Stopwatch;
import app.config.AppConstants;
import app.event.Listener;
import app.feature.Feature;
import app.feature.Features;
import app.feature.FontStyle;
import app.serial.ClipView;
import app.serial.Request;
import app.ui.Component;

/**
 * Shows a smoothed frame rate on the stats view.
 */
public class FpsWidget extends Component implements Listener {
	private Stopwatch frameTimer;
	
	private float fps=40;
	private float shownFps=40;
	private Stopwatch displayTimer;
	FontStyle fpsColor = new FontStyle(false, false, false, false, 0xff0000, (byte) 0x00, (byte) 0x00);

	private void drawFps(ClipView cEB) {
		try{
			cEB.setColor(0xff00);
			cEB.fillRect(x, y, width, height);
			cEB.setColor(0xaaaaaa);
			cEB.drawRect(x, y, width, height);
			
			cEB.setColor(0x000000);
			
			// average the rate of this frame with the previous value
			fps=fps*0.5f+1000.0f/(frameTimer.elapsed()+1)*0.5f;
			// refresh the shown value at most twice a second
			if(displayTimer.elapsed()>500) {
				shownFps=fps;
				displayTimer.reset();
			}
			
			cEB.setTarget(fpsColor);
			
			cEB.drawString(" "+Float.toString(shownFps), x+1, y, width);
		
			// Reset after drawing, so the next paint measures the full time between frames.
			frameTimer.reset();
		}
		catch(Exception e){
			ErrorReporter.report(this, e);
		}
	}

	public void handleEvent(Request pos) {
		if(pos.code==AppConstants.PAINT) {
			if(pos.value instanceof ClipView){
				ClipView cEB = (ClipView) (pos.value);
				drawFps(cEB);
			}
		} else
		if(pos.code==AppConstants.LAYOUT){
			if( pos.view != null )
				width=pos.view.width;
		}
	}
	
	public String toString(){
		return "CLASS{52}";
	}

	public FpsWidget() {
		this(Features.DEFAULT);
	}

	public FpsWidget(Feature feature) {
		super(feature);
		frameTimer = new Stopwatch();
		displayTimer = new Stopwatch();
		// Starts 90 wide and one font line high.
		width = 90;
		height = ClipView.fontHeight(feature);
	}
}
