package tordania.scene;

import Platform.widget.MapFixture;

import android.view.MotionEvent;

import app.serial.Request;
import app.value.IntValue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ShadowGLDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginSceneTest {
	@Rule
	public final MapFixture map = new MapFixture();

	/** The sign's sphere (x = 10 left listener, -10 right) is on the screen; a tap there sends the page's request with the value */
	private void tapSign(Scene scene, float x, int value) throws InterruptedException {
		// The sign is checked to be on screen first, so a miss fails here and not on the send
		// count.
		float[] at = MapFixture.screenOf(scene.renderState, x, 15, 12);
		assertTrue(at[0] > 0 && at[0] < MapFixture.WIDTH && at[1] > 0 && at[1] < MapFixture.HEIGHT);
		int sent = map.sent.size();
		map.tap(at);
		assertEquals(sent + 1, map.sent.size());
		Request request = map.sent.get(sent);
		assertEquals(MapFixture.SCENE_ID, request.kind);
		assertEquals(MapFixture.MAP_LEVEL, request.code);
		assertEquals(value, ((IntValue) request.value).value);
	}

	@Test
	public void backdropDrawsAndEachSignSendsItsValue() throws Exception {
		map.open(0, "GT1LOGIN");
		Scene scene = map.view.scene;
		ShadowGLDevice.drawn = 0;
		map.paint();
		assertTrue(ShadowGLDevice.drawn > 0);
		// the camera looks down -z, so the left listener's sign shows on the right half of the screen
		tapSign(scene, 10, 0);
		tapSign(scene, -10, 1);
		// the sky sends nothing, nor does a drag that ends on a sign
		map.tap(new float[] { 400, 40 });
		float[] sign = MapFixture.screenOf(scene.renderState, 10, 15, 12);
		int x = Math.round(sign[0]), y = Math.round(sign[1]);
		// The finger goes down 100 px below the sign and comes up on it.
		for (int[] touch : new int[][] { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 50 },
				{ MotionEvent.ACTION_MOVE, 0 }, { MotionEvent.ACTION_UP, 0 } }) {
			map.stage.touch(touch[0], x, y + touch[1]);
			map.paint();
		}
		// Only the two sign taps were sent.
		assertEquals(2, map.sent.size());
	}
}
