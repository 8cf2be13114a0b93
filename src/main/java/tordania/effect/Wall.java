package tordania.effect;

import tordania.loader.EffectLoader;
import tordania.scene2.RenderNode;
import tordania.transform.Color4;

/**
 * The castle wall: the "wall" mesh with its texture, drawn around the castle tiles when the map
 * says the castle has one.
 */
public class Wall extends RenderNode {

	public Wall() {
		super(new EffectLoader().load("wall"));
		// Each construction loads the "wall" mesh again, and the wall is placed at the origin.
		camera = new Color4(0, 0, 0, 0);
	}
}
