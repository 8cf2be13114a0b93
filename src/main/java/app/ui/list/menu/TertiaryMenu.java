package app.ui.list.menu;

import app.graphics.Skins;

/** A menu of the third level */
public class TertiaryMenu extends MenuBase {
	public TertiaryMenu() {
		// Differs from the other menu levels only in its skin.
		super(Skins.MENU_FRAME);
	}
}
