package tordania.util;

import android.os.SystemClock;

/**
 * Frames per second of the 3D scene, averaged over the last second; the scene driver ticks it
 * once a frame.
 */
public class FrameRate {

	public static double fps = 0;

	private static long windowStart = 0;
	private static int frames = 0;

	public static void tick() {
		long now = SystemClock.uptimeMillis();
		// The first tick opens the window; fps stays 0 until a full second has passed.
		if (windowStart == 0)
			windowStart = now;
		frames++;
		if (now - windowStart >= 1000) {
			// Worked: 58 frames in 1016 ms give 58 * 1000 / 1016 ≈ 57.1.
			fps = frames * 1000.0 / (now - windowStart);
			frames = 0;
			windowStart = now;
		}
	}
}
