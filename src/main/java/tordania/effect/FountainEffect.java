/*
 * Each frame of the fountain is a separately loaded node, and all frames are drawn with the first
 * frame's texture. setCamera provides both the transform the frames are drawn with and the
 * visibility sphere. getRenderData and getBounds follow whichever frame is current, so their
 * results change as the animation advances. setModel and setEffect are accepted but do nothing.
 */
package tordania.effect;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.bounds.Bounds;
import tordania.bounds.Bounds2;
import tordania.scene2.animation.Animation;
import tordania.world.Body;
import tordania.buffer.Attachable;
import tordania.buffer.RenderState;
import tordania.render.RenderContext;
import tordania.core.Clock;
import tordania.loader.EffectLoader;
import tordania.transform.Transform;
import tordania.scene2.RenderNode;
import tordania.buffer.EffectState;

/**
 * Four-frame fountain that loops backward, 3, 2, 1, 0, and again, every 100 clock units. It draws
 * only when its visibility sphere intersects the view volume.
 */
public class FountainEffect implements Attachable
{
   /**
    * This is set only by setCamera.
    */
   private Transform transform = null;
   private int       frame     = 0;
   private int       maxFrames = 4;
   private long      interval  = 100;
   private long      lastTime;
   /**
    * This is a radius-1.2 sphere built in setCamera. While it is null, isVisible reports true.
    */
   protected Bounds  visibleIn = null;
   private RenderNode[] particles;


   public FountainEffect()
   {
      EffectLoader loader = new EffectLoader();
      this.particles    = new RenderNode[4];
      this.particles[0] = loader.load("fountain1");
      this.particles[1] = loader.load("fountain2", false);
      this.particles[2] = loader.load("fountain3", false);
      this.particles[3] = loader.load("fountain4", false);
      // all frames share the texture of the first frame
      this.particles[1].getBounds().setTextureId(this.particles[0].getBounds().getTextureId());
      this.particles[2].getBounds().setTextureId(this.particles[0].getBounds().getTextureId());
      this.particles[3].getBounds().setTextureId(this.particles[0].getBounds().getTextureId());
      this.lastTime = Clock.now();
      for (int i = 0; i < this.particles.length; i++)
      {
         // Each frame's render data is reset once after loading. reset() repeats this on demand.
         this.particles[i].getRenderData().reset();
      }
   }


   @Override
   public Bounds getModel()
   {
      return this.visibleIn;
   }


   @Override
   public void render(AndroidGL20 gl, Body viewer, RenderContext context)
   {
      if (isVisible(viewer))
      {
         long now = Clock.now();
         // The timer only advances while the fountain is visible, and at most one step per render.
         // For example, frame 0 steps to -1, which wraps to 3.
         if ((now - this.lastTime) > this.interval)
         {
            this.frame--;
            if (this.frame < 0)
            {
               this.frame = this.maxFrames - 1;
            }
            this.lastTime = now;
         }
         this.particles[this.frame].getRenderData().render(gl, this.particles[this.frame].getBounds(), this.transform, viewer, context);
      }
   }


   /**
    * Bounds are derived from the camera in setCamera, so an externally supplied model is ignored.
    */
   @Override
   public void setModel(Bounds boundaries)
   {
   }


   @Override
   public void setEffect(Animation activator)
   {
   }


   @Override
   public void setCamera(Transform transform)
   {
      // Each call replaces the sphere with one centred on the new transform's values.
      this.visibleIn = new Bounds2(transform.getValues(), 1.2f);
      this.transform = transform;
   }


   protected boolean isVisible(Body viewer)
   {
      if (this.visibleIn != null)
      {
         return this.visibleIn.isVisibleFrom(viewer.getView());
      }
      return true;
   }


   @Override
   public void update()
   {
      // Loops over maxFrames, which equals the four loaded frames.
      for (int i = 0; i < this.maxFrames; i++)
      {
         this.particles[i].getRenderData().reallocate(this.particles[i].getBounds());
      }
   }


   @Override
   public Transform getCamera()
   {
      return this.transform;
   }


   public void reset()
   {
      for (int i = 0; i < this.particles.length; i++)
      {
         this.particles[i].getRenderData().reset();
      }
   }


   @Override
   public EffectState getRenderData()
   {
      // Returns the current frame's data, so the result changes when the frame advances.
      return this.particles[this.frame].getRenderData();
   }


   @Override
   public RenderState getBounds()
   {
      return this.particles[this.frame].getBounds();
   }


}
