/*
 * Plays a looping sequence of loaded frames that all share one texture, drawing only the current
 * frame at a shared transform. render adds the time since the previous render, times rate, to an
 * accumulator. When the accumulator reaches threshold, it clears the accumulator and moves to the
 * next frame. setVariant reshapes the transform and retextures every frame. The copy constructor
 * shares the frame nodes of another set and starts its own timing, index and transform.
 */
package tordania.effect;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.bounds.Bounds;
import tordania.scene2.animation.Animation;
import tordania.world.Body;
import tordania.buffer.Attachable;
import tordania.buffer.EffectState;
import tordania.buffer.RenderState;
import tordania.render.RenderContext;
import tordania.core.Clock;
import tordania.loader.EffectLoader;
import tordania.transform.Color4;
import tordania.transform.Transform;
import tordania.material.Material;
import tordania.scene2.RenderNode;

public class VariantSet implements Attachable
{
   /**
    * The copy constructor shares this array with the source set, so texture changes on one set
    * show on both.
    */
   private RenderNode[] effects;
   /**
    * The default zero transform is replaced by setCamera. setVariant rescales whichever transform
    * is current.
    */
   private Transform     transform    = new Color4(0, 0, 0, 0);
   private int           count        = 8;
   private int           index        = 0;
   private Animation     animation;
   /**
    * With rate 0.0012, a threshold of 0.1 is reached after about 84 clock units, since 0.1 /
    * 0.0012 ≈ 83.3.
    */
   private float         threshold    = 0.1f;
   private float         elapsed      = 0;
   /**
    * Zero means no render has happened yet.
    */
   private long          startTime    = 0;
   private long          lastElapsed  = 0;
   private float         rate         = 0.0012f;
   private boolean       enabled      = true;
   private int           variant      = 0;


   /**
    * The copy shares the frame nodes, threshold and variant. Its transform, index, timing,
    * animation and enabled flag start fresh.
    */
   public VariantSet(VariantSet set)
   {
      this.effects   = set.getEffects();
      this.count     = this.effects.length;
      this.threshold = set.getThreshold();
      this.variant   = set.getVariant();
   }

   public VariantSet(String name, int count, Material material)
   {
      this.count       = count;
      EffectLoader loader = new EffectLoader();
      this.effects     = new RenderNode[count];
      // Frames load as name + "1" through name + count. For example, count 3 loads name1, name2
      // and name3.
      this.effects[0]  = loader.load(name + "1", false, true);
      this.effects[0].getBounds().setTexture(material);
      this.effects[0].getRenderData().reset();
      this.effects[0].getRenderData().visible = false;
      for (int i = 1; i < count; i++)
      {
         this.effects[i] = loader.load(name + (i + 1), false, true);
         // Later frames take the first frame's texture id, so they share its material.
         this.effects[i].getBounds().setTextureId(this.effects[0].getBounds().getTextureId());
         this.effects[i].getRenderData().reset();
         this.effects[i].getRenderData().visible = false;
      }
      // all frames share the texture of the first frame
   }


   /**
    * When the variant differs from the current one, this sets the scale, retextures every frame
    * and returns the first frame's previous texture id. The same variant returns -1 and changes
    * nothing. For example, variant 1 narrows X and Z to 0.95 and stretches Y to 1.10. Values
    * outside 0 to 3 keep the scale but still change the texture and the stored variant.
    */
   public int setVariant(int variant, int textureId)
   {
      if (variant != this.variant)
      {
         switch (variant)
         {
            case 0:
               this.transform.setScale(1.00f, 1.00f, 1.00f);
            break;
            case 1:
               this.transform.setScale(0.95f, 1.10f, 0.95f);
            break;
            case 2:
               this.transform.setScale(1.00f, 0.85f, 1.00f);
            break;
            case 3:
               this.transform.setScale(1.05f, 1.00f, 1.05f);
            break;
         }
         int old = this.effects[0].getBounds().getTextureId();
         for (int i = 0; i < this.effects.length; i++)
         {
            this.effects[i].getBounds().setTextureId(textureId);
         }
         this.variant = variant;
         return old;
      }
      return -1;
   }


   @Override
   public Bounds getModel()
   {
      // No visibility bounds exist, so a caller receives null.
      return null;
   }


   /**
    * The threshold is compared with the accumulator, which is clock units times rate, not raw
    * clock units.
    */
   public void setThreshold(float elapsedTime)
   {
      this.threshold = elapsedTime;
   }


   @Override
   public void setModel(Bounds boudaries)
   {
   }


   @Override
   public void setEffect(Animation animation)
   {
      this.animation = animation;
   }


   @Override
   public void setCamera(Transform transform)
   {
      this.transform = transform;
   }


   public void setEnabled(boolean flag)
   {
      this.enabled = flag;
   }


   @Override
   public void render(AndroidGL20 gl, Body viewer, RenderContext context)
   {
      if (this.enabled)
      {
         long now = Clock.now();
         if (this.startTime == 0)
         {
            this.startTime = now;
         }
         // Because startTime is reset at the end of each render, this is the gap since the
         // previous render. For example, renders 50 units apart add 0.06 each. The frame advances
         // on the second render (0.12 ≥ 0.1), and the surplus is dropped.
         this.lastElapsed = now - this.startTime;
         this.elapsed     = this.lastElapsed * this.rate + this.elapsed;
         if (this.animation != null)
         {
            // The animation moves the shared transform before the frame is drawn.
            this.animation.apply(this.transform);
         }
         if (this.elapsed >= this.threshold)
         {
            this.elapsed  = 0.00f;
            this.index++;
            if (this.index >= this.count)
            {
               this.index = 0;
            }
         }
         this.effects[this.index].getRenderData().render(gl, this.effects[this.index].getBounds(), this.transform, viewer, context);
         // While disabled, startTime is not updated. The first render after re-enabling therefore
         // counts the whole pause, but it still advances at most one frame.
         this.startTime = now;
      }
   }

   @Override
   public void update()
   {
      // Loops over count, which equals the array length in both constructors.
      for (int i = 0; i < this.count; i++)
      {
         this.effects[i].getRenderData().reallocate(this.effects[i].getBounds());
      }
   }


   @Override
   public Transform getCamera()
   {
      return this.transform;
   }


   public int getVariant()
   {
      return this.variant;
   }


   public RenderNode[] getEffects()
   {
      return this.effects;
   }


   public int getIndex()
   {
      return this.index;
   }


   @Override
   public EffectState getRenderData()
   {
      // Returns the current frame's data, so the result changes as the index advances.
      return this.effects[this.index].getRenderData();
   }


   @Override
   public RenderState getBounds()
   {
      return this.effects[this.index].getBounds();
   }


   public int getCount()
   {
      return this.effects.length;
   }


   public float getThreshold()
   {
      return this.threshold;
   }


}
