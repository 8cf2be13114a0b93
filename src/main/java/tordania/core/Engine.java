package tordania.core;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;

import Platform.Browser.C_Canvas;
import tordania.buffer.SceneBuilder;
import tordania.material.MaterialManager;
import tordania.shader.BaseShader;
import tordania.shader.EtcAlphaShader;
import tordania.shader.FogShader;
import tordania.shader.PerPixelTexturedColoredShader;
import tordania.shader.RippleShader;
import tordania.shader.manager.ShaderManager;
import tordania.shader.manager.ShaderType;

/**
 * The 3D engine's one instance: the texture manager, the shader manager (with every built-in
 * shader type created and the named shaders registered) and the model cache shared by the map
 * views. Starting it (the first get()) also starts loading the model cache's stages on a
 * background thread; loaded[k] turns true as stage k is ready. Resources and the activity come
 * from the canvas's context.
 */
public class Engine {

	private static Engine instance;

	private final MaterialManager materials = new MaterialManager();
	private final ShaderManager shaderManager = new ShaderManager();
	private final SceneBuilder models = new SceneBuilder();
	/** Which model-cache stages are loaded (the cache's stageLoaded). */
	public final boolean[] loaded = models.stageLoaded;

	/**
	 * Lazy and synchronized, so concurrent first calls create one instance. start() runs under the
	 * lock, on the first caller's thread.
	 */
	public static synchronized Engine get() {
		if (instance == null) {
			instance = new Engine();
			instance.start();
		}
		return instance;
	}

	public static Engine getInstance() {
		return get();
	}

	private void start() {
		// Every shader type except None is created up front.
		for (ShaderType type : ShaderType.values()) {
			if (type != ShaderType.None) {
				shaderManager.getOrCreateShader(type);
			}
		}
		shaderManager.registerShader("fog", new FogShader());
		shaderManager.registerShader("etcalpha", new EtcAlphaShader(false));
		shaderManager.registerShader("etcalphalight", new EtcAlphaShader(true));
		// Each name gets its own instance, even when several names share a shader class.
		shaderManager.registerShader("energysplash", new PerPixelTexturedColoredShader());
		shaderManager.registerShader("energywell", new PerPixelTexturedColoredShader());
		shaderManager.registerShader("energytower", new PerPixelTexturedColoredShader());
		shaderManager.registerShader("kea", new RippleShader());
		shaderManager.registerShader("keawaves", new RippleShader());
		Thread loader = new Thread(new Runnable() {
			@Override
			public void run() {
				models.loadAll();
				Log.v("Engine", "model cache loaded");
			}
		}, "model cache");
		// A daemon thread, so loading never keeps the process alive.
		loader.setDaemon(true);
		loader.start();
	}

	public static MaterialManager getMaterialManager() {
		return get().materials;
	}

	/**
	 * All these accessors return the one MaterialManager; the shader and model accessors below
	 * work the same way.
	 */
	public static MaterialManager getTextureManager() {
		return get().materials;
	}

	public static MaterialManager getTextures() {
		return get().materials;
	}

	public static MaterialManager textures() {
		return get().materials;
	}

	public static ShaderManager getShaderManager() {
		return get().shaderManager;
	}

	public static ShaderManager getShaders() {
		return get().shaderManager;
	}

	public static ShaderManager shaders() {
		return get().shaderManager;
	}

	public static SceneBuilder getSceneBuilder() {
		return get().models;
	}

	public static SceneBuilder getModels() {
		return get().models;
	}

	public static SceneBuilder getMainModel() {
		return get().models;
	}

	public static SceneBuilder createMainModel() {
		return get().models;
	}

	public static Resources getResources() {
		// Requires C_Canvas.appContext to be set. getActivity() also requires that context to be
		// an Activity, or the cast throws.
		return C_Canvas.appContext.getResources();
	}

	public static Activity getActivity() {
		return (Activity) C_Canvas.appContext;
	}

	/** The texture handle the model cache keeps under key k. */
	public int getResource(int k) {
		return models.getHandle(k);
	}

	public int loadShader(String name) {
		return shaderManager.getShaderId(name);
	}

	public int loadShader(String name, BaseShader shader) {
		return shaderManager.registerShader(name, shader);
	}

	public void useShader(ShaderType type) {
		shaderManager.useShaderType(type);
	}

	public void useShader(String name) {
		shaderManager.useShaderByName(name);
	}
}
