/*
 * One class builds two programs, chosen by the constructor flag. Both share the lit vertex stage
 * of PerPixelTexturedShader, so meshes must supply normals even for the unlit variant.
 * bindLocations fixes the samplers to units 0 and 1. applyUniforms adds the light position only
 * for the lit variant, and only when it has a non-null context.
 */
package tordania.shader;

import android.opengl.GLES20;

import tordania.render.RenderContext;
import tordania.transform.Transform;
import tordania.world.Body;

/**
 * For ETC1 textures, which hold no alpha: the colour comes from texture unit 0 and the alpha
 * from the separate alpha texture on unit 1 (EtcTexture binds it there). Named "etcalpha"
 * (unlit) and "etcalphalight" (lit per pixel from the context's position).
 */
public class EtcAlphaShader extends BaseShader {

	private int lightPositionHandle = -1;

	public EtcAlphaShader(boolean lit) {
		// Must come before initSources, because the diffuse line is spliced into the fragment
		// source only when lighted is already true.
		lighted = lit;
		initSources();
		blended = true;
		textured = true;
	}

	@Override
	protected void initSources() {
		attributeNames = new String[] { "a_Position", "a_Normal", "a_TextureCoord" };
		vertexSource = PerPixelTexturedShader.VERTEX_SOURCE;
		// Alpha is read from the green channel of the alpha texture, not its alpha channel. Unlit,
		// the colour is the texel's RGB unchanged.
		fragmentSource = "precision mediump float;\n"
				+ "uniform sampler2D u_Texture;\n"
				+ "uniform sampler2D u_Alpha;\n"
				+ "uniform vec3 u_LightPos;\n"
				+ "varying vec3 v_Position;\n"
				+ "varying vec3 v_Normal;\n"
				+ "varying vec2 v_TextureCoord;\n"
				+ "void main() {\n"
				+ "  vec3 color = texture2D(u_Texture, v_TextureCoord).rgb;\n"
				+ (lighted ? "  color *= 0.35 + 0.65 * max(dot(normalize(v_Normal), normalize(u_LightPos - v_Position)), 0.0);\n" : "")
				+ "  gl_FragColor = vec4(color, texture2D(u_Alpha, v_TextureCoord).g);\n"
				+ "}\n";
	}

	@Override
	public void applyUniforms(Transform skeletonMatrix, Body b, RenderContext renderContext) {
		uploadMatricesWithNormal(skeletonMatrix, b);
		// With no context, the program keeps whatever light position it last received.
		if (lighted && renderContext != null) {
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
		GLES20.glUniform1i(locations.textureHandle, 0);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "u_Alpha"), 1);
	}
}
