package app.ui.widget;

import app.ErrorReporter;
import app.config.AppConstants;
import app.event.Listener;
import app.feature.Feature;
import app.feature.Features;
import app.serial.ClipView;
import app.serial.Request;
import app.serial.Streamable;
import app.style.DefaultStyle;
import app.value.IntValue;
import app.ui.Widget;

/*
 * Draws a filled bar with a line along its top, using colours from the theme.
 * Its width follows the view and its height comes from the theme.
 */
public class BarWidget extends Widget implements Listener {
	public int barHeight = 0;
	public int barWidth = 0;

	/**
	 * Width of the bar, taken from the view width on LAYOUT.
	 */
	public int getPreferredWidth() {
		return barWidth;
	}

	/**
	 * Height of the bar, taken from theme entry 53 on LAYOUT.
	 */
	public int getPreferredHeight() {
		return barHeight;
	}
	
	public String toString(){
		return "CLASS{48}";
	}
	
	public void handleEvent(Request pos) {
		ClipView cEB;
		
		if(pos.code==AppConstants.PAINT){
			if( pos.value instanceof ClipView ) {
				cEB =(ClipView)pos.value;
				Streamable background = pos.view.canvas.theme.get(DefaultStyle.BAR_BACKGROUND);
				// fall back to a fixed colour when the theme has none
				if(background instanceof IntValue) {
					cEB.setColor(((IntValue)background).value);
				} else {
					cEB.setColor(0xfaece0);
				}
				cEB.fillRect(
						x, 
						y,
						barWidth, 
						barHeight
					 );
				// Unlike the background, this entry has no fallback; a non-IntValue here throws
				// ClassCastException.
				cEB.setColor(( (IntValue)(pos.view.canvas.theme.get(DefaultStyle.BAR_LINE))).value );
				// Inset by one pixel on each side, so the line ends at x+barWidth-2.
				cEB.drawLine(
						x+1,
						y+1,
						x+barWidth-2,
						y+1
					 );
			}
		}
		if(pos.code==AppConstants.LAYOUT){
			// Without a view there is nothing to size from, so the old size stays and the error is
			// reported.
			if( pos.view != null ) {
				barHeight = ((IntValue)(pos.view.canvas.theme.get(DefaultStyle.BAR_HEIGHT))).value;
				barWidth = pos.view.width;
			} else {
				ErrorReporter.report(this, "xcP.cEB==null");
			}
		}
		super.handleEvent(pos);
	}

	public void onResize(int width) {
	}

	public void onScroll(int width) {
	}

	public BarWidget() {
		this(Features.DEFAULT);
	}

	public BarWidget(Feature feature) {
		super(feature);
	}
}
