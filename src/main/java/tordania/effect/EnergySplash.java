/*
 * Draws a loaded splash model three times as billboards, lit by a pulsing light whose colour and
 * textures depend on the variant: 104 is red, any other value is blue. Each render first steps the
 * pulse. While an entry effect is set, it moves the camera and the billboards follow it. After
 * that effect ends, the first billboard grows and shrinks with the pulse and all three spin.
 * Billboard 0 uses the first texture of its colour pair and the pulse intensity. Billboards 1 and
 * 2 use the second texture with a brighter intensity.
 */
package tordania.effect;

import static tordania.math.Axis.X;
import static tordania.math.Axis.Y;
import static tordania.math.Axis.Z;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.scene2.animation.SpinAnimation;
import tordania.world.Body;
import tordania.lighting.Light;
import tordania.render.RenderContext;
import tordania.core.Clock;
import tordania.core.Engine;
import tordania.loader.EffectLoader;
import tordania.transform.Billboard;
import tordania.transform.Color4;
import tordania.transform.Transform;
import tordania.scene2.RenderNode;

public class EnergySplash extends RenderNode
{
   private float          radiusOffset = 1.0f;
   private float          spread       = 0.3f;
   private float          spacing      = 0.05f;
   private float          baseOffset   = 0.3f;
   private float          pulseSpeed   = 0.004f;
   /**
    * The pulse value bounces between minScale and maxScale. Below zero the light is forced to 0,
    * so each cycle has a dark stretch.
    */
   private float          minScale     = -1.0f;
   private float          maxScale     = 4.0f;
   private float          scale        = 1.0f;
   private boolean        rising       = false;
   private byte           variant;
   private Billboard[]    particles;
   private SpinAnimation[] offsets;
   private float[]        phases;
   private Light          light;
   private int            count;
   private long           lastTime;
   /**
    * The ids are shared by all instances and registered by the first constructor. Indices 0 and 1
    * are blue, and 2 and 3 are red.
    */
   private static int[]   textureIds;

   public EnergySplash()
   {
      this((byte) 104);
   }


   public EnergySplash(byte variant)
   {
      EffectLoader loader = new EffectLoader();
      RenderNode base    = loader.load("energysplash", false);
      // Only the loaded node's render data and bounds are kept. The loaded node itself is dropped.
      this.renderData = base.getRenderData();
      this.bounds     = base.getBounds();

      this.variant = variant;
      this.bounds.shader = Engine.shaders().getShaderId("energysplash");
      getRenderData().lit    = false;
      getRenderData().color  = null;

      this.light = new Light();
      if (variant == 104)
      {
         this.light.color = new float[] { 0.6f, 0.1f, 0.1f, 0.0f }; // RED
      }
      else
      {
         this.light.color = new float[] { 0.1f, 0.1f, 0.6f, 0.0f }; // BLUE
      }

      // This zero transform is used until setCamera replaces it.
      this.camera = new Color4(0, 0, 0, 0);
      this.count       = 3;
      if (textureIds == null)
      {
         textureIds     = new int[4];
         textureIds[0]  = Engine.textures().register("energysplashblue0");
         textureIds[1]  = Engine.textures().register("energysplashblue1");
         textureIds[2]  = Engine.textures().register("energysplashred0");
         textureIds[3]  = Engine.textures().register("energysplashred1");
      }
      // With baseOffset 0.3 the phases are 0.7, 1.2 and 1.3. They serve both as starting uniform
      // scales and as multipliers for each billboard's Y offset.
      this.phases      = new float[count];
      this.phases[0]   = 0.4f + baseOffset;
      this.phases[1]   = 0.9f + baseOffset;
      this.phases[2]   = 1.0f + baseOffset;

      this.particles = new Billboard[count];
      this.particles[0] = new Billboard();
      this.particles[0].setUniformScale(phases[0]);

      this.particles[1] = new Billboard();
      this.particles[1].setUniformScale(phases[1]);

      this.particles[2] = new Billboard();
      this.particles[2].setUniformScale(phases[2]);

      this.offsets    = new SpinAnimation[count];
      // The spin rates are -0.3 about Y, 0.3 - 0.15 = 0.15 about Z, and 0.3 - 0.25 = 0.05 about Y.
      this.offsets[0] = new SpinAnimation(Y, -spread);

      this.offsets[1] = new SpinAnimation(Z, spread - spacing * 3);
      this.offsets[2] = new SpinAnimation(Y, spread - spacing * 5);

      // Seeding lastTime here makes the first pulse step measure from construction.
      lastTime = Clock.now();
   }


