package app.ui.content;

import Platform.Assets.SmileyNames;
import app.config.AppConstants;
import app.event.EventWrapper;
import app.feature.TextLink;
import app.graphics.PlainImage;
import app.serial.ClipView;
import app.serial.Request;
import app.ui.Container;
import app.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a content inside the box the request's view gives, from (posX, posY): a text wrapped to
 * the width, with its smiley characters drawn as the smiley images and a drag scrolling it; or a
 * smiley map as a grid of cells in the frame and cell sizes of the panel handling the request
 * (request.parent), at the bottom of the panel, where a tap on a cell posts the cell's action's
 * event on the local channel (Request.local). topInset and bottomInset keep room
 * above and below the text for the content's top and bottom widgets. A tap on a text with a link
 * feature sends the link.
 */
public class ContentRenderer {
	/** The character of the first smiley; smiley i is SMILEY_BASE + i */
	public static final char SMILEY_BASE = (char) 62881;

	public int posX, posY;
	private Content source;
	private int topInset, bottomInset;
	private int scroll;
	private int textHeight;
	private int lastPointerY;
	private boolean dragging;
	/**
	 * Index of the cell under the last press, or -1 when there is none.
	 */
	private int pressedCell = -1;

	public void setSource(Content source) {
		this.source = source;
		// A new source starts scrolled to the top.
		scroll = 0;
	}

	public void setTopInset(int top) {
		topInset = top;
	}

	public void setBottomInset(int bottom) {
		bottomInset = bottom;
	}

	public void paint(Request request) {
		if (source == null || request.view == null || request.view.canvas == null) {
			return;
		}
		Container owner = request.parent instanceof Container ? (Container) request.parent : null;
		if (source.getData() instanceof SmileyMap) {
			grid(request, (SmileyMap) source.getData(), owner);
		} else if (source.getText() != null) {
			text(request);
		}
	}

	private static String smileyName(char c) {
		// Characters below SMILEY_BASE give a negative index, and characters past the name table
		// are out of range. Both are plain text.
		int i = c - SMILEY_BASE;
		return i >= 0 && i < SmileyNames.names.length ? SmileyNames.names[i] : null;
	}

	private static PlainImage smileyImage(String name) {
		return new PlainImage("!smilies/" + name + ".png");
	}

	/** Width of a text whose smileys are squares one line high */
	private int widthOf(String s) {
		// Each smiley counts as a square lineHeight wide. With lineHeight 12, "ab", a smiley and
		// "c" measure textWidth("ab") + 12 + textWidth("c").
		int w = 0, start = 0;
		int lineHeight = ClipView.fontHeight(source.feature);
		for (int i = 0; i < s.length(); i++) {
			if (smileyName(s.charAt(i)) != null) {
				w += ClipView.textWidth(source.feature, s.substring(start, i)) + lineHeight;
				start = i + 1;
			}
		}
		return w + ClipView.textWidth(source.feature, s.substring(start));
	}

	/** The text broken into lines no wider than width, at spaces where it can */
	List<String> wrap(String text, int width) {
		List<String> lines = new ArrayList<String>();
		// The -1 limit keeps trailing empty parts, so a final newline gives an empty line and a
		// double space gives an empty word.
		for (String paragraph : text.split("\n", -1)) {
			String line = "";
			for (String word : paragraph.split(" ", -1)) {
				String joined = line.length() == 0 ? word : line + " " + word;
				// A word wider than width on an empty line is kept whole. Only a line that already
				// has text is broken before the next word.
				if (line.length() > 0 && widthOf(joined) > width) {
					lines.add(line);
					line = word;
				} else {
					line = joined;
				}
			}
			lines.add(line);
		}
		return lines;
	}

	private void text(Request request) {
		ClipView canvas = request.view.canvas;
		int width = request.view.width;
		int top = posY + topInset;
		int height = request.view.height - topInset - bottomInset;
		int code = request.code;
		if (code == AppConstants.PRESS) {
			// Dragging scrolls only if the press started inside the text box.
			dragging = contains(request, posX, top, width, height);
			lastPointerY = request.pointerY();
			TextLink link = source.feature.bindTarget(ClipView.theme);
			if (dragging && link != null) {
				link.activate();
			}
		} else if (code == AppConstants.DRAG && dragging) {
			// Moving the pointer up scrolls down: a pointer going from 100 to 90 adds 10 to
			// scroll.
			scroll -= request.pointerY() - lastPointerY;
			lastPointerY = request.pointerY();
			// Clamps scroll to between 0 and textHeight - height. When the text is shorter than
			// the box, the max keeps it at 0.
			scroll = Math.max(0, Math.min(scroll, textHeight - height));
		} else if (code == AppConstants.RELEASE && dragging) {
			dragging = false;
			// The link is sent only when the release is also inside the box.
			if (source.feature.bindTarget(ClipView.theme) != null && contains(request, posX, top, width, height)) {
				source.feature.attachTo(request);
			}
		} else if (code == AppConstants.PAINT && !source.isActive()) {
			int lineHeight = ClipView.fontHeight(source.feature);
			List<String> lines = wrap(source.getText(), width);
			// textHeight is only updated here, so a drag before the first paint clamps scroll to
			// 0.
			textHeight = lines.size() * lineHeight;
			scroll = Math.max(0, Math.min(scroll, textHeight - height));
			canvas.pushClip(posX, top, width, height);
			try {
				canvas.setTarget(source.feature);
				for (int i = 0; i < lines.size(); i++) {
					int y = top - scroll + i * lineHeight;
					// Only lines that overlap the box are drawn.
					if (y + lineHeight >= top && y < top + height) {
						// placed in the width by the font's align (0 left, 1 centre, 2 right)
						drawLine(canvas, lines.get(i), posX + (width - widthOf(lines.get(i))) * canvas.font.align / 2, y, lineHeight);
					}
				}
			} finally {
				canvas.popClip();
			}
			// The top widget sits at posY, above the top inset. The bottom widget sits just under
			// the text box.
			drawEdge(request, source.getTop(), top - topInset);
			drawEdge(request, source.getBottom(), top + height);
		}
	}

