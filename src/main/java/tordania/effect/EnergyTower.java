/*
 * Draws a loaded tower model with a second loaded crystal model floating above it and spinning
 * about Y, both lit by one pulsing light. Variant 102 selects the red texture and light, and any
 * other value selects blue. Each render steps the pulse, applies any effect to the tower camera,
 * and re-derives the crystal's scale and height from that camera. It then draws the tower and
 * passes the same light to the crystal's render. setCamera supplies the tower transform and
 * positions the crystal from it.
 */
package tordania.effect;

import static tordania.math.Axis.X;
import static tordania.math.Axis.Y;
import static tordania.math.Axis.Z;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.scene2.animation.SpinAnimation;
import tordania.world.Body;
import tordania.buffer.RenderState;
import tordania.lighting.Light;
import tordania.render.RenderContext;
import tordania.core.Clock;
import tordania.core.Engine;
import tordania.loader.EffectLoader;
import tordania.transform.Color4;
import tordania.transform.Transform;
import tordania.scene2.RenderNode;

public class EnergyTower extends RenderNode
{
   /**
    * The ids are shared by all instances and registered once: 0 is red, 1 is blue.
    */
   private static int[] textureIds = null;
   /**
    * This is the crystal's height above the tower, measured in units of the tower's Y scale.
    */
   private float height = 1.78f;
   private float maxScale = 4.0f;
   private float minScale = -1.0f;
   /**
    * The pulse bounces between minScale and maxScale at speed per clock unit. The light intensity
    * equals the pulse, or 0 while it is negative.
    */
   private float scale = 1.0f;
   private long lastTime;
   private boolean rising = false;
   private float speed = 0.004f;
   private RenderNode crystal;
   private byte variant;
   private Light light;
   private int textureId;


   public EnergyTower()
   {
      this((byte) 102);
   }


   public EnergyTower(byte variant)
   {
      EffectLoader loader = new EffectLoader();
      RenderNode base    = loader.load("energytower", false, true);
      light = new Light();
      this.renderData = base.getRenderData();
      this.bounds     = base.getBounds();

      this.bounds.shader = Engine.shaders().getShaderId("energytower");
      // Sets the tower's own bounds scale to 2.3.
      this.bounds.setScale(2.30f);
      getRenderData().lit    = false;
      getRenderData().color  = null;

      this.crystal = loader.load("energycrystal", false, true);
      // The crystal draws with the tower's shader.
      this.crystal.getBounds().shader = this.bounds.shader;
      // The crystal gets its own transform, which setCamera and render move relative to the tower.
      this.crystal.setCamera(new Color4(0, 0, 0, 0));
      this.crystal.getRenderData().lit   = false;
      this.crystal.getRenderData().color = null;
      if (textureIds == null)
      {
         textureIds    = new int[2];
         textureIds[0] = Engine.textures().register("energytowerred");
         textureIds[1] = Engine.textures().register("energytowerblue");
      }
      this.variant = variant;
      if (this.variant == 102)
      {
         this.textureId = textureIds[0];
         this.bounds.setTextureId(textureIds[0]);
         // The red light has a positive red component and negative green and blue components. The
         // blue variant below mirrors this.
         this.light.color = new float[] { 0.40f, -0.10f, -0.10f, 0.00f }; // RED
      }
      else
      {
         this.textureId = textureIds[1];
         this.bounds.setTextureId(textureIds[1]);
         this.light.color = new float[] { -0.10f, -0.10f, 0.40f, 0.00f };
      }
      // The crystal shares the tower's texture.
      this.crystal.getBounds().setTextureId(this.bounds.getTextureId());
      // The spin is installed as the crystal's own effect.
      this.crystal.setEffect(new SpinAnimation(Y, 0.10f));

   }


   private void updatePulse()
   {
      long now = Clock.now();
      if (this.rising)
      {
         this.scale += (now - this.lastTime) * this.speed;
         if (this.scale >= this.maxScale)
         {
            this.scale = this.maxScale;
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
      // The pulse is stepped first, so both draws in this frame use the same intensity.
      updatePulse();
      if (this.effect != null)
      {
         this.effect.apply(this.camera);
      }
      // The crystal copies the tower's scale and sits height times the Y scale above the tower, for
      // example 1.78 × 2 = 3.56 for a scale of 2.
      this.crystal.getCamera().setScale(this.camera.getScale(X), this.camera.getScale(Y), this.camera.getScale(Z));
      this.crystal.getCamera().setPosition(Y, this.camera.getPosition(Y) + this.height * this.camera.getScale(Y));
      // The shader and texture are reassigned before every tower draw, so the tower keeps the
      // crystal's shader and the variant texture.
      this.bounds.shader = this.crystal.getBounds().shader;
      this.bounds.setTextureId(this.textureId);
      this.renderData.render(gl, this.bounds, this.camera, viewer, this.light);
      // The tower's light is passed as the render context, so the crystal pulses with the tower.
      this.crystal.render(gl, viewer, this.light);
   }


   @Override
   public void setCamera(Transform transform)
   {
      this.camera = transform;
      float[] center = transform.getValues();
      // The crystal sits at centre y + 1.78 × Y scale and takes the Y scale uniformly. render
      // later copies the full XYZ scale.
      this.crystal.getCamera().setPosition(center[0], center[1] + (this.height * transform.getScale(Y)), center[2]);
      this.crystal.getCamera().setUniformScale(transform.getScale(Y));
   }


   @Override
   public void update()
   {
      // Rebuilds buffers for the tower and then the crystal.
      this.renderData.reallocate(this.bounds);
      this.crystal.update();
   }


   @Override
   public Transform getCamera()
   {
      return this.camera;
   }


   @Override
   public RenderState getBounds()
   {
      return this.bounds;
   }


}
