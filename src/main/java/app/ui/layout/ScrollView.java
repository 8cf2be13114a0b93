/*
 * Wraps a panel so it can scroll vertically inside a fixed window. In handleEvent, LAYOUT and
 * MEASURE go to the panel at this view's width, and other requests go to it shifted by offset
 * minus scroll. PRESS, DRAG and RELEASE change scroll before the panel sees the request, and
 * SELECT changes it afterwards.
 */
package app.ui.layout;

import app.config.AppConstants;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.serial.Request;
import app.ui.Widget;
import app.ui.panel.Panel;

/**
 * Shows a panel through a window of width x height, shifted down by offset. A drag scrolls it
 * (within the panel's height), the scroll settles on a multiple of the vertical step when the
 * pointer is released, and a selection is scrolled into view.
 */
public class ScrollView extends Widget implements Layout {
	public int offset;
	private final Panel panel;
	/**
	 * Pixels scrolled down, kept by clampScroll within 0 and the panel's height minus the window
	 * height.
	 */
	private int scroll;
	private int stepX = 1, stepY = 1;
	private int lastPointerY;
	private boolean dragging;

	public ScrollView(Panel panel) {
		super(panel.font);
		this.panel = panel;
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

	public void onScroll(int position) {
		scroll = position;
		clampScroll();
	}

	public void setStepX(int step) {
		stepX = Math.max(1, step);
	}

	public void setStepY(int step) {
		stepY = Math.max(1, step);
	}

	private void clampScroll() {
		// A panel 300 tall in a window 100 tall allows scroll up to 200; a panel shorter than the
		// window allows none.
		int max = Math.max(0, panel.getHeight() - height);
		scroll = Math.max(0, Math.min(scroll, max));
	}

	public void handleEvent(Request request) {
		int code = request.code;
		if (code == AppConstants.LAYOUT || code == AppConstants.MEASURE) {
			if (request.view != null) {
				// The panel is laid out at this view's width, and the finally restores the
				// request's size even if the panel throws.
				Runnable restore = request.setSize(width, request.view.height);
				try {
					panel.handleEvent(request);
				} finally {
					restore.run();
				}
			}
			clampScroll();
			return;
		}
		if (code == AppConstants.PRESS) {
			dragging = contains(request, width, height);
			lastPointerY = request.pointerY();
		} else if (code == AppConstants.DRAG && dragging) {
			// Moving the pointer down lowers scroll, so the content follows the pointer.
			scroll -= request.pointerY() - lastPointerY;
			lastPointerY = request.pointerY();
			clampScroll();
		} else if (code == AppConstants.RELEASE && dragging) {
			dragging = false;
			// Rounds to the nearest step: with stepY 20, 29 becomes (29+10)/20*20 = 20 and 30
			// becomes 40.
			scroll = (scroll + stepY / 2) / stepY * stepY;
			clampScroll();
		}
		// The panel sees coordinates relative to its content, and the opposite shift in the
		// finally undoes this one.
		request.setLocation(0, offset - scroll);
		try {
			panel.handleEvent(request);
		} finally {
			request.setLocation(0, scroll - offset);
		}
		if (code == AppConstants.SELECT) {
			Widget selected = panel.list.get(panel.list.getSelectedIndex());
			if (selected != null) {
				// Scrolls only as far as needed to bring the selected widget fully into the
				// window.
				if (selected.y < scroll) {
					scroll = selected.y;
				} else if (selected.y + selected.getHeight() > scroll + height) {
					scroll = selected.y + selected.getHeight() - height;
				}
				clampScroll();
			}
		}
	}

	/** The panel's state and the offset */
	public void readState(StreamReader in) {
		// Read in the same order writeState writes.
		panel.readState(in);
		offset = in.readInt();
	}

	public void writeState(StreamWriter out) {
		panel.writeState(out);
		out.writeInt(offset);
	}
}
