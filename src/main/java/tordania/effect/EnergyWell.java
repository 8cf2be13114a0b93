/*
 * Draws a loaded well model plus one loaded vortex model, drawn twice as an inner ring and an
 * outer ring. Each ring has its own transform and spin rate, and the vortex is drawn additively
 * under one pulsing light. Variant 105 picks the neutral texture with a white light, 107 picks
 * red, and any other value picks blue. setCamera places both rings from the well's transform.
 * While an entry effect is set, render applies it to the camera and both rings, and drops it once
 * it is inactive. Each render then steps the pulse and draws the well followed by the two rings.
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
import tordania.transform.Color4;
import tordania.transform.Transform;
import tordania.scene2.RenderNode;

public class EnergyWell extends RenderNode
{
   private static int[] textureIds = null;
   /**
    * This is the rings' Y offset above the camera, before multiplying by the ring's Y scale.
    */
   private float height = 0.58f;
   private float maxScale = 4.0f;
   private float minScale = -1.0f;
   private float scale = 1.0f;
   private long lastTime;
   private boolean rising = false;
   private float speed = 0.004f;
   /**
    * Only the vortex's render data and bounds are used. It is never drawn through its own render
    * method.
    */
   private RenderNode vortex;
   private SpinAnimation innerOffset;
   private SpinAnimation outerOffset;
   private Color4 innerRing;
   private Color4 outerRing;
   private byte variant;
   private Light light;


   public EnergyWell()
   {
      this((byte) 105);
   }


   public EnergyWell(byte variant)
   {
      EffectLoader loader = new EffectLoader();
      RenderNode base    = loader.load("energywell", false, true);
      light = new Light();
      this.renderData = base.getRenderData();
      this.bounds     = base.getBounds();

      this.bounds.shader = Engine.shaders().getShaderId("energywell");
      getRenderData().lit    = false;
      getRenderData().color  = null;

      this.vortex   = loader.load("energyvortex", false, true);
      this.vortex.getBounds().shader = this.bounds.shader;
      // The vortex is blended additively, unlike the well itself.
      this.vortex.getRenderData().additive = true;
      this.vortex.getRenderData().lit    = false;
      this.vortex.getRenderData().color  = null;
      // The inner ring is 0.8 wide in X and Z, and the outer ring is 1.3.
      this.innerRing  = new Color4(0, this.height, 0, 0);
      this.innerRing.setScale(0.80f, 1.00f, 0.80f);
      this.outerRing  = new Color4(0, this.height, 0, 0);
      this.outerRing.setScale(1.30f, 1.00f, 1.30f);
      // The different spin rates make the two rings rotate out of step.
      this.innerOffset = new SpinAnimation(Y, 0.55f);
      this.outerOffset = new SpinAnimation(Y, 0.40f);
      // The ids are shared by all instances and registered once: 0 is neutral, 1 is red, 2 is
      // blue.
      if (textureIds == null)
      {
         textureIds    = new int[3];
         textureIds[0] = Engine.textures().register("energywellneutral");
         textureIds[1] = Engine.textures().register("energywellred");
         textureIds[2] = Engine.textures().register("energywellblue");
      }
      this.variant = variant;
      if (this.variant == 105)
      {
         this.bounds.setTextureId(
               textureIds[0]);
         this.light.color = new float[] { 0.2f, 0.2f, 0.2f, 0.0f }; // WHITE
      }
      else if (this.variant == 107)
      {
         this.bounds.setTextureId(
               textureIds[1]);
         this.light.color = new float[] { 0.35f, 0.10f, 0.10f, 0.0f }; // RED
      }
      else
      {
         this.bounds.setTextureId(
               textureIds[2]);
         this.light.color = new float[] { 0.1f, 0.1f, 0.4f, 0.0f }; // BLUE
      }
      // The vortex shares the well's texture.
      this.vortex.getBounds().setTextureId(this.bounds.getTextureId());
   }


   /**
    * The pulse bounces between minScale and maxScale at speed per clock unit. The light intensity
    * equals the pulse, or 0 while it is negative.
    */
   private void updatePulse()
   {
      long now = Clock.now();
      if (this.rising)
      {
         this.scale += (now - this.lastTime) * this.speed;
         if (this.scale >= this.maxScale)
         {
            this.scale  = this.maxScale;
            this.rising = false;
         }
      }
      else
      {
         this.scale -= (now - this.lastTime) * this.speed;
         if (this.scale <= this.minScale)
         {
            this.scale = this.minScale;
            this.rising = true;
         }
      }
      if (this.scale < 0)
      {
         this.light.intensity = 0.00f;
      }
      else
      {
         this.light.intensity = this.scale;
      }
      this.lastTime = now;
   }


   @Override
   public void render(AndroidGL20 gl, Body viewer, RenderContext context)
   {
      if (this.effect != null)
      {
         this.effect.apply(this.camera);
         this.effect.apply(this.innerRing);
         // Each ring's Y becomes (camera Y + 0.58) × its Y scale. For example, camera Y 0 with
         // ring Y scale 2 gives 1.16.
         this.innerRing.setPosition(Y,
                  (this.camera.getPosition(Y) + this.height) * this.innerRing.getScale(Y));
         this.effect.apply(this.outerRing);
         this.outerRing.setPosition(Y,
                  (this.camera.getPosition(Y) + this.height) * this.outerRing.getScale(Y));
         if (!this.effect.isActive())
         {
            this.effect = null;
         }
      }
      // The pulse is stepped after the effect and before all three draws, so they share one
      // intensity.
      updatePulse();
      this.renderData.render(gl, this.bounds, this.camera, viewer, this.light);
      // Each ring's spin is applied just before that ring is drawn.
      this.innerOffset.apply(this.innerRing);
      this.vortex.getRenderData().render(gl, this.vortex.getBounds(), this.innerRing, viewer, this.light);
      this.outerOffset.apply(this.outerRing);
      this.vortex.getRenderData().render(gl, this.vortex.getBounds(), this.outerRing, viewer, this.light);
   }


   @Override
   public void setCamera(Transform transform)
   {
      this.camera = transform;
      float[] center = transform.getValues();
      float height   = transform.getScale(Y);
      // For a transform scale of 1, the inner ring gets X and Z scale 0.8 and the outer ring 1.3.
      // Both rings copy the Y scale and sit at (y + 0.58) × Y scale.
      this.innerRing.setPosition(center[0], (center[1] + this.height) * height, center[2]);
      this.innerRing.setScale(transform.getScale(X) * 0.8f, height, transform.getScale(Z) * 0.8f);
      this.outerRing.setPosition(center[0], (center[1] + this.height) * height, center[2]);
      this.outerRing.setScale(transform.getScale(X) * 1.3f, height, transform.getScale(Z) * 1.3f);
   }


   @Override
   public void update()
   {
      // Rebuilds buffers for the well and then the vortex.
      this.renderData.reallocate(this.bounds);
      this.vortex.update();
   }


   @Override
   public Transform getCamera()
   {
      return this.camera;
   }

}
