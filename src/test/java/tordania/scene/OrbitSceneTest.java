/*
 * Robolectric tests of the land map opened as map 1: a tap on a projected ground point places the
 * selection marker and sends its sector, and a tap on the castle sign posts an event instead of
 * sending anything. The sign is brought on screen by two pinches and an upward drag. pinch and
 * fingers build raw multi-pointer MotionEvents and hand them straight to the canvas, painting
 * after each, so each gesture step is processed in its own frame.
 */
package tordania.scene;

import Platform.widget.MapFixture;

import android.os.SystemClock;
import android.view.MotionEvent;

import app.config.AppConstants;
import app.event.Event;
import app.event.Listener;
import app.monitor.GameEngine;
import app.serial.Point;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrbitSceneTest {
	@Rule
	public final MapFixture map = new MapFixture();

	@Test
	public void tapPicksALandSquareAndSendsIt() throws Exception {
		map.open(1);
		map.paint();
		Scene scene = map.view.scene;
		MapFixture.waitOutRateLimit();
		// The ground point (2.5, 0, 2.5) is projected to screen through the current render state.
		map.tap(MapFixture.screenOf(scene.renderState, 2.5f, 0, 2.5f));
		float[] marker = scene.selectionMarker.getCamera().getValues();
		assertTrue(scene.selectionMarker.getBounds().isEnabled());
		assertEquals(2.5f, marker[0], 1e-4f);
		assertEquals(2.5f, marker[2], 1e-4f);
		assertEquals(1, map.sent.size());
		// square 128 is sector 113 of the lands' rings; the bundled table lists 15 sectors a row
		Point sector = (Point) map.sent.get(0).value;
		// Worked: column 113 % 15 = 8, row 113 / 15 = 7.
		assertEquals(113 % 15, sector.posX);
		assertEquals(113 / 15, sector.posY);
		assertTrue(map.engine.isBusy());
	}

	@Test
	public void tapOnTheCastleSignPostsTheGoToCastleEvent() throws Exception {
		map.open(1);
		final List<Event> posted = new ArrayList<Event>();
		// eventBus is static, so replacing it here collects whatever the tap posts.
		GameEngine.eventBus = new Listener() {
			@Override
			public void post(Event event) {
				posted.add(event);
			}
		};
		Scene scene = map.view.scene;
		// zoom out with two pinches and tilt up with a drag until the sign is on the screen
		pinch();
		pinch();
		// A single finger at x 400 dragged from y 300 up to 200.
		for (int[] touch : new int[][] { { MotionEvent.ACTION_DOWN, 300 }, { MotionEvent.ACTION_MOVE, 280 },
				{ MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_UP, 200 } }) {
			map.stage.touch(touch[0], 400, touch[1]);
			map.paint();
		}
		float[] sign = MapFixture.screenOf(scene.renderState, 25.36f, 16.4f, -53f);
		// Checks the projected sign lies inside the screen, so the tap can reach it.
		assertTrue(sign[0] > 0 && sign[0] < MapFixture.WIDTH && sign[1] > 0 && sign[1] < MapFixture.HEIGHT);
		map.tap(sign);
		assertEquals(1, posted.size());
		assertEquals(AppConstants.LOCATION_MAP, posted.get(0).code);
		// The sign posts an event but sends no request.
		assertEquals(0, map.sent.size());
	}

	/** Two fingers given to C_Canvas, closing from 700 to 50 px apart, a frame after each event */
	private void pinch() throws InterruptedException {
		// Every event of the gesture shares this down time.
		long down = SystemClock.uptimeMillis();
		fingers(down, MotionEvent.ACTION_DOWN, 1, 700);
		// ACTION_POINTER_DOWN with pointer index 1 in the index bits reports the second finger
		// going down.
		fingers(down, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, 700);
		// Spreads 650, 600, down to 50: thirteen moves.
		for (int spread = 650; spread >= 50; spread -= 50)
			fingers(down, MotionEvent.ACTION_MOVE, 2, spread);
		fingers(down, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, 50);
		fingers(down, MotionEvent.ACTION_UP, 1, 50);
	}

	private void fingers(long down, int action, int count, float spread) throws InterruptedException {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// Fingers sit symmetrically about x 400: pointer 0 at 400 - spread / 2, pointer 1 at
			// 400 + spread / 2; spread 700 puts them at 50 and 750.
			coords[i].x = 400 + (i == 0 ? -spread : spread) / 2;
			coords[i].y = 240;
		}
		// The remaining arguments are meta state 0, button state 0, precisions 1, device 0, edge
		// flags 0, source 0 and flags 0.
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		map.stage.canvas.onTouchEvent(event);
		// Recycled after the canvas has handled it.
		event.recycle();
		map.paint();
	}
}
