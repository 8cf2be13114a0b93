package tordania.scene2.animation;

import tordania.transform.Transform;

/**
 * Animation that stays active and leaves the target untouched.
 */
public class NoopAnimation implements Animation {

	/**
	 * Always reports active, so a caller that drops inactive animations never removes this one.
	 */
	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public boolean apply(Transform target) {
		return true;
	}
}
