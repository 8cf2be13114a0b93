package app.feature;

/** The features widgets are built with when the stream gives none */
public final class Features {
	/**
	 * These aliases are one shared instance, so changing the index of one changes them all.
	 */
	public static final Feature DEFAULT = StyleFeature.defaultStyle;
	public static final Feature CLOCK = DEFAULT;
	public static final Feature COMBOBOX = DEFAULT;
	public static final Feature CHECKBOX = DEFAULT;
	/** Label font of a check box */
	public static final Feature CHECKBOX_FONT = new FontStyle("georgia.ttf", false, false, false, false, 0x3F190E,
			(byte) 0, (byte) 0);

	private Features() {
	}
}
