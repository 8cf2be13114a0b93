/*
 * Draws one laser as two billboards, a thin core and a wider glow, which share render data and
 * bounds loaded from an effect. update sets their length, and render positions them through the
 * attached effect. render also plays a pulse that brings the alpha up and then fades it out.
 */
package tordania.game;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.core.Clock;
import tordania.core.Engine;
import tordania.loader.EffectLoader;
import tordania.math.Axis;
import tordania.render.RenderContext;
import tordania.scene2.RenderNode;
import tordania.shader.FloatingAlphaEffect;
import tordania.transform.Billboard;
import tordania.transform.Transform;
import tordania.world.Body;

public class LaserBeam extends RenderNode {
	/**
	 * Alpha of the beam; at zero or below nothing is drawn.
	 */
	private float progress = 0;
	/**
	 * True while the pulse is rising toward full alpha, false while it decays.
	 */
	private boolean fading = false;
	/**
	 * Alpha change per Clock unit during the rise; the decay runs twice as fast.
	 */
	private float speed = 0.002f;
	private float depth = 10;
	private long lastTime;
	
	private Billboard coreSprite, glowSprite;
	private int coreTexture;
	private int glowTexture;
	
	public LaserBeam(float coreSize, float glowSize) {
		RenderNode node = new EffectLoader().load("lazer");
		renderData = node.getRenderData();
		bounds = node.getBounds();
		
		coreSprite = new Billboard();
		coreSprite.setScale(0.2f, 0.2f, depth);
		
		glowSprite = new Billboard();
		glowSprite.setScale(0.5f, 0.5f, depth);
		
		coreTexture = bounds.getTextureId();
		glowTexture = Engine.getMaterialManager().register("laz2");
		bounds.setShaderName("floatingalpha");
	}
	
	public void update(float distance) {
		// Z scale is length / 30, so a 94.5 unit beam gets scale 3.15.
		coreSprite.setScale(Axis.Z, distance / 30.0f);
		glowSprite.setScale(Axis.Z, distance / 30.0f);
	}
	
	@Override
	public void render(AndroidGL20 gl, Body body, RenderContext context) {
		if (effect != null) {
			effect.apply(coreSprite);
			effect.apply(glowSprite);
		}

		// The sprites are positioned above even while hidden, so the beam is already in place when
		// a pulse starts.
		if (progress <= 0) {
			return;
		}

		
		if (Engine.getShaderManager().getActiveShader() != bounds.shader) {
			Engine.getShaderManager().useShader(bounds.shader);
		}
		((FloatingAlphaEffect) Engine.getShaderManager().getShader(bounds.shader)).setAlpha(progress);

		// The shared bounds hold one texture id, so it is swapped before each sprite is drawn.
		bounds.setTextureId(coreTexture);
		renderData.render(gl, bounds, coreSprite, body, context);

		bounds.setTextureId(glowTexture);
		renderData.render(gl, bounds, glowSprite, body, context);
		
		long now = Clock.now();
		if (fading) {
			progress += (now - lastTime) * speed;
			glowSprite.setScale(
					glowSprite.getScale(Axis.X) + ((now - lastTime) * speed * 0.55f), 
					glowSprite.getScale(Axis.Y) + ((now - lastTime) * speed * 0.75f), 
					glowSprite.getScale(Axis.Z));
			// Example with speed 0.002: rising from 0.35 to 1 takes 325 Clock units, and the decay
			// to 0 then takes 250.
			if (progress > 1) {
				progress = 1;
				fading = false;
			}
		} else {
			glowSprite.setScale(
					glowSprite.getScale(Axis.X) + ((now - lastTime) * speed), 
					glowSprite.getScale(Axis.Y) + ((now - lastTime) * speed), 
					glowSprite.getScale(Axis.Z));
			progress -= ((now - lastTime) * speed) * 2;
		}
		
		lastTime = now;
	}

	@Override
	public Transform getCamera() {
		return getCoreSprite();
	}
	
	public Billboard getCoreSprite() {
		return coreSprite;
	}
	
	/**
	 * Restarts only when not rising; resetting lastTime keeps the idle time out of the first step.
	 */
	public void startPulse() {
		if (!fading) {
			glowSprite.setScale(0.55f, 0.55f, glowSprite.getScale(Axis.Z));
			fading = true;
			lastTime = Clock.now();
			progress = 0.35f;
		}
	}

}
