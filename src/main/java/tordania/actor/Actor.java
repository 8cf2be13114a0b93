package tordania.actor;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.render.RenderContext;
import tordania.scene2.RenderNode;
import tordania.world.Body;

/**
 * A drawable that a trigger can mark dirty; a dirty actor rebuilds its buffers before its next
 * draw.
 */
public class Actor extends RenderNode {

	private boolean dirty = false;

	public Actor getNode() {
		return this;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	@Override
	public void render(AndroidGL20 g, Body b, RenderContext context) {
		if (dirty) {
			// Rebuilt only at draw time, so many setDirty(true) calls between draws cost one
			// update; if update() throws, the flag stays set and it is tried again.
			update();
			dirty = false;
		}
		super.render(g, b, context);
	}
}
