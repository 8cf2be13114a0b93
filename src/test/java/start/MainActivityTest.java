package start;

import Platform.Browser.C_Canvas;

import app.monitor.GameEngine;
import app.monitor.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tordania.scene.CastleScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startShowsTheFirstScreenTheServerSends() throws Exception {
		try (Stage stage = new Stage().file("castle.map", Stage.mapPage("GT1ST0")).start("KIND_COMMAND CODE_OPEN text:castle.map")) {
			assertSame(stage.activity, MainActivity.instance);
			assertNotNull(MainActivity.gestureDetector);
			assertSame(stage.canvas, C_Canvas.instance);
			// the server's first request opens its map page: it becomes the screen and its castle is drawn
			stage.until(() -> C_Canvas.currentMap != null);
			assertTrue(GameEngine.current.isConnected());
			assertTrue(stage.log.toString().contains("server serves file castle.map"));
			assertEquals(5001, C_Canvas.currentMap.sceneId);
			assertTrue(C_Canvas.currentMap.scene instanceof CastleScreen);
			assertTrue(C_Canvas.currentMap.scene.visible);
		}
	}
}
