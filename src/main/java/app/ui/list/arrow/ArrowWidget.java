package app.ui.list.arrow;

import app.chat.Control;
import app.config.AppConstants;
import app.feature.Features;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.serial.ObjectCodec;
import app.serial.Request;
import app.ui.Widget;

/**
 * A row as wide as the view holding up to three controls: one at the left edge, one in the
 * centre, one at the right edge. It is as tall as its tallest control. flipped marks a row shown
 * under the item rather than over it.
 */
public class ArrowWidget extends Widget {
	private Control[] controls;
	public boolean flipped;

	public ArrowWidget(Control left, Control center, Control right, boolean flipped) {
		super(Features.DEFAULT);
		controls = new Control[] { left, center, right };
		this.flipped = flipped;
	}

	public int getPreferredWidth() {
		return width;
	}

	public int getPreferredHeight() {
		int h = 0;
		for (Control c : controls) {
			if (c != null) {
				h = Math.max(h, c.height);
			}
		}
		return h;
	}

	public void onResize(int width) {
		this.width = width;
	}

	public void onScroll(int width) {
	}

	public void handleEvent(Request request) {
		if ((request.code == AppConstants.MEASURE || request.code == AppConstants.LAYOUT) && request.view != null) {
			width = request.view.width;
			for (int i = 0; i < controls.length; i++) {
				Control c = controls[i];
				if (c != null) {
					// Sized to its content first, as the x it is placed at depends on its width.
					c.autoWidth = true;
					c.handleEvent(request);
					// Left at 0, centre at (width - w) / 2, right at width - w: in a row 300 wide,
					// a 60-wide control sits at 120 in the centre and at 240 on the right.
					c.setPosition(i == 0 ? 0 : i == 1 ? (width - c.width) / 2 : width - c.width, 0);
				}
			}
			height = getPreferredHeight();
			return;
		}
		request.setLocation(x, y);
		try {
			for (Control c : controls) {
				if (c != null) {
					c.handleEvent(request);
				}
			}
		} finally {
			request.setLocation(-x, -y);
		}
	}

	public void readState(StreamReader in) {
		// Reads left, centre, right, then flipped, the order writeState writes them in; a slot may
		// come back null.
		for (int i = 0; i < controls.length; i++) {
			controls[i] = (Control) ObjectCodec.read(in);
		}
		flipped = in.readBoolean();
	}

	public void writeState(StreamWriter out) {
		for (Control c : controls) {
			ObjectCodec.write(out, c);
		}
		out.writeBoolean(flipped);
	}
}
