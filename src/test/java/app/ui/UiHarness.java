package app.ui;

import Platform.Browser.C_Canvas;
import Platform.graphics.Image;
import Platform.system.AppBootstrap;
import app.config.AppConstants;
import app.env.Environment;
import app.event.Event;
import app.event.Listener;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.monitor.GameEngine;
import app.monitor.ViewState;
import app.serial.ClipView;
import app.serial.ObjectCodec;
import app.serial.Point;
import app.serial.Request;
import app.serial.Streamable;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The engine's side for the UI tests: one engine on a canvas that records what the widgets draw,
 * requests built as GameEngine builds them, and the server channel (Request.queue, instance,
 * server) replaced by a list of what was sent.
 */
public class UiHarness {
	public static final int WIDTH = 800, HEIGHT = 480;

	/** The canvas: records text, images and fills at their place on the screen */
	public static class Recorder extends ClipView {
		public final List<String> calls = new ArrayList<String>();

		public Recorder() {
			// Built for the width, then sized to the full 800x480 screen.
			super(WIDTH);
			resize(WIDTH, HEIGHT);
		}

		public void drawString(String text, int x, int y) {
			// The translation is added, so calls record screen positions rather than positions
			// local to the widget.
			calls.add("text " + text + " @" + (x + getTranslateX()) + "," + (y + getTranslateY()));
		}

		public void drawImage(String name, Image image, int x, int y, int w, int h) {
			calls.add("image " + name + " @" + (x + getTranslateX()) + "," + (y + getTranslateY()) + " " + w + "x" + h);
		}

		public void drawImage(Image image, int x, int y, int w, int h) {
			// A null image is recorded with the name null.
			drawImage(image == null ? null : image.name, image, x, y, w, h);
		}

		public void fillRect(int x, int y, int w, int h) {
			calls.add("fill @" + (x + getTranslateX()) + "," + (y + getTranslateY()) + " " + w + "x" + h);
		}

		public void drawRect(int x, int y, int w, int h) {
			calls.add("rect @" + (x + getTranslateX()) + "," + (y + getTranslateY()) + " " + w + "x" + h);
		}

		public void drawLine(int x1, int y1, int x2, int y2) {
			calls.add("line @" + (x1 + getTranslateX()) + "," + (y1 + getTranslateY()) + " to " + (x2 + getTranslateX()) + ","
					+ (y2 + getTranslateY()));
		}

		/** The recorded calls that start with the prefix */
		public List<String> find(String prefix) {
			List<String> found = new ArrayList<String>();
			for (String call : calls) {
				if (call.startsWith(prefix)) {
					found.add(call);
				}
			}
			return found;
		}
	}

	public final Recorder canvas = new Recorder();
	public final GameEngine engine;
	/** What went to the server */
	public final List<Request> sent = new ArrayList<Request>();
	/** What was posted on the local channel (Request.local), which then goes on to the engine */
	public final List<Event> posted = new ArrayList<Event>();
	/** What was routed through Request.dispatcher, which then goes on to the engine */
	public final List<Object> dispatched = new ArrayList<Object>();

	public UiHarness() {
		// Set up before the engine is built, as is the static screen size below.
		AppBootstrap.init(RuntimeEnvironment.getApplication());
		C_Canvas.screenSize.posX = WIDTH;
		C_Canvas.screenSize.posY = HEIGHT;
		// sendEmpty is recorded as a SYSTEM SEND with no value, instead of reaching a server.
		engine = new GameEngine(null) {
			public void sendEmpty() {
				sent.add(new Request(AppConstants.SYSTEM, AppConstants.SEND, null));
			}
		};
		engine.start(canvas, false);
		// Assigned after engine.start, so these replace anything start put in the channels. One
		// listener takes all three server channels, and everything it gets is recorded in sent.
		Request.instance = Request.queue = Request.server = new Listener() {
			public void enqueue(Request request) {
				sent.add(request);
			}

			public void send(Request request) {
				sent.add(request);
			}

			public void handleMessage(Request request) {
				sent.add(request);
			}
		};
		Request.local = new Listener() {
			public void post(Event event) {
				posted.add(event);
				// Recorded, then forwarded, so the engine still reacts to local events.
				engine.post(event);
			}
		};
		Request.dispatcher = new Listener() {
			public void dispatch(Object message) {
				dispatched.add(message);
				engine.dispatch(message);
			}
		};
		// Set after start, so the engine uses the 800x480 screen.
		engine.width = WIDTH;
		engine.height = HEIGHT;
	}

	/** The object ObjectCodec reads from the stream the writer writes */
	public static Streamable read(java.util.function.Consumer<StreamWriter> writer) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		StreamWriter out = new StreamWriter(bytes, Environment.current());
		writer.accept(out);
		// No header is written or read: the stream starts at the type id.
		return ObjectCodec.read(new StreamReader(new ByteArrayInputStream(bytes.toByteArray()), Environment.current()));
	}

	/** A request as the engine builds it */
	public Request request(int kind, int code, Object value) {
		return new Request(engine, kind, code, value);
	}

	/** The engine's layout pass (LAYOUT then MEASURE) and paint pass to one widget at the origin */
	public void layoutAndPaint(Widget widget) {
		// LAYOUT must come before MEASURE, as in the engine's pass.
		widget.handleEvent(request(AppConstants.SYSTEM, AppConstants.LAYOUT, null));
		widget.handleEvent(request(AppConstants.SYSTEM, AppConstants.MEASURE, null));
		paint(widget);
	}

	/** What the widget answers (request.name) to a request of that kind and code, as widgets ask one another for a value */
	public Object answer(Widget widget, int kind, int code) {
		Request request = request(kind, code, null);
		widget.handleEvent(request);
		return request.name;
	}

	public void paint(Widget widget) {
		// Cleared first, so find() sees only this paint.
		canvas.calls.clear();
		widget.handleEvent(request(AppConstants.SYSTEM, AppConstants.PAINT, canvas));
	}

	/** One frame of the engine with this touch input (null: none) */
	public void frame(Point down, Point move, Point up) {
		ViewState state = new ViewState();
		state.downPoint = down;
		state.movePoint = move;
		state.upPoint = up;
		// A tap only when this frame has both a down and an up.
		state.tapped = down != null && up != null;
		canvas.calls.clear();
		engine.render(state);
	}

	/** A tap at the point: PRESS, SELECT, RELEASE and TOUCH_END as the engine sends them */
	public void tap(Widget widget, int x, int y) {
		// The engine's order for one tap, all at the same point.
		int[] codes = { AppConstants.PRESS, AppConstants.SELECT, AppConstants.RELEASE, AppConstants.TOUCH_END };
		for (int code : codes) {
			widget.handleEvent(request(AppConstants.TOUCH, code, new Point(x, y)));
		}
	}
}
