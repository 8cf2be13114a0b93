/*
 * Abstract list container that holds a skin, sets itself as a request's parent, and reports its id
 * as the skin index.
 */
package app.ui.list;

import app.feature.Features;
import app.serial.Request;
import app.graphics.Skin;
import app.ui.Container;

public abstract class ItemBase extends Container {
	public Skin skin;

	public void attachTo(Request pos) {
		pos.parent = this;
	}

	public void handleEvent(Request pos) {
		super.handleEvent(pos);
	}

	public ItemBase() {
		super(Features.DEFAULT);
	}

	public int getSkinIndex() {
		return id;
	}
}
