package Platform.system;

import android.content.Context;

/** Start of the platform layer: keeps the context the bundled assets and fonts are read through. */
public class AppBootstrap {
	public static Context context;

	public static void init(Context appContext) {
		// Must be set before Files.open or any font file is used; both read assets through it.
		context = appContext;
	}
}
