package app.ui.list.menu;

import app.graphics.Skins;

/** A menu of the second level */
public class SecondaryMenu extends MenuBase {
	public SecondaryMenu() {
		// Differs from the other menu levels only in its skin.
		super(Skins.MENU_SELECTED);
	}
}
