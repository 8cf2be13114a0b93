/*
 * Keeps a position and a look target, and places the target from a yaw in degrees on a horizontal
 * circle of radius distance around the origin.
 */
package tordania.graphics.shape;

import android.util.FloatMath;

import tordania.transform.Billboard;
import tordania.math.Vector3;

public class Camera {
    private Vector3 position;
    private Vector3 target;
    private float[] matrix = new float[16];
    private float distance = 2000;

    public Camera() {
        this(0, 0, 0);
    }

    public Camera(float x, float y, float z) {
        position = new Vector3(x, y, z);
        target = new Vector3();
    }

    public Vector3 getPosition() {
        return position;
    }

    // angle is in degrees, 0.017453292F converts it to radians
    public void setYaw(float angle) {
        // E.g. with distance 2000, yaw 0 gives target (-2000, 0, 0) and yaw 90 gives about (0, 0,
        // 2000).
        target.x = -FloatMath.cos(angle * 0.017453292F) * distance;
        target.y = 0;
        target.z = FloatMath.sin(angle * 0.017453292F) * distance;
    }

    public void setPosition(float x, float y, float z) {
        this.position.x = x;
        this.position.y = y;
        this.position.z = z;
    }

    public void followTransform(Billboard bb, float vX, float vY, float vZ) {
        float[] transform = bb.getValues();
        setPosition(transform[0], transform[1], transform[2]);
        // Only the fifth transform value plus vY becomes the yaw.
        setYawAt(transform[3] + vX, transform[4] + vY, transform[5] + vZ);
    }

    public Vector3 getTarget() {
        return target;
    }

    /**
     * Takes effect at the next yaw call.
     */
    public void setDistance(float d) {
        this.distance = d;
    }

    public void setYawAt(float x, float y, float z) {
        // Only y is used as the yaw; x and z are ignored, and target.y is set to 0.
        target.x = -FloatMath.cos(y * 0.017453292F) * distance;
        target.y = 0;
        target.z = FloatMath.sin(y * 0.017453292F) * distance;
    }

}
