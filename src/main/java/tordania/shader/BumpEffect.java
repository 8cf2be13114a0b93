/*
 * Reuses the lit textured program's attributes, vertex stage, uniform upload and handle lookup,
 * and replaces only the fragment stage. Once the parent has bound its locations, it points the two
 * samplers at their texture units.
 */
package tordania.shader;

import android.opengl.GLES20;

/**
 * Lit per pixel with the normal bent by a bump map on texture unit 1 (its RGB as a signed
 * offset).
 */
public class BumpEffect extends PerPixelTexturedShader {

	@Override
	protected void initSources() {
		super.initSources();
		// A bump texel of 0.5 gives a zero offset and 1.0 adds +1 to that normal component before
		// normalising. So a flat map of all 0.5 grey lights exactly like the parent program.
		fragmentSource = "precision mediump float;\n"
				+ "uniform sampler2D u_Texture;\n"
				+ "uniform sampler2D u_BumpMap;\n"
				+ "uniform vec3 u_LightPos;\n"
				+ "varying vec3 v_Position;\n"
				+ "varying vec3 v_Normal;\n"
				+ "varying vec2 v_TextureCoord;\n"
				+ "void main() {\n"
				+ "  vec3 bump = texture2D(u_BumpMap, v_TextureCoord).rgb * 2.0 - 1.0;\n"
				+ "  vec3 normal = normalize(v_Normal + bump);\n"
				+ "  float diffuse = max(dot(normal, normalize(u_LightPos - v_Position)), 0.0);\n"
				+ "  vec4 color = texture2D(u_Texture, v_TextureCoord);\n"
				+ "  gl_FragColor = vec4(color.rgb * (0.35 + 0.65 * diffuse), color.a);\n"
				+ "}\n";
	}

	@Override
	public void bindLocations() {
		super.bindLocations();
		// glUniform1i writes to the program in use, so the program must be in use when
		// bindLocations runs.
		GLES20.glUniform1i(locations.textureHandle, 0);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "u_BumpMap"), 1);
	}
}
