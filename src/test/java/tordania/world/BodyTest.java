/*
 * Checks that a tap ray through the viewer lands on the point the viewer looks at, and that at the
 * top of the screen it misses the map.
 */
package tordania.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import Platform.Browser.C_Canvas;
import tordania.core.FrameCounter;
import tordania.math.Vector3;
import tordania.picking.RayPicker;
import tordania.render.RenderContext;

@RunWith(RobolectricTestRunner.class)
public class BodyTest {

	@Test
	public void tapRayThroughTheViewerPicksTheTileItLooksAt() {
		C_Canvas.appContext = Robolectric.setupActivity(Activity.class);
		new FrameCounter().resize(480, 800);
		Body viewer = new Body();
		viewer.eye.set(0, 20, 20);
		viewer.target.set(4, 0, -2);
		viewer.apply();
		assertEquals(480, viewer.width);
		float[] view = viewer.getViewMatrix(), projection = RenderContext.getProjectionMatrix();

		// (240, 400) is the centre of the 480 by 800 screen, which lies on the line from the eye
		// to the target, so the hit must give the target's x and z exactly.
		Vector3 picked = RayPicker.pickPosition(7, 2f, 240, 400, view, projection);
		assertEquals(4f, picked.x, 0f);
		assertEquals(-2f, picked.z, 0f);
		// the top of the screen looks past the 14 by 14 map
		assertNull(RayPicker.pickPosition(7, 2f, 240, 0, view, projection));
	}
}
