package tordania.transform;

import android.opengl.Matrix;

import tordania.math.Axis;

/**
 * Placement of a drawable: a live value array whose first three values are the position
 * (x, y, z) and whose further values are rotation angles in degrees (see Color4 and Billboard),
 * plus a scale and a local offset. getMatrix() builds the column-major model matrix
 * translate(position) * rotation * translate(offset) * scale from the current values.
 */
public abstract class Transform {

	protected final float[] values;
	protected final float[] scale = { 1f, 1f, 1f };
	protected final float[] offset = new float[3];
	protected final float[] matrix = new float[16];
	private final float[] rotation = new float[16];
	private final float[] product = new float[16];

	protected Transform(float[] values) {
		// The array is kept, not copied, so whoever passed it can move the transform.
		this.values = values;
		Matrix.setIdentityM(matrix, 0);
	}

	/** Index of the value that holds the rotation about the axis, or -1 when it has none. */
	protected abstract int rotationSlot(Axis axis);

	/** Multiplies the rotation into m (in place). */
	protected abstract void applyRotation(float[] m);

	/** The live value array; writes to it move the transform. */
	public float[] getValues() {
		return values;
	}

	/** The live value array, for callers that mean to write to it. */
	public float[] getValues(boolean edit) {
		return values;
	}

	public float getPosition(Axis axis) {
		return values[axis.ordinal()];
	}

	public void setPosition(Axis axis, float value) {
		values[axis.ordinal()] = value;
	}

	public void setPosition(float x, float y, float z) {
		values[0] = x;
		values[1] = y;
		values[2] = z;
	}

	/** Copies the given values over the first ones (a 3-value array sets the position only). */
	public void setValues(float[] source) {
		// Slots are copied by index: a longer source is cut at this length, and a shorter one
		// leaves the remaining values unchanged.
		System.arraycopy(source, 0, values, 0, Math.min(source.length, values.length));
	}

	public void translate(Axis axis, float amount) {
		values[axis.ordinal()] += amount;
	}

	public float getRotation(Axis axis) {
		// For an axis without a slot, getRotation gives 0, and setRotation and rotate do nothing.
		int slot = rotationSlot(axis);
		return slot < 0 ? 0f : values[slot];
	}

	public void setRotation(Axis axis, float degrees) {
		int slot = rotationSlot(axis);
		if (slot >= 0) {
			values[slot] = degrees;
		}
	}

	public void rotate(Axis axis, float degrees) {
		setRotation(axis, getRotation(axis) + degrees);
	}

	public float getScale(Axis axis) {
		return scale[axis.ordinal()];
	}

	public void setScale(Axis axis, float value) {
		scale[axis.ordinal()] = value;
	}

	public void setScale(float x, float y, float z) {
		scale[0] = x;
		scale[1] = y;
		scale[2] = z;
	}

	public void setUniformScale(float value) {
		setScale(value, value, value);
	}

	/** Local offset, applied after scaling and before the rotation. */
	public void setOffset(Axis axis, float value) {
		offset[axis.ordinal()] = value;
	}

	/** Takes the other's values (as many as both hold), scale and offset. */
	public void copyFrom(Transform other) {
		setValues(other.values);
		System.arraycopy(other.scale, 0, scale, 0, 3);
		System.arraycopy(other.offset, 0, offset, 0, 3);
	}

	public void updateMatrix() {
		// Each call right-multiplies, so a vertex is scaled first, then offset, rotated and
		// finally placed. Worked: offset (1, 0, 0), a Y turn of 90 and position (0, 0, 5) put the
		// local origin at (0, 0, 4).
		Matrix.setIdentityM(matrix, 0);
		Matrix.translateM(matrix, 0, values[0], values[1], values[2]);
		applyRotation(matrix);
		Matrix.translateM(matrix, 0, offset[0], offset[1], offset[2]);
		Matrix.scaleM(matrix, 0, scale[0], scale[1], scale[2]);
	}

	/** The model matrix of the current values. */
	public float[] getMatrix() {
		// The matrix is rebuilt on every call and returned as the same array, which the next call
		// overwrites; callers must copy it to keep it.
		updateMatrix();
		return matrix;
	}

	protected void multiplyRotation(float[] m, float degrees, float x, float y, float z) {
		// A zero angle skips the multiply, whose result would be unchanged anyway.
		if (degrees != 0) {
			Matrix.setRotateM(rotation, 0, degrees, x, y, z);
			// multiplyMM must not write into one of its inputs, so the result goes through product
			// and is copied back. Shared scratch arrays mean one transform must not build matrices
			// on two threads at once.
			Matrix.multiplyMM(product, 0, m, 0, rotation, 0);
			System.arraycopy(product, 0, m, 0, 16);
		}
	}
}
