package tordania.graphics.buffer;

import tordania.buffer.Attachable;
import tordania.buffer.SceneBuilder;
import tordania.effect.GotoMarker;
import tordania.effect.PickingCircle;
import tordania.scene.Scene;
import tordania.transform.Color4;

/**
 * Fills the lands map from the model cache (stage 2): the land plane and its grass, and the
 * go-to-castle sign over the castle hotspot.
 */
public class BufferBuilder {

	public void init(SceneBuilder models, Scene scene) {
		add(models.getNamed("landplane"), scene);
		add(models.getNamed("landgrass"), scene);
		// Iterates backwards so removals do not skip entries. Repeated init() leaves exactly one
		// marker.
		for (int i = scene.topDrawables.size() - 1; i >= 0; i--)
			if (scene.topDrawables.get(i) instanceof GotoMarker)
				scene.topDrawables.remove(i);
		GotoMarker castle = new GotoMarker(6f, 6f, false);
		// The castle hotspot's fixed place on the lands map.
		castle.setCamera(new Color4(25.36f, 16.4f, -53f, 0));
		scene.topDrawables.add(castle);
	}

	/** The square marker, hidden until a square is picked. */
	public PickingCircle createMarker(float density, SceneBuilder models, Scene scene) {
		return BufferFactory.createMarker(density, scene);
	}

	private static void add(Attachable node, Scene scene) {
		// A cached node keeps a placement it already has.
		if (node.getCamera() == null)
			node.setCamera(new Color4(0, 0, 0, 0));
		scene.addDrawable(node);
	}
}
