package tordania.lighting;

import java.util.ArrayList;

import tordania.render.RenderContext;
import tordania.scene2.animation.Animation;
import tordania.transform.Color4;
import tordania.world.Body;

/**
 * A coloured light of some intensity. Its position is a transform that the added animations
 * move once a frame (in update), e.g. an OrbitAnimation that circles it around the scene.
 */
public class Light extends RenderContext {

	public float[] color = { 1f, 1f, 1f, 1f };
	public float intensity = 1f;

	/**
	 * Reused buffer: getColor returns the same array each call, so callers must copy it to keep a
	 * value.
	 */
	private final float[] scaled = new float[4];
	private final Color4 transform = new Color4(0f, 0f, 0f, 0f);
	private final ArrayList<Animation> animations = new ArrayList<Animation>();

	public void addAnimation(Animation animation) {
		animations.add(animation);
	}

	@Override
	public void update(Body viewer) {
		super.update(viewer);
		// Without animations, the position stays where setPosition left it.
		if (!animations.isEmpty()) {
			for (int i = 0; i < animations.size(); i++) {
				if (animations.get(i).isActive()) {
					// Active animations apply in add order to one shared transform, so later ones
					// see the changes of earlier ones.
					animations.get(i).apply(transform);
				}
			}
			setPosition(transform.getValues()[0], transform.getValues()[1], transform.getValues()[2]);
		}
	}

	@Override
	public void setPosition(float x, float y, float z) {
		super.setPosition(x, y, z);
		// Keeps the transform in step, so animations continue from a position set by hand.
		transform.setPosition(x, y, z);
	}

	/** The colour scaled by the intensity. */
	@Override
	public float[] getColor() {
		for (int i = 0; i < 3; i++) {
			scaled[i] = color[i] * intensity;
		}
		// color may hold only RGB; alpha then defaults to 1. Fewer than 3 entries throws.
		scaled[3] = color.length > 3 ? color[3] : 1f;
		return scaled;
	}
}
