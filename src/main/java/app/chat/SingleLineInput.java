package app.chat;

import android.ident.ResultListener;
import android.ident.ResultRequest;
import android.ident.TextResult;
import app.config.AppConstants;
import app.feature.Features;
import app.graphics.Drawable;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.serial.ClipView;
import app.serial.Request;
import app.ui.Container;
import app.value.StringValue;
import start.MainActivity;

/**
 * A text field of a chat (its id is the chat's). It answers requests of the chat's kind:
 * INPUT_VALUE gives the text in request.name and, with a StringValue, sets it; SMILEY_RELAY adds
 * the smiley character it carries; RESET ends editing. A tap on it starts editing in the
 * activity's text dialog (activeImage is drawn meanwhile, idleImage otherwise), whose confirmed
 * text replaces the field's. One line is shown, its end when it is too long.
 */
public class SingleLineInput extends Container implements ResultRequest {
	public Drawable idleImage, activeImage;
	protected String text = "";
	protected boolean editing;
	private boolean down;

	public SingleLineInput(int chatId) {
		super(Features.DEFAULT);
		id = chatId;
	}

	public void setText(String text) {
		// A null text becomes "", so text is never null, and the width loop and toString can rely
		// on that.
		this.text = text == null ? "" : text;
	}

	/** Lines shown */
	protected int lines() {
		return 1;
	}

	public void handleEvent(Request request) {
		int code = request.code;
		if (request.kind == id) {
			if (code == AppConstants.INPUT_VALUE) {
				if (request.value instanceof StringValue) {
					setText(((StringValue) request.value).getText());
				}
				// The answer is set even when the request also sets the text, so the caller reads
				// back what the field now holds.
				request.name = new StringValue(text);
			} else if (code == AppConstants.SMILEY_RELAY && request.value instanceof StringValue) {
				setText(text + ((StringValue) request.value).getText());
			} else if (code == AppConstants.RESET) {
				editing = false;
			}
		}
		// Measure and layout return before the offset shift. The height is the shown lines plus 4
		// pixels above and below: 3 lines of 16 px give 56.
		if (code == AppConstants.MEASURE || code == AppConstants.LAYOUT) {
			width = measure(request);
			height = lines() * ClipView.fontHeight(font) + 8;
			return;
		}
		// This moves the request into the field's coordinates. The finally block moves it back
		// even on an exception, so later handlers see the old position.
		request.setLocation(offsetX, offsetY);
		try {
			if (code == AppConstants.PRESS) {
				// A tap needs both its press and its release inside the field. down is cleared on
				// every release, so a press that started elsewhere never opens the dialog.
				down = contains(request, width, height);
			} else if (code == AppConstants.RELEASE) {
				if (down && contains(request, width, height)) {
					edit();
				}
				down = false;
			} else if (code == AppConstants.PAINT && request.view != null) {
				paintText(request.view.canvas);
			}
		} finally {
			request.setLocation(-offsetX, -offsetY);
		}
	}

	/** Opens the text dialog on the field's text */
	private void edit() {
		// editing is set before the dialog is asked for. Without an activity or launcher it stays
		// set until a RESET request.
		editing = true;
		if (MainActivity.instance != null && MainActivity.instance.launcher != null) {
			MainActivity.instance.launcher.showTextInput(this, text, false);
		}
	}

	/** The dialog's answer */
	public void start(ResultListener result) {
		if (result instanceof TextResult && ((TextResult) result).isConfirmed()) {
			setText(((TextResult) result).getText());
		}
		// Editing ends on a cancelled dialog too, and the text is then kept as it was.
		editing = false;
	}

	protected void paintText(ClipView canvas) {
		Drawable back = editing && activeImage != null ? activeImage : idleImage;
		if (back != null) {
			back.draw(canvas, 0, 0, width, height);
		}
		canvas.pushClip(4, 4, width - 8, height - 8);
		try {
			canvas.setTarget(font);
			String shown = text;
			// Leading characters are dropped until the rest fits, so the end of the text is shown.
			// An empty string ends the loop.
			while (shown.length() > 0 && ClipView.textWidth(font, shown) > width - 8) {
				shown = shown.substring(1);
			}
			canvas.drawString(shown, 4, 4);
		} finally {
			canvas.popClip();
		}
	}

	public void readState(StreamReader in) {
		// The parent's state comes first and the text last; writeState keeps the same order.
		super.readState(in);
		setText(in.readString());
	}

	public void writeState(StreamWriter out) {
		super.writeState(out);
		out.writeString(text);
	}

	public String toString() {
		return "CLASS{Input}" + text;
	}
}