	private void drawLine(ClipView canvas, String line, int x, int y, int lineHeight) {
		int start = 0;
		for (int i = 0; i < line.length(); i++) {
			String name = smileyName(line.charAt(i));
			if (name != null) {
				String run = line.substring(start, i);
				// Draws the runs of text between smileys one by one. x advances by each run's
				// width and by one lineHeight square per smiley, the same way widthOf measures.
				canvas.drawString(run, x, y);
				x += ClipView.textWidth(source.feature, run);
				smileyImage(name).draw(canvas, x, y, lineHeight, lineHeight);
				x += lineHeight;
				start = i + 1;
			}
		}
		canvas.drawString(line.substring(start), x, y);
	}

	private void drawEdge(Request request, Widget widget, int y) {
		if (widget != null) {
			request.setLocation(posX, y);
			try {
				widget.handleEvent(request);
			} finally {
				request.setLocation(-posX, -y);
			}
		}
	}

	private static boolean contains(Request request, int x, int y, int width, int height) {
		int px = request.pointerX(), py = request.pointerY();
		return px >= x && py >= y && px < x + width && py < y + height;
	}

	private void grid(Request request, SmileyMap map, Container owner) {
		ClipView canvas = request.view.canvas;
		int lineHeight = ClipView.fontHeight(source.feature);
		// Without a cell size from the panel, a cell is twice the line height.
		int cell = owner != null && owner.cellSize > 0 ? owner.cellSize : 2 * lineHeight;
		int spacing = owner != null ? owner.spacing : 0;
		int x0 = posX, y0 = posY;
		if (owner != null && owner.columns > 0 && owner.cellSize > 0) {
			// Moves the grid down so its cells sit at the bottom of the panel: panel height 200
			// and grid height 80 give y0 = posY + 120.
			y0 += owner.height - owner.gridHeight();
		}
		int gridTop = y0;
		if (owner != null && owner.frame != null) {
			x0 += owner.frame.insetLeft;
			y0 += owner.frame.insetTop;
		}
		int columns = owner != null && owner.columns > 0 ? owner.columns
				: Math.max(1, (request.view.width + spacing) / (cell + spacing));
		List<String> codes = map.codes();
		int hit = -1;
		if (request.code == AppConstants.PRESS || request.code == AppConstants.RELEASE) {
			// If several cells contain the pointer, the last one wins.
			for (int i = 0; i < codes.size(); i++) {
				int cx = x0 + (i % columns) * (cell + spacing), cy = y0 + (i / columns) * (cell + spacing);
				if (contains(request, cx, cy, cell, cell)) {
					hit = i;
				}
			}
		}
		if (request.code == AppConstants.PRESS) {
			pressedCell = hit;
		} else if (request.code == AppConstants.RELEASE) {
			// A tap needs the press and the release on the same cell. The cell's action is looked
			// up by its code.
			if (hit >= 0 && hit == pressedCell && Request.local != null) {
				EventWrapper action = map.get(codes.get(hit));
				Request.local.post(action.event);
			}
			pressedCell = -1;
		} else if (request.code == AppConstants.PAINT) {
			if (owner != null && owner.frame != null) {
				// The frame covers the panel from the grid top down to the bottom of the panel.
				owner.frame.draw(canvas, posX, gridTop, owner.width, owner.height - (gridTop - posY));
			}
			for (int i = 0; i < codes.size(); i++) {
				String code = codes.get(i);
				// A code in braces names the image without them: "{x}" draws "!smilies/x.png".
				String name = code.startsWith("{") && code.endsWith("}") ? code.substring(1, code.length() - 1) : code;
				int cx = x0 + (i % columns) * (cell + spacing), cy = y0 + (i / columns) * (cell + spacing);
				smileyImage(name).draw(canvas, cx, cy, cell, cell);
			}
		}
	}
}
