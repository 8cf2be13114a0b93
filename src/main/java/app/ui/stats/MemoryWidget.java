/*
 * Paints a memory bar and four text lines from the Java runtime and the image loader. The bar fill
 * shows used heap as a share of total heap. Outlines mark cached and loaded image memory from the
 * left, and reserved-but-unloaded memory at the right end. Layout sets the height to four font
 * lines and the width to the view's.
 */
package app.ui.stats;

import app.ErrorReporter;
import app.config.AppConstants;
import app.event.Listener;
import app.feature.Feature;
import app.feature.Features;
import app.serial.ClipView;
import app.serial.Request;
import app.ui.Component;
import media.image.ImageLoader;

/**
 * Shows memory usage and image loader figures on the stats view.
 */
public class MemoryWidget extends Component implements Listener {
	int lineHeight;
	long lastFree;
	Runtime runtime = Runtime.getRuntime();
	
	// MB, remaining kB and remaining bytes
	private String formatSize(long bytes) {
		long kB = bytes / 1024;
		long mB = kB / 1024;
		// Example: 1,049,600 bytes gives kB 1025 and MB 1, so the parts are "1 1 0".
		return mB + " " + (kB - mB * 1024) + " " + bytes % 1024 + "\ufffd";
	}
	
	private void drawMemory(ClipView cEB, ImageLoader pool) {
		long free = runtime.freeMemory();
		long total = runtime.totalMemory();
		
		cEB.setColor(0xffffff);
		cEB.fillRect(x, y, width, height);
		cEB.setColor(0xff3232);
		// Each width is the widget width scaled by a share of total heap. For example, 30 of 60 MB
		// used across 200 pixels fills 100.
		cEB.fillRect(x, y, (int)(width*(total-free)/total), height);
		cEB.setColor(0x000000);
		
		cEB.drawRect(x, y, (int)(width*pool.getCachedMemory()/total), height);
		cEB.drawRect(x+(int)(width*pool.getCachedMemory()/total), y, (int)(width*pool.getLoadedMemory()/total), height);
		cEB.drawRect(
				x+width-(int)(width*(pool.getReservedMemory()-pool.getLoadedMemory())/total), 
				y, 
				(int)(width*(pool.getReservedMemory()-pool.getLoadedMemory())/total), 
				height
		);
		
		cEB.drawString(formatSize(free) + ":free", x+1, y, width);
		cEB.drawString(formatSize(total) + ":all", x+1, y + lineHeight, width);
		// The change is the free memory at the previous paint minus the free memory now; lastFree
		// starts at 0.
		cEB.drawString(formatSize(lastFree - free) + ":changes", x+1, y + lineHeight*2, width);
		cEB.drawString(pool.getImageCount() + " " + pool.getPendingCount() + ":count", x+1, y + lineHeight*3, width);
	
		lastFree = free;
		
	}

	public void handleEvent(Request pos) {
		if(pos.code==AppConstants.PAINT) {
			if(pos.value instanceof ClipView){
				ClipView cEB = (ClipView) (pos.value);
				drawMemory(cEB, ImageLoader.instance);
			}
		} else
		if(pos.code==AppConstants.LAYOUT){
			// Recomputed on every layout, so a font change alters both line spacing and height.
			lineHeight = ClipView.fontHeight(font);
			
			height = lineHeight * 4;
			if( pos.view != null )
				width=pos.view.width;
			else {
				ErrorReporter.report(this, "xcP.cEB==null");
			}
		}
	}

	public String toString(){
		return "CLASS{67}";
	}

	public MemoryWidget() {
		this(Features.DEFAULT);
	}

	public MemoryWidget(Feature feature) {
		super(feature);
	}
}
