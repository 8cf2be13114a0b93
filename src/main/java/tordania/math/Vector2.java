package tordania.math;

/**
 * A mutable 2-component vector.
 */
public class Vector2 {

	/**
	 * Public fields that start at 0.
	 */
	public float x, y;
}
