package tordania.graphics.buffer;

import tordania.buffer.Attachable;
import tordania.buffer.SceneBuilder;
import tordania.effect.CloudEffect;
import tordania.effect.KingWalker;
import tordania.effect.PickingCircle;
import tordania.effect.VariantSet;
import tordania.scene.Scene;
import tordania.scene2.animation.PathAnimation;
import tordania.transform.Billboard;
import tordania.transform.Color4;
import tordania.transform.Transform;

/**
 * Fills the castle map from the model cache (stage 1): ground, scenery, the villagers walking the
 * four roads, the king, the tile marker and the cloud layer.
 */
public class BufferFactory {

	/** One closed walk per road, out from the castle and back: +X, +Z, -X, -Z. */
	private static final float[][][] ROADS = {
		{ { 3.75f, 0.18f, -0.3f }, { 12f, 0.18f, -0.3f }, { 12f, 0.18f, 0.3f }, { 3.75f, 0.18f, 0.3f }, { 3.75f, 0.18f, -0.3f } },
		{ { 0.3f, 0.18f, 3.75f }, { 0.3f, 0.18f, 12f }, { -0.3f, 0.18f, 12f }, { -0.3f, 0.18f, 3.75f }, { 0.3f, 0.18f, 3.75f } },
		{ { -3.75f, 0.18f, 0.3f }, { -12f, 0.18f, 0.3f }, { -12f, 0.18f, -0.3f }, { -3.75f, 0.18f, -0.3f }, { -3.75f, 0.18f, 0.3f } },
		{ { -0.3f, 0.18f, -3.75f }, { -0.3f, 0.18f, -12f }, { 0.3f, 0.18f, -12f }, { 0.3f, 0.18f, -3.75f }, { -0.3f, 0.18f, -3.75f } },
	};

	/** The castle plane, its grass, the hill and the tile grid. */
	public void addGround(SceneBuilder models, Scene scene) {
		add(models, scene, "castleplane", new Color4(0, 0, 0, 0));
		// Grass and grid sit 0.01 and 0.02 above the plane, so they do not share its depth.
		add(models, scene, "castlegrass", new Color4(0, 0.01f, 0, 0));
		add(models, scene, "hill", new Color4(0, 0, 0, 0));
		add(models, scene, "castlegrid", new Color4(0, 0.02f, 0, 0));
	}

	/** Sky, trees, the mill on its base and the fountain. */
	public void addScenery(SceneBuilder models, Scene scene) {
		add(models, scene, "skysphere", new Color4(0, 0, 0, 0));
		add(models, scene, "trees", new Color4(0, 0, 0, 0));
		add(models, scene, "firtree", new Color4(0, 0, 0, 0));
		add(models, scene, "millbase", new Color4(-14f, 0, 10f, 0));
		add(models, scene, "mill", new Billboard(-14f, 2.4f, 10.6f, 0, 0, 0));
		add(models, scene, "fountain", new Color4(0, 0.18f, 0, 0));
	}

	/** Four villager groups, one per road; the cached set and three copies sharing its meshes. */
	public VariantSet[] createVillagers(SceneBuilder models, Scene scene) {
		VariantSet[] towers = new VariantSet[ROADS.length];
		for (int i = 0; i < towers.length; i++) {
			// The first group is the cached instance; the others copy it and share its meshes, so
			// mesh changes show in all four.
			towers[i] = i == 0 ? (VariantSet) models.getNamed("willager")
					: new VariantSet(towers[0]);
			// Each group starts at the first point of its road's walk.
			towers[i].setCamera(new Color4(ROADS[i][0][0], ROADS[i][0][1], ROADS[i][0][2], 0));
			towers[i].setEffect(new PathAnimation(ROADS[i], 0));
			scene.addDrawable(towers[i]);
		}
		return towers;
	}

	/** The king walking his routes. */
	public KingWalker createKing(SceneBuilder models, Scene scene) {
		// The cached "king" entry must be a KingWalker, or the cast throws.
		KingWalker king = (KingWalker) models.getNamed("king");
		scene.addDrawable(king);
		return king;
	}

	/** The tile marker, hidden until a tile is picked. */
	public PickingCircle createTileMarker(float density, SceneBuilder models, Scene scene) {
		return createMarker(density, scene);
	}

	/** The cloud layer at the given height; the scene draws it last. */
	public CloudEffect createClouds(float height, SceneBuilder models, Scene scene) {
		// The clouds are placed here but not added to the scene.
		CloudEffect clouds = (CloudEffect) models.getNamed("clouds");
		clouds.setCamera(new Color4(0, height, 0, 0));
		return clouds;
	}

	/**
	 * A tile-sized ring with the "pickingcircle" texture, hidden, drawn after the scene; it
	 * replaces the marker of an earlier build.
	 */
	static PickingCircle createMarker(float density, Scene scene) {
		// Iterates backwards so removals do not skip entries, leaving only the new marker.
		for (int i = scene.topDrawables.size() - 1; i >= 0; i--)
			if (scene.topDrawables.get(i) instanceof PickingCircle)
				scene.topDrawables.remove(i);
		// Square, with a tile-wide side of density.
		PickingCircle marker = new PickingCircle(density, density);
		marker.setCamera(new Color4(0, 0, 0, 0));
		marker.getBounds().setTextureName("pickingcircle");
		// Hidden by disabling its RenderState: EffectState.render() returns early while the state
		// is disabled.
		marker.getBounds().setEnabled(false);
		scene.topDrawables.add(marker);
		return marker;
	}

	private static void add(SceneBuilder models, Scene scene, String name, Transform placement) {
		Attachable node = models.getNamed(name);
		// A placement a cached node already has is kept, so building again does not move it.
		if (node.getCamera() == null)
			node.setCamera(placement);
		scene.addDrawable(node);
	}
}
