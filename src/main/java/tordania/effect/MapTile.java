/*
 * Draws a flat map tile: a Plane given a registered tile texture, the etcalpha shader and a name,
 * drawn with the camera transform the base class holds; update() rebuilds its render data from its
 * bounds.
 */
package tordania.effect;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.core.Engine;
import tordania.graphics.shape.Plane;
import tordania.render.RenderContext;
import tordania.texture.EtcTexture;
import tordania.world.Body;

public class MapTile extends Plane {
    /**
     * Holds the single registered texture ID that the constructor assigns to the bounds.
     */
    private int[] textureIds = new int[1];
    private int tileIndex;
    
    public MapTile(float width, float height) {
        super(width, height, 1f, 1f, true, true);
        
        textureIds[0] = Engine.textures().register(new EtcTexture("maptilemid", true, 10));
        
        bounds.setTextureId(textureIds[0]);
        bounds.shader = Engine.shaders().getShaderId("etcalpha");
        bounds.setName("MapTile");
        
        this.tileIndex = 0;
    }

    @Override
    public void render(AndroidGL20 gl, Body viewer, RenderContext context) {
        renderData.render(gl, bounds, camera, viewer, context);
    }
    
    @Override
    public void update() {
        renderData.reallocate(bounds);
    }
}
