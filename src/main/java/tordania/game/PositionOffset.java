/*
 * Animation that places a transform relative to a followed billboard. It copies the billboard's
 * position, adds a height offset and two horizontal offsets turned by the billboard's Y rotation,
 * and sets the Y rotation to that rotation plus an adjustable angle.
 */
package tordania.game;

import tordania.math.Axis;
import tordania.scene2.animation.Animation;
import tordania.transform.Billboard;
import tordania.transform.Transform;

public class PositionOffset implements Animation {
	private final Billboard position;
	private boolean enabled = true;
	private final float forwardOffset, heightOffset, sideOffset;
	private float angleOffset;
	
	public PositionOffset(Billboard position, float forwardOffset, float heightOffset, float sideOffset, float angleOffset) {
		this.position = position;
		this.forwardOffset = forwardOffset;
		this.heightOffset = heightOffset;
		this.sideOffset = sideOffset;
		this.angleOffset = angleOffset;
	}
	
	public void setAngle(float angleOffset) {
		this.angleOffset = angleOffset;
	}

	@Override
	public boolean isActive() {
		return enabled;
	}

	/**
	 * Example: rotation 0, forwardOffset -4.4 and sideOffset 5.5 move x by sin(90°) * -4.4 = -4.4
	 * and z by cos(0°) * 5.5 = 5.5. Returns enabled, which no method here changes from true.
	 */
	@Override
	public boolean apply(Transform transform) {
		float calculatedY;
		float calculatedZ;
		float calculatedX;
		
		float[] loc = position.getValues();
		calculatedX = loc[0];
		calculatedY = loc[1] + (heightOffset);
		calculatedZ = loc[2];
		
		float angle = position.getRotation(Axis.Y);
		
		if (forwardOffset != 0) {
			float xMod = 0, zMod = 0;
			// forwardOffset acts 90 degrees from the rotation, while sideOffset below acts along
			// it.
			xMod += (android.util.FloatMath.sin((90f + angle) * 0.017453292f)) * forwardOffset;
			zMod += android.util.FloatMath.cos((angle + 90) * 0.017453292f) * forwardOffset;
			
			calculatedX += xMod;
			calculatedZ += zMod;
		}
		if (sideOffset != 0) {
			float xMod = 0, zMod = 0;
			xMod += (android.util.FloatMath.sin((angle) * 0.017453292f)) * sideOffset;
			zMod += android.util.FloatMath.cos((angle) * 0.017453292f) * sideOffset;
			
			calculatedX += xMod;
			calculatedZ += zMod;
		}
		
		transform.setPosition(calculatedX, calculatedY, calculatedZ);
		transform.setRotation(Axis.Y, angleOffset + angle);
		return enabled;
	}
	
}
