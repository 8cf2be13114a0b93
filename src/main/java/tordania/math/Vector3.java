package tordania.math;

/**
 * A mutable 3-component vector.
 */
public class Vector3 {

	public float x, y, z;

	public Vector3() {
	}

	public Vector3(float x, float y, float z) {
		set(x, y, z);
	}

	/**
	 * Returns this, so calls chain; add and subtract change this vector in place.
	 */
	public Vector3 set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}

	public Vector3 set(Vector3 v) {
		return set(v.x, v.y, v.z);
	}

	public Vector3 add(Vector3 v) {
		return set(x + v.x, y + v.y, z + v.z);
	}

	public Vector3 subtract(Vector3 v) {
		return set(x - v.x, y - v.y, z - v.z);
	}

	public float length() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	/** Scales to unit length; a zero vector stays zero. */
	public Vector3 normalize() {
		float l = length();
		// Avoids dividing by zero, which would turn every component into NaN.
		if (l != 0) {
			set(x / l, y / l, z / l);
		}
		return this;
	}

	/** A new array {x, y, z}. */
	public float[] getValues() {
		// A copy: writing to it does not change the vector.
		return new float[] { x, y, z };
	}

	public static float dot(Vector3 a, Vector3 b) {
		return a.x * b.x + a.y * b.y + a.z * b.z;
	}

	public static Vector3 cross(Vector3 a, Vector3 b) {
		// A new vector. cross((1,0,0), (0,1,0)) = (0,0,1).
		return new Vector3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}

	public static float distance(Vector3 a, Vector3 b) {
		float dx = a.x - b.x, dy = a.y - b.y, dz = a.z - b.z;
		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	/** Distance in the ground plane (X and Z only). */
	public static float flatDistance(Vector3 a, Vector3 b) {
		float dx = a.x - b.x, dz = a.z - b.z;
		// For example, (0,5,0) to (3,-2,4) gives 5; y is ignored.
		return (float) Math.sqrt(dx * dx + dz * dz);
	}

	/** A vector in the XY plane (z = 0). */
	public static Vector3 fromXY(float x, float y) {
		return new Vector3(x, y, 0);
	}
}
