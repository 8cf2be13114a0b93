package tordania.scene;

import Platform.widget.MapFixture;

import android.view.MotionEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ShadowGLDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrbitCameraSceneTest {
	@Rule
	public final MapFixture map = new MapFixture();

	@Test
	public void castleShowsInTheOrbitCameraADragOrbitsAndATapAnimatesToFollowMode() throws Exception {
		// the castle page first draws the building meshes its orbit view merges
		map.open(0);
		map.open(0, "GT1ST2");
		Scene scene = map.view.scene;
		assertTrue(scene instanceof OrbitCameraScene);
		ShadowGLDevice.drawn = 0;
		map.paint();
		// the page's 49 castle buildings draw, with the castle, water and ground
		assertTrue(ShadowGLDevice.drawn > scene.backgroundDrawable.groups.get(0).getBounds().getOffset());
		float eyeX = scene.renderState.eye.x, radius = scene.renderState.eye.length();
		for (int[] touch : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 50 },
				{ MotionEvent.ACTION_MOVE, 100 }, { MotionEvent.ACTION_UP, 100 } }) {
			// A horizontal drag of 0, 50 and 100 px across the middle of the screen.
			map.stage.touch(touch[0], 400 + touch[1], 240);
			map.paint();
		}
		// the eye went round the castle at the same distance
		assertTrue(Math.abs(scene.renderState.eye.x - eyeX) > 1f);
		// The orbit keeps the eye's distance from the origin within 1e-3.
		assertEquals(radius, scene.renderState.eye.length(), 1e-3f);
		// a tap switches to follow mode: the eye comes down a step a frame to its height there (radius 7.5, 45 degrees)
		float startY = scene.renderState.eye.y;
		map.tap(new float[] { 400, 240 });
		float stepY = scene.renderState.eye.y;
		// After the tap the eye has come down one step only: lower than at the start, still above
		// 6.
		assertTrue(stepY < startY && stepY > 6f);
		map.stage.frames(20);
		// 7.5 × cos 45° is about 5.303; twenty frames are enough to finish the descent.
		assertEquals(7.5f * Math.cos(Math.PI / 4), scene.renderState.eye.y, 1e-3f);
	}
}
