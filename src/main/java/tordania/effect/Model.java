package tordania.effect;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.core.Clock;
import tordania.core.Engine;
import tordania.graphics.shape.Grid;
import tordania.render.RenderContext;
import tordania.scene2.RenderNode;
import tordania.shader.BaseShader;
import tordania.shader.RippleLightedShader;
import tordania.shader.RippleShader;
import tordania.shader.manager.ShaderManager;
import tordania.transform.Color4;
import tordania.world.Body;

/**
 * A mesh drawn with the water shaders: when its shader is a ripple shader, each draw hands it the
 * time since the model was made (plus its phase, so several flags do not wave in step) and the
 * wave speed. An animated model's ripple spreads out from the centre after it is made; a model
 * that is not animated waves everywhere from the start. tiling repeats the texture over the mesh.
 */
public class Model extends RenderNode {

	/** Seconds of ripple time after which the ripple covers the whole mesh. */
	private static final float SPREAD_TIME = 60f;

	public boolean animated = true;
	public float waveSpeed = 1f;
	public float tiling = 1f;

	private final long startTime = Clock.now();
	private long phase = 0;
	/**
	 * The factor the uvs carry now. It starts at 1, matching the mesh as loaded.
	 */
	private float appliedTiling = 1f;

	public Model(RenderNode node) {
		super(node);
		camera = new Color4(0, 0, 0, 0);
	}

	/** A flat grid of nI by nJ cells. */
	public Model(float width, float height, int nI, int nJ, boolean normals) {
		this(new Grid(width, height, nI, nJ, normals));
	}

	/** A flat grid of nI by nJ cells with the texture repeated repeatX by repeatY times. */
	public Model(float width, float height, int nI, int nJ, int repeatX, int repeatY, boolean normals) {
		this(new Grid(width, height, nI, nJ, repeatX, repeatY, null, true, normals, true));
	}

	/** Shifts this model's wave time by phase milliseconds. */
	public void setPhase(long phase) {
		this.phase = phase;
	}

	@Override
	public void render(AndroidGL20 gl, Body b, RenderContext context) {
		// Rescales by the ratio. Example: tiling 1 to 3 multiplies by 3; then 3 to 2 multiplies by
		// 2/3, leaving the uvs at twice the original. This needs the uv data to be kept;
		// finish(true) keeps it for the next change.
		if (tiling != appliedTiling && renderData.hasUvs && renderData.uvs.data != null) {
			float[] uvs = renderData.uvs.data;
			for (int i = 0; i < uvs.length; i++)
				uvs[i] *= tiling / appliedTiling;
			appliedTiling = tiling;
			renderData.finish(true);
		}
		// Example: made 2500 ms ago with phase 500 gives time 3.0 seconds.
		float time = (Clock.now() - startTime + phase) / 1000f;
		if (!animated)
			time += SPREAD_TIME;
		ShaderManager shaders = Engine.getShaderManager();
		BaseShader shader = shaders.getShader(bounds.shader);
		if (shader instanceof RippleLightedShader || shader instanceof RippleShader) {
			// The shader must be active before its uniforms are set.
			if (shaders.getActiveShader() != bounds.shader)
				shaders.useShader(bounds.shader);
			if (shader instanceof RippleLightedShader)
				((RippleLightedShader) shader).setLightingUniforms(time, waveSpeed, camera.getMatrix(), b);
			else
				((RippleShader) shader).setTimeAndSpeed(time, waveSpeed);
		}
		super.render(gl, b, context);
	}
}
