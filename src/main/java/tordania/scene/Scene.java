package tordania.scene;

import android.opengl.GLES20;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGL20;

import Platform.Browser.C_Canvas;
import app.serial.Request;
import app.serial.record.TaggedSlot;
import tordania.actor.Actor;
import tordania.buffer.Attachable;
import tordania.buffer.SceneBuilder;
import tordania.core.Clock;
import tordania.core.Engine;
import tordania.effect.PickingCircle;
import tordania.effect.SceneNode;
import tordania.input.PressIndicator;
import tordania.loader.EffectLoader;
import tordania.math.Vector3;
import tordania.picking.RayPicker;
import tordania.render.RenderContext;
import tordania.scene2.LayeredRenderer;
import tordania.util.FrameRate;
import tordania.world.Body;
import tordania.worldmap.MapStats;

import java.util.ArrayList;

/**
 * A 3D map scene. The map view calls update once per frame: it resizes the scene when the surface
 * changes, loads the textures of its drawables over the first frames, then hands the touches
 * C_Canvas queued to onTouchEvent and draws the frame with onDrawFrame. The
 * camera orbits the look-at point on a sphere: fov is the polar angle and angle the azimuth (both
 * in degrees), zoom the eye distance, kept between the near and far clip.
 */
public abstract class Scene {

	/** Index of the last scene built: 0 castle, 1 lands, 2 world. */
	protected static int lastSelected = 0;

	/** Model cache the populators and tile builders take their nodes from. */
	public SceneBuilder mainModel;
	/** Tiles per map side (7 castle, 9 world, 15 lands). */
	public int quality;
	/** Tile spacing in world units. */
	public float density;
	/** Construction progress nodes still running. */
	public ArrayList<SceneNode> loadQueue = new ArrayList<SceneNode>();
	protected SceneNode currentLoadItem;

	protected TaggedSlot[] textureArray;
	protected LayeredRenderer backgroundDrawable;
	public ArrayList<Attachable> drawables = new ArrayList<Attachable>();
	public ArrayList<Attachable> overlays = new ArrayList<Attachable>();
	public ArrayList<Attachable> topDrawables = new ArrayList<Attachable>();

	protected RenderContext projection;
	protected Body renderState = new Body();
	/** Marker of the selected tile. */
	protected PickingCircle sceneStats;
	protected EffectLoader sprites = new EffectLoader();
	/** Press indicator shown while a finger rests, before a long press locks input. */
	protected PressIndicator inputState = new PressIndicator();

	/** False until a frame has been drawn since the scene was (re)built. */
	public boolean visible = false;
	protected boolean showFps = false;
	protected boolean enabled = true;

	// touch state
	protected float touchX, touchY;
	protected float lastTouchX, lastTouchY;
	protected long lastTouchTime = 0;
	protected int touchCount = 0;
	protected boolean touchMoved = false;
	/** Set by a long press: single-finger drags then pan instead of orbit. */
	protected boolean inputLocked = false;
	/** Summed travel of the current gesture, in pixels. */
	protected float touchDistance = 0;
	protected float startX, startY;
	protected float secondStartX, secondStartY;
	protected float pinchCenterX, pinchCenterY;
	protected float lastPinchDistance = 0;
	/** Last pinch deltas, for smoothing the zoom. */
	protected ArrayList<Float> pendingDelays = new ArrayList<Float>();

	// pan state
	protected Vector3 dirN = new Vector3();
	protected final Vector3 refX = new Vector3(1, 0, 0);
	protected final Vector3 refZ = new Vector3(0, 0, 1);
	protected Vector3 cameraOffset = new Vector3();
	/** Look-at point before panning. */
	protected Vector3 orbitCenter = new Vector3();

	/** Vertical field of view of the projection, in degrees; also scales drags. */
	protected float defaultZoom = 45f;
	/** Degrees of azimuth per dragged pixel. */
	protected float scrollSpeed = 0.3f;
	/** Zoom units per pixel of pinch. */
	protected float gestureScale = 0.05f;

