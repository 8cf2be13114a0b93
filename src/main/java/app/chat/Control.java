package app.chat;

import app.config.AppConstants;
import app.event.EventWrapper;
import app.feature.ColorChange;
import app.feature.Feature;
import app.feature.Features;
import app.graphics.Drawable;
import app.graphics.NamedImage;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.serial.ClipView;
import app.serial.ObjectCodec;
import app.serial.Request;
import app.serial.Streamable;
import app.event.Event;
import app.ui.Component;

/**
 * A button: a background, an icon (activeIcon while it is held down) and a label after padding.
 * A press and release over it posts its action's event on the local channel (Request.local).
 * It sits at offsetX/offsetY of its parent. An autoWidth control is as wide as its label, one
 * with an icon as wide as the icon, any other takes the width it is given.
 */
public class Control extends Component {
	/** Whether the pointer is down anywhere on the screen */
	public static boolean pressed;

	public String label;
	public EventWrapper action;
	public Drawable icon, activeIcon, idleIcon, background;
	public boolean autoWidth;
	private int padding;
	private int textColor = -1;
	private boolean down;

	public Control(Feature feature) {
		super(feature);
	}

	public Control(String label, EventWrapper action) {
		this(Features.DEFAULT);
		this.label = label;
		this.action = action;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	private Feature textStyle() {
		// -1 keeps the font's own colour; any colour of 0 or more wraps the style.
		return textColor >= 0 ? new ColorChange(textColor, fontStyle) : fontStyle;
	}

	private static int iconSize(Drawable d) {
		// Drawables other than NamedImage count as size 0.
		return d instanceof NamedImage ? Math.max(((NamedImage) d).getWidth(), ((NamedImage) d).getHeight()) : 0;
	}

	public void handleEvent(Request request) {
		super.handleEvent(request);
		int code = request.code;
		if (code == AppConstants.MEASURE || code == AppConstants.LAYOUT) {
			int text = label == null || label.length() == 0 ? 0 : ClipView.textWidth(fontStyle, label);
			int side = Math.max(iconSize(icon), iconSize(background));
			if (autoWidth) {
				// An autoWidth control ignores the icon and is sized by its label alone.
				width = padding + text + padding;
			} else if (side > 0 && text == 0) {
				// Icon only: a side of 32 with padding 4 gives 40.
				width = side + 2 * padding;
			} else {
				width = measure(request);
			}
			// At least the font height plus 4, so text never touches the edges.
			height = Math.max(ClipView.fontHeight(fontStyle) + 4, side);
			return;
		}
		request.setLocation(offsetX, offsetY);
		try {
			if (code == AppConstants.PRESS) {
				down = contains(request, width, height);
			} else if (code == AppConstants.DRAG) {
				// Dragging off disarms it, and dragging back does not re-arm it.
				down = down && contains(request, width, height);
			} else if (code == AppConstants.RELEASE) {
				// Posts only when pressed inside, never dragged off, and released inside.
				if (down && contains(request, width, height) && action != null && Request.local != null) {
					Request.local.post(action.event);
				}
				down = false;
			} else if (code == AppConstants.PAINT && request.view != null) {
				ClipView canvas = request.view.canvas;
				if (background != null) {
					background.draw(canvas, 0, 0, width, height);
				}
				Drawable face = down && activeIcon != null ? activeIcon : icon != null ? icon : idleIcon;
				// An icon that is also the background is not drawn twice.
				if (face != null && face != background) {
					int side = Math.min(width, height);
					// Centred square of the shorter side.
					face.draw(canvas, (width - side) / 2, (height - side) / 2, side, side);
				}
				if (label != null && label.length() > 0) {
					canvas.setTarget(textStyle());
					canvas.drawString(label, padding, (height - ClipView.fontHeight(fontStyle)) / 2);
				}
			}
		} finally {
			request.setLocation(-offsetX, -offsetY);
		}
	}

	/**
	 * Must read in the order writeState writes: label, autoWidth, event.
	 */
	public void readState(StreamReader in) {
		super.readState(in);
		label = in.readString();
		autoWidth = in.readBoolean();
		Streamable event = ObjectCodec.read(in);
		// A null or non-Event object leaves the control without an action.
		action = event instanceof Event ? EventWrapper.wrap((Event) event) : null;
	}

	public void writeState(StreamWriter out) {
		super.writeState(out);
		out.writeString(label);
		out.writeBoolean(autoWidth);
		ObjectCodec.write(out, action == null ? null : action.event);
	}

	public String toString() {
		return "CLASS{Control}" + label;
	}
}
