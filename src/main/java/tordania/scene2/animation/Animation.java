package tordania.scene2.animation;

import tordania.transform.Transform;

/**
 * Changes a transform over time; apply is called once a frame before the owner is drawn.
 */
public interface Animation {

	/** Moves the target on to the current time; false when nothing was changed. */
	boolean apply(Transform target);

	/** False once the animation has ended. */
	boolean isActive();
}
