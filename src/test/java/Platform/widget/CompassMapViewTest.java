/*
 * Drives CompassMapView through the MapFixture rule under Robolectric. One test checks scene
 * creation and frame-by-frame loading for each of three map variants. One checks that a slider
 * dragged open routes the id of the sector it was dragged over. One checks that a compass press
 * and release send nothing, while a drag sends the sector as a map-level request and leaves the
 * engine busy.
 */
package Platform.widget;

import app.config.AppConstants;
import app.serial.ObjectList;
import app.serial.Point;
import app.serial.Request;
import app.value.FloatValue;
import app.value.IntValue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import tordania.scene.CastleScreen;
import tordania.scene.OrbitScene;
import tordania.scene.OrbitView;
import tordania.scene.Scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CompassMapViewTest {
	@Rule
	public final MapFixture map = new MapFixture();

	@Test
	public void mapPageBuildsTheSceneOfItsTypeLoadsItOverFramesAndDrawsIt() throws Exception {
		// Indexed by the variant passed to show, so both the expected class and
		// Scene.getCurrentIndex() follow the loop counter.
		Class<?>[] scenes = { CastleScreen.class, OrbitScene.class, OrbitView.class };
		for (int variant = 0; variant < 3; variant++) {
			map.show(variant);
			Scene scene = map.view.scene;
			assertSame(scenes[variant], scene.getClass());
			assertEquals(variant, Scene.getCurrentIndex());
			// its textures load a few a frame; it draws once all are loaded
			assertTrue(CompassMapView.loadProgress > 0 && CompassMapView.loadProgress < 1);
			// Each paint must raise loadProgress strictly, or the loop would never end. The scene
			// must stay hidden for as long as progress is below 1.
			while (CompassMapView.loadProgress < 1) {
				float last = CompassMapView.loadProgress;
				assertFalse(scene.visible);
				map.paint();
				assertTrue(CompassMapView.loadProgress > last);
			}
			assertTrue(scene.visible);
			assertSame(scene, CompassMapView.loadedScene);
		}
	}

	@Test
	public void sliderPulledOpenSendsTheSectorDraggedOver() throws Exception {
		map.open(0);
		List<Request> routed = new ArrayList<Request>();
		// Requests routed from here on land in the routed list, so the test can count them.
		Request.dispatcher = MapFixture.recorder(routed);
		ObjectList names = new ObjectList(), ids = new ObjectList(), setup = new ObjectList();
		names.addString("!load.png");
		names.addString("!load.png");
		names.addString("!load.png");
		ids.addInt(41);
		ids.addInt(42);
		// setup holds the name list, then the id list, then five ratios.
		setup.add(names).add(ids);
		// thumb 240 px high at y 120, track 240 px; the 60 px tab rests at x 740
		for (float ratio : new float[] { 0.5f, 0.5f, 0.5f, 1f, 0.25f })
			setup.add(new FloatValue(ratio));
		map.view.handleEvent(new Request(map.engine, AppConstants.KIND_MAIN, AppConstants.SLIDER_SETUP, setup));
		map.view.handleEvent(new Request(map.engine, AppConstants.SYSTEM, AppConstants.LAYOUT, null));
		map.paint();
		map.touch(AppConstants.PRESS, 770, 240);
		assertTrue(map.view.sectorSlider.isPressed());
		map.touch(AppConstants.DRAG, 570, 240);
		// The value command carries the same -200 px in x as the drag from 770 to 570.
		map.view.handleEvent(new Request(map.engine, AppConstants.SYSTEM, AppConstants.CMD_VALUE, new Point(-200, 0)));
		map.paint();
		// Neither the drag, the value command nor the paint routes anything; only the next drag
		// does.
		assertEquals(0, routed.size());
		map.touch(AppConstants.DRAG, 700, 300);
		assertEquals(1, routed.size());
		assertEquals(AppConstants.KIND_MAIN, routed.get(0).kind);
		// The routed code is the second id, 42, not the first.
		assertEquals(42, routed.get(0).code);
	}

	@Test
	public void compassPressReleaseAndDragSendsTheDirection() throws Exception {
		map.open(2);
		map.paint();
		// the compass (radius 80) sits at (712, 392); below its centre is sector 3, sent as 3
		map.touch(AppConstants.PRESS, 712, 432);
		map.touch(AppConstants.RELEASE, 712, 432);
		// Press and release alone send nothing.
		assertEquals(0, map.sent.size());
		map.touch(AppConstants.DRAG, 712, 432);
		// The drag at the same point sends exactly one request.
		assertEquals(1, map.sent.size());
		Request sent = map.sent.get(0);
		assertEquals(MapFixture.SCENE_ID, sent.kind);
		assertEquals(MapFixture.MAP_LEVEL, sent.code);
		assertEquals(3, ((IntValue) sent.value).value);
		// Once the direction is sent, the engine reports itself busy.
		assertTrue(map.engine.isBusy());
	}
}
