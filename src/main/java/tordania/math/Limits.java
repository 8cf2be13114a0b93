package tordania.math;

/**
 * A pair of limits: the aim distance (first) and the elevation from vertical in degrees
 * (second), which the robot controller's throttle drags between its bounds.
 */
public class Limits {

	/**
	 * Public and mutable, so every holder sees in-place changes.
	 */
	public float first, second;

	public Limits(float first, float second) {
		this.first = first;
		this.second = second;
	}
}
