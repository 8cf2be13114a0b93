package tordania.transform;

import tordania.math.Axis;
import tordania.math.RotationOrder;

/**
 * A transform of six values: position x, y, z and the rotations about X, Y and Z in degrees,
 * combined in rotationOrder.
 */
public class Billboard extends Transform {

	public RotationOrder rotationOrder = RotationOrder.XYZ;

	public Billboard() {
		super(new float[6]);
	}

	public Billboard(float x, float y, float z, float rx, float ry, float rz) {
		super(new float[] { x, y, z, rx, ry, rz });
	}

	@Override
	protected int rotationSlot(Axis axis) {
		// Axis ordinals 0..2 give slots 3..5, after the position.
		return 3 + axis.ordinal();
	}

	@Override
	protected void applyRotation(float[] m) {
		String order = rotationOrder.name();
		for (int i = 0; i < 3; i++) {
			// A letter minus 'X' gives the axis, so "ZXY" yields 2, 0, 1. Only three characters
			// are read, so every order name must be three of X, Y, Z.
			int axis = order.charAt(i) - 'X';
			// Right-multiplied, so the last letter's rotation acts on the vertex first.
			multiplyRotation(m, values[3 + axis], axis == 0 ? 1 : 0, axis == 1 ? 1 : 0, axis == 2 ? 1 : 0);
		}
	}
}
