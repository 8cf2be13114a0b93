package tordania.scene2.animation;

import tordania.core.Clock;
import tordania.transform.Transform;
import tordania.math.Axis;

/**
 * Applies a linear slide animation to the object. Once the end point is passed the value
 * jumps back to the start point. It has an optional period parameter which makes the
 * animation move a fixed step every period instead of continuously.
 * 
 */
public class SlideAnimation implements Animation{
	/**
	 * indicates if the animation is active or not
	 */
	private boolean active = true;
	/**
	 * used for storing the start point of the animation
	 */
	private float start;
	/**
	 * used for storing the end point of the animation
	 */
	private float end;
	/**
	 * used for choosing which axis is used for the animation
	 */
	private Axis axis;
	/**
	 * the applied speed for the animation
	 */
	private float speed;
	/**
	 * used for storing the last engine time when the animation was applied
	 * 
	 */
	private long lastTime;
	/**
	 * indicates if the animation moves a fixed step each period
	 */
	private boolean stepped;
	/**
	 * if stepped is true period is the wait time between two steps
	 */
	private long period;
	
	/**
	 * the simplest free slide animation without a timer
	 * 
	 * @param axis the axis used for the animation
	 * @param start the start point of the animation
	 * @param end the end point of the animation
	 * @param speed the applied speed for the animation
	 */
	public SlideAnimation(Axis axis, float start, float end, float speed) {
		super();
		this.start = start;
		this.end = end;
		this.axis = axis;
		// Speed is given per second and stored per millisecond, so 500 becomes 0.5 units for every
		// elapsed millisecond.
		this.speed = speed / 1000f;
		lastTime = Clock.now();
		stepped = false;
	}
	
	/**
	 * creates a new slide animation which moves a fixed step every period. 
	 * 
	 * @param axis the axis used for the animation
	 * @param start the start point of the animation
	 * @param end the end point of the animation
	 * @param speed the step applied every period
	 * @param period the wait time between two steps
	 */
	public SlideAnimation(Axis axis, float start, float end, float speed, long period) {
		super();
		this.start = start;
		this.end = end;
		this.axis = axis;
		this.speed = speed;
		this.period = period;
		lastTime = Clock.now();
		stepped = true;
	}

	public boolean isActive() {
		return active;
	}
	
	public boolean apply(Transform target) {
		if(target == null) {
			return false;
		}
		long time = Clock.now();
		float variation = 0f;
		
		if(stepped == true) {
			// A step happens only once strictly more than period has elapsed. A period of 0 steps
			// on every call whose clock value differs from the last one.
			if(time - lastTime > period) {
				// In stepped mode the whole speed is one step, without the per-millisecond scaling
				// of the other constructor.
				variation = speed;
				lastTime = time;
			}
		} else {
			// The continuous mode scales by elapsed time, so the distance moved does not depend on
			// how often apply is called.
			variation = (time - lastTime) * speed;
			lastTime = time;
		}
		if(axis == Axis.Z) {
			float newValue = target.getValues(true)[2] + variation;
			// The direction of travel is taken from the sign of the variation. A zero variation
			// never wraps back to start.
			if(variation > 0) {
				// Passing end in the travel direction jumps back to start instead of clamping,
				// which restarts the slide.
				if(newValue >= end) {
					newValue = start;
				}
			} else if(variation < 0) {
				if(newValue <= end) {
					newValue = start;
				}
			}
			target.getValues(true)[2] = newValue;
			
		} else if(axis == Axis.Y) {
			float newValue = target.getValues(true)[1] + variation;
			if(variation > 0) {
				if(newValue >= end) {
					newValue = start;
				}
			} else if(variation < 0) {
				if(newValue <= end) {
					newValue = start;
				}
			}
			target.getValues(true)[1] = newValue;
			
		} else if(axis == Axis.X) {
			float newValue = target.getValues(true)[0] + variation;
			if(variation > 0) {
				if(newValue >= end) {
					newValue = start;
				}
			} else if(variation < 0) {
				if(newValue <= end) {
					newValue = start;
				}
			}
			target.getValues(true)[0] = newValue;
		}
		
		
		
		return true;
	}

}
