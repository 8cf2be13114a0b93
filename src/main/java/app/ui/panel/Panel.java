package app.ui.panel;

import app.config.AppConstants;
import app.feature.Feature;
import app.feature.Features;
import app.graphics.Drawable;
import app.graphics.Skin;
import app.graphics.Skins;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.serial.ObjectCodec;
import app.serial.ObjectMap;
import app.serial.Point;
import app.serial.Request;
import app.serial.Streamable;
import app.ui.Container;
import app.ui.Widget;
import app.ui.layout.Layout;
import app.ui.list.SelectableItem;
import app.ui.widget.TextWidget;
import app.util.collection.WidgetList;
import app.value.IntValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A box of widgets. A plain panel places them in rows, left to right with gap between them,
 * wrapping when a row is full; containers in a row share the width left by the others. An active
 * list stacks them and keeps a selection that a press, SELECT or MOVE changes; there a list item
 * (SelectableItem) has the widget of its createTop() above it and that of its createBottom() below,
 * in getTopHeight() and getBottomHeight() of room, and a hidden one is left out. A pointer request
 * goes only to the widget under the pointer (and to the one pressed). A template such as
 * "{?name}{?msg}" is filled from the ObjectMap of MESSAGE_ADDED: each {key} becomes the map's view
 * of that key ({?key} is left out when the map has none), other text a text widget, and the
 * separator starts a new row.
 */
public class Panel extends Container implements Layout {
	public WidgetList list = new WidgetList();
	/**
	 * The selection as select() last saw it, never below 0; streamed, and applied again once
	 * readState has added the widgets.
	 */
	public int selectedIndex;
	public Skin innerSkin, frameSkin;
	/** Set on a panel shown inside another: it draws no frame or background of its own */
	public boolean embedded;
	public int marginLeft, marginTop, marginRight, marginBottom;
	/**
	 * Least room a widget takes: a smaller one still gets a cell this wide and this tall.
	 */
	public int cellWidth, cellHeight;
	/**
	 * Space between widgets in a row and between rows; in an active list, between items but not
	 * after the last.
	 */
	public int gap;
	public Drawable background;
	private String template;
	private String separator;
	/** The widget a press went to: the pointer requests after it go to it too */
	private Widget pressed;
	/** Indexes of the widgets that start a row */
	private final Set<Integer> breaks = new HashSet<Integer>();
	/** The widgets the last layout put above and below each list item */
	private final Map<Widget, Widget[]> edges = new HashMap<Widget, Widget[]>();

	public Panel() {
		this(Features.DEFAULT);
	}

	public Panel(Feature feature) {
		super(feature);
	}

	public Panel setTemplate(String template) {
		this.template = template;
		return this;
	}

	public Panel setSeparator(String separator) {
		this.separator = separator;
		return this;
	}

	/** Builds the widgets of the template without data */
	public Widget build() {
		fill(null);
		return this;
	}

	public Panel add(Widget widget) {
		list.add(widget);
		return this;
	}

	public void clear() {
		list.clear();
		breaks.clear();
	}

	public void setMargins(int left, int top, int right, int bottom) {
		marginLeft = left;
		marginTop = top;
		marginRight = right;
		marginBottom = bottom;
	}

	public void setCellWidth(int width) {
		cellWidth = width;
	}

	public void setCellHeight(int height) {
		cellHeight = height;
	}

	public int width() {
		return getWidth();
	}

	public int height() {
		return getHeight();
	}

