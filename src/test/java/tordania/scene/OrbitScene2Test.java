/*
 * Robolectric test that opens the GT1TEST page, paints one frame and expects both buildings drawn
 * and the light moved along its circle, then drags across the screen and expects the eye to turn.
 */
package tordania.scene;

import Platform.widget.MapFixture;

import android.view.MotionEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ShadowGLDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrbitScene2Test {
	@Rule
	public final MapFixture map = new MapFixture();

	@Test
	public void buildingsDrawUnderTheOrbitingLightAndADragTurnsTheView() throws Exception {
		map.open(0, "GT1TEST");
		Scene scene = map.view.scene;
		assertTrue(scene instanceof OrbitScene2);
		// Read before painting so that the light's movement in the first frame can be detected.
		float lightX = scene.projection.getPosition()[0];
		ShadowGLDevice.drawn = 0;
		map.paint();
		// both buildings draw, and the light has gone on round its circle
		assertEquals(scene.drawables.get(0).getBounds().getOffset() + scene.drawables.get(1).getBounds().getOffset(), ShadowGLDevice.drawn);
		assertFalse(lightX == scene.projection.getPosition()[0]);
		float eyeX = scene.renderState.eye.x;
		for (int[] touch : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 50 },
				{ MotionEvent.ACTION_MOVE, 100 }, { MotionEvent.ACTION_UP, 100 } }) {
			map.stage.touch(touch[0], 400 + touch[1], 240);
			map.paint();
		}
		assertTrue(Math.abs(scene.renderState.eye.x - eyeX) > 1f);
	}
}
