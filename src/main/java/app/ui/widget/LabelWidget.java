/*
 * Draws a caption read from the stream, clipped to its own width. On layout it sets its width from
 * measurement and its height to at least one font line plus the style's top and bottom margins.
 * With a null caption it neither paints nor resizes.
 */
package app.ui.widget;

import app.config.AppConstants;
import app.event.Listener;
import app.feature.Feature;
import app.feature.FontStyle;
import app.feature.Features;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.serial.ClipView;
import app.serial.Request;
import app.serial.Streamable;
import app.ui.Component;

/*
 * Draws a text read from the stream inside its own area.<br>
 * The height is at least one line plus the style margins.
 */
public class LabelWidget extends Component implements Streamable, Listener {
	private String caption;
	

	public void handleEvent(Request pos) {
		super.handleEvent(pos);
		
		if(caption!=null){
			if(pos.code==AppConstants.PAINT) {
				if(pos.value instanceof ClipView){
					ClipView cEB = (ClipView) (pos.value);
					cEB.setTarget(font);
					cEB.drawString(caption,x,y,width);
				}
			} else
			if(pos.code==AppConstants.LAYOUT){
				if( pos.view == null )
					return;

				FontStyle styl = font.resolve(pos.view.canvas.theme);
				width = measureWidth(pos);
				// Example: a 12-pixel font with margins 2 and 3 gives 17, so a measured height of
				// 10 is raised to 17.
				int skipHeight = ClipView.fontHeight(font) + styl.marginTop + styl.marginBottom;

				if(isAutoHeight()) {
					height = skipHeight;
				}
				else{
					height = measureHeight(pos);
					if(height<skipHeight) height = skipHeight;
				}
			}
		}
	}
	
	/**
	 * The caption follows the superclass fields, the same order writeState uses.
	 */
	public void readState(StreamReader reader) {
		super.readState(reader);
		
		caption = reader.readString();
	}

	public void writeState(StreamWriter writer) {
		super.writeState(writer);

		writer.writeString(caption);
	}

	public LabelWidget() {
		this(Features.DEFAULT);
	}

	public LabelWidget(Feature feature) {
		super(feature);
		enableAutoSize();
	}
}
