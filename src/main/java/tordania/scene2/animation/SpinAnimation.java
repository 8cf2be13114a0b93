package tordania.scene2.animation;

import tordania.core.Clock;
import tordania.transform.Transform;
import tordania.math.Axis;

/**
 * Simple animation for spinning the object constantly on an axis. 
 * 
 *
 */
public class SpinAnimation implements Animation{
	/**
	 * Never set to false here, so a spin runs until it is removed.
	 */
	private boolean active = true;
	/**
	 * Which axis the SpinAnimation will be applied. Unsuported values are ignored silently.
	 */
	private Axis axis;
	/**
	 * spin speed
	 */
	private float speed;
	/**
	 * Time stamp of last animation apply
	 */
	private long lastTime;
	
	public SpinAnimation(Axis axis, float speed){
		this.axis = axis;
		this.speed = speed;
		lastTime = Clock.now();
	}

	public boolean isActive() {
		return active;
	}
	
	public boolean apply(Transform target) {
		if(target == null) {
			return false;
		}
		// Spin is elapsed milliseconds times speed. For example, 0.09 over 1000 ms gives a turn of
		// 90 in one call.
		float spin = (Clock.now() - lastTime) * speed;
		
		if(axis == Axis.Z) {
			target.rotate(Axis.Z, spin);
				
		} else if(axis == Axis.Y) {
			target.rotate(Axis.Y, spin);
			
		} else if(axis == Axis.X) {
			target.rotate(Axis.X, spin);
		}
		
		// Reading the clock again after rotating leaves out the time spent in this call.
		lastTime = Clock.now();
		return true;
	}
	
	/**
	 * resets the animation. use it for getting several loops on the same object
	 */
	public void reset(){
		lastTime = Clock.now();
	}

}
