/*
 * Robolectric tests that run the whole program through Stage: start() takes commands for the
 * server to send, file() and object() give it what it serves, server.send pushes a request later,
 * and received(kind) lists what the app sent back. Each test waits with until() for the frames to
 * reach a state, then checks it, covering touch routing, screens and popups, styles, the busy
 * guard after a map choice, stores, picking images, photos, accounts and templates. Every Stage is
 * closed by try-with-resources.
 */
package app.monitor;

import Platform.Browser.C_Canvas;

import Platform.data.DataStore;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.chat.ComboBox;
import app.chat.ComboBoxTest;
import app.chat.Control;
import app.event.Event;
import app.event.EventWrapper;
import app.config.AppConstants;
import app.env.Environment;
import app.feature.Feature;
import app.feature.Features;
import app.serial.ByteBlob;
import app.serial.ClipView;
import app.serial.ObjectList;
import app.serial.ObjectMap;
import app.serial.Request;
import app.serial.TemplateKey;
import app.storage.StyleStore;
import app.style.StyleEntry;
import app.ui.list.MenuScreen;
import app.ui.list.MenuScreenTest;
import app.ui.panel.Panel;
import app.ui.widget.BarWidget;
import app.ui.widget.TextWidget;
import app.value.FloatValue;
import app.value.IntValue;
import app.value.StringValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameEngineTest {
	private static final String MAP = "KIND_COMMAND CODE_OPEN text:castle.map";

	/** A list of four rows */
	private static Panel list() {
		// Rows 60 pixels high in an active list, so the D-pad keys move its selection.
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
		// Names and ids pair up by index, so image i belongs to sector id i, and 71 is the first
		// sector.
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
			// The map must be loaded and its scene visible before the slider is set up or a tap
			// can pick a tile.
			stage.until(() -> C_Canvas.currentMap != null && C_Canvas.currentMap.scene.visible);
			stage.server.send(new Request(AppConstants.KIND_MAIN, AppConstants.SLIDER_SETUP, slider()));
			stage.until(() -> C_Canvas.currentMap.sectorSlider != null);

			// a tap on the castle chooses the tile there: the map sends it
			stage.tap(400, 240);
			// 5001 is the kind under which the map's tile choice reaches the server.
			stage.until(() -> stage.received(5001).size() == 1);

			// a drag pulls the slider out (CMD_VALUE) and over its first sector (DRAG), which is sent
			stage.touch(MotionEvent.ACTION_DOWN, 700, 240);
			// A frame after each touch lets every step be handled on a frame of its own, as a real
			// gesture would be.
			stage.frames(1);
			stage.touch(MotionEvent.ACTION_MOVE, 600, 240);
			stage.frames(1);
			stage.touch(MotionEvent.ACTION_MOVE, 750, 150);
			stage.frames(1);
			stage.touch(MotionEvent.ACTION_UP, 750, 150);
			stage.until(() -> stage.received(AppConstants.KIND_MAIN).size() == 1);
			// The drag ended over the first sector, so its id, 71, is the code sent.
			assertEquals(71, stage.received(AppConstants.KIND_MAIN).get(0).code);

			// D-pad keys go to the list stacked on top as MOVE steps; the first after touches only leaves touch mode
			stage.server.send(new Request(AppConstants.SYSTEM, AppConstants.ACTIVATE, list()));
			stage.until(() -> GameEngine.current.screens.lastElement() instanceof Panel);
			Panel list = (Panel) GameEngine.current.screens.lastElement();
			stage.key(KeyEvent.KEYCODE_DPAD_DOWN);
			assertEquals(0, list.list.getSelectedIndex());
			// Three presses end at index 2, because the first one is spent leaving touch mode.
			stage.key(KeyEvent.KEYCODE_DPAD_DOWN);
			stage.key(KeyEvent.KEYCODE_DPAD_DOWN);
			assertEquals(2, list.list.getSelectedIndex());
		}
	}


	@Test
	public void screensReplaceOrStackPopupsShowOverThemAndWidgetsReachTheServer() throws Exception {
		// The button posts a request of kind 6001 with code 6002 when it is pressed.
		Control button = new Control("OK", EventWrapper.wrap(new Event('g', 6001, 6002, new StringValue("ok"))));
		try (Stage stage = new Stage().object("button.obj", button).start("SYSTEM SET_CONTENT object:button.obj")) {
			stage.until(() -> GameEngine.current.screens.size() == 1);
			// the button posts its event: the server gets it; with no map shown, no touch waits for a scene
			stage.tap(20, 8);
			assertTrue(C_Canvas.touchEvents.isEmpty());
			stage.until(() -> stage.received(6001).size() == 1);
			assertEquals(6002, stage.received(6001).get(0).code);

			// ACTIVATE stacks the combo box on top of the button's screen, where SET_CONTENT would
			// have replaced it.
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
			// This tap is outside the popup, so it only closes the popup.
			stage.tap(790, 470);
			assertEquals(0, GameEngine.current.popups.size());

			stage.server.send(new Request(AppConstants.SYSTEM, AppConstants.SET_CONTENT, list()));
			// SET_CONTENT replaces every screen, leaving just the list.
			stage.until(() -> GameEngine.current.screens.size() == 1 && GameEngine.current.screens.get(0) instanceof Panel);
		}
	}

	/** The value a combo box shows */
	private static String shown(ComboBox box) {
		// The box answers by putting its current value as a StringValue in request.name.
		Request request = new Request(GameEngine.current, MenuScreenTest.MENU, AppConstants.SELECT_VALUE, null);
		box.handleEvent(request);
		return ((StringValue) request.name).getText();
	}

	/** A combo box's tap opens its list and keeps its value; a tap outside the list closes it and reaches nothing under it */
	@Test
	public void aGestureGoesToTheWidgetItsPressReached() throws Exception {
		Panel rows = new Panel();
		rows.list.setActive(true);
		rows.setCellHeight(60);
		// The combo box is row 0 of 60-pixel rows, with "normal" (index 1) selected.
		rows.add(ComboBoxTest.comboBox(1, "easy", "normal", "hard", "nightmare"));
		for (int i = 1; i < 8; i++) {
			rows.add(new TextWidget("row " + i, Features.DEFAULT));
		}
		try (Stage stage = new Stage().start()) {
			stage.server.send(new Request(AppConstants.SYSTEM, AppConstants.SET_CONTENT, rows));
			stage.until(() -> GameEngine.current.screens.size() == 1);
			Panel list = (Panel) GameEngine.current.screens.get(0);
			ComboBox box = (ComboBox) list.list.get(0);
			stage.tap(20, 10);
			// The list opens as a popup below the first row, and the selected value stays
			// unchanged.
			assertEquals("screens [ Panel ], popups [ MenuScreen@0,59 ], connected", GameEngine.current.toString());
			assertEquals("normal", shown(box));
			// the drop list reaches y 226: a tap on row 5 closes it and leaves the list's selection
			stage.tap(20, 330);
			assertEquals(0, GameEngine.current.popups.size());
			assertEquals(0, list.list.getSelectedIndex());
			stage.tap(20, 10);
			// With the list open again, y 160 lands on the "hard" entry.
			stage.tap(20, 160);
			assertEquals("hard", shown(box));
			// A changed pick is broadcast once as UPDATE; five more frames send nothing further.
			stage.until(() -> stage.received(AppConstants.BROADCAST).size() == 1);
			assertEquals(AppConstants.UPDATE, stage.received(AppConstants.BROADCAST).get(0).code);
			stage.frames(5);
			assertEquals(1, stage.received(AppConstants.BROADCAST).size());
		}
	}

	/** The server's new current style: the bar takes its height (theme entry 53) in the frame the request arrives in */
	@Test
	public void aStyleTheServerSetsLaysTheScreensOutAtOnce() throws Exception {
		// Theme entries 43 and 52 hold colours and entry 53 holds the bar height of 30.
		StyleEntry style = new StyleEntry().put(43, new IntValue(0x202020)).put(52, new IntValue(0xffffff)).put(53, new IntValue(30));
		try (Stage stage = new Stage().object("bar.obj", new BarWidget()).start("SYSTEM SET_CONTENT object:bar.obj")) {
			stage.until(() -> GameEngine.current.screens.size() == 1);
			BarWidget bar = (BarWidget) GameEngine.current.screens.get(0);
			// 4 is the bar's height under the theme it started with.
			assertEquals(4, bar.getPreferredHeight());
			// A request of kind codeOf("StyleStore") with code valueKey makes the entry the
			// current style.
			stage.server.send(new Request(AppConstants.codeOf("StyleStore"), StyleStore.valueKey, style));
			stage.until(() -> bar.getPreferredHeight() != 4);
			assertEquals(30, bar.getPreferredHeight());
			assertEquals(style, ClipView.theme);
		}
	}

	@Test
	public void aChoiceOnTheMapHoldsItsInputUntilTheServerAnswers() throws Exception {
		try (Stage stage = new Stage().file("castle.map", Stage.mapPage("GT1ST0")).start(MAP)) {
			stage.until(() -> C_Canvas.currentMap != null && C_Canvas.currentMap.scene.visible);
			stage.tap(400, 240);
			stage.until(() -> stage.received(5001).size() == 1);
			// After the first choice the input is held, so a tap 25 frames later sends nothing.
			stage.frames(25);
			stage.tap(400, 240);
			stage.frames(5);
			assertEquals(1, stage.received(5001).size());
			// The server's answer of kind 5001 (code 5003) releases the busy guard, and the next
			// tap sends again.
			stage.server.send(new Request(5001, 5003, null));
			stage.until(() -> !GameEngine.current.isBusy());
			stage.tap(400, 240);
			stage.until(() -> stage.received(5001).size() == 2);
		}
	}

	@Test
	public void storeRequestsOfTheServerAreAnsweredAndAMissingFileOpensNothing() throws Exception {
		int store = AppConstants.codeOf("MemoryCache");
		// Commands in order: open a file the server does not have, store int 42 under key 9, then
		// read key 9.
		try (Stage stage = new Stage().start("KIND_COMMAND CODE_OPEN text:missing.htm", "MemoryCache 9 int:42", "MemoryCache 9")) {
			stage.until(() -> stage.received(store).size() == 2);
			// Both the store and the read come back answered with 42.
			assertEquals(42, ((IntValue) stage.received(store).get(0).value).value);
			assertEquals(42, ((IntValue) stage.received(store).get(1).value).value);
			assertTrue(stage.log.toString().contains("serves file missing.htm (0 bytes)"));
			stage.frames(5);
			// A file served with 0 bytes opens no screen.
			assertTrue(GameEngine.current.screens.isEmpty());
		}
	}

	/** The bytes the server got back in its n-th KIND_COMMAND request, which has the code */
	private static byte[] answer(Stage stage, int n, int code) throws InterruptedException {
		// n counts from 0, so the wait lasts until the list has more than n entries.
		stage.until(() -> stage.received(AppConstants.KIND_COMMAND).size() > n);
		Request request = stage.received(AppConstants.KIND_COMMAND).get(n);
		assertEquals(code, request.code);
		return ((ByteBlob) request.value).data;
	}

	@Test
	public void pickImageSendsThePickedBytesToTheServerAndNoneWhenCancelled() throws Exception {
		try (Stage stage = new Stage().start("KIND_COMMAND PICK_IMAGE")) {
			ShadowActivity shadow = shadowOf(stage.activity);
			byte[] picture = new byte[20000];
			Arrays.fill(picture, (byte) 7);
			Uri picked = Uri.parse("content://media/external/images/media/7");
			// the gallery's stream, which does not tell its length beforehand
			shadowOf(stage.activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture) {
				public synchronized int available() {
					return 0;
				}
			});
			stage.until(() -> shadow.peekNextStartedActivityForResult() != null);
			Intent chooser = shadow.getNextStartedActivityForResult().intent;
			// The started intent is a chooser that wraps an ACTION_PICK intent.
			assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
			shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
			assertArrayEquals(picture, answer(stage, 0, AppConstants.PICK_IMAGE));

			stage.server.send(new Request(AppConstants.KIND_COMMAND, AppConstants.PICK_IMAGE, null));
			stage.until(() -> shadow.peekNextStartedActivityForResult() != null);
			shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
			// A cancelled pick is still answered, with null bytes.
			assertNull(answer(stage, 1, AppConstants.PICK_IMAGE));

			Uri broken = Uri.parse("content://media/external/images/media/8"); // the picked file fails halfway through
			shadowOf(stage.activity.getContentResolver()).registerInputStream(broken, new ByteArrayInputStream(picture) {
				public synchronized int read(byte[] b, int off, int len) {
					// The first read gets 100 bytes; any later read throws, so the picked file
					// fails partway through.
					if (pos > 0)
						throw new IllegalStateException("read failed");
					return super.read(b, off, 100);
				}
			});
			stage.server.send(new Request(AppConstants.KIND_COMMAND, AppConstants.PICK_IMAGE, null));
			stage.until(() -> shadow.peekNextStartedActivityForResult() != null);
			shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(broken));
			// A read that fails partway through is answered with null, not with the part that was
			// read.
			assertNull(answer(stage, 2, AppConstants.PICK_IMAGE));
		}
	}

	@Test
	public void takePhotoSendsThePhotoToTheServerAndStartsNothingWithoutACamera() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		try (Stage stage = new Stage().start("KIND_COMMAND TAKE_PHOTO")) {
			ShadowActivity shadow = shadowOf(stage.activity);
			stage.until(() -> GameEngine.current.isConnected());
			stage.frames(10);
			// With no camera feature, TAKE_PHOTO starts no activity, even after ten frames.
			assertNull(shadow.peekNextStartedActivityForResult());

			shadowOf(stage.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
			stage.server.send(new Request(AppConstants.KIND_COMMAND, AppConstants.TAKE_PHOTO, null));
			stage.until(() -> shadow.peekNextStartedActivityForResult() != null);
			Intent capture = shadow.getNextStartedActivityForResult().intent;
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
			// The capture intent names in EXTRA_OUTPUT the file the photo is to be written to; the
			// test writes those bytes itself.
			File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			photo.getParentFile().mkdirs();
			Files.write(photo.toPath(), new byte[] { 1, 2, 3 }); // the camera writes its photo there
			shadow.receiveResult(capture, Activity.RESULT_OK, null);
			assertArrayEquals(new byte[] { 1, 2, 3 }, answer(stage, 0, AppConstants.TAKE_PHOTO));

			stage.server.send(new Request(AppConstants.KIND_COMMAND, AppConstants.TAKE_PHOTO, null));
			stage.until(() -> shadow.peekNextStartedActivityForResult() != null);
			capture = shadow.getNextStartedActivityForResult().intent;
			photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			Files.write(photo.toPath(), new byte[] { 4, 5 }); // the camera's file, left when the user cancels
			shadow.receiveResult(capture, Activity.RESULT_CANCELED, null);
			// A cancelled capture is answered with null, even though a file was left at the output
			// path.
			assertNull(answer(stage, 1, AppConstants.TAKE_PHOTO));
		}
	}

	@Test
	public void getAccountsAnswersTheEmailAccountsOnly() throws Exception {
		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		shadowOf(accounts).addAccount(new Account("player@example.com", "com.google"));
		shadowOf(accounts).addAccount(new Account("nickname", "com.example"));
		try (Stage stage = new Stage().start("KIND_COMMAND GET_ACCOUNTS")) {
			stage.until(() -> stage.received(AppConstants.KIND_COMMAND).size() == 1);
			Request answer = stage.received(AppConstants.KIND_COMMAND).get(0);
			assertEquals(AppConstants.GET_ACCOUNTS, answer.code);
			// Of the two accounts, only the first is answered; the nickname account is left out.
			assertEquals(1, ((ObjectList) answer.value).size());
			assertEquals("player@example.com", ((ObjectList) answer.value).getString(0));
		}
	}

	@Test
	public void aTemplateTheServerRegistersShowsInAWindowAndAfterARestart() throws Exception {
		// Robolectric gives each test its own files: the class's store is opened again in this test's
		Field store = ObjectMap.class.getDeclaredField("template");
		store.setAccessible(true);
		store.set(null, new DataStore("Template", Environment.current()));
		// SET_TEMPLATE registers key 8 as "welcome", the window's template is "{msg}", and
		// MESSAGE_ADDED maps msg to key 8, so the window shows "welcome".
		try (Stage stage = new Stage().object("template.obj", new ObjectList().add(new TemplateKey(8)).add(new StringValue("welcome")))
				.object("window.obj", new Panel().setTemplate("{msg}")).object("values.obj", new ObjectMap("msg", new TemplateKey(8)))
				.start("KIND_COMMAND SET_TEMPLATE object:template.obj", "SYSTEM SET_CONTENT object:window.obj",
						"SYSTEM MESSAGE_ADDED object:values.obj")) {
			stage.until(() -> GameEngine.current.screens.size() == 1 && ((Panel) GameEngine.current.screens.get(0)).list.size() == 1);
			assertEquals("welcome", ((TextWidget) ((Panel) GameEngine.current.screens.get(0)).list.get(0)).getText());
		}
		// a restart: the class is loaded again, and its static part reads the store
		Class<?> restarted = new ClassLoader(ObjectMap.class.getClassLoader()) {
			Class<?> reload() throws IOException {
				byte[] code = getParent().getResourceAsStream("app/serial/ObjectMap.class").readAllBytes();
				return defineClass(ObjectMap.class.getName(), code, 0, code.length);
			}
		}.reload();
		// The array is cast to Object so that reflection passes it as the one argument rather than
		// spreading it into several.
		Object map = restarted.getConstructor(Object[].class).newInstance((Object) new Object[] { "msg", new TemplateKey(8) });
		Object view = restarted.getMethod("createView", Integer.class, Feature.class).invoke(map, AppConstants.codeOf("msg"),
				Features.DEFAULT);
		// The new class finds key 8 in the store, so the registered template outlived the restart.
		assertEquals("welcome", ((TextWidget) view).getText());
	}
}
