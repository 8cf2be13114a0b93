package content.assets;

import android.opengl.GLES20;

import app.monitor.GameEngine;

import media.image.ImageLoader;

/**
 * The bundled art of the GL surface: load() when the surface is made (so the first frames do not
 * wait on it); unload() when a 3D scene has drawn, giving the GL state back to 2D drawing.
 */
public class Assets {
	/**
	 * The "!" makes these bundled files, decoded at once when loaded.
	 */
	static final String[] PRELOAD = { "!load.png", "!LoadMap.jpg", "!LoadMap512.jpg" };

	public static void load() {
		for (String name : PRELOAD) {
			ImageLoader.instance.load(name, false);
		}
	}

	public static void unload() {
		// The 3D scene's depth test and culling are switched off before the canvas restores its 2D
		// state.
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		if (GameEngine.current != null && GameEngine.current.canvas != null) {
			GameEngine.current.canvas.restoreState();
		}
	}
}
