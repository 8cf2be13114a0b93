package tordania.input;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.render.Projection;
import tordania.render.RenderContext;
import tordania.world.Body;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The touch controls drawn over a scene. Touches are queued by onTouchEvent and handed to the
 * controls by update(), with y turned up as the controls expect (GL pixel coordinates); a pointer
 * stays with the control that took its touchDown until it is lifted. Controls are drawn in pixel
 * coordinates through an orthographic projection.
 */
public class Hud {

	private final ArrayList<TouchControl> controls = new ArrayList<TouchControl>();
	private final ConcurrentLinkedQueue<MotionEvent> events = new ConcurrentLinkedQueue<MotionEvent>();
	/**
	 * One slot per pointer id. Pointers with id 10 or higher are never captured and their touches
	 * are ignored.
	 */
	private final TouchControl[] captured = new TouchControl[10];
	/** The viewport size the controls were laid out for */
	private int width = -1, height = -1;

	private static final Body screen = new Body();
	private static final RenderContext screenContext = new Projection();
	private static final float[] savedProjection = new float[16];
	private static final float[] savedViewProjection = new float[16];

	public void add(TouchControl control) {
		controls.add(control);
	}

	public boolean onTouchEvent(MotionEvent event) {
		// The event is copied with obtain because the caller may recycle its own event after this
		// returns. update() recycles the copy. The concurrent queue lets this method and update
		// run on different threads.
		events.add(MotionEvent.obtain(event));
		return true;
	}

	/** Lays the controls out when the viewport changed; between layouts a knob stays where the finger holds it. */
	public void prepare() {
		int[] viewport = Body.getViewport();
		// width and height start at -1, so the first call always lays the controls out.
		if (viewport[2] == width && viewport[3] == height)
			return;
		width = viewport[2];
		height = viewport[3];
		for (int i = 0; i < controls.size(); i++)
			controls.get(i).update();
	}

	public void render(AndroidGL20 gl, Body viewer) {
		RenderContext context = beginScreen();
		for (int i = 0; i < controls.size(); i++)
			controls.get(i).render(gl, screen, context);
		endScreen();
	}

	/** Hands the queued touches to the controls. */
	public void update() {
		MotionEvent event;
		while ((event = events.poll()) != null) {
			dispatch(event);
			event.recycle();
		}
	}

	private void dispatch(MotionEvent event) {
		// Android y grows downward, so subtracting from the viewport height turns it up. For
		// example, y 100 in a 1080-high viewport becomes 980.
		int height = Body.getViewport()[3];
		int action = event.getActionMasked();
		// A move event carries every pointer. Each one goes only to the control that captured it;
		// uncaptured pointers are dropped.
		if (action == MotionEvent.ACTION_MOVE) {
			for (int p = 0; p < event.getPointerCount(); p++) {
				int id = event.getPointerId(p);
				if (id < captured.length && captured[id] != null)
					captured[id].touchDragged(event.getX(p), height - event.getY(p));
			}
			return;
		}
		int p = event.getActionIndex();
		int id = event.getPointerId(p);
		if (id >= captured.length)
			return;
		float x = event.getX(p);
		float y = height - event.getY(p);
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
			// Only the first control, in add order, whose touchDown accepts the point takes the
			// pointer.
			captured[id] = null;
			for (int i = 0; i < controls.size() && captured[id] == null; i++) {
				if (controls.get(i).touchDown(x, y))
					captured[id] = controls.get(i);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			if (captured[id] != null)
				captured[id].touchUp(x, y);
			// Cleared even when no control held the pointer, so the id starts fresh on its next
			// down.
			captured[id] = null;
		}
	}

	/**
	 * Switches the shared projection to pixel coordinates (origin lower left) with depth test off;
	 * endScreen puts the scene's projection back.
	 */
	static RenderContext beginScreen() {
		int[] viewport = Body.getViewport();
		float[] projection = RenderContext.getProjectionMatrix();
		// Saved before orthoM overwrites the shared matrix in place; endScreen copies them back.
		// The save buffers are static, so beginScreen/endScreen must not nest: a nested begin
		// would overwrite the saved scene matrices.
		System.arraycopy(projection, 0, savedProjection, 0, 16);
		System.arraycopy(RenderContext.getViewProjectionMatrix(), 0, savedViewProjection, 0, 16);
		// Pixel (0,0) maps to the lower left and (width, height) to the upper right, with depth
		// from -10 to 10.
		Matrix.orthoM(projection, 0, 0, viewport[2], 0, viewport[3], -10f, 10f);
		screenContext.update(screen);
		// endScreen does not turn depth testing back on; Scene.onDrawFrame enables it at the start
		// of each frame.
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		return screenContext;
	}

	static Body screenBody() {
		return screen;
	}

	static void endScreen() {
		System.arraycopy(savedProjection, 0, RenderContext.getProjectionMatrix(), 0, 16);
		System.arraycopy(savedViewProjection, 0, RenderContext.getViewProjectionMatrix(), 0, 16);
	}
}
