package tordania.effect;

import com.badlogic.gdx.backends.android.AndroidGL20;

import app.serial.record.PlacementData;
import app.serial.record.TaggedSlot;
import tordania.bounds.Bounds;
import tordania.buffer.Attachable;
import tordania.buffer.EffectState;
import tordania.buffer.RenderState;
import tordania.core.Clock;
import tordania.math.Axis;
import tordania.math.Vector3;
import tordania.picking.MapGrid;
import tordania.render.RenderContext;
import tordania.scene.Scene;
import tordania.scene2.animation.Animation;
import tordania.transform.Color4;
import tordania.transform.Transform;
import tordania.world.Body;
import tordania.worldmap.TilePositions;

/**
 * Construction (or demolition) running on one tile. The slot's placement data carries the
 * seconds done when the map was sent (left), the seconds the work takes (top) and the building
 * that stands on the tile when it is done (detail; mode 0 when the tile is cleared). Each frame
 * draws the site (stroika, or demontage when clearing), the swinging tool (molot, or topor), the
 * bobbing arrow and the progress bar (progress with progress0..2 by thirds) above the tile.
 */
public class SceneNode implements Attachable {

	private static final float DEFAULT_HEIGHT = 1.5f;

	private final int tileIndex;
	private final TaggedSlot target;
	private final boolean clearing;
	private final float done;
	private final float total;
	private final long startTime = Clock.now();
	private final Scene scene;

	private final Color4 site;
	private final Color4 tool;
	private final Color4 arrow;
	private final Color4 bar;

	public SceneNode(int quality, float density, int tileIndex, TaggedSlot slot, Scene scene) {
		// NaN means no building height is known; the constructor then uses the tile height plus
		// DEFAULT_HEIGHT.
		this(quality, density, tileIndex, slot, scene, Float.NaN);
	}

	/** height: the top of the building on the tile; the bar is drawn above it. */
	public SceneNode(int quality, float density, int tileIndex, TaggedSlot slot, Scene scene, float height) {
		this.tileIndex = tileIndex;
		this.scene = scene;
		PlacementData progress = slot.header.payload;
		this.done = progress.left;
		this.total = progress.top;
		// With no detail the target is an empty slot with mode 0, which makes this a clearing.
		this.target = progress.detail != null ? progress.detail : new TaggedSlot((byte) 0);
		this.clearing = target.mode == 0;
		float x, y, z;
		// With quality 7, positions come from TilePositions; otherwise they are computed from the
		// map grid.
		if (quality == 7) {
			Color4 position = TilePositions.getPosition(tileIndex);
			x = position.getPosition(Axis.X);
			y = position.getPosition(Axis.Y);
			z = position.getPosition(Axis.Z);
		} else {
			Vector3 position = MapGrid.indexToPosition(tileIndex, quality, density);
			x = position.x;
			y = position.y;
			z = position.z;
		}
		if (Float.isNaN(height))
			height = y + DEFAULT_HEIGHT;
		site = new Color4(x, y, z, 0);
		// The tool stands a quarter tile to the side of the site and 0.5 above it.
		tool = new Color4(x + density * 0.25f, y + 0.5f, z, 0);
		arrow = new Color4(x, height + 1.2f, z, 0);
		// The bar sits 0.6 above the building top. The arrow's height is recomputed each frame
		// from the bar's height.
		bar = new Color4(x, height + 0.6f, z, 0);
	}

	/** Share of the work done, 0..1. */
	public float getProgress(long now) {
		// Zero or negative work counts as done, which also avoids dividing by zero.
		if (total <= 0)
			return 1f;
		// done counts up to when the map was sent, and time since this node was made is added.
		// Example: done 30, total 120, 15 s later gives 45/120 = 0.375.
		return Clock.clamp(0f, 1f, (done + (now - startTime) / 1000f) / total);
	}

	/** Draws the tile's progress; true once the work is done. */
	public boolean process(long now, AndroidGL20 gl, Body viewer, RenderContext context) {
		float progress = getProgress(now);
		// Once the work is done nothing is drawn; the caller shows getSlot().
		if (progress >= 1f)
			return true;
		float seconds = (now - startTime) / 1000f;
		draw(clearing ? "demontage" : "stroika", site, gl, viewer, context);
		// Swings the tool between -40 and 40 degrees, one cycle about every 1.05 s.
		tool.setRotation(Axis.Y, (float) Math.sin(seconds * 6f) * 40f);
		draw(clearing ? "topor" : "molot", tool, gl, viewer, context);
		// Bobs the arrow between 0.6 and 0.9 above the bar.
		arrow.setPosition(Axis.Y, bar.getPosition(Axis.Y) + 0.6f + (float) Math.abs(Math.sin(seconds * 3f)) * 0.3f);
		draw("progressarrow", arrow, gl, viewer, context);
		draw("progress", bar, gl, viewer, context);
		// Thirds of the work: 0.375 draws progress1. Math.min keeps the name at progress2 or
		// below.
		draw("progress" + Math.min(2, (int) (progress * 3f)), bar, gl, viewer, context);
		return false;
	}

	private void draw(String name, Transform placement, AndroidGL20 gl, Body viewer, RenderContext context) {
		Attachable node = scene.mainModel.getNamed(name);
		// A name missing from the main model is skipped.
		if (node != null)
			node.getRenderData().render(gl, node.getBounds(), placement, viewer, context);
	}

	/** The slot the tile shows once the work is done. */
	public TaggedSlot getSlot() {
		return target;
	}

	public int getTileIndex() {
		return tileIndex;
	}

	@Override
	public void render(AndroidGL20 gl, Body viewer, RenderContext context) {
		// The done flag is ignored here; callers that swap the slot use process().
		process(Clock.now(), gl, viewer, context);
	}

	@Override
	public Bounds getModel() {
		return null;
	}

	@Override
	public void setModel(Bounds model) {
	}

	@Override
	public void setEffect(Animation effect) {
	}

	@Override
	public void setCamera(Transform camera) {
		// Moves only the site; the tool, arrow and bar keep their places.
		site.copyFrom(camera);
	}

	@Override
	public Transform getCamera() {
		return site;
	}

	@Override
	public void update() {
	}

	@Override
	public EffectState getRenderData() {
		// Requires "progress" in the main model; a missing entry throws here.
		return scene.mainModel.getNamed("progress").getRenderData();
	}

	@Override
	public RenderState getBounds() {
		return scene.mainModel.getNamed("progress").getBounds();
	}
}
