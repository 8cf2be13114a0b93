package tordania.shader;

import android.opengl.GLES20;

import tordania.render.RenderContext;
import tordania.transform.Transform;
import tordania.world.Body;

/**
 * Textured, unlit, with the context's colour (a Light's colour times its intensity) added to
 * the texture colour; a negative component takes that channel away.
 */
public class PerPixelTexturedColoredShader extends PerPixelTexturedShaderNoLight {

	@Override
	protected void initSources() {
		super.initSources();
		fragmentSource = "precision mediump float;\n"
				+ "uniform sampler2D u_Texture;\n"
				+ "uniform vec3 u_Color;\n"
				+ "varying vec2 v_TextureCoord;\n"
				+ "void main() {\n"
				+ "  vec4 color = texture2D(u_Texture, v_TextureCoord);\n"
				+ "  gl_FragColor = vec4(clamp(color.rgb + u_Color, 0.0, 1.0), color.a);\n"
				+ "}\n";
	}

	@Override
	public void applyUniforms(Transform skeletonMatrix, Body b, RenderContext renderContext) {
		uploadMatrices(skeletonMatrix, b);
		// With no context, u_Color keeps its last value for this program. That is 0 after linking,
		// which leaves the texture unchanged.
		if (renderContext != null) {
			uploadColor(renderContext);
		}
	}

	@Override
	public void bindLocations() {
		super.bindLocations();
		locations.colorHandle = GLES20.glGetUniformLocation(program, "u_Color");
	}
}
