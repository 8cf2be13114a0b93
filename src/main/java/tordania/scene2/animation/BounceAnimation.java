package tordania.scene2.animation;

import tordania.core.Clock;
import tordania.transform.Transform;
import tordania.math.Axis;

/**
 * Makes an object fall like a ball and bounce until stop.
 * 
 *
 */
public class BounceAnimation implements Animation{
	
	/**
	 * true while ascending, the animation starts by descending
	 */
	private boolean rising = false;
	/**
	 * indicates if the animation is over or not
	 */
	private boolean active = true;
	/**
	 * the amount the range and the speed are reduced by at every bounce
	 */
	private float damping;
	/**
	 * the amount of the range of the ball. it gets restricted with time
	 */
	private float halfRange;
	/**
	 * The initial yAxis point where that this ball starts
	 */
	private float center;
	/**
	 * The speed factor being applied to the ball
	 */
	private float speed;
	/**
	 * Which axis the Bounce will be applied. Unsuported values are ignored silently.
	 */
	private Axis axis;
	/**
	 * Last time stamp of last animation apply
	 */
	private long lastTime;
	
	/**
	 * Creates a new bouncing object animation
	 * 
	 * @param center The initial yAxis point where that this ball starts
	 * @param range The amount of the range of the ball. it gets restricted with time
	 * @param damping The amount the range and the speed are reduced by at every bounce
	 * @param speed The speed factor being applied to the ball
	 */
	public BounceAnimation(float center, float range, float damping, float speed) {
		super();
		this.damping = damping;
		this.halfRange = range;
		this.center = center;
		this.speed = speed;
		this.axis = null;
		lastTime = Clock.now();
	}
	
	public boolean isActive() {
		return this.active;
	}
	
	public boolean apply(Transform target) {
		if(!active) {
			return false;
		}

		long time = Clock.now();
		// The step grows with the time between calls and with speed.
		float timeSlice = (time - lastTime) * speed;
		// The step itself is clamped to the half range; the center only places the bounds.
		float timeValue = Clock.clamp(-this.halfRange, this.halfRange, timeSlice);
		if(rising) {
			float newValue;
			if(axis == null) {
				newValue = target.getScale(Axis.Y) + timeValue;
			} else {
				newValue = target.getScale(axis) + timeValue;
			}
			// Crossing the top ends the rise. Each bounce lowers the speed by damping/1000 and the
			// half range by damping.
			if(newValue > center + halfRange) {
				if(axis == null) {
					target.setScale(center - halfRange,  center + halfRange, center-halfRange);
				} else {
					target.setScale(axis, newValue);
				}
				rising = false;
				
				speed -= damping * 0.001f;
				// Speed has a floor of 0.00001, so the end condition is reached through the half
				// range, not the speed.
				if(speed < 0.00001f) {
					speed = 0.00001f;
				}
				halfRange -= damping;
			} else {
				if(axis == null) {
					// With no axis the ball moves diagonally: x and z shift opposite to y on the
					// way up and with it on the way down.
					target.setScale(target.getScale(Axis.X) - timeValue, newValue, target.getScale(Axis.Z) - timeValue);
				} else {
					target.setScale(axis, newValue);
				}
			}
		} else {
			float newValue;
			if(axis == null) {
				newValue = target.getScale(Axis.Y) - timeValue;
			} else {
				newValue = target.getScale(axis) - timeValue;
			}
			
			if(newValue < center - halfRange) {
				if(axis == null) {
					target.setScale(center+halfRange,  center-halfRange, center+halfRange);
				} else {
					target.setScale(axis, newValue);
				}
				rising = true;
				
				speed -= damping * 0.001f;
				if(speed < 0.00001f) {
					speed = 0.00001f;
				}
				halfRange -= damping;
			} else {
				if(axis == null) {
					target.setScale(target.getScale(Axis.X) + timeValue, newValue, timeValue + target.getScale(Axis.Z));
				} else {
					target.setScale(axis, newValue);
				}
			}
		}
		lastTime = time;
		
		// When the bounce ends, the value is set back to the center.
		if (speed <= 0 || halfRange <= 0) {
			active = false;
			if(axis == null) {
				target.setUniformScale(center);
			} else {
				target.setScale(axis, center);
			}
		}
		
		return true;
	}

}
