/*
 * Draws one additive plane that an aim animation turns toward the viewer, and animates it by
 * cycling through four horizontal strips of the flame texture. Each strip has its own
 * texture-coordinate buffer. When more than frameDuration clock units have passed since the last
 * change, render calls nextFrame. nextFrame swaps the plane's UV buffer to the next strip and
 * uploads it.
 */
package tordania.effect;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.scene2.animation.AimAnimation;
import tordania.world.Body;
import tordania.render.RenderContext;
import tordania.core.Clock;
import tordania.graphics.shape.Plane;
import tordania.scene2.RenderNode;
import tordania.texture.BitmapTexture;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FlameEffect extends RenderNode
{
   /**
    * Each buffer is a direct float buffer holding 8 floats, that is four (u, v) pairs.
    */
   private FloatBuffer[] frameBuffers;
   private int  frameCount    = 4;
   private int  frameIndex    = 0;
   /**
    * A frame advances only when strictly more than 60 units have passed. The check runs once per
    * render, so a render advances at most one frame.
    */
   private long frameDuration = 60;
   private long lastFrameTime;



   public FlameEffect(int width, int height, boolean flip)
   {
      super(new Plane(width, height, 1.0f, 1.0f, null, flip, false));
      this.frameBuffers  = new FloatBuffer[4];
      // texture coordinates of each of the four frames in the flame strip
      this.frameBuffers[0] = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
      // Frame 0 spans u 0 to 0.25 over the full v range, and each later frame shifts by 0.25. The
      // 32 bytes hold 8 floats of 4 bytes. position(0) rewinds each buffer so it is read from the
      // start.
      this.frameBuffers[0].put(new float[]
      { 0.00f, 0.00f, 0.25f, 1.00f, 0.00f, 1.00f, 0.25f, 0.00f }).position(0);
      this.frameBuffers[1] = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
      this.frameBuffers[1].put(new float[]
      { 0.25f, 0.00f, 0.50f, 1.00f, 0.25f, 1.00f, 0.50f, 0.00f }).position(0);
      this.frameBuffers[2] = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
      this.frameBuffers[2].put(new float[]
      { 0.50f, 0.00f, 0.75f, 1.00f, 0.50f, 1.00f, 0.75f, 0.00f }).position(0);
      this.frameBuffers[3] = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
      this.frameBuffers[3].put(new float[]
      { 0.75f, 0.00f, 1.00f, 1.00f, 0.75f, 1.00f, 1.00f, 0.00f }).position(0);
      this.renderData.additive = true;
      this.bounds.setTexture(new BitmapTexture("flame", false, false));
      this.bounds.setName("flame");
      // The plane starts on frame 0, matching frameIndex.
      this.renderData.uvs.write(this.frameBuffers[0]);
      this.renderData.uvs.setPosition(0);
      this.lastFrameTime = Clock.now();
   }


   /**
    * Wraps from 3 back to 0, rewinds the chosen buffer, points the UVs at it and uploads all 8
    * floats. lastFrameTime is taken from now, so a late frame does not catch up on missed ones.
    */
   private void nextFrame()
   {
      this.frameIndex++;
      if (this.frameIndex >= this.frameCount)
      {
         this.frameIndex = 0;
      }
      ((Buffer) this.frameBuffers[this.frameIndex]).position(0);
      this.renderData.uvs.buffer = this.frameBuffers[this.frameIndex];
      this.renderData.uvs.updateRange(this.frameBuffers[this.frameIndex], 0, 8, true);
      this.lastFrameTime = Clock.now();
   }


   @Override
   public void render(AndroidGL20 gl, Body viewer, RenderContext context)
   {
      if (this.effect == null)
      {
         // The aim animation needs the viewer, so it is created lazily on the first render.
         this.effect = new AimAnimation(viewer, 0.0f, 0.0f, false, true);
      }
      // The animation is kept after its creation, so it keeps aiming at the first viewer it was
      // built with.
      this.effect.apply(this.camera);
      if (Clock.now() - this.lastFrameTime > this.frameDuration)
      {
         nextFrame();
      }
      this.renderData.render(gl, this.bounds, this.camera, viewer, context);

   }



}
