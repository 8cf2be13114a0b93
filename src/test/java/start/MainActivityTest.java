package start;

import Platform.Browser.C_Canvas;
import Platform.widget.CompassMapView;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.widget.Button;

import app.monitor.GameEngine;
import app.monitor.Stage;
import app.ui.list.MapPanel;

import com.advert.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.ProfileService;
import tordania.scene.CastleScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/** A frame; the percentage the loading screen's bar showed in it, -1 if the loading screen was not drawn */
	private static int loadingBar(Stage stage) throws InterruptedException {
		// The value is reset before the frame, so it is still -1 afterwards only if the loading
		// screen did not draw in that frame.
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
			// The first sample is taken before any further frame, and it must already be above 0.
			bar.add(MapPanel.layout.value);
			while (!C_Canvas.currentMap.scene.visible) {
				bar.add(loadingBar(stage));
			}
			// There must be more than two samples, the last one must be 100, and every sample must
			// be greater than the one before it.
			assertTrue(bar.toString(), bar.size() > 2 && bar.get(0) > 0 && bar.get(bar.size() - 1) == 100);
			for (int i = 1; i < bar.size(); i++) {
				assertTrue(bar.toString(), bar.get(i) > bar.get(i - 1));
			}
			// the castle is drawn: the loading screen stays 200 ms more, then stops
			int frames = 0;
			// The wait is capped at 20 frames, so a loading screen that never stops fails the next
			// assertion instead of hanging.
			while (loadingBar(stage) != -1 && frames < 20) {
				frames++;
			}
			assertEquals(-1, loadingBar(stage));
		}
	}

	@Test
	public void theProfileButtonShowsTheProfileOfTheFirstAccount() throws Exception {
		// Both the stage and the profile service are closed when the test ends.
		try (Stage stage = new Stage().start(); ProfileService service = new ProfileService(stage.activity.getString(R.string.plus_profile_url))) {
			Button button = stage.activity.findViewById(R.id.valButton);
			// no account on the device: nothing is fetched
			button.performClick();
			stage.frames(10);
			assertEquals("Profile", button.getText().toString());
			Account account = new Account("ann@example.com", "com.google");
			AccountManager accounts = AccountManager.get(stage.activity);
			shadowOf(accounts).addAccount(account);
			String scope = "oauth2:https://www.googleapis.com/auth/plus.me";
			accounts.setAuthToken(account, scope, service.issueToken("AnnExample", true));
			button.performClick();
			stage.until(() -> button.getText().toString().equals("AnnExample"));
			// a person without a profile page: the error shows on the button
			accounts.setAuthToken(account, scope, service.issueToken("Bob", false));
			button.performClick();
			stage.until(() -> button.getText().toString().startsWith("Index 1 out of bounds"));
		}
	}

	@Test
	public void theNextStartConnectsWhenTheServerWasDownAtTheFirst() throws Exception {
		// After opening without start, no connection exists even after 10 frames. A later start on
		// the same stage still connects.
		try (Stage stage = new Stage().open()) {
			stage.frames(10);
			assertFalse(GameEngine.current.isConnected());
			stage.start();
			stage.until(() -> GameEngine.current.isConnected());
		}
	}
}
