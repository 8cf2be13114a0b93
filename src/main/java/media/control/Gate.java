package media.control;

/** Closed while the GL thread draws over a 3D scene; the image loader hands over loaded images only while it is open. */
public class Gate {
	/**
	 * volatile, so the loader thread sees a change made on the GL thread without locking.
	 */
	public static volatile boolean open = true;
}
