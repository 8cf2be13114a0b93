package app.chat;

import app.config.AppConstants;
import app.event.EventWrapper;
import app.feature.Features;
import app.graphics.Drawable;
import app.graphics.NamedImage;
import app.serial.ClipView;
import app.serial.Request;
import app.ui.Component;

/**
 * The smiley and close buttons of a chat's input row, side by side, each drawn with its active
 * icon while held. A press and release over one posts its action's event on the local channel
 * (Request.local). sendActive is the send button's active icon, kept with them.
 */
public class ChatButtons extends Component {
	public Drawable smileyIcon, smileyActiveIcon, closeIcon, closeActiveIcon;
	public Drawable sendActive;
	private EventWrapper smileyAction, closeAction;
	/** The button held down: 0 smiley, 1 close, -1 none */
	private int held = -1;

	public ChatButtons() {
		super(Features.DEFAULT);
	}

	public ChatButtons setSmileyIcon(Drawable icon) {
		smileyIcon = icon;
		return this;
	}

	public ChatButtons setSmileyActiveIcon(Drawable icon) {
		smileyActiveIcon = icon;
		return this;
	}

	public ChatButtons setCloseIcon(Drawable icon) {
		closeIcon = icon;
		return this;
	}

	public ChatButtons setCloseActiveIcon(Drawable icon) {
		closeActiveIcon = icon;
		return this;
	}

	public ChatButtons setSmileyAction(EventWrapper action) {
		smileyAction = action;
		return this;
	}

	public ChatButtons setCloseAction(EventWrapper action) {
		closeAction = action;
		return this;
	}

	/** Side of one button */
	private int side() {
		int side = smileyIcon instanceof NamedImage ? ((NamedImage) smileyIcon).getWidth() : 0;
		// The side is the smiley icon's width; without a usable width it is twice the font height.
		return side > 0 ? side : ClipView.fontHeight(font) * 2;
	}

	/** The button under the pointer, or -1 */
	private int buttonAt(Request request) {
		if (!contains(request, width, height)) {
			return -1;
		}
		// The left square, x below height (one side), is the smiley; the rest is close.
		return request.pointerX() < height ? 0 : 1;
	}

	public void handleEvent(Request request) {
		int code = request.code;
		if (code == AppConstants.MEASURE || code == AppConstants.LAYOUT) {
			height = side();
			// Two square buttons side by side.
			width = height * 2;
			return;
		}
		// Moves the pointer into this component's frame. The finally block moves it back even if
		// handling throws, so the parent keeps its own coordinates.
		request.setLocation(offsetX, offsetY);
		try {
			if (code == AppConstants.PRESS) {
				held = buttonAt(request);
			} else if (code == AppConstants.RELEASE) {
				int button = buttonAt(request);
				// An action fires only when press and release land on the same button.
				if (button >= 0 && button == held && Request.local != null) {
					EventWrapper action = button == 0 ? smileyAction : closeAction;
					if (action != null) {
						Request.local.post(action.event);
					}
				}
				// Reset after every release, including one outside both buttons.
				held = -1;
			} else if (code == AppConstants.PAINT && request.view != null) {
				ClipView canvas = request.view.canvas;
				// The active icon is shown only while held, and only if set.
				Drawable smiley = held == 0 && smileyActiveIcon != null ? smileyActiveIcon : smileyIcon;
				Drawable close = held == 1 && closeActiveIcon != null ? closeActiveIcon : closeIcon;
				if (smiley != null) {
					smiley.draw(canvas, 0, 0, height, height);
				}
				if (close != null) {
					close.draw(canvas, height, 0, height, height);
				}
			}
		} finally {
			request.setLocation(-offsetX, -offsetY);
		}
	}

	public String toString() {
		return "CLASS{ChatButtons}";
	}
}
