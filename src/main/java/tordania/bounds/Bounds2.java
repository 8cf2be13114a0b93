/*
 * A bounding sphere that culls against view planes by signed centre distance and picks by solving
 * the ray-sphere quadratic.
 */
package tordania.bounds;

import tordania.graphics.shape.Camera;
import tordania.math.Vector3;

/**
 * A bounding sphere.
 */
public class Bounds2 extends Bounds {

	private final float[] center = new float[3];
	private final float radius;

	public Bounds2(float[] center, float radius) {
		this(center[0], center[1], center[2], radius);
	}

	public Bounds2(float x, float y, float z, float radius) {
		center[0] = x;
		center[1] = y;
		center[2] = z;
		this.radius = radius;
	}

	@Override
	public boolean isVisibleFrom(float[] frustum) {
		// Planes come as (a, b, c, d) groups; the sphere is culled only when wholly behind one
		// plane, e.g. plane (0,0,1,0), centre z=-3, radius 2 gives -3 < -2.
		for (int p = 0; p < frustum.length; p += 4) {
			float distance = frustum[p] * center[0] + frustum[p + 1] * center[1] + frustum[p + 2] * center[2]
					+ frustum[p + 3];
			if (distance < -radius) {
				return false;
			}
		}
		return true;
	}

	@Override
	public float intersect(Camera ray) {
		Vector3 origin = ray.getPosition();
		// A unit direction reduces the quadratic to t² + 2bt + c = 0, with roots -b ± √(b² - c).
		Vector3 direction = new Vector3().set(ray.getTarget()).normalize();
		float ox = origin.x - center[0], oy = origin.y - center[1], oz = origin.z - center[2];
		float b = ox * direction.x + oy * direction.y + oz * direction.z;
		float c = ox * ox + oy * oy + oz * oz - radius * radius;
		float discriminant = b * b - c;
		if (discriminant < 0) {
			return -1f;
		}
		float root = (float) Math.sqrt(discriminant);
		float near = -b - root;
		// A non-positive near root means the origin is inside the sphere or past it, so the exit
		// root is tried.
		if (near > 0) {
			return near;
		}
		float far = -b + root;
		return far > 0 ? far : -1f;
	}
}
