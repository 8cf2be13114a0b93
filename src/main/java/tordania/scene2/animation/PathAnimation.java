package tordania.scene2.animation;

import android.util.FloatMath;

import tordania.core.Clock;
import tordania.transform.Color4;
import tordania.transform.Transform;

/**
 * Moves an object along a list of points. Just tell the animation the points
 * and the starting point, it handles the movement and the heading internally.
 * 
 * 
 */
public class  PathAnimation implements Animation{

	/**
	 * where to hold all the steps for the path
	 */
	private float[][][] paths;
	/**
	 * where to hold all the steps for the current path
	 */
	private float[][] points;
	/**
	 * The order in which the paths are walked
	 */
	private int[] order;
	/**
	 * The transform handled internally for helping to build the path, its results are copied
	 * to the target
	 */
	private Transform transform = new Color4(0f, 0f, 0f, 0f);
	/**
	 * Time stamp of the last apply call, 0 before the first one
	 */
	private long lastTime = 0;
	/**
	 * The elapsed time between this apply call and the lastTime timestamp
	 */
	private long elapsed = 0;
	/**
	 * The speed of the animation
	 */
	private float speed = 0.0012f;
	/**
	 * The index of the current path
	 */
	private int pathIndex = 0;
	/**
	 * the index of the current segment of the current path
	 */
	private int segment = 1;
	/**
	 * movement direction per axis, each scaled by its share of the ground distance
	 */
	private float[] direction = new float[3];
	/**
	 * distance per axis to the next point
	 */
	private float[] step = new float[3];
	/**
	 * Indicates if this animation is active or not
	 */
	private boolean active = true;
	/**
	 * if true the animation stops at every reached point until it is resumed
	 */
	private boolean stopAtPoints = false;
	
	/**
	 * prevents animation from playing again until its resumed things won't be handled during this time
	 */
	private boolean paused = false;
	
	/**
	 * Creates a new path animation
	 * 
	 * @param newPoints the points of the path
	 * @param startPoint the point which the path will start
	 */
	public PathAnimation(float[][] newPoints, int startPoint) {
		setPath(newPoints, startPoint);
	}
	
	/**
	 * Creates a new path animation that may stop at every point
	 * 
	 * @param newPoints the points of the path
	 * @param startPoint the point which the path will start
	 * @param stopAtPoints should the animation stop at every point until resumed
	 */
	public PathAnimation(float[][] newPoints, int startPoint, boolean stopAtPoints) {
		this.stopAtPoints = stopAtPoints;
		setPath(newPoints, startPoint);
	}
	
	/**
	 * Advance the animation to the next point of the path
	 */
	private void advance() {
		if(stopAtPoints == true) {
			// In stopAtPoints mode every reached point pauses the animation until resume is called.
			paused  = true;
		}
		// The transform snaps exactly onto the reached point, so overshoot does not pile up from
		// one segment to the next.
		transform.setValues(points[segment]);
		segment++;
		// With a single path this wraps back to the first point. When paths and order are set, it
		// moves to the next path and starts at its point 0.
		if(segment >= points.length) {
			segment = 0;
			if(paths != null && order != null) {
				nextPath();
			}
		}

		updateDirection();
	}

	/**
	 * Advance to the next path.
	 */
	private void nextPath() {
		pathIndex++;
		// Order wraps around, so the sequence of paths repeats without end.
		if(pathIndex >= order.length) {
			pathIndex = 0;
		}
		points = paths[order[pathIndex]];
	}
	
