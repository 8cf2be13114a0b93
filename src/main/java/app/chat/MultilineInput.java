package app.chat;

import app.serial.ClipView;

import java.util.ArrayList;
import java.util.List;

/** A chat text field of up to three lines: the text wraps, and its last lines are shown */
public class MultilineInput extends SingleLineInput {
	public static final int MAX_LINES = 3;

	public MultilineInput(int chatId) {
		super(chatId);
	}

	/** The text cut into lines that fit the width */
	List<String> wrapped() {
		List<String> lines = new ArrayList<String>();
		int start = 0;
		// The room is the width less 4 pixels of padding on each side. It is at least 1, so a
		// field narrower than 8 pixels still gives lines.
		int room = Math.max(1, width - 8);
		for (int i = 1; i <= text.length(); i++) {
			// A line ends before the character that makes it overflow. The i - 1 > start test
			// keeps at least one character per line, so a glyph wider than the room still moves
			// the start on.
			if (ClipView.textWidth(font, text.substring(start, i)) > room && i - 1 > start) {
				lines.add(text.substring(start, i - 1));
				start = i - 1;
			}
		}
		lines.add(text.substring(start));
		return lines;
	}

	protected int lines() {
		return Math.min(MAX_LINES, wrapped().size());
	}

	protected void paintText(ClipView canvas) {
		if (editing && activeImage != null) {
			activeImage.draw(canvas, 0, 0, width, height);
		} else if (idleImage != null) {
			idleImage.draw(canvas, 0, 0, width, height);
		}
		List<String> lines = wrapped();
		int lineHeight = ClipView.fontHeight(font);
		// Only the last MAX_LINES lines are drawn, so the end of the text stays in view. For
		// example, 5 lines give first = 2.
		int first = Math.max(0, lines.size() - MAX_LINES);
		canvas.pushClip(4, 4, width - 8, height - 8);
		try {
			canvas.setTarget(font);
			for (int i = first; i < lines.size(); i++) {
				canvas.drawString(lines.get(i), 4, 4 + (i - first) * lineHeight);
			}
		} finally {
			canvas.popClip();
		}
	}
}
