package Platform.widget;

import Platform.Browser.C_Canvas;

import android.opengl.GLU;

import app.config.AppConstants;
import app.env.Environment;
import app.event.Listener;
import app.feature.Features;
import app.io.StreamWriter;
import app.monitor.GameEngine;
import app.monitor.Stage;
import app.serial.Point;
import app.serial.Request;
import app.serial.record.BlockSet;
import app.serial.record.TaggedSlot;
import app.ui.UiTable;

import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import tordania.core.Engine;
import tordania.picking.RayPicker;
import tordania.render.RenderContext;
import tordania.world.Body;

/**
 * Test rule: the program as the engine's Stage runs it (the stand-in server, MainActivity, the surface
 * callbacks and frames of the GL thread, touches given to C_Canvas), the server opening a .map page of a
 * map type, which ObjectCodec reads and the engine shows. Requests to the server (Request.instance) are
 * recorded in sent; the channels and the engine's busy guard are put back after the test.
 */
public class MapFixture extends ExternalResource {
	public static final int WIDTH = 800, HEIGHT = 480;
	/** The BlockSet part each map type shows: castle, lands, world */
	public static final String[] TYPES = { "GT1ST0", "GT1ST1", "GT1ST3" };
	/** Tiles per side and a building mode of each map type */
	public static final int[] SIDES = { 7, 15, 9 }, MODES = { 1, 5, 56 };
	public static final int SCENE_ID = 7, MAP_HEIGHT = 11, MAP_LEVEL = 12;

	public final List<Request> sent = new ArrayList<Request>();
	public Stage stage;
	public GameEngine engine;
	public CompassMapView view;
	private Listener instance, dispatcher, eventBus;

	@Override
	protected void after() {
		// Only a fixture that reached show has saved the channels; otherwise these fields are null
		// and would overwrite the live ones.
		if (engine != null) {
			Request.instance = instance;
			Request.dispatcher = dispatcher;
			GameEngine.eventBus = eventBus;
			engine.releaseBusy();
		}
		close();
	}

	/**
	 * Checked exceptions are wrapped because after() may not throw them.
	 */
	private void close() {
		try {
			if (stage != null)
				stage.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Opens the page of map type TYPES[variant] with a building of MODES[variant] on every square, until its scene draws */
	public void open(int variant) throws Exception {
		open(variant, TYPES[variant]);
	}

	/** Opens a page of the map type with the part of TYPES[variant], until its scene draws */
	public void open(int variant, String type) throws Exception {
		show(variant, type);
		stage.until(() -> view.scene.visible);
	}

	/** The server opens the page: frames until the engine shows it */
	public void show(int variant) throws Exception {
		show(variant, TYPES[variant]);
	}

	private void show(int variant, String type) throws Exception {
		// A second show in one test closes the previous program first, so only one stage runs at a
		// time.
		close();
		BlockSet set = new BlockSet();
		set.parts[variant].items = slots(variant, MODES[variant]);
		stage = new Stage().file("page.map", page(type, set)).start("KIND_COMMAND CODE_OPEN text:page.map");
		// the view waits for the model cache's stage, which loads on a thread of its own (seconds here)
		for (int i = 0; i < 3000 && !Engine.get().loaded[variant + 1]; i++)
			stage.frames(1);
		// The loop above gives up after 3000 frames without failing; this wait then decides.
		stage.until(() -> C_Canvas.currentMap != null);
		view = C_Canvas.currentMap;
		// The originals are saved on the first show only; a later show would otherwise save the
		// recorder in place of the real channel.
		if (engine == null) {
			instance = Request.instance;
			dispatcher = Request.dispatcher;
			eventBus = GameEngine.eventBus;
		}
		engine = GameEngine.current;
		// Set once the page is up, so requests made while opening are not in sent.
		Request.instance = recorder(sent);
	}

	/** A listener that records what it is handed */
	public static Listener recorder(final List<Request> into) {
		return new Listener() {
			@Override
			public void handleMessage(Request request) {
				into.add(request);
			}
		};
	}

	/** One slot of the mode per square of the map type */
	public static TaggedSlot[] slots(int variant, int mode) {
		// Example: lands has 15 tiles per side, so 225 slots.
		TaggedSlot[] slots = new TaggedSlot[SIDES[variant] * SIDES[variant]];
		for (int i = 0; i < slots.length; i++)
			slots[i] = new TaggedSlot(variant == 2 ? (byte) 2 : (byte) variant, (byte) mode, null);
		return slots;
	}

	/** A .map file: a stream header, then the page in the order CompassMapView.read reads it */
	static byte[] page(String mapType, BlockSet set) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		StreamWriter out = new StreamWriter(bytes, Environment.current());
		// Only the header's first four bytes are used, and they go straight into the byte stream
		// ahead of everything out writes.
		bytes.write(out.getHeader(), 0, 4);
		new UiTable(Features.DEFAULT).write(out);
		out.writeBoolean(false);
		for (int i = 0; i < 4; i++)
			out.writeShort((short) -32768);
		out.writeString("#sectors.map");
		out.writeInt(SCENE_ID);
		out.writeInt(AppConstants.codeOf(mapType));
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(MAP_HEIGHT);
		out.writeInt(MAP_LEVEL);
		out.writeBoolean(true);
		set.write(out);
		return bytes.toByteArray();
	}

	/** One frame of the GL thread */
	public void paint() throws InterruptedException {
		stage.frames(1);
	}

	/** A pointer request as the engine builds it: the point on the screen as value */
	public void touch(int code, float x, float y) {
		// The cast drops the fraction, while tap rounds: 399.7 becomes 399 here and 400 there.
		view.handleEvent(new Request(engine, AppConstants.TOUCH, code, new Point((int) x, (int) y)));
	}

	/** A finger given to C_Canvas: down, a frame, up, a frame */
	public void tap(float[] at) throws InterruptedException {
		stage.tap(Math.round(at[0]), Math.round(at[1]));
	}

	/** Where the viewer sees the world point on the screen */
	public static float[] screenOf(Body viewer, float x, float y, float z) {
		float[] out = new float[3];
		GLU.gluProject(x, y, z, viewer.getViewMatrix(), 0, RenderContext.getProjectionMatrix(), 0,
				RayPicker.getViewport(), 0, out, 0);
		// GLU counts y up from the viewport's bottom and the screen counts down from its top, so
		// with HEIGHT 480 a window y of 100 is screen y 380. The depth in out[2] is dropped.
		return new float[] { out[0], HEIGHT - out[1] };
	}

	/** The rate limit of CompassMapView.sendSelection (wall clock) has passed */
	public static void waitOutRateLimit() throws InterruptedException {
		// Sleeps in real time, so each call adds at least 410 ms to a test.
		Thread.sleep(410);
	}
}
