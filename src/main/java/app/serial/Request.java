package app.serial;

import app.data.model.DataModel;
import app.config.AppConstants;
import app.event.Listener;
import app.monitor.GameEngine;
import app.value.IntValue;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.text.font.FontCache;
import app.ui.Widget;
import app.ui.layout.Layout;

/**
 * Request message
 *
 *
 */
public class Request implements Streamable {
    public Layout layout;
    public DataModel dataModel;
    public int flags = 0;
    /** Message value */
    public Object value = null;
    /** Result value */
    public Object name = null;
    /** Message source */
    public Listener parent = null;
    /** Destination */
    public GameEngine view = null;
    /** Message kind */
    public int kind;
    /** Message code */
    public int code;
    /** Fonts of the panel handling the request */
    public FontCache font;

    public static Listener prototypeD = null;
    public static Listener local;
    public static Listener server;
    public static Listener prototypeC;
    /** Channels set by the engine: to the server (instance, queue, server) and local routing (dispatcher, local, which posts events) */
    public static Listener instance, queue, dispatcher;

    public static NullListener nullListener = new NullListener();

    /**
     * Request
     */
    public Request() {
    }

    /**
     * Request
     * @param kind type
     * @param code code
     * @param value parameter
     */
    public Request(int kind, int code, Object value) {
		this.kind = kind;
		this.code = code;
		this.value = value;
	}

    /**
     * Request
     * @param view view
     * @param kind type
     * @param code code
     * @param value parameter
     */
    public Request(GameEngine view, int kind, int code, Object value) {
		this.view = view;
		this.parent = view;
		this.code = code;
		this.value = value;
		this.kind = kind;
	}

    /**
     * Request
     * @param src prototype
     * @param kind kind
     * @param code code
     * @param value parameter
     */
    public Request(Request src, int kind, int code, Object value) {
		// Only parent comes from src. view, name and flags keep their defaults.
		this.parent = src.parent;
		this.kind = kind;
		this.code = code;
		this.value = value;
	}

	/** Request from a source */
	public Request(Listener source, int kind, int code, Object value) {
		parent = source;
		this.kind = kind;
		this.code = code;
		this.value = value;
	}

	/**
	 * Load from stream
	 * @param in stream
	 */
	public Request(StreamReader in) {
		read(in);
	}

	/**
	 * Sets the view size; the returned task restores it
	 * @param width width
	 * @param height height
	 */
	public PositionRestore setSize(int width, int height) {
		// Made before the size changes so it captures the old size; run it to undo.
		PositionRestore restoreListener = new PositionRestore(this);
		try {
			view.width = width;
			view.height = height;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Width requests keep their IntValue in step with the view width.
		if (this.code == AppConstants.CODE_WIDTH && this.value instanceof IntValue) {
			((IntValue) this.value).value = width;
		}
		return restoreListener;
	}

	/**
	 * Translates to the region and clips to its size
	 * @param region region
	 */
	public OffsetRestore clipTo(Widget region) {
		OffsetRestore restoreListener;
		// Without a view or canvas no restore task exists, and callers get null.
		if (view == null || view.canvas == null) {
			restoreListener = null;
		} else {
			restoreListener = new OffsetRestore(this);
			if (view != null) {
				// Translates first so the clip at (0,0) covers the region in its own coordinates.
				view.canvas.translate(region.left, region.top);
				view.canvas.pushClip(0, 0, region.getWidth(), region.getHeight());
			}
		}
		return restoreListener;
	}

	/**
	 * Translates the view and shrinks its size
	 * @param xx0 X offset
	 * @param yy0 Y offset
	 * @param xx1 width decrease
	 * @param yy1 height decrease
	 */
	public void setBounds(int xx0, int yy0, int xx1, int yy1) {
		// Gives no restore task; the caller must undo the translation and the shrink.
		if (view != null && view.canvas != null) {
			view.canvas.translate(xx0, yy0);
			view.width -= xx1;
			view.height -= yy1;
		}
	}

	public void writeBody(StreamWriter out) {
		out.writeInt(kind);
		out.writeInt(code);
		// value must be Streamable or the cast throws. name, view and flags are never written.
		ObjectCodec.write(out, (Streamable) value);
	}

	/** Canvas translation: the origin the pointer position is relative to */
	public int baseX() {
		return view == null || view.canvas == null ? 0 : view.canvas.getTranslateX();
	}

	public int baseY() {
		return view == null || view.canvas == null ? 0 : view.canvas.getTranslateY();
	}

	/** Pointer position (a pointer request's value holds it on the screen) relative to baseX/baseY */
	public int pointerX() {
		// A Point value at (120,80) with translation (100,50) gives (20,30). A non-Point value
		// gives -baseX.
		return (value instanceof Point ? ((Point) value).posX : 0) - baseX();
	}

	public int pointerY() {
		return (value instanceof Point ? ((Point) value).posY : 0) - baseY();
	}

	public int getTop() {
		return getViewY();
	}

	public int getViewX() {
		// Unlike baseX, this needs a view with a canvas.
		return view.canvas.getTranslateX();
	}

    public int getViewY() {
		return view.canvas.getTranslateY();
	}

	public int availableWidth() {
		// A screen 240 wide with translation 40 gives 200.
		int result = GameEngine.screenWidth;
		if (view != null) {
			result -= view.canvas.getTranslateX();
		}
		return result;
	}

	public int availableHeight() {
		int result = GameEngine.screenHeight;
		if (view != null) {
			result -= view.canvas.getTranslateY();
		}
		return result;
	}

	/**
	 * Set location
	 * @param xx0 x
	 * @param yy0 y
	 */
	public void setLocation(int xx0, int yy0) {
		if (view != null && view.canvas != null) {
			view.canvas.translate(xx0, yy0);
		}
	}

	/**
	 * Scales width and height
	 * @param px width, percent
	 * @param py height, percent
	 */
	public PositionRestore scaleBy(int px, int py) {
		PositionRestore restoreListener = new PositionRestore(this);
		try {
			// Multiplies before dividing. Width 200 at 50 percent gives 100, and fractions are
			// truncated.
			view.width = (view.width * px) / 100;
			view.height = (view.height * py) / 100;
			if (this.code == AppConstants.CODE_WIDTH && this.value instanceof IntValue) {
				((IntValue) this.value).value = view.width;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return restoreListener;
	}

	/**
	 * Shrinks width and height
	 * @param px width
	 * @param py height
	 */
	public PositionRestore shiftBy(int px, int py) {
		PositionRestore restoreListener = new PositionRestore(this);
		try {
			// Sizes can go negative; nothing clamps them.
			view.width -= px;
			view.height -= py;
			if (this.code == AppConstants.CODE_WIDTH && this.value instanceof IntValue) {
				((IntValue) this.value).value = view.width;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return restoreListener;
	}

	/**
	 * Mirrors writeBody: kind, code, then the value through the codec.
	 */
	public void read(StreamReader in) {
		kind = in.readInt();
		code = in.readInt();
		value = ObjectCodec.read(in);
	}

	public void write(StreamWriter out) {
		writeBody(out);
	}

	public String toString() {
		String out = "CLASS{11}";
		if (name != null) {
			out += name.toString() + "=";
		} else {
			out += "...=";
		}
		out += AppConstants.nameOf(kind);
		out += "." + AppConstants.nameOf(code);
		out += "(";
		if (value != null) {
			out = out + value.toString();
		}
		out += ")";
		return out;
	}
}
