/*
 * Checks the model matrices. Color4 scales, offsets, turns about Y and then moves, and its value
 * array is live. Billboard turns in its rotation order, while Color4 drops turns about X.
 */
package tordania.transform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tordania.math.Axis;
import tordania.math.RotationOrder;

@RunWith(RobolectricTestRunner.class)
public class TransformTest {

	/**
	 * Multiplies the point, with w = 1 so that translation applies, by the transform's matrix and
	 * keeps x, y and z.
	 */
	private static float[] place(Transform transform, float x, float y, float z) {
		float[] out = new float[4];
		Matrix.multiplyMV(out, 0, transform.getMatrix(), 0, new float[] { x, y, z, 1 }, 0);
		return new float[] { out[0], out[1], out[2] };
	}

	@Test
	public void modelMatrixScalesOffsetsTurnsThenMoves() {
		Color4 placement = new Color4(1, 2, 3, 90);
		placement.setUniformScale(2);
		placement.setOffset(Axis.X, 1);
		// (1,0,0) scaled to (2,0,0), offset to (3,0,0), turned 90 degrees about Y to (0,0,-3)
		assertArrayEquals(new float[] { 1, 2, 0 }, place(placement, 1, 0, 0), 1e-5f);
		// the value array is live: moving it moves the matrix
		placement.getValues()[0] = 5;
		placement.rotate(Axis.Y, -90);
		// x is now 5 and the turn is back to 0, so (1,0,0) scales to (2,0,0), offsets to (3,0,0)
		// and moves by (5,2,3) to (8,2,3).
		assertArrayEquals(new float[] { 8, 2, 3 }, place(placement, 1, 0, 0), 1e-5f);
	}

	@Test
	public void billboardTurnsInItsRotationOrderAndColor4OnlyAboutY() {
		Billboard billboard = new Billboard(0, 0, 0, 90, 90, 0);
		assertArrayEquals(new float[] { 0, 1, 0 }, place(billboard, 1, 0, 0), 1e-5f);
		billboard.rotationOrder = RotationOrder.YXZ;
		// The same two 90 degree angles taken in YXZ order send (1,0,0) to (0,0,-1) instead.
		assertArrayEquals(new float[] { 0, 0, -1 }, place(billboard, 1, 0, 0), 1e-5f);

		Color4 placement = new Color4(0, 0, 0, 0);
		placement.rotate(Axis.X, 45);
		// The X turn is dropped: its angle still reads 0 and (0,1,0) stays where it was.
		assertEquals(0f, placement.getRotation(Axis.X), 0f);
		assertArrayEquals(new float[] { 0, 1, 0 }, place(placement, 0, 1, 0), 1e-5f);
	}
}
