package app.util.collection;

import app.ui.Widget;

import java.util.ArrayList;

/**
 * The widgets of a panel in order. An active list is a selectable one: it keeps a selected index
 * (-1 when it is empty).
 */
public class WidgetList {
	private final ArrayList<Widget> items = new ArrayList<Widget>();
	private boolean active = false;
	private int selected = -1;

	public void setActive(boolean active) {
		this.active = active;
		// Re-applies the clamp, so a non-empty list with no selection gets index 0.
		setSelectedIndex(selected);
	}

	public boolean isActive() {
		return active;
	}

	public int size() {
		return items.size();
	}

	/** The widget at the index, or null outside the list */
	public Widget get(int index) {
		return index >= 0 && index < items.size() ? items.get(index) : null;
	}

	public void add(Widget widget) {
		items.add(widget);
		// The first widget added becomes the selection.
		if (selected < 0) {
			setSelectedIndex(0);
		}
	}

	public void clear() {
		items.clear();
		selected = -1;
	}

	public int getSelectedIndex() {
		// An inactive list reports no selection but keeps its index for when it is made active.
		return active ? selected : -1;
	}

	/** Selects the index, kept within the list */
	public void setSelectedIndex(int index) {
		// Example with 5 items: 7 selects 4, -3 selects 0.
		selected = items.isEmpty() ? -1 : Math.max(0, Math.min(index, items.size() - 1));
	}
}
