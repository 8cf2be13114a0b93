package tordania.math;

/**
 * Order in which a Billboard's three rotations are combined: the first letter is the outermost
 * rotation, so YXZ turns about Y, then tilts about the turned X, then about the turned Z.
 */
public enum RotationOrder {
	/**
	 * For example, ZYX turns about Z, then about the turned Y, then about the turned X.
	 */
	XYZ, YXZ, ZYX
}