	/** Rebuilds the widgets from the template with the values of the map (none when null) */
	public void fill(ObjectMap map) {
		if (template == null) {
			return;
		}
		clear();
		String rest = template;
		while (rest.length() > 0) {
			int open = rest.indexOf('{');
			// No separator, or an empty one, means no row breaks; indexOf of an empty string
			// matches at 0, and the loop would never advance.
			int cut = separator == null || separator.length() == 0 ? -1 : rest.indexOf(separator);
			// A separator before the next '{' ends the row: the text before it becomes a widget,
			// and the next widget added starts a new row.
			if (cut >= 0 && (open < 0 || cut < open)) {
				addText(rest.substring(0, cut));
				breaks.add(list.size());
				rest = rest.substring(cut + separator.length());
				continue;
			}
			// No '{', or a '{' with no '}' after it: the rest is plain text.
			int close = open < 0 ? -1 : rest.indexOf('}', open);
			if (close < 0) {
				addText(rest);
				break;
			}
			addText(rest.substring(0, open));
			String key = rest.substring(open + 1, close);
			boolean optional = key.startsWith("?");
			if (optional) {
				key = key.substring(1);
			}
			// With a null map, as from build(), "{a}x{?b}" gives an empty text widget for a, the
			// text "x" and nothing for b.
			Widget view = map == null ? null : map.createView(AppConstants.codeOf(key), font);
			if (view != null) {
				add(view);
			} else if (!optional) {
				add(new TextWidget("", font));
			}
			rest = rest.substring(close + 1);
		}
	}

	private void addText(String text) {
		if (text.length() > 0) {
			add(new TextWidget(text, font));
		}
	}

	public void handleEvent(Request request) {
		// Handled before the offset shift: the template is rebuilt from the message's map and laid
		// out at once when a view is given.
		if (request.code == AppConstants.MESSAGE_ADDED && request.value instanceof ObjectMap) {
			fill((ObjectMap) request.value);
			if (request.view != null) {
				layout(request);
			}
			return;
		}
		// Into the panel's coordinates; the finally shifts back also when layout returns early.
		request.setLocation(offsetX, offsetY);
		try {
			if (request.code == AppConstants.LAYOUT || request.code == AppConstants.MEASURE) {
				if (request.view != null) {
					layout(request);
				}
				return;
			}
			if (list.isActive()) {
				// The selection changes before painting and before the children see the request,
				// so a paint shows it at once.
				select(request);
			}
			if (request.code == AppConstants.PAINT && request.view != null) {
				drawBack(request);
			}
			// Only a touch with a point and a canvas is routed by position; any other request goes
			// to every shown widget.
			boolean pointer = request.kind == AppConstants.TOUCH && request.value instanceof Point && request.view != null
					&& request.view.canvas != null;
			Widget hit = null;
			for (Widget w : shown()) {
				boolean under = pointer && contains(request, w);
				if (under) {
					// Where widgets overlap, all of those under the pointer get the request, and
					// the last one is remembered as pressed.
					hit = w;
				}
				// The pressed widget keeps getting pointer requests after the pointer leaves it; a
				// new press goes only to what is under it.
				if (!pointer || under || w == pressed && request.code != AppConstants.PRESS) {
					w.handleEvent(request);
				}
			}
			if (pointer && request.code == AppConstants.PRESS) {
				pressed = hit;
			}
		} finally {
			request.setLocation(-offsetX, -offsetY);
		}
	}

	/** The widgets with those the last layout put above and below them, hidden items of an active list left out */
	private List<Widget> shown() {
		List<Widget> shown = new ArrayList<Widget>();
		for (int i = 0; i < list.size(); i++) {
			Widget w = list.get(i), around[] = edges.get(w);
			if (!list.isActive() || !(w instanceof SelectableItem) || ((SelectableItem) w).isVisible()) {
				for (Widget part : around == null ? new Widget[] { w } : new Widget[] { around[0], w, around[1] }) {
					if (part != null) {
						shown.add(part);
					}
				}
			}
		}
		return shown;
	}

	/** Whether the pointer lies on the widget's box */
	private static boolean contains(Request request, Widget w) {
		int px = request.pointerX(), py = request.pointerY();
		// Half-open box: a pointer on the right or bottom edge is outside.
		return px >= w.x && py >= w.y && px < w.x + w.getWidth() && py < w.y + w.getHeight();
	}

