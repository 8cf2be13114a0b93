package tordania.bounds;

import tordania.graphics.shape.Camera;

/**
 * A bounding volume of a drawable, for view culling and ray picking.
 */
public abstract class Bounds {

	/** Whether any part of the volume is inside the view planes of Body.getView(). */
	public abstract boolean isVisibleFrom(float[] frustum);

	/**
	 * Distance along the ray (from the camera position towards its target) to the first hit,
	 * or -1 when the ray misses.
	 */
	public abstract float intersect(Camera ray);
}