	private float fov = 45f;
	private float angle = 0f;
	private float zoom = 0f;
	private float nearClip = 5f;
	private float farClip = 40f;
	private final Vector3 eyeOffset = new Vector3();
	private final Vector3 panOffset = new Vector3();

	private int width = -1, height = -1;
	/** Textures the scene uploads before its first frame, and how many are uploaded. */
	private ArrayList<Integer> materials;
	private int materialsLoaded = 0;
	private static final int MATERIALS_PER_FRAME = 4;

	public Scene() {
	}

	public static int getCurrentIndex() {
		return lastSelected;
	}

	/**
	 * The per-frame driver: resize when the surface size changed, upload the next textures of the
	 * drawables, then, once all are uploaded, deliver the queued touches and draw. Touches made
	 * while the scene still loads (it is not shown) are dropped.
	 */
	public void update(AndroidGL20 gl) {
		int w = C_Canvas.screenSize.posX;
		int h = C_Canvas.screenSize.posY;
		if (w != width || h != height) {
			width = w;
			height = h;
			onResize(gl);
		}
		boolean loaded = loadMaterials();
		MotionEvent event;
		while ((event = C_Canvas.touchEvents.poll()) != null) {
			if (enabled && loaded)
				onTouchEvent(event);
			event.recycle();
		}
		if (!loaded)
			return;
		FrameRate.tick();
		onDrawFrame(gl);
		visible = true;
	}

	/**
	 * Uploads the next few of the textures the drawables, overlays, top drawables and tiles use
	 * (listed on the first call); true once all are uploaded.
	 */
	private boolean loadMaterials() {
		if (materials == null) {
			materials = new ArrayList<Integer>();
			addMaterials(drawables);
			addMaterials(overlays);
			addMaterials(topDrawables);
			if (backgroundDrawable != null)
				addMaterials(backgroundDrawable.groups);
		}
		for (int i = 0; i < MATERIALS_PER_FRAME && materialsLoaded < materials.size(); i++)
			Engine.getMaterialManager().load(materials.get(materialsLoaded++));
		return materialsLoaded == materials.size();
	}

	private void addMaterials(ArrayList<? extends Attachable> list) {
		for (int i = 0; i < list.size(); i++) {
			// drawables without bounds have no texture to load
			if (list.get(i).getBounds() == null)
				continue;
			int id = list.get(i).getBounds().getTextureId();
			if (id != -1 && !materials.contains(id))
				materials.add(id);
		}
	}

	/** The share of the drawables' textures uploaded: 0 before the first frame, 1 once it draws. */
	public float progress() {
		if (materials == null)
			return 0f;
		return materials.isEmpty() ? 1f : (float) materialsLoaded / materials.size();
	}

	/** Requests the map view forwards; touches come whole from C_Canvas.touchEvents instead. */
	public void handleMessage(Request o) {
	}

	public void pause() {
		onPause();
	}

	/** The GL context may be new after a resume, so the next frame sizes the scene again. */
	public void resume() {
		width = -1;
		height = -1;
	}

	// hooks

	public void onResize(AndroidGL20 gl) {
		updateScene();
	}

	/** Starts a frame: depth test and premultiplied-alpha blending, view matrix from the body. */
	public void onDrawFrame(AndroidGL20 gl) {
		GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glDepthFunc(GLES20.GL_LEQUAL);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		renderState.apply();
	}

	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	public void onEnter() {
	}

	public void onPause() {
	}

	protected void onUnload() {
	}

	/** A tile whose construction finished; the scenes rebuild it. */
	public void onTextureLoaded(int index, TaggedSlot slot) {
	}

	/** New tiles for the map. */
	public void onTexturesLoaded(TaggedSlot[] slots, boolean flag) {
		textureArray = slots;
	}

	/** Data the server sends to the scene. */
	public void load(byte[] data) {
	}

	public void onCreate() {
	}

	public void onLoad() {
	}

	public void onPostDraw() {
	}

