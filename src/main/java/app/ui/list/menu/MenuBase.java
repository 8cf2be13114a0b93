package app.ui.list.menu;

import app.config.AppConstants;
import app.graphics.Skin;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.serial.Request;
import app.ui.list.ItemBase;
import app.ui.panel.Panel;

/**
 * A menu of one level: its items stacked in a selectable panel over the skin of its level. It sits
 * at x/y and is as wide as the view it is laid out in.
 */
public abstract class MenuBase extends ItemBase {
	public final Panel items = new Panel();

	protected MenuBase(Skin skin) {
		this.skin = skin;
		items.list.setActive(true);
		// The menu draws its own skin, so the panel draws no frame or background.
		items.embedded = true;
	}

	public void handleEvent(Request request) {
		super.attachTo(request);
		request.setLocation(x, y);
		try {
			if (request.code == AppConstants.PAINT && request.view != null) {
				// Drawn before the items so they paint over the skin.
				request.view.canvas.drawSkin(skin, this);
			}
			items.handleEvent(request);
			if ((request.code == AppConstants.LAYOUT || request.code == AppConstants.MEASURE) && request.view != null) {
				width = request.view.width;
				height = items.getHeight();
			}
		} finally {
			request.setLocation(-x, -y);
		}
	}

	public void readState(StreamReader in) {
		super.readState(in);
		items.readState(in);
		// The panel's state carries its own active flag; a menu's list stays selectable whatever
		// was streamed.
		items.list.setActive(true);
	}

	public void writeState(StreamWriter out) {
		super.writeState(out);
		items.writeState(out);
	}
}
