package app.env;

import Platform.system.AppBootstrap;
import android.content.Context;

/**
 * The running client's environment: the protocol version streams are written in, and the
 * Android context stores live in.
 */
public class Environment {
	/** Current protocol version (the newest version any stream field is gated on) */
	public static final int VERSION = 52;

	private static final Environment current = new Environment();

	public int version = VERSION;

	public static Environment current() {
		return current;
	}

	/**
	 * The application context: the running application's, which is there before any activity
	 * exists, else the one given to AppBootstrap.init.
	 */
	public Context getContext() {
		Context context = null;
		try {
			// The running application's context is found by reflection, which also works before
			// any activity exists. It may return null.
			context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (ReflectiveOperationException e) {
			// not reachable here: fall back to AppBootstrap's context
		}
		if (context == null && AppBootstrap.context != null) {
			// AppBootstrap's context is used only when reflection fails or gives null.
			context = AppBootstrap.context.getApplicationContext();
		}
		// This throws rather than returning null, so callers never get a null context.
		if (context == null) {
			throw new IllegalStateException("no Android context");
		}
		return context;
	}
}