	// helpers

	/** Level presets: zoom (unless already set) and the far clip from MapStats. */
	protected void setLevel(int level, float density) {
		this.quality = level;
		this.density = density;
		if (zoom <= 0)
			zoom = MapStats.getSize(level);
		farClip = MapStats.getExtent(level);
		nearClip = MapStats.getSize(level) / 4f;
		updateEye();
	}

	/** Projection and picking viewport for the current surface; the eye stays where the scene put it. */
	protected void updateScene() {
		int w = width > 0 ? width : C_Canvas.screenSize.posX;
		int h = height > 0 ? height : C_Canvas.screenSize.posY;
		if (w <= 0 || h <= 0)
			return;
		GLES20.glViewport(0, 0, w, h);
		RenderContext.setPerspective(defaultZoom, (float) w / h, 0.5f, farClip * 4f);
		RayPicker.setViewport(new int[] { 0, 0, w, h });
	}

	private void updateEye() {
		MapStats.setOrientation(quality, eyeOffset, zoom, angle, fov, 0);
		renderState.eye.set(eyeOffset.x + panOffset.x, eyeOffset.y + panOffset.y,
				eyeOffset.z + panOffset.z);
		renderState.target.set(orbitCenter.x + panOffset.x, orbitCenter.y + panOffset.y,
				orbitCenter.z + panOffset.z);
	}

	/** Draws drawables, tiles, overlays and top drawables, in that order. */
	protected void drawObjects(AndroidGL20 gl) {
		for (int i = 0; i < drawables.size(); i++)
			drawables.get(i).render(gl, renderState, projection);
		if (backgroundDrawable != null)
			backgroundDrawable.render(gl, renderState, projection);
		for (int i = 0; i < overlays.size(); i++)
			overlays.get(i).render(gl, renderState, projection);
		for (int i = 0; i < topDrawables.size(); i++)
			topDrawables.get(i).render(gl, renderState, projection);
	}

	/**
	 * Runs the construction nodes; a finished node is dropped and its tile handed to
	 * onTextureLoaded, one per frame.
	 */
	protected void updateTextures(AndroidGL20 gl) {
		long now = Clock.now();
		for (int i = 0; i < loadQueue.size(); i++) {
			currentLoadItem = loadQueue.get(i);
			if (currentLoadItem.process(now, gl, renderState, projection)) {
				loadQueue.remove(i);
				onTextureLoaded(currentLoadItem.getTileIndex(), currentLoadItem.getSlot());
				return;
			}
		}
	}

	/** Puts back the GL state the 2D canvas draws with. */
	protected void restoreState() {
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glDepthMask(true);
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	protected void clearQueue() {
		loadQueue.clear();
		currentLoadItem = null;
	}

	public void addDrawable(Attachable a) {
		if (a != null && !drawables.contains(a))
			drawables.add(a);
	}

	public void removeDrawable(Attachable a) {
		drawables.remove(a);
	}

	public void removeTopDrawable(Actor actor) {
		topDrawables.remove(actor);
	}

	/** Distance between the first two pointers. */
	protected float pinchDistance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** Spherical offset of the eye from the look-at point. */
	protected Vector3 getCameraTarget() {
		return eyeOffset;
	}

	/** Pan offset added to both eye and look-at point. */
	protected Vector3 getCameraPos() {
		return panOffset;
	}

	protected float getFov() {
		return fov;
	}

	protected void setFov(float fov) {
		this.fov = fov;
	}

	protected float getAngle() {
		return angle;
	}

	protected void setAngle(float angle) {
		this.angle = angle;
	}

	protected float getZoom() {
		return zoom;
	}

	protected void setZoom(float zoom) {
		this.zoom = zoom;
	}

	protected float getNearClip() {
		return nearClip;
	}

	protected void setNearClip(float nearClip) {
		this.nearClip = nearClip;
	}

	protected float getFarClip() {
		return farClip;
	}

	protected void setFarClip(float farClip) {
		this.farClip = farClip;
	}
}
