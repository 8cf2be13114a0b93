package Platform;

import Platform.system.AppBootstrap;

import java.io.IOException;
import java.io.InputStream;

/** Files bundled with the app: "/path" is the asset "path". */
public class Files {
	public static InputStream open(String path) throws IOException {
		// Asset paths have no leading slash, so "/a/b.png" and "a/b.png" open the same asset.
		return AppBootstrap.context.getAssets().open(path.startsWith("/") ? path.substring(1) : path);
	}
}
