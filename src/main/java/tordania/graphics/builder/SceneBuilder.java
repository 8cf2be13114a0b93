package tordania.graphics.builder;

import tordania.buffer.Attachable;
import tordania.effect.FlameEffect;
import tordania.effect.Parchment;
import tordania.effect.StrokeAnimation;
import tordania.scene.Scene;
import tordania.transform.Color4;

/**
 * Fills the world map from the model cache (stage 3): the room with the book, inkpot and candle,
 * the parchment the map lies on, the map board, the candle flame and the square marker.
 */
public class SceneBuilder {

	/**
	 * Scene.addDrawable skips null and nodes already listed, so calling this again adds no
	 * duplicates. The order of the calls is the draw order.
	 */
	public void addBackground(tordania.buffer.SceneBuilder models, Scene scene) {
		add(models.getNamed("room"), scene);
		add(models.getNamed("astrobook"), scene);
		add(models.getNamed("inkpot"), scene);
		add(models.getNamed("candle"), scene);
	}

	public Parchment addParchment(tordania.buffer.SceneBuilder models, Scene scene) {
		// Throws ClassCastException if the cached "parchment" node is not a Parchment.
		Parchment parchment = (Parchment) models.getNamed("parchment");
		add(parchment, scene);
		return parchment;
	}

	/** The map board, drawn over the tiles. */
	public void addOverlay(tordania.buffer.SceneBuilder models, Scene scene) {
		Attachable board = models.getNamed("maptile");
		// A camera that is already set is kept. Only a node without one gets this default.
		if (board.getCamera() == null)
			board.setCamera(new Color4(0, 0.1f, 0, 0));
		if (!scene.overlays.contains(board))
			scene.overlays.add(board);
	}

	/** The candle flame, once per scene. */
	public void addEffects(Scene scene) {
		for (int i = 0; i < scene.overlays.size(); i++)
			if (scene.overlays.get(i) instanceof FlameEffect)
				return;
		FlameEffect flame = new FlameEffect(2, 4, true);
		flame.setCamera(new Color4(22f, 6f, -30f, 0));
		scene.overlays.add(flame);
	}

	/** The stroke that marks a picked square, hidden and just above the map. */
	public StrokeAnimation addStrokeAnimation(float density, tordania.buffer.SceneBuilder models, Scene scene) {
		StrokeAnimation stroke = (StrokeAnimation) models.getNamed("picksquare");
		if (stroke.getCamera() == null)
			stroke.setCamera(new Color4(0, 0.28f, 0, 0));
		// The scale is set again on every call, even when the camera was kept. Density 4 gives
		// scale 1; density 2 gives 0.5.
		stroke.getCamera().setUniformScale(density / 4f);
		stroke.getBounds().setEnabled(false);
		if (!scene.overlays.contains(stroke))
			scene.overlays.add(stroke);
		return stroke;
	}

	/**
	 * Gives a node without a camera a zeroed one before it is added.
	 */
	private static void add(Attachable node, Scene scene) {
		if (node.getCamera() == null)
			node.setCamera(new Color4(0, 0, 0, 0));
		scene.addDrawable(node);
	}
}
