package tordania.math;

/**
 * A rectangle in texture space, from (u1, v1) to (u2, v2).
 */
public class UvRect {

	/**
	 * No order is enforced between the two corners.
	 */
	public float u1, v1, u2, v2;

	public UvRect(float u1, float v1, float u2, float v2) {
		this.u1 = u1;
		this.v1 = v1;
		this.u2 = u2;
		this.v2 = v2;
	}
}
