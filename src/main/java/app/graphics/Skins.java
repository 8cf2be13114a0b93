/*
 * Shared Skin objects for the three menu keys, each drawn from the canvas's skin set.
 */
package app.graphics;

/** The skins of menus */
public final class Skins {
	public static final Skin MENU = new Skin(Skin.MENU);
	public static final Skin MENU_SELECTED = new Skin(Skin.MENU_SELECTED);
	public static final Skin MENU_FRAME = new Skin(Skin.MENU_FRAME);

	private Skins() {
	}
}
