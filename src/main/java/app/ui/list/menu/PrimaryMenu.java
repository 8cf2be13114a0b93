package app.ui.list.menu;

import app.graphics.Skins;

/** A menu of the top level */
public class PrimaryMenu extends MenuBase {
	public PrimaryMenu() {
		// Differs from the other menu levels only in its skin.
		super(Skins.MENU);
	}
}