	/**
	 * Computes the direction and the heading towards the current point
	 */
	private void updateDirection() {
		for(int i = 0;i < 3;i++) {
			// An axis already at the target gets a zero direction and is skipped in apply, so it
			// can never trigger advance.
			if(transform.getValues()[i] != points[segment][i]) {
				if(transform.getValues()[i] > points[segment][i]) {
					direction[i] = -1f;
				} else {
					direction[i] = 1f;
				}
				step[i] = FloatMath.sqrt((transform.getValues()[i] - points[segment][i]) * (transform.getValues()[i] - points[segment][i]));
			} else {
				direction[i] = 0f;
				step[i] = 0f;
			}
		}
		
		float []newDirection = new float[3];
		for(int i = 0;i < 3;i++){
			newDirection[i] = transform.getValues()[i] - points[segment][i]; 
		}
		// This is the heading angle from the z axis in degrees. If the current point equals the
		// target, the length is 0, the result is NaN and the heading is kept.
		float angRadians = (float) Math.acos((newDirection[2]/(FloatMath.sqrt((newDirection[0]*newDirection[0] + newDirection[1]*newDirection[1] + newDirection[2]*newDirection[2])))));
		float finalAngle = angRadians * 57.29577951308232f;
		
		if(direction[0] != 0f){
				finalAngle = finalAngle * direction[0];
		}
		
		// The base heading is 180, mirrored by the z direction, and the x sign mirrors the angle
		// to the left or right side.
		float finalDir = 180f;
		if(direction[2] != 0f){
			finalDir = 180f * direction[2];
		}
		if(!Float.isNaN(finalAngle)) {
			transform.getValues(true)[3] = finalDir - finalAngle;
		}
		
		// Divided by the ground distance, movement in the ground plane has unit length and all
		// axes reach the point together. For steps of 3 and 4 the factors are 0.6 and 0.8. A point
		// straight above or below keeps y at a rate of ±1.
		float norm = FloatMath.sqrt((step[0]*step[0]) + (step[2]*step[2]));
		if(norm != 0f) {
			direction[0] = direction[0] * (step[0]/norm);
			direction[1] = direction[1] * (step[1]/norm);
			direction[2] = direction[2] * (step[2]/norm);
		}
	}
	
	/**
	 * Set this animation to walk to one path
	 * 
	 * @param newPoints the points of the path
	 * @param startPoint the start point for this animation in the path steps set.
	 */
	public void setPath(float[][] newPoints, int startPoint) {
		// Paths and order are cleared, so this single path loops on its own from here on.
		paths = null;
		order = null;

		points = newPoints;
		
		transform.setValues(points[startPoint]);
		
		// If the start is the last point, the first target wraps to point 0.
		if(startPoint+1 < newPoints.length) {
			segment = startPoint+1;
		} else {
			segment = 0;
		}
		
		// The start point index is reused as the path index.
		pathIndex = startPoint;
		
		updateDirection();
	}
	
	public boolean isActive() {
		return active;
	}
	
	public boolean apply(Transform target) {
		boolean updated = false;
		// needed for not playing during the interval
		
		if(paused == false) {
			long time = Clock.now();

			// The first apply moves nothing because its elapsed time is 0.
			if(lastTime == 0) {
				lastTime = time;
			}
			
			elapsed = time - lastTime;
			float appliedSpeed = (elapsed * speed);
			
			// A point equal to the one before has no axis to move along, so it is reached at once.
			if(direction[0] == 0f && direction[1] == 0f && direction[2] == 0f) {
				advance();
			}
			
			for(int i = 0;i < 3;i++) {
				if(direction[i] != 0f) {
					transform.getValues(true)[i] += direction[i] * appliedSpeed;
					
					if(direction[i] > 0f && transform.getValues()[i] >= points[segment][i]) {
						// Advance may replace the segment in the middle of the loop. The axes that
						// follow are then checked against the new target.
						advance();
					} else if(direction[i] < 0f && transform.getValues()[i] <= points[segment][i]) {
						advance();
					}
				}
			}
			// Results are copied into the target each call, so outside changes to the target are
			// overwritten.
			target.copyFrom(transform);
			lastTime = time;
			updated = true;
		}
		
		return updated;
	}

	public void resume() {
		
		if(paused == true) {
			paused = false;
			// Restarting the clock stops the paused time from turning into a jump.
			lastTime = Clock.now();
		}
	}

	public int getSegment() {
		return segment;
	}
}
