package tordania.lighting;

import tordania.render.RenderContext;

/**
 * Render context with a light at lightPosition (x, y, z, w).
 */
public class LightProjection extends RenderContext {

	/**
	 * Starts as the same array as position, so setPosition writes show here until the field is
	 * replaced.
	 */
	public float[] lightPosition = position;

	@Override
	public float[] getPosition() {
		return lightPosition;
	}
}