   /**
    * Moves the pulse value linearly at pulseSpeed per clock unit and turns at the bounds. For
    * example, scale 1 falling for 100 units becomes 1 - 0.4 = 0.6. Reaching -1 clamps it there and
    * switches to rising. The light intensity becomes 0.65 × scale, or 0 while the scale is
    * negative.
    */
   private void updatePulse()
   {
      long now      = Clock.now();
      if (rising)
      {
         this.scale  += (now - lastTime) * pulseSpeed;
         if (this.scale >= maxScale)
         {
            this.scale  = maxScale;
            this.rising = false;
         }
      }
      else
      {
         this.scale -= (now - lastTime) * pulseSpeed;
         if (this.scale <= minScale)
         {
            this.scale  = minScale;
            this.rising = true;
         }
      }
      if (this.scale < 0)
      {
         this.light.intensity = 0.00f;
      }
      else
      {
         this.light.intensity = this.scale * 0.65f;
      }
      lastTime = now;
   }


   @Override
   public void render(AndroidGL20 gl, Body viewer, RenderContext context)
   {
      updatePulse();
      // The entry effect drives the camera, and the billboards are repositioned from it each
      // frame. Once the effect reports inactive it is dropped, and the idle branch runs from the
      // next render on.
      if (this.effect != null)
      {
         this.effect.apply(this.camera);
         for (int i = 0; i < this.count; i++)
         {
            // For camera Y 0 and Y scale 2, the position is (0 + 1) × 2 = 2. The offset for phase
            // 0.7 is 2 × 0.7 = 1.4.
            this.particles[i].setPosition(Y, (this.camera.getPosition(Y) + radiusOffset) * this.camera.getScale(Y));
            this.particles[i].setOffset(Y, this.camera.getScale(Y) * this.phases[i]);
            // The spins are held at their start while the entry effect runs.
            this.offsets[i].reset();
         }
         if (!this.effect.isActive())
         {
            this.effect = null;
         }
      }
      else
      {
         // Billboard 0 only animates while its Y scale is above 0.2. Its new scale is pulse/12 +
         // 0.7, which ranges from about 0.617 at pulse -1 to about 1.033 at pulse 4.
         if (this.particles[0].getScale(Y) > 0.20f)
         {
            this.particles[0].setUniformScale((this.scale / 12.0f) + 0.400f + this.baseOffset);
            this.offsets[0].apply(this.particles[0]);
            this.offsets[1].apply(this.particles[1]);
            this.offsets[2].apply(this.particles[2]);
         }

      }
      // The first pass uses texture 2 (red) for variant 104 and texture 0 (blue) otherwise.
      if (this.variant == 104)
      {
         this.bounds.setTextureId(textureIds[2]);
      }
      else
      {
         this.bounds.setTextureId(textureIds[0]);
      }
      // This draw uses the intensity set by updatePulse.
      renderData.render(gl, bounds, particles[0], viewer, light);
      // The remaining billboards get (scale + 3) / 3, for example 2 at scale 3. A negative scale
      // gives 1, which matches the value at scale 0.
      if (this.scale >= 0)
      {
         this.light.intensity = (this.scale + 3.0f) / 3;
      }
      else
      {
         this.light.intensity = 1.0f;
      }
      if (this.variant == 104)
      {
         this.bounds.setTextureId(textureIds[3]);
      }
      else
      {
         this.bounds.setTextureId(textureIds[1]);
      }
      // Billboards 1 and 2 share the second texture and the brighter light.
      renderData.render(gl, bounds, particles[1], viewer, light);
      renderData.render(gl, bounds, particles[2], viewer, light);
   }


   @Override
   public void setCamera(Transform transform)
   {
      // Each billboard is placed above the centre at (y + 1) × Y scale, and its X and Z rotation
      // is cleared.
      this.camera    = transform;
      float[] center = transform.getValues();
      float height   = transform.getScale(Y);
      for (int i = 0; i < this.count; i++)
      {
         this.particles[i].setPosition(center[0], (center[1] + radiusOffset) * height, center[2]);
         this.particles[i].setRotation(X, 0);
         this.particles[i].setRotation(Z, 0);
      }
   }


   @Override
   public void update()
   {
      // Rebuilds the render buffers for the bounds.
      renderData.reallocate(bounds);
   }



}
