/*
 * Draws a flat marker plane in one of two forms, chosen by the constructor flag. When the flag is
 * false, it shows a single castle texture for its whole life. When it is true, it registers four
 * textures and render swaps between them each time more than interval clock units have passed.
 */
package tordania.effect;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.world.Body;
import tordania.render.RenderContext;
import tordania.core.Clock;
import tordania.core.Engine;
import tordania.scene2.RenderNode;
import tordania.graphics.shape.Plane;
import tordania.texture.BitmapTexture;

public class GotoMarker extends RenderNode
{
   /**
    * textureId is used only by the castle form, and textureIds only by the lands form.
    */
   private int       textureId = 0;
   private int[]     textureIds = new int[4];
   private int       frame      = 0;
   private long      interval   = 115;
   private long      lastTime;
   private boolean   landsVariant;


   public GotoMarker(float w, float h, boolean variant)
   {
      super(new Plane(w, h, 1.0f, 1.0f, null, false, false));
      this.landsVariant = variant;
      // A false flag selects the castle form.
      if (!variant)
      {
         this.textureId = Engine.textures().register(new BitmapTexture("gotocastle", false, false));
         this.bounds.setTextureId(this.textureId);
      }
      else
      {
         this.textureIds[0] = Engine.textures().register(new BitmapTexture("gotolands0", false, false));
         this.textureIds[1] = Engine.textures().register(new BitmapTexture("gotolands1", false, false));
         this.textureIds[2] = Engine.textures().register(new BitmapTexture("gotolands2", false, false));
         this.textureIds[3] = Engine.textures().register(new BitmapTexture("gotolands3", false, false));
         this.bounds.setTextureId(
               this.textureIds[0]);
      }
      this.bounds.setName("GotoLoc");
      this.lastTime  = Clock.now();
   }


   /**
    * The texture for the current frame is set before the frame advances. The plane starts on
    * texture 0, and the first swap sets texture 0 again. After that the textures run 1, 2, 3 and
    * back to 0.
    */
   private void nextFrame()
   {
      if (Clock.now() - this.lastTime > this.interval)
      {
         this.bounds.setTextureId(this.textureIds[this.frame]);
         this.frame++;
         if (this.frame > 3)
         {
            this.frame = 0;
         }
         this.lastTime = Clock.now();
      }
   }


   @Override
   public void render(AndroidGL20 gl, Body viewer, RenderContext context)
   {
      // The castle form never changes texture, so it skips the timer.
      if (this.landsVariant)
      {
         nextFrame();
      }
      this.renderData.render(gl, this.bounds, this.camera, viewer, context);
   }


   @Override
   public void update()
   {
      // Rebuilds the plane's render buffers.
      this.renderData.reallocate(this.bounds);
   }



}
