package tordania.transform;

import tordania.math.Axis;

/**
 * A transform of four values: position x, y, z and the turn about the Y axis in degrees.
 */
public class Color4 extends Transform {

	public Color4(float x, float y, float z, float angle) {
		super(new float[] { x, y, z, angle });
	}

	@Override
	protected int rotationSlot(Axis axis) {
		// Only Y has a slot: rotations about X or Z read 0 and are ignored when set.
		return axis == Axis.Y ? 3 : -1;
	}

	@Override
	protected void applyRotation(float[] m) {
		multiplyRotation(m, values[3], 0, 1, 0);
	}
}
