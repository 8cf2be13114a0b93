/*
 * Draws one unlit, non-additive plane with face culling off and a repeating cloud texture, sliding
 * it along X before each draw. The slide only runs and the plane only draws while the bounds
 * report enabled.
 */
package tordania.effect;

import static tordania.math.Axis.X;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.scene2.animation.SlideAnimation;
import tordania.world.Body;
import tordania.render.RenderContext;
import tordania.core.Engine;
import tordania.scene2.RenderNode;
import tordania.graphics.shape.Plane;
import tordania.texture.BitmapTexture;

public class CloudEffect extends RenderNode
{

   public CloudEffect()
   {
      super(new Plane(160.0f, 160.0f, 8.0f, 8.0f, false, true));
      renderData.lit = false;
      renderData.additive = false;
      renderData.cullFace = false;
      bounds.setTexture(new BitmapTexture("cloud", false));
      Engine.textures().getMaterial(bounds.getTextureId()).setRepeat(true);
      // The slide animation is the node's own effect, applied to the camera transform each frame
      // so the textured plane keeps moving along X.
      effect = new SlideAnimation(X, -20.0f, 20.0f, 0.25f);
   }

   @Override
   public void render(AndroidGL20 gl, Body viewer, RenderContext context)
   {
      // When disabled, the slide is skipped as well as the draw, so the plane stays where it was.
      if (bounds.isEnabled())
      {
         effect.apply(camera);
         renderData.render(gl, bounds, camera, viewer, context);
      }
   }



}
