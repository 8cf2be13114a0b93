package app;

/** Milliseconds since creation or the last reset */
public class Stopwatch {
	/**
	 * Wall-clock time, so elapsed jumps, and can go negative, when the system clock is changed.
	 */
	private long start = System.currentTimeMillis();

	public void reset() {
		start = System.currentTimeMillis();
	}

	public long elapsed() {
		return System.currentTimeMillis() - start;
	}
}
