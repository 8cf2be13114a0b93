package tordania.math;

/**
 * The three coordinate axes; ordinal() is the index of the axis in a value array (x, y, z).
 */
public enum Axis {
	/**
	 * Keep the order X, Y, Z: ordinal() indexes value arrays.
	 */
	X, Y, Z
}
