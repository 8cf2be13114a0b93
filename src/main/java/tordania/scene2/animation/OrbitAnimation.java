/*
 * Moves a transform on a circle around a fixed center. Each apply adds speed times the clock time
 * since the last call to the angle. It then writes the circle point into two of the first three
 * transform values, picked by the axis.
 */
package tordania.scene2.animation;

import android.util.FloatMath;

import tordania.core.Clock;
import tordania.transform.Transform;
import tordania.math.Axis;
import tordania.math.Vector3;

/**
 * Orbits the object around an axis with a fixed radius.
 * 
 *
 */
public class OrbitAnimation implements Animation{
	private float angle = 0f;
	private boolean active = true;
	private Vector3 center;
	private Axis axis;
	private float radius;
	private float speed;
	private long lastTime;
	
	public OrbitAnimation(Vector3 center, Axis axis, float radius, float speed) {
		super();
		this.center = center;
		this.axis = axis;
		this.radius = radius;
		this.speed = speed;
		lastTime = Clock.now();
	}

	public boolean isActive() {
		return active;
	}
	
	public boolean apply(Transform target) {
		// A null target returns early, so the timestamp is not updated.
		if(target == null) {
			return false;
		}
		long now = Clock.now();
		// For example, a speed of 0.09 over 1000 clock units adds 90 degrees.
		angle += speed * (now - lastTime);
		lastTime = now;
		
		// angle is in degrees
		float x = FloatMath.cos(angle * 0.017453292f) * radius;
		float y = FloatMath.sin(angle * 0.017453292f) * radius;
		
		// At 90 degrees, x is about 0 and y equals the radius. With any other axis value the angle
		// still advances, but nothing is written.
		if(axis == Axis.Z) {
			target.getValues(true)[0] = x + center.x;
			target.getValues(true)[1] = y + center.y;
			
		} else if(axis == Axis.Y) {			
			target.getValues(true)[0] = x + center.x;
			target.getValues(true)[2] = y + center.z;
			
		} else if(axis == Axis.X) {	
			target.getValues(true)[1] = x + center.y;
			target.getValues(true)[2] = y + center.z;
		}
		
		return true;
	}
	
}