	private void drawBack(Request request) {
		if (!embedded) {
			if (frameSkin != null) {
				request.view.canvas.drawSkin(frameSkin, this);
			}
			if (background != null) {
				background.draw(request.view.canvas, 0, 0, width, height);
			}
		}
		// null when nothing is selected or the list is not active, and then no mark is drawn.
		Widget selected = list.get(list.getSelectedIndex());
		if (selected != null) {
			Drawable mark = innerSkin != null ? innerSkin : Skins.MENU_SELECTED;
			// The mark runs from the widget to the right margin, not just across the widget.
			mark.draw(request.view.canvas, selected.x, selected.y, width - selected.x - marginRight,
					selected.getHeight());
		}
	}

	/**
	 * A press or a SELECT at a point selects the widget there; SELECT with an IntValue, or a MOVE
	 * step (a Point), moves the selection by that many rows.
	 */
	private void select(Request request) {
		if (request.code == AppConstants.SELECT && request.value instanceof IntValue) {
			// Relative moves, clamped by WidgetList: from index 2 of 5 items, +10 selects 4 and
			// -10 selects 0.
			list.setSelectedIndex(list.getSelectedIndex() + ((IntValue) request.value).value);
		} else if (request.code == AppConstants.MOVE && request.value instanceof Point) {
			list.setSelectedIndex(list.getSelectedIndex() + ((Point) request.value).posY);
		} else if ((request.code == AppConstants.PRESS || request.code == AppConstants.SELECT)
				&& request.value instanceof Point && request.view != null && request.view.canvas != null) {
			int px = request.pointerX(), py = request.pointerY();
			for (int i = 0; i < list.size(); i++) {
				Widget w = list.get(i);
				// An item counts as hit out to the panel's right edge; where boxes overlap, the
				// last match wins.
				if (px >= w.x && py >= w.y && px < w.x + Math.max(w.getWidth(), width - w.x)
						&& py < w.y + w.getHeight()) {
					list.setSelectedIndex(i);
				}
			}
		}
		// -1 (an empty or inactive list) is kept as 0.
		selectedIndex = Math.max(0, list.getSelectedIndex());
	}

	/** Sizes each widget with the request's view narrowed to the width it gets */
	private static void measure(Widget widget, Request request, int width) {
		Runnable restore = request.setSize(width, request.view.height);
		try {
			widget.handleEvent(request);
		} finally {
			restore.run();
		}
	}

