/*
 * Extends the unlit textured program: the parent's constructor calls the overridden initSources,
 * which swaps in a fragment stage multiplying texture alpha by u_Alpha. bindLocations and
 * applyUniforms each add the one extra uniform to the parent's work.
 */
package tordania.shader;

import android.opengl.GLES20;

import tordania.render.RenderContext;
import tordania.transform.Transform;
import tordania.world.Body;

/**
 * Textured, unlit, with the whole draw faded by an alpha set from outside (setAlpha).
 */
public class FloatingAlphaEffect extends PerPixelTexturedShaderNoLight {

	private float alpha = 1f;
	private int alphaHandle = -1;

	public FloatingAlphaEffect() {
		blended = true;
	}

	@Override
	protected void initSources() {
		super.initSources();
		fragmentSource = "precision mediump float;\n"
				+ "uniform sampler2D u_Texture;\n"
				+ "uniform float u_Alpha;\n"
				+ "varying vec2 v_TextureCoord;\n"
				+ "void main() {\n"
				+ "  vec4 color = texture2D(u_Texture, v_TextureCoord);\n"
				+ "  gl_FragColor = vec4(color.rgb, color.a * u_Alpha);\n"
				+ "}\n";
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	@Override
	public void applyUniforms(Transform skeletonMatrix, Body b, RenderContext renderContext) {
		super.applyUniforms(skeletonMatrix, b, renderContext);
		// Sent on every draw: with alpha 0.5, a texel of alpha 0.8 is drawn at 0.4.
		GLES20.glUniform1f(alphaHandle, alpha);
	}

	@Override
	public void bindLocations() {
		super.bindLocations();
		alphaHandle = GLES20.glGetUniformLocation(program, "u_Alpha");
	}
}
