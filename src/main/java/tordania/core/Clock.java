package tordania.core;

/**
 * The animation clock: milliseconds since boot, and clamping in (min, max, value) order.
 */
public class Clock {

	public static long now() {
		// Milliseconds since boot, not counting deep sleep, so it never jumps with the wall clock.
		return android.os.SystemClock.uptimeMillis();
	}

	/**
	 * Argument order is (min, max, value), not value first.
	 */
	public static int clamp(int min, int max, int value) {
		return value < min ? min : (value > max ? max : value);
	}

	public static float clamp(float min, float max, float value) {
		return value < min ? min : (value > max ? max : value);
	}
}
