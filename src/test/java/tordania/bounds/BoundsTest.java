package tordania.bounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tordania.graphics.shape.Camera;
import tordania.render.RenderContext;
import tordania.transform.Billboard;
import tordania.world.Body;

@RunWith(RobolectricTestRunner.class)
public class BoundsTest {

	@Test
	public void sphereIsVisibleWhileAnyPartIsInsideTheViewVolume() {
		// Field of view 45°, aspect 1, near plane 1, far plane 100.
		RenderContext.setPerspective(45f, 1f, 1f, 100f);
		Body viewer = new Body();
		// The eye is at z 10, and a sphere at z 20 counts as behind it, so the view looks toward
		// -Z.
		viewer.eye.set(0, 0, 10);
		float[] view = viewer.getView();
		assertTrue(new Bounds2(0, 0, 0, 1).isVisibleFrom(view));
		assertFalse(new Bounds2(0, 0, 20, 1).isVisibleFrom(view)); // behind the eye
		assertFalse(new Bounds2(0, 0, -200, 1).isVisibleFrom(view)); // past the far plane
		// at depth 10 the view is 4.14 wide each side: a sphere at 5 shows if it reaches over 0.79
		assertTrue(new Bounds2(5, 0, 0, 1).isVisibleFrom(view));
		assertFalse(new Bounds2(5, 0, 0, 0.5f).isVisibleFrom(view));
	}

	@Test
	public void aimRayGivesTheDistanceToTheFirstHit() {
		Camera ray = new Camera();
		// as the aircraft aims: from its chassis, a quarter turn from its heading (here +Z)
		ray.followTransform(new Billboard(0, 0, 0, 0, 0, 0), 0f, 90f, 0f);
		// The ray runs along +Z from the origin. The near surface is at centre 10 minus radius 2 =
		// 8. A sphere behind the origin, or beside the ray, gives -1.
		assertEquals(8f, new Bounds2(0, 0, 10, 2).intersect(ray), 1e-3f);
		assertEquals(-1f, new Bounds2(0, 0, -10, 2).intersect(ray), 0f);
		assertEquals(-1f, new Bounds2(5, 0, 10, 2).intersect(ray), 0f);
		// from inside the sphere the ray leaves it through the far side
		assertEquals(3f, new Bounds2(0, 0, 0, 3).intersect(ray), 1e-3f);
	}
}
