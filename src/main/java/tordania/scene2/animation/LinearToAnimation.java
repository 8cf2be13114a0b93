package tordania.scene2.animation;

import tordania.core.Clock;
import tordania.transform.Transform;
import tordania.math.Axis;

/**
 * A simple linear animation. Useful for making background objects escape from
 * the sky for instance.
 * 
 *
 */
public class LinearToAnimation implements Animation{
	/**
	 * false once the end position is reached
	 */
	private boolean active = true;
	/**
	 * the start position for the animation
	 */
	private float from;
	/**
	 * the end position for the animation
	 */
	private float to;
	/**
	 * if from is bellow to than ascending will be true. different from speed because
	 * speed can be negative
	 */
	private boolean ascending;
	/**
	 * The speed that the animation will go from the start to the end
	 */
	private float speed;
	/**
	 * If the animation is applied to some axis, it will use that axis for the animations
	 */
	private Axis axis;
	/**
	 * the time the animation was created, the base time for the animation
	 */
	private long startTime;
	
	/**
	 * creates a linear animation without an axis
	 * 
	 * @param from the start position for the animation
	 * @param to the end position for the animation
	 * @param speed The speed that the animation will go from the start to the end
	 */
	public LinearToAnimation(float from, float to, float speed) {
		this.from = from;
		this.to = to;
		if(this.from < this.to) {
			this.ascending = true;
		} else {
			this.ascending = false;
		}
		this.speed = speed;
		this.axis = null;
		startTime = Clock.now();
	}
	
	/**
	 * creates a linear animation using Axis coords
	 * 
	 * @param from the start position for the animation
	 * @param to the end position for the animation
	 * @param speed The speed that the animation will go from the start to the end
	 * @param axis What axis to use
	 */
	public LinearToAnimation(float from, float to, float speed, Axis axis) {
		this.from = from;
		this.to = to;
		if(this.from < this.to) {
			this.ascending = true;
		} else {
			this.ascending = false;
		}
		
		this.speed = speed;
		this.axis = axis;
		startTime = Clock.now();
	}
	
	public boolean isActive() {
		return active;
	}
	
	public boolean apply(Transform target) {

		// The exact float equality works because the value is clamped to exactly to at the end.
		// Without an axis, only x is checked.
		if((axis != null && target.getScale(axis) == to) || (axis == null && target.getScale(Axis.X) == to)) {
			active = false;
			return false;
		}
		
		// The position is computed from creation time, not from the last call, so the first apply
		// can jump ahead if the animation was made early.
		long delta = Clock.now() - startTime;
		// if using ascending movement
		if(ascending) {
			// Speed is applied per millisecond. From 0 to 10 at 0.01 takes 1000 ms, then clamps to
			// 10.
			float value = from + (delta * speed);
			
			if(axis != null) { 
				if(value > to) {
					target.setScale(axis, to);
				} else {
					target.setScale(axis, value);
				}
			} else {
				if(value > to) {
					target.setUniformScale(to);
				} else {
					target.setUniformScale(value);
				}
			}
		// or descending
		} else {
			float value = from - (delta * speed);
			if(axis != null) { 
				if(value < to) {
					target.setScale(axis, to);
				} else {
					target.setScale(axis, value);
				}
			} else {
				if(value < to) {
					target.setUniformScale(to);
				} else {
					target.setUniformScale(value);
				}
			}
		}
		
		return true;
	}
	
}
