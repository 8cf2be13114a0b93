package tordania.world;

import android.opengl.Matrix;

import tordania.math.Vector3;
import tordania.picking.RayPicker;
import tordania.render.RenderContext;

/**
 * The viewer of a frame: eye and target (center is the same vector) with the Y axis up, the
 * view matrix they give, a model matrix (identity: the world is not moved), the viewport size,
 * and the view volume (getView: the six frustum planes of projection times view) that
 * Bounds.isVisibleFrom tests against.
 */
public class Body {

	public final Vector3 eye = new Vector3();
	public final Vector3 target = new Vector3();
	/**
	 * This is an alias of target, not a copy: writing through either moves the same point.
	 */
	public final Vector3 center = target;
	public int width, height;

	private final float[] viewMatrix = new float[16];
	private final float[] modelMatrix = new float[16];
	private final float[] viewProjection = new float[16];
	private final float[] frustum = new float[24];

	public Body() {
		Matrix.setIdentityM(modelMatrix, 0);
		eye.set(0, 0, 1);
		// Before a GL surface exists the viewport may be null, which leaves width and height at 0.
		apply();
	}

	/** The viewport {x, y, width, height} of the GL surface. */
	public static int[] getViewport() {
		return RayPicker.getViewport();
	}

	public static float[] getProjectionMatrix() {
		return RenderContext.getProjectionMatrix();
	}

	/** Recomputes the view matrix from eye and target and takes the viewport size. */
	public void apply() {
		// This is called to rebuild viewMatrix; its return value is not needed.
		getViewMatrix();
		int[] viewport = getViewport();
		if (viewport != null) {
			width = viewport[2];
			height = viewport[3];
		}
	}

	public float[] getViewMatrix() {
		// Up is fixed at +Y, so the view direction must not be vertical, or the look-at basis
		// degenerates.
		Matrix.setLookAtM(viewMatrix, 0, eye.x, eye.y, eye.z, target.x, target.y, target.z, 0f, 1f, 0f);
		return viewMatrix;
	}

	public float[] getModelMatrix() {
		return modelMatrix;
	}

	public Vector3 getPosition() {
		return eye;
	}

	/**
	 * The six planes (a, b, c, d; normals pointing inward, normalised) of the current view
	 * volume: left, right, bottom, top, near, far.
	 */
	public float[] getView() {
		// In column-major order, m[row], m[4 + row], m[8 + row] and m[12 + row] form matrix row
		// "row", and m[3], m[7], m[11] and m[15] form the fourth row. Plane p is the fourth row
		// plus (even p) or minus (odd p) row p / 2, so p = 5 is the fourth row minus the third,
		// the far plane.
		Matrix.multiplyMM(viewProjection, 0, RenderContext.getProjectionMatrix(), 0, getViewMatrix(), 0);
		float[] m = viewProjection;
		for (int p = 0; p < 6; p++) {
			int row = p / 2;
			float sign = (p % 2 == 0) ? 1f : -1f;
			float a = m[3] + sign * m[row];
			float b = m[7] + sign * m[4 + row];
			float c = m[11] + sign * m[8 + row];
			float d = m[15] + sign * m[12 + row];
			float length = (float) Math.sqrt(a * a + b * b + c * c);
			// A degenerate matrix can give a zero normal; dividing by 1 leaves that plane
			// unnormalised instead of NaN.
			if (length == 0) {
				length = 1;
			}
			frustum[p * 4] = a / length;
			frustum[p * 4 + 1] = b / length;
			frustum[p * 4 + 2] = c / length;
			frustum[p * 4 + 3] = d / length;
		}
		// The same array is returned on each call and overwritten by the next.
		return frustum;
	}
}
