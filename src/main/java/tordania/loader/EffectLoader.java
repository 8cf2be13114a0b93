package tordania.loader;

import android.util.Log;

import java.io.InputStream;
import java.io.ObjectInputStream;

import tordania.buffer.EffectState;
import tordania.buffer.RenderState;
import tordania.core.Engine;
import tordania.graphics.buffer.MeshData;
import tordania.scene2.RenderNode;

/**
 * Loads a mesh by name: the raw resource com.advert.app:raw/&lt;name&gt; holds one serialised
 * graphics.buffer.MeshData (the format MeshLoader reads). The node's draw settings get the
 * mesh's index count, its name and, as scale, its height (the Y extent); with a texture, the
 * bitmap drawable of the same name.
 */
public class EffectLoader {

	public RenderNode load(String name) {
		return load(name, true, true);
	}

	public RenderNode load(String name, boolean withTexture) {
		return load(name, withTexture, true);
	}

	/**
	 * withTexture also loads the drawable of the same name as the node's texture; withNormals
	 * keeps the mesh's normals (false drops them).
	 */
	public RenderNode load(String name, boolean withTexture, boolean withNormals) {
		// A node is returned even when the mesh fails to load; it then has only its name and, if
		// asked, its texture name.
		RenderNode node = new RenderNode();
		MeshData mesh = read(name);
		EffectState state = node.getRenderData();
		RenderState bounds = node.getBounds();
		bounds.setName(name);
		if (mesh != null) {
			state.setData(mesh.getUvs(), mesh.getPositions(), withNormals ? mesh.getNormals() : null, null,
					mesh.getIndices());
			state.sourceData = mesh;
			state.setBounds(bounds);
			bounds.setScale(height(mesh.getPositions()));
		}
		if (withTexture) {
			bounds.setTextureName(name);
		}
		return node;
	}

	private static MeshData read(String name) {
		try {
			// getIdentifier returns 0 when no resource matches. openRawResource then throws, which
			// is caught below.
			int id = Engine.getResources().getIdentifier("com.advert.app:raw/" + name, null, null);
			InputStream stream = Engine.getResources().openRawResource(id);
			ObjectInputStream input = new ObjectInputStream(stream);
			try {
				return (MeshData) input.readObject();
			} finally {
				input.close();
			}
		} catch (Exception e) {
			Log.e("EffectLoader", "cannot load mesh " + name + ": " + e);
			return null;
		}
	}

	private static float height(float[] positions) {
		// Y is every third value from index 1. For example, {0,2,0, 1,-3,5} gives 2 - (-3) = 5.
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (int i = 1; i < positions.length; i += 3) {
			min = Math.min(min, positions[i]);
			max = Math.max(max, positions[i]);
		}
		// Fewer than 3 values (no whole vertex) gives 0 instead of the difference of the
		// sentinels.
		return positions.length < 3 ? 0f : max - min;
	}
}
