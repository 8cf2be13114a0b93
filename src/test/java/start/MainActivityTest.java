package start;

import Platform.Browser.C_Canvas;
import Platform.widget.CompassMapView;

import app.monitor.GameEngine;
import app.monitor.Stage;
import app.ui.list.MapPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import tordania.scene.CastleScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/** A frame; the percentage the loading screen's bar showed in it, -1 if the loading screen was not drawn */
	private static int loadingBar(Stage stage) throws InterruptedException {
		MapPanel.layout.value = -1;
		stage.frames(1);
		return MapPanel.layout.value;
	}

	@Test
	public void startShowsTheFirstScreenTheServerSends() throws Exception {
		// as in a new process, no map has been loaded before
		CompassMapView.loadedScene = null;
		try (Stage stage = new Stage().file("castle.map", Stage.mapPage("GT1ST0")).start("KIND_COMMAND CODE_OPEN text:castle.map")) {
			assertSame(stage.activity, MainActivity.instance);
			assertNotNull(MainActivity.gestureDetector);
			assertSame(stage.canvas, C_Canvas.instance);
			// the server's first request opens its map page: it becomes the screen and its castle loads
			stage.until(() -> C_Canvas.currentMap != null);
			assertTrue(GameEngine.current.isConnected());
			assertTrue(stage.log.toString().contains("server serves file castle.map"));
			assertEquals(5001, C_Canvas.currentMap.sceneId);
			assertTrue(C_Canvas.currentMap.scene instanceof CastleScreen);
			// while it loads, the loading screen (the LoadMap image, the bar over it) shows its progress
			List<Integer> bar = new ArrayList<Integer>();
			bar.add(MapPanel.layout.value);
			while (!C_Canvas.currentMap.scene.visible) {
				bar.add(loadingBar(stage));
			}
			assertTrue(bar.toString(), bar.size() > 2 && bar.get(0) > 0 && bar.get(bar.size() - 1) == 100);
			for (int i = 1; i < bar.size(); i++) {
				assertTrue(bar.toString(), bar.get(i) > bar.get(i - 1));
			}
			// the castle is drawn: the loading screen stays 200 ms more, then stops
			int frames = 0;
			while (loadingBar(stage) != -1 && frames < 20) {
				frames++;
			}
			assertEquals(-1, loadingBar(stage));
		}
	}
}
