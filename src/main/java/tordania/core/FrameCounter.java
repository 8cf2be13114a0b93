package tordania.core;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.buffer.EffectState;
import tordania.material.MaterialManager;
import tordania.picking.RayPicker;
import tordania.render.RenderContext;

/**
 * The GL surface's life on the GL thread. create() is called when the surface (and with it a new
 * GL context) is created: it bumps the context version, which tells every buffer, texture and
 * shader uploaded before to upload again, and starts the engine. resize() sets the viewport and
 * a default projection; tick() runs once a frame and flushes the deferred GL deletes.
 */
public class FrameCounter {

	/**
	 * 0 until the first create(). Buffers use -1 for "not uploaded", which never matches.
	 */
	private static int contextVersion = 0;

	/** The GL interface the scenes draw with. */
	public AndroidGL20 frame = new AndroidGL20();

	public static int getContextVersion() {
		return contextVersion;
	}

	/**
	 * All four getters return the same counter.
	 */
	public static int getContextId() {
		return contextVersion;
	}

	public static int getCount() {
		return contextVersion;
	}

	public static int getFrame() {
		return contextVersion;
	}

	public void create() {
		// Bumping the version makes every buffer uploaded in the old context upload again on its
		// next draw.
		contextVersion++;
		EffectState.active = true;
		MaterialManager.currentId = 0;
		Engine.getShaderManager().reset();
	}

	public void resize(int width, int height) {
		RayPicker.setViewport(new int[] { 0, 0, width, height });
		// A zero height gives aspect 1 instead of a division by zero. Example: 1920 by 1080 gives
		// about 1.78. Field of view 45, near plane 1, far plane 1000.
		RenderContext.setPerspective(45f, height == 0 ? 1f : (float) width / height, 1f, 1000f);
	}

	public void tick() {
		FrameTimer.flush();
	}
}
