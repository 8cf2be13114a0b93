package tordania.input;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.core.Clock;
import tordania.core.Engine;
import tordania.graphics.shape.Plane;
import tordania.math.Axis;
import tordania.render.RenderContext;
import tordania.scene2.animation.SpinAnimation;
import tordania.transform.Billboard;
import tordania.world.Body;

/**
 * The ring a scene shows under a resting finger while it waits for a long press. start shows it at
 * the press point; it grows in and spins while shown. It is cancelled once the finger drifts more
 * than 2.5% of the viewport height from that point, so the press does not turn into a long press.
 */
public class PressIndicator {

	private static final float SIZE = 96f;
	/**
	 * The time over which the ring grows in, in Clock.now units.
	 */
	private static final long GROW_TIME = 100;

	private Plane sprite;
	private final Billboard position = new Billboard();
	private boolean active = false;
	private float startX, startY, x, y;
	private long startTime;

	public void reset() {
		active = false;
	}

	public void start(float x, float y) {
		active = true;
		startX = this.x = x;
		startY = this.y = y;
		startTime = Clock.now();
	}

	public boolean isActive() {
		return active;
	}

	public boolean isCancelled() {
		// For example, a 1080-high viewport gives a slop of 27 pixels on each axis.
		float slop = Body.getViewport()[3] * 0.025f;
		return active && (Math.abs(x - startX) > slop || Math.abs(y - startY) > slop);
	}

	/** The finger's current point. */
	public void moveTo(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void render(AndroidGL20 gl, Body viewer, RenderContext context) {
		if (!active)
			return;
		if (sprite == null) {
			// Built on the first render, so it is created on the thread that draws.
			sprite = new Plane(SIZE, SIZE, 1.0f, 1.0f, null, false, false);
			sprite.getRenderData().depthTest = false;
			sprite.getRenderData().blending = true;
			sprite.getBounds().setTextureId(Engine.getTextures().register("crosshair"));
			sprite.setCamera(position);
			sprite.setEffect(new SpinAnimation(Axis.Z, 0.1f));
		}
		// The ring stays at the press point rather than following the finger. startY is in touch
		// coordinates (y down), so it is flipped for the pixel projection.
		position.setPosition(startX, Body.getViewport()[3] - startY, 0);
		// The scale follows the time since start over GROW_TIME; 0.2 and 1 bound it.
		position.setUniformScale(Clock.clamp(0.2f, 1f, (Clock.now() - startTime) / (float) GROW_TIME));
		RenderContext screen = Hud.beginScreen();
		sprite.render(gl, Hud.screenBody(), screen);
		Hud.endScreen();
	}
}
