/*
 * Serves as the lit base program. The constructor fills the sources through the overridable
 * initSources, so subclasses such as BumpEffect and PerVertexTexturedShader replace one stage and
 * keep the rest. Each draw, applyUniforms uploads the matrices plus the context's position as the
 * light. The shader subtracts the eye-space v_Position from u_LightPos, so that position is
 * treated as an eye-space point.
 */
package tordania.shader;

import android.opengl.GLES20;

import tordania.render.RenderContext;
import tordania.transform.Transform;
import tordania.world.Body;

/**
 * Textured and lit per pixel (diffuse from the context's position, plus ambient).
 */
public class PerPixelTexturedShader extends BaseShader {

	/**
	 * Protected so subclasses reuse it; it stays -1 until bindLocations runs.
	 */
	protected int lightPositionHandle = -1;

	/** Lit textured vertex stage: eye-space position and normal, texture coordinates (EtcAlphaShader shares it). */
	static final String VERTEX_SOURCE = "uniform mat4 u_MVPMatrix;\n"
			+ "uniform mat4 u_MVMatrix;\n"
			+ "attribute vec4 a_Position;\n"
			+ "attribute vec3 a_Normal;\n"
			+ "attribute vec2 a_TextureCoord;\n"
			+ "varying vec3 v_Position;\n"
			+ "varying vec3 v_Normal;\n"
			+ "varying vec2 v_TextureCoord;\n"
			+ "void main() {\n"
			+ "  v_Position = vec3(u_MVMatrix * a_Position);\n"
			+ "  v_Normal = vec3(u_MVMatrix * vec4(a_Normal, 0.0));\n"
			+ "  v_TextureCoord = a_TextureCoord;\n"
			+ "  gl_Position = u_MVPMatrix * a_Position;\n"
			+ "}\n";

	public PerPixelTexturedShader() {
		// initSources runs before any subclass field initialisers, so an override must not depend
		// on its own fields' values.
		initSources();
		lighted = true;
		blended = false;
		textured = true;
	}

	@Override
	protected void initSources() {
		attributeNames = new String[] { "a_Position", "a_Normal", "a_TextureCoord" };
		vertexSource = VERTEX_SOURCE;
		// Brightness is 0.35 ambient plus up to 0.65 diffuse. A surface facing the light gets 1.0,
		// and one edge-on or facing away keeps 0.35.
		fragmentSource = "precision mediump float;\n"
				+ "uniform sampler2D u_Texture;\n"
				+ "uniform vec3 u_LightPos;\n"
				+ "varying vec3 v_Position;\n"
				+ "varying vec3 v_Normal;\n"
				+ "varying vec2 v_TextureCoord;\n"
				+ "void main() {\n"
				+ "  float diffuse = max(dot(normalize(v_Normal), normalize(u_LightPos - v_Position)), 0.0);\n"
				+ "  vec4 color = texture2D(u_Texture, v_TextureCoord);\n"
				+ "  gl_FragColor = vec4(color.rgb * (0.35 + 0.65 * diffuse), color.a);\n"
				+ "}\n";
	}

	@Override
	public void applyUniforms(Transform skeletonMatrix, Body b, RenderContext renderContext) {
		uploadMatricesWithNormal(skeletonMatrix, b);
		// Without a context, the light uniform keeps its previous value.
		if (renderContext != null) {
			float[] light = renderContext.getPosition();
			GLES20.glUniform3f(lightPositionHandle, light[0], light[1], light[2]);
		}
	}

	@Override
	public void bindLocations() {
		locations.mvpMatrixHandle = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
		locations.mvMatrixHandle = GLES20.glGetUniformLocation(program, "u_MVMatrix");
		locations.positionHandle = GLES20.glGetAttribLocation(program, "a_Position");
		locations.normalHandle = GLES20.glGetAttribLocation(program, "a_Normal");
		locations.textureCoordHandle = GLES20.glGetAttribLocation(program, "a_TextureCoord");
		locations.textureHandle = GLES20.glGetUniformLocation(program, "u_Texture");
		lightPositionHandle = GLES20.glGetUniformLocation(program, "u_LightPos");
	}
}
