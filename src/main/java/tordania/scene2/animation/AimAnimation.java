package tordania.scene2.animation;

import android.util.Log;

import tordania.world.Body;
import tordania.transform.Transform;
import tordania.math.Axis;
import tordania.math.Vector3;

/**
 * A simple linear aim animation.
 * 
 */
public class AimAnimation implements Animation{
	/**
	 * indicates if the animation is active or not
	 */
	private boolean active = true;
	/**
	 * The target object that has all the information necessary
	 */
	private Body target;
	/**
	 * if set applies a custom angle offset
	 */
	private float angleOffset;
	/**
	 * if set applies a custom Y rotation offset
	 */
	private float yawOffset;
	/**
	 * if its false the render node Y axis won't be aimed, otherwise Y axis will be aimed.
	 */
	private boolean aimY;
	/**
	 * if its false the render node Yaw axis won't be aimed, otherwise Yaw axis will be aimed.
	 */
	private boolean aimYaw;
		
	/**
	 * Create a new AimAnimation for automatically use information from a Body
	 *
	 *@param target the target object that has all the information necessary
	 *@param angleOffset if set applies a custom angle offset
	 *@param yawOffset if set applies a custom Y rotation offset
	 *@param aimAngle if its false the render node Y axis won't be aimed, otherwise Y axis will be aimed.
	 *@param aimYaw if its false the render node Yaw axis won't be aimed, otherwise Yaw axis will be aimed.
	 */
	public AimAnimation(Body target, float angleOffset, float yawOffset, boolean aimAngle, boolean aimYaw) {
		super();
		this.target = target;
		this.angleOffset = angleOffset;
		this.yawOffset = yawOffset;
		this.aimY = aimAngle;
		this.aimYaw = aimYaw;
	}

	public boolean isActive() {
		return active;
	}
	
	public boolean apply(Transform target) {
		float finalAngle;
		if(aimY == true) {
			Vector3 thisAngledPos = new Vector3(target.getPosition(Axis.X), target.getPosition(Axis.Y), target.getPosition(Axis.Z));
			Vector3 otherObjPosition = this.target.getPosition();
			// The x component is dropped, so only the pitch in the Y/Z plane is aimed.
			Vector3 newDirection = new Vector3(0f, otherObjPosition.y - thisAngledPos.y,
					otherObjPosition.z - thisAngledPos.z);
			newDirection.normalize();				
			
			// Dividing by the length of a normalized vector keeps the cosine in range. The product
			// is converted from radians to degrees (1 rad ≈ 57.29578°).
			finalAngle = (float) (Math.acos((Vector3.dot(newDirection, 
					new Vector3(0.0f, 1.0f, 0.0f)))/newDirection.length()) * 57.295780181884766) + angleOffset;
			
			target.getValues(true)[3] = finalAngle;
			Log.v("", "finalAngle " + finalAngle);
		}
		
		if(aimYaw == true) {
			// The yaw comes from the body's travel direction, from origin to destination, and not
			// from its position.
			Vector3 otherObjPosition = new Vector3( this.target.target.x - this.target.eye.x, this.target.target.y - this.target.eye.y, this.target.target.z - this.target.eye.z );
			Vector3 newDirection = Vector3.cross(otherObjPosition, new Vector3(0.0f,1.0f,0.0f) );
			
			Vector3 initialDirection = new Vector3(-1.0f, 0.0f, 0.0f);
			float cosAngle = (Vector3.dot(initialDirection, newDirection))/(newDirection.length());
			
			// Acos only gives 0 to 180 degrees, so travel towards +x is mirrored to 360 minus the
			// angle to cover the full circle.
			if( (this.target.eye.x - this.target.target.x) < 0.0f ) {
				finalAngle = 360f - (float) (Math.acos(cosAngle) * 57.295780181884766);
			} else {
				finalAngle = (float) (Math.acos(cosAngle) * 57.295780181884766); 
			}
			
			// The value slot for yaw depends on the transform layout. With 4 values it shares
			// index 3 with the pitch written above.
			if(target.getValues().length == 4) {
				target.getValues(true)[3] = finalAngle + yawOffset;
			} else {
				target.getValues(true)[4] = finalAngle + yawOffset;
			}
		}
				
		return true;
	}
	
}
