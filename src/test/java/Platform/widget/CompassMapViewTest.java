package Platform.widget;

import Platform.Browser.C_Canvas;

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
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CompassMapViewTest {
	@Rule
	public final MapFixture map = new MapFixture();

	@Test
	public void mapPageBuildsTheSceneOfItsTypeAndDrawsFrames() {
		Class<?>[] scenes = { CastleScreen.class, OrbitScene.class, OrbitView.class };
		for (int variant = 0; variant < 3; variant++) {
			map.open(variant);
			assertSame(scenes[variant], map.view.scene.getClass());
			assertEquals(variant, Scene.getCurrentIndex());
			map.paint();
			assertSame(map.view, C_Canvas.newMap);
			assertEquals(1f, CompassMapView.loadProgress, 0f);
			assertSame(map.view.scene, CompassMapView.loadedScene);
		}
	}

	@Test
	public void sliderPulledOpenSendsTheSectorDraggedOver() {
		map.open(0);
		List<Request> routed = new ArrayList<Request>();
		Request.dispatcher = MapFixture.recorder(routed);
		ObjectList names = new ObjectList(), ids = new ObjectList(), setup = new ObjectList();
		names.addString("!load.png");
		names.addString("!load.png");
		names.addString("!load.png");
		ids.addInt(41);
		ids.addInt(42);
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
		map.view.handleEvent(new Request(map.engine, AppConstants.SYSTEM, AppConstants.CMD_VALUE, new Point(-200, 0)));
		map.paint();
		assertEquals(0, routed.size());
		map.touch(AppConstants.DRAG, 700, 300);
		assertEquals(1, routed.size());
		assertEquals(AppConstants.KIND_MAIN, routed.get(0).kind);
		assertEquals(42, routed.get(0).code);
	}

	@Test
	public void compassPressReleaseAndDragSendsTheDirection() {
		map.open(2);
		map.paint();
		// the compass (radius 80) sits at (712, 392); below its centre is sector 3, sent as 3
		map.touch(AppConstants.PRESS, 712, 432);
		map.touch(AppConstants.RELEASE, 712, 432);
		assertEquals(0, map.sent.size());
		map.touch(AppConstants.DRAG, 712, 432);
		assertEquals(1, map.sent.size());
		Request sent = map.sent.get(0);
		assertEquals(MapFixture.SCENE_ID, sent.kind);
		assertEquals(MapFixture.MAP_LEVEL, sent.code);
		assertEquals(3, ((IntValue) sent.value).value);
		assertTrue(map.engine.isBusy());
	}
}
