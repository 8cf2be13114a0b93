package tordania.scene2.animation;

import tordania.actor.Actor;
import tordania.transform.Transform;
import tordania.scene.Scene;

/**
 * Used for handling triggering events that are not direct collisions.
 * 
 *
 */
public class TriggerAnimation implements Animation {
	/**
	 * The actor handled by this trigger
	 */
	private Actor actor;
	/**
	 * The scene that this object is on
	 */
	private Scene owner;

	public TriggerAnimation(Actor actor, Scene owner) {
		this.actor = actor;
		this.owner = owner;
	}

	public boolean isActive() {
		return true;
	}

	public boolean apply(Transform target) {
		// Every apply marks the actor's node dirty and returns false.
		actor.getNode().setDirty(true);
		return false;
	}
	
	public void fire() {
		// Firing removes the actor from the owner scene.
		owner.removeTopDrawable(actor);
		
	}
	
}
