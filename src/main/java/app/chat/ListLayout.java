package app.chat;

import app.config.AppConstants;
import app.feature.Features;
import app.serial.ClipView;
import app.serial.Request;
import app.ui.Widget;

/**
 * A progress bar at (posX, posY), width wide, for a screen of areaWidth x areaHeight. The
 * paint pass draws its track and the part done (value of max), the DRAW_BACKGROUND pass its frame; an
 * indeterminate bar shows a block that moves along the track instead.
 */
public class ListLayout extends Widget {
	public boolean indeterminate;
	public int max, value;
	public int areaWidth, areaHeight;

	public ListLayout() {
		super(Features.DEFAULT);
	}

	/** Height of the bar: a fortieth of the screen, at least 6 pixels */
	public int getPreferredHeight() {
		// 480x800 gives 12; 200x200 gives the minimum of 6.
		return Math.max(6, Math.min(areaWidth, areaHeight) / 40);
	}

	public int getPreferredWidth() {
		return width;
	}

	public void onResize(int width) {
		this.width = width;
	}

	public void onScroll(int width) {
	}

	/** Width of the part done */
	public int doneWidth() {
		if (max <= 0) {
			return 0;
		}
		// value is clamped to 0..max. Width 300, value 25 and max 100 give 75; multiplying first
		// keeps the integer division exact enough.
		return width * Math.max(0, Math.min(value, max)) / max;
	}

	public void paint(Request request) {
		if (request.view == null || request.view.canvas == null) {
			return;
		}
		ClipView canvas = request.view.canvas;
		int h = getPreferredHeight();
		if (request.code == AppConstants.DRAW_BACKGROUND) {
			canvas.setColor(0xEDD7A1);
			canvas.drawRect(posX, posY, width, h);
		} else if (request.code == AppConstants.PAINT) {
			canvas.setColor(0x3A2A1A);
			canvas.fillRect(posX, posY, width, h);
			canvas.setColor(0xE0A030);
			// A negative max also shows the moving block; a max of 0 shows an empty track.
			if (indeterminate || max < 0) {
				int block = width / 5;
				// The block moves 1 pixel per 4 ms and wraps. Math.max avoids a modulo by 0 when
				// the width is no more than the block.
				int at = (int) (System.currentTimeMillis() / 4 % Math.max(1, width - block));
				canvas.fillRect(posX + at, posY + 1, block, h - 2);
			} else {
				// Inset by 1 pixel on each side so the track shows around the part done.
				canvas.fillRect(posX + 1, posY + 1, Math.max(0, doneWidth() - 2), h - 2);
			}
		}
	}

	public String toString() {
		return "CLASS{ListLayout}" + value + "/" + max;
	}
}