	private void layout(Request request) {
		int avail = Math.max(0, request.view.width - marginLeft - marginRight);
		int n = list.size();
		if (list.isActive()) {
			int cy = marginTop;
			edges.clear();
			for (int i = 0; i < n; i++) {
				Widget w = list.get(i);
				SelectableItem item = w instanceof SelectableItem ? (SelectableItem) w : null;
				if (item != null && !item.isVisible()) {
					continue;
				}
				Widget above = item == null ? null : place(item.createTop(), request, avail, cy);
				// The room above counts only when createTop() gave a widget, and it is
				// getTopHeight(), not the widget's measured height.
				cy += above == null ? 0 : item.getTopHeight();
				measure(w, request, avail);
				w.setPosition(marginLeft, cy);
				// Each item takes at least cellHeight.
				cy += Math.max(w.getHeight(), cellHeight);
				Widget below = item == null ? null : place(item.createBottom(), request, avail, cy);
				cy += (below == null ? 0 : item.getBottomHeight()) + (i < n - 1 ? gap : 0);
				if (item != null) {
					// Recorded for shown(), so painting and pointer requests reach the widgets
					// above and below.
					edges.put(w, new Widget[] { above, below });
				}
			}
			width = request.view.width;
			height = cy + marginBottom;
			return;
		}
		int fixed = 0, flexible = 0;
		// First pass: widgets other than containers are measured at the full width to learn how
		// much the containers can share.
		for (int i = 0; i < n; i++) {
			Widget w = list.get(i);
			if (w instanceof Container) {
				flexible++;
			} else {
				measure(w, request, avail);
				fixed += Math.max(w.getWidth(), cellWidth);
			}
		}
		// Example: avail 300, fixed 100, gap 10, and 3 widgets of which 2 are containers give each
		// container (300 - 100 - 20) / 2 = 90.
		int share = flexible == 0 ? 0 : Math.max(0, (avail - fixed - gap * (n - 1)) / flexible);
		int cx = marginLeft, cy = marginTop, rowHeight = 0, right = 0;
		ArrayList<Widget> row = new ArrayList<Widget>();
		for (int i = 0; i < n; i++) {
			Widget w = list.get(i);
			if (w instanceof Container) {
				measure(w, request, share);
			}
			int ww = Math.max(w.getWidth(), cellWidth);
			int wh = Math.max(w.getHeight(), cellHeight);
			// A row ends at a separator break or when the widget would pass the right margin, but
			// never before its first widget, so one too wide takes a row alone.
			if (!row.isEmpty() && (breaks.contains(i) || cx + ww > marginLeft + avail)) {
				placeRow(row, cy, rowHeight);
				cy += rowHeight + gap;
				cx = marginLeft;
				rowHeight = 0;
			}
			w.setPosition(cx, cy);
			row.add(w);
			cx += ww + gap;
			// Right edge of the last widget placed, gap excluded.
			right = Math.max(right, cx - gap);
			rowHeight = Math.max(rowHeight, wh);
		}
		placeRow(row, cy, rowHeight);
		// With containers the panel takes the whole view width; otherwise it fits its widest row
		// plus the right margin.
		width = flexible > 0 ? request.view.width : right + marginRight;
		height = cy + rowHeight + marginBottom;
	}

	/** Lays the widget (if any) out at the left margin at y */
	private Widget place(Widget widget, Request request, int width, int y) {
		if (widget != null) {
			measure(widget, request, width);
			widget.setPosition(marginLeft, y);
		}
		return widget;
	}

	/** Centres the widgets of a row vertically */
	private void placeRow(ArrayList<Widget> row, int top, int rowHeight) {
		for (Widget w : row) {
			// Example: in a row 30 tall, a widget 20 tall is moved down 5.
			w.setPosition(w.x, top + (rowHeight - Math.max(w.getHeight(), cellHeight)) / 2);
		}
		row.clear();
	}

	public void readState(StreamReader in) {
		super.readState(in);
		template = in.readString();
		separator = in.readString();
		gap = in.readInt();
		setMargins(in.readInt(), in.readInt(), in.readInt(), in.readInt());
		cellWidth = in.readInt();
		cellHeight = in.readInt();
		embedded = in.readBoolean();
		list.setActive(in.readBoolean());
		selectedIndex = in.readInt();
		// Cleared after selectedIndex is read, as clearing drops the selection; it is applied to
		// the list once the widgets are back.
		clear();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			Streamable item = ObjectCodec.read(in);
			// Only widgets are added; other objects read are dropped.
			if (item instanceof Widget) {
				add((Widget) item);
			}
		}
		list.setSelectedIndex(selectedIndex);
	}

	public void writeState(StreamWriter out) {
		// Fields are written in the order readState reads them; the two must change together.
		super.writeState(out);
		out.writeString(template);
		out.writeString(separator);
		out.writeInt(gap);
		out.writeInt(marginLeft);
		out.writeInt(marginTop);
		out.writeInt(marginRight);
		out.writeInt(marginBottom);
		out.writeInt(cellWidth);
		out.writeInt(cellHeight);
		out.writeBoolean(embedded);
		out.writeBoolean(list.isActive());
		out.writeInt(selectedIndex);
		out.writeInt(list.size());
		for (int i = 0; i < list.size(); i++) {
			ObjectCodec.write(out, list.get(i));
		}
	}

	public String toString() {
		return "CLASS{Panel}" + (template != null ? template : "");
	}
}
