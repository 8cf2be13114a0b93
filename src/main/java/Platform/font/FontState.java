package Platform.font;

/** Stamp of the font set: it changes whenever fonts or styles change, so cached text measures go stale. */
public class FontState {
	/**
	 * Starts at 1, so a cached stamp of 0 never matches a current one.
	 */
	private static int stamp = 1;

	public static int getStamp() {
		return stamp;
	}

	public static void changed() {
		// Callers compare their stored stamp with getStamp to know their measures are stale.
		stamp++;
	}
}
