package app.monitor;

import Platform.Browser.C_Canvas;

import android.view.KeyEvent;
import android.view.MotionEvent;

import app.chat.ComboBox;
import app.chat.Control;
import app.event.Event;
import app.event.EventWrapper;
import app.config.AppConstants;
import app.feature.Features;
import app.serial.ObjectList;
import app.serial.Request;
import app.ui.list.MenuScreen;
import app.ui.panel.Panel;
import app.ui.widget.TextWidget;
import app.value.FloatValue;
import app.value.IntValue;
import app.value.StringValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameEngineTest {
	private static final String MAP = "KIND_COMMAND CODE_OPEN text:castle.map";

	/** A list of four rows */
	private static Panel list() {
		Panel rows = new Panel();
		rows.list.setActive(true);
		rows.setCellHeight(60);
		for (int i = 0; i < 4; i++) {
			rows.add(new TextWidget("row " + i, Features.DEFAULT));
		}
		return rows;
	}

	/** SLIDER_SETUP: sectors 71 and 72, a thumb of half the height in the middle, resting at x 680 of 800 */
	private static ObjectList slider() {
		ObjectList names = new ObjectList(), ids = new ObjectList(), setup = new ObjectList();
		names.add(new StringValue("!load.png"));
		names.add(new StringValue("!LoadMap512.jpg"));
		ids.add(new IntValue(71));
		ids.add(new IntValue(72));
		setup.add(names);
		setup.add(ids);
		for (float ratio : new float[] { 0.5f, 0.5f, 0.5f, 1f, 0.5f }) {
			setup.add(new FloatValue(ratio));
		}
		return setup;
	}

	@Test
	public void tapDragAndKeysReachTheCurrentScreen() throws Exception {
		try (Stage stage = new Stage().file("castle.map", Stage.mapPage("GT1ST0")).start(MAP)) {
			stage.until(() -> C_Canvas.currentMap != null && C_Canvas.currentMap.scene.visible);
			stage.server.send(new Request(AppConstants.KIND_MAIN, AppConstants.SLIDER_SETUP, slider()));
			stage.until(() -> C_Canvas.currentMap.sectorSlider != null);

			// a tap on the castle chooses the tile there: the map sends it
			stage.tap(400, 240);
			stage.until(() -> stage.received(5001).size() == 1);

			// a drag pulls the slider out (CMD_VALUE) and over its first sector (DRAG), which is sent
			stage.touch(MotionEvent.ACTION_DOWN, 700, 240);
			stage.frames(1);
			stage.touch(MotionEvent.ACTION_MOVE, 600, 240);
			stage.frames(1);
			stage.touch(MotionEvent.ACTION_MOVE, 750, 150);
			stage.frames(1);
			stage.touch(MotionEvent.ACTION_UP, 750, 150);
			stage.until(() -> stage.received(AppConstants.KIND_MAIN).size() == 1);
			assertEquals(71, stage.received(AppConstants.KIND_MAIN).get(0).code);

			// D-pad keys go to the list stacked on top as MOVE steps; the first after touches only leaves touch mode
			stage.server.send(new Request(AppConstants.SYSTEM, AppConstants.ACTIVATE, list()));
			stage.until(() -> GameEngine.current.screens.lastElement() instanceof Panel);
			Panel list = (Panel) GameEngine.current.screens.lastElement();
			stage.key(KeyEvent.KEYCODE_DPAD_DOWN);
			assertEquals(0, list.list.getSelectedIndex());
			stage.key(KeyEvent.KEYCODE_DPAD_DOWN);
			stage.key(KeyEvent.KEYCODE_DPAD_DOWN);
			assertEquals(2, list.list.getSelectedIndex());
		}
	}


	@Test
	public void screensReplaceOrStackPopupsShowOverThemAndWidgetsReachTheServer() throws Exception {
		Control button = new Control("OK", EventWrapper.wrap(new Event('g', 6001, 6002, new StringValue("ok"))));
		try (Stage stage = new Stage().object("button.obj", button).start("SYSTEM SET_CONTENT object:button.obj")) {
			stage.until(() -> GameEngine.current.screens.size() == 1);
			// the button posts its event: the server gets it; with no map shown, no touch waits for a scene
			stage.tap(20, 8);
			assertTrue(C_Canvas.touchEvents.isEmpty());
			stage.until(() -> stage.received(6001).size() == 1);
			assertEquals(6002, stage.received(6001).get(0).code);

			stage.server.send(new Request(AppConstants.SYSTEM, AppConstants.ACTIVATE, new ComboBox(Features.DEFAULT)));
			stage.until(() -> GameEngine.current.screens.size() == 2);
			assertTrue(GameEngine.current.screens.lastElement() instanceof ComboBox);
			// a press on the combo box shows its list as a popup over the screens; the menu key closes it
			stage.tap(100, 100);
			assertEquals(1, GameEngine.current.popups.size());
			assertTrue(GameEngine.current.popups.get(0).widget instanceof MenuScreen);
			stage.key(KeyEvent.KEYCODE_MENU);
			assertEquals(0, GameEngine.current.popups.size());
			// so does a press outside it
			stage.tap(100, 100);
			assertEquals(1, GameEngine.current.popups.size());
			stage.tap(790, 470);
			assertEquals(0, GameEngine.current.popups.size());

			stage.server.send(new Request(AppConstants.SYSTEM, AppConstants.SET_CONTENT, list()));
			stage.until(() -> GameEngine.current.screens.size() == 1 && GameEngine.current.screens.get(0) instanceof Panel);
		}
	}

	@Test
	public void aChoiceOnTheMapHoldsItsInputUntilTheServerAnswers() throws Exception {
		try (Stage stage = new Stage().file("castle.map", Stage.mapPage("GT1ST0")).start(MAP)) {
			stage.until(() -> C_Canvas.currentMap != null && C_Canvas.currentMap.scene.visible);
			stage.tap(400, 240);
			stage.until(() -> stage.received(5001).size() == 1);
			stage.frames(25);
			stage.tap(400, 240);
			stage.frames(5);
			assertEquals(1, stage.received(5001).size());
			stage.server.send(new Request(5001, 5003, null));
			stage.until(() -> !GameEngine.current.isBusy());
			stage.tap(400, 240);
			stage.until(() -> stage.received(5001).size() == 2);
		}
	}

	@Test
	public void storeRequestsOfTheServerAreAnsweredAndAMissingFileOpensNothing() throws Exception {
		int store = AppConstants.codeOf("MemoryCache");
		try (Stage stage = new Stage().start("KIND_COMMAND CODE_OPEN text:missing.htm", "MemoryCache 9 int:42", "MemoryCache 9")) {
			stage.until(() -> stage.received(store).size() == 2);
			assertEquals(42, ((IntValue) stage.received(store).get(0).value).value);
			assertEquals(42, ((IntValue) stage.received(store).get(1).value).value);
			assertTrue(stage.log.toString().contains("serves file missing.htm (0 bytes)"));
			stage.frames(5);
			assertTrue(GameEngine.current.screens.isEmpty());
		}
	}
}
