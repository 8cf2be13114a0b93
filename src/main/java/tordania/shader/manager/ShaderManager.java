package tordania.shader.manager;

import android.opengl.GLES20;
import android.util.Log;
import android.util.SparseArray;

import tordania.shader.BaseShader;
import tordania.shader.BumpEffect;
import tordania.shader.CubemapShader;
import tordania.shader.PerPixelTexturedColoredShader;
import tordania.shader.PerPixelTexturedShader;
import tordania.shader.PerPixelTexturedShaderNoLight;
import tordania.shader.PerVertexColoredShaderNoLight;
import tordania.shader.PerVertexTexturedShader;
import tordania.shader.RippleLightedShader;
import tordania.shader.RippleShader;
import tordania.shader.ShaderProgram;

import java.util.HashMap;

/**
 * Maps integer ids to shader instances. Built-in shaders are created lazily and stored under their
 * ShaderType id, while named shaders receive consecutive ids from registerShader. useShader
 * compiles a shader if needed, makes it current and binds its handles. lock guards both maps and
 * activeShader updates.
 */
public class ShaderManager {
	/**
	 * Last id activated by useShader, set to the None id by reset.
	 */
	private int activeShader;
	/**
	 * registerShader increments before use, so the first registered id is 51.
	 */
	private int nextShaderId = 50;
	private SparseArray<BaseShader> shadersById;
	private HashMap<String, Integer> shaderIdsByName;
	private Object lock = new Object();
	
	public int getActiveShader() {
		return activeShader;
	}
	
	public ShaderManager() {
		shadersById = new SparseArray<BaseShader>();
		shaderIdsByName = new HashMap<String, Integer>();
	}
	
	/**
	 * Creates at most one instance per type id, so two WaterShader calls build one RippleShader.
	 * Nothing is compiled here; that waits for useShader or updateAllShaders. Both this object's
	 * monitor and lock are held.
	 */
	public synchronized int getOrCreateShader(ShaderType shaderType) {
		synchronized (lock) {
			if (shadersById.indexOfKey(shaderType.getId()) < 0) {
				BaseShader shader = null;
				switch (shaderType) {
				case PerPixelTexturedShader:
					shader = new PerPixelTexturedShader();
					break;
				case PerPixelTexturedColoredShader:
					shader = new PerPixelTexturedColoredShader();
					break;
				case PerPixelTexturedShaderNoLight:
					shader = new PerPixelTexturedShaderNoLight();
					break;
				case PerVertexColoredShaderNoLight:
					shader = new PerVertexColoredShaderNoLight();
					break;
				case SkeletonTexturedShader:
					shader = new ShaderProgram();
					break;
				case PointShader:
					shader = new tordania.shader.PointShader();
					break;
				case WaterShader:
					shader = new RippleShader();
					break;
				case CubemapShader:
					shader = new CubemapShader();
					break;
				case WaterShaderLighted:
					shader = new RippleLightedShader();
					break;
				case BumpmapShader:
					shader = new BumpEffect();
					break;
				case PerVertexTexturedShader:
					shader = new PerVertexTexturedShader();
					break;

				default:
					Log.v("ShaderManager", "not found shader " + shaderType + ". Using default PerPixelTexturedShader");
					shader = new PerPixelTexturedShaderNoLight();
					// Stored under the no-light type's id, unless that type was created before, and
					// that id is returned.
					if (shadersById.indexOfKey(ShaderType.PerPixelTexturedShaderNoLight.getId()) < 0) {
						shadersById.put(ShaderType.PerPixelTexturedShaderNoLight.getId(), shader);
					}
					return ShaderType.PerPixelTexturedShaderNoLight.getId();
				}
				shadersById.put(shaderType.getId(), shader);
			}
			return shaderType.getId();
		}
	}
	
	/**
	 * An unknown name yields null from the map, and unboxing it to int throws
	 * NullPointerException.
	 */
	public int getShaderId(String name) {
		return shaderIdsByName.get(name);
	}
	
	/**
	 * Registering a name again points it at the new id, while the old id keeps its shader.
	 */
	public int registerShader(String name, BaseShader shader) {
		synchronized (lock) {
			nextShaderId++;
			shaderIdsByName.put(name, nextShaderId);
			shadersById.put(nextShaderId, shader);
			return nextShaderId;
		}
	}
	
	/**
	 * Throws for ids never created or registered.
	 */
	public BaseShader getShader(int id) {
		synchronized (lock) {
			if (shadersById.indexOfKey(id) < 0) {
				throw new RuntimeException("Shader " + id + " is not created yet.");
			}
			return shadersById.get(id);
		}
	}
	
	public BaseShader getShaderByType(ShaderType shaderType) {
		return getShader(shaderType.getId());
	}
	
	/**
	 * Only resets the recorded id; the GL program stays current.
	 */
	public void reset() {
		activeShader = ShaderType.None.getId();
	}

	/**
	 * ensureCompiled must precede glUseProgram so that the id is current, and bindLocations must
	 * follow so that handles are queried from the program now in use. An unknown id is logged and
	 * leaves activeShader unchanged.
	 */
	public void useShader(int shaderId) {
		synchronized (lock) {
			if(shadersById.indexOfKey(shaderId) < 0){
				Log.e("ShaderManager", "shader not found");
			}else{
				shadersById.get(shaderId).ensureCompiled();
				GLES20.glUseProgram(shadersById.get(shaderId).getProgram());
				shadersById.get(shaderId).bindLocations();
				activeShader = shaderId;				
			}
		}
	}

	/**
	 * An unknown name throws NullPointerException when the null id is unboxed.
	 */
	public void useShaderByName(String shaderName) {
		synchronized (lock) {
			useShader(shaderIdsByName.get(shaderName));
		}
	}

	/**
	 * Rebuilds every stale shader after a context change without making any of them current.
	 */
	public void updateAllShaders() {
		synchronized (lock) {
			if (shadersById.size() == 0) {
				Log.v("ShaderManager", "No shaders created");
				return;
			}
			int shaderId;
			for (int i = 0; i < shadersById.size(); i++) {
				shaderId = shadersById.keyAt(i);
				//ensure all shaders compiled
				shadersById.get(shaderId).ensureCompiled();
			}
		}
	}

	public void useShaderType(ShaderType shaderType) {
		synchronized (lock) {
			useShader(shaderType.getId());
		}
	}
}
