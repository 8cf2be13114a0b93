/*
 * Computes a fog factor per vertex from the distance between the eye-space position and the body's
 * eye. Each textured fragment is then blended toward a fixed haze colour by that factor.
 * applyUniforms reads b.eye after uploading the matrices, so b must not be null.
 */
package tordania.shader;

import android.opengl.GLES20;

import tordania.render.RenderContext;
import tordania.transform.Transform;
import tordania.world.Body;

/**
 * Textured, unlit, fading into a grey-blue haze with the distance from the viewer (named
 * "fog": distant trees, ground and sky).
 */
public class FogShader extends BaseShader {

	private int eyeHandle = -1;

	public FogShader() {
		initSources();
		lighted = false;
		blended = false;
		textured = true;
	}

	@Override
	protected void initSources() {
		attributeNames = new String[] { "a_Position", "a_TextureCoord" };
		// Fog ramps linearly from distance 60 (none) to 200 (full). A vertex 130 units away gets
		// (130 - 60) / 140 = 0.5, half texture and half haze; anything nearer than 60 is clamped
		// to 0.
		vertexSource = "uniform mat4 u_MVPMatrix;\n"
				+ "uniform mat4 u_MVMatrix;\n"
				+ "uniform vec3 u_Eye;\n"
				+ "attribute vec4 a_Position;\n"
				+ "attribute vec2 a_TextureCoord;\n"
				+ "varying vec2 v_TextureCoord;\n"
				+ "varying float v_Fog;\n"
				+ "void main() {\n"
				+ "  float distance = length(vec3(u_MVMatrix * a_Position) - u_Eye);\n"
				+ "  v_Fog = clamp((distance - 60.0) / 140.0, 0.0, 1.0);\n"
				+ "  v_TextureCoord = a_TextureCoord;\n"
				+ "  gl_Position = u_MVPMatrix * a_Position;\n"
				+ "}\n";
		// Only RGB is mixed toward the haze; the texel's alpha passes through unchanged.
		fragmentSource = "precision mediump float;\n"
				+ "uniform sampler2D u_Texture;\n"
				+ "varying vec2 v_TextureCoord;\n"
				+ "varying float v_Fog;\n"
				+ "void main() {\n"
				+ "  vec4 color = texture2D(u_Texture, v_TextureCoord);\n"
				+ "  gl_FragColor = vec4(mix(color.rgb, vec3(0.70, 0.76, 0.82), v_Fog), color.a);\n"
				+ "}\n";
	}

	@Override
	public void applyUniforms(Transform skeletonMatrix, Body b, RenderContext renderContext) {
		uploadMatricesWithNormal(skeletonMatrix, b);
		GLES20.glUniform3f(eyeHandle, b.eye.x, b.eye.y, b.eye.z);
	}

	@Override
	public void bindLocations() {
		locations.mvpMatrixHandle = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
		locations.mvMatrixHandle = GLES20.glGetUniformLocation(program, "u_MVMatrix");
		locations.positionHandle = GLES20.glGetAttribLocation(program, "a_Position");
		locations.textureCoordHandle = GLES20.glGetAttribLocation(program, "a_TextureCoord");
		locations.textureHandle = GLES20.glGetUniformLocation(program, "u_Texture");
		// The eye uniform is looked up with the shared handles but kept in this class, since
		// ShaderLocations has no slot for it.
		eyeHandle = GLES20.glGetUniformLocation(program, "u_Eye");
	}
}
