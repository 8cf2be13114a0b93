package app.feature;

/** How a text border is drawn around the glyphs: none, or outside them */
public enum Edge {
	/**
	 * FontStyle streams OUTER as flag bit 16, not by position, so reordering the constants keeps
	 * streams valid.
	 */
	NONE, OUTER
}
