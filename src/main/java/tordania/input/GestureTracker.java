/*
 * Tells a short press apart from a drag or long hold by measuring how far and how long a touch has
 * gone since start. trackMovement must be called with each new position, and isShortPress is read
 * at release.
 */
package tordania.input;

import tordania.world.Body;

public class GestureTracker
{
	private long startTime = 0l;
	private float distanceTravelled = 0f;
	private float lastX = 0;
	private float lastY = 0;
	
	private float maxDistance;
	private long timeoutMillis;

	public GestureTracker()
	{
		// The default allowance is a tenth of viewport[3], with a 500 ms timeout.
		this(Body.getViewport()[3] * 0.1f, 500l);
	}

	public GestureTracker(float maxDistance, long timeoutMillis)
	{
		this.maxDistance = maxDistance;
		this.timeoutMillis = timeoutMillis;
	}

	public void start(float x, float y)
	{
		distanceTravelled = 0f;
		this.lastX = x;
		this.lastY = y;
		// Until start has run, startTime stays 0, so isShortPress sees a huge elapsed time and
		// returns false.
		startTime = System.currentTimeMillis();
	}

	public boolean isShortPress()
	{
		return distanceTravelled < maxDistance && (System.currentTimeMillis() - startTime < timeoutMillis);
	}

	public void trackMovement(float x, float y)
	{
		// Distance is summed city-block style, so a move of 3 on X and 4 on Y adds 7 rather than
		// 5.
		distanceTravelled += Math.abs(lastX - x) + Math.abs(lastY - y);
		this.lastX = x;
		this.lastY = y;
	}
}
