package tordania.render;

import android.opengl.Matrix;

import tordania.world.Body;

/**
 * Per-frame render context: the shared projection and view-projection matrices (static, one GL
 * surface), and per context a position and a colour that the shaders read (a Light overrides
 * them; a plain context adds no colour). A scene calls update(viewer) once a frame before drawing, which combines the viewer's
 * view matrix with the projection.
 */
public class RenderContext {

	/**
	 * Static: every context shares one projection. setPerspective or Hud.beginScreen changes it
	 * for all of them.
	 */
	private static final float[] projectionMatrix = new float[16];
	private static final float[] viewProjectionMatrix = new float[16];
	/**
	 * Shared array returned by every plain context; writing to it changes them all.
	 */
	private static final float[] NO_COLOR = { 0f, 0f, 0f, 1f };

	static {
		Matrix.setIdentityM(projectionMatrix, 0);
		Matrix.setIdentityM(viewProjectionMatrix, 0);
	}

	/**
	 * w = 1 marks a point in homogeneous coordinates.
	 */
	protected final float[] position = { 0f, 0f, 0f, 1f };

	/** Sets the shared perspective projection (fovy in degrees). */
	public static void setPerspective(float fovy, float aspect, float near, float far) {
		Matrix.perspectiveM(projectionMatrix, 0, fovy, aspect, near, far);
	}

	public static float[] getProjectionMatrix() {
		return projectionMatrix;
	}

	public static float[] getViewProjectionMatrix() {
		return viewProjectionMatrix;
	}

	/** Combines the viewer's view matrix with the projection for this frame's draws. */
	public void update(Body viewer) {
		// Projection times view, so a vertex is transformed by the view matrix first. The result
		// is static, so the last update before a draw wins.
		Matrix.multiplyMM(viewProjectionMatrix, 0, projectionMatrix, 0, viewer.getViewMatrix(), 0);
	}

	public void setPosition(float[] p) {
		// Copies at most 4 values. A shorter array leaves the rest unchanged; 3 values keep w.
		System.arraycopy(p, 0, position, 0, Math.min(p.length, position.length));
	}

	/**
	 * w is left unchanged.
	 */
	public void setPosition(float x, float y, float z) {
		position[0] = x;
		position[1] = y;
		position[2] = z;
	}

	public float[] getPosition() {
		return position;
	}

	/** RGB(A) colour that the coloured shaders add; none for a plain context. */
	public float[] getColor() {
		return NO_COLOR;
	}
}
