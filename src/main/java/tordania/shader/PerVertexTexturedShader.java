/*
 * Keeps the parent's attribute list, uniform upload and handle lookup, and replaces both stages.
 * The vertex stage computes one brightness per vertex, which is interpolated across each triangle,
 * so large faces get coarser shading than per-pixel lighting.
 */
package tordania.shader;

/**
 * Textured and lit per vertex: the diffuse term is computed in the vertex shader.
 */
public class PerVertexTexturedShader extends PerPixelTexturedShader {

	@Override
	protected void initSources() {
		// super.initSources sets attributeNames, which this class keeps; both sources are then
		// overwritten.
		super.initSources();
		vertexSource = "uniform mat4 u_MVPMatrix;\n"
				+ "uniform mat4 u_MVMatrix;\n"
				+ "uniform vec3 u_LightPos;\n"
				+ "attribute vec4 a_Position;\n"
				+ "attribute vec3 a_Normal;\n"
				+ "attribute vec2 a_TextureCoord;\n"
				+ "varying float v_Light;\n"
				+ "varying vec2 v_TextureCoord;\n"
				+ "void main() {\n"
				+ "  vec3 position = vec3(u_MVMatrix * a_Position);\n"
				+ "  vec3 normal = normalize(vec3(u_MVMatrix * vec4(a_Normal, 0.0)));\n"
				+ "  v_Light = 0.35 + 0.65 * max(dot(normal, normalize(u_LightPos - position)), 0.0);\n"
				+ "  v_TextureCoord = a_TextureCoord;\n"
				+ "  gl_Position = u_MVPMatrix * a_Position;\n"
				+ "}\n";
		fragmentSource = "precision mediump float;\n"
				+ "uniform sampler2D u_Texture;\n"
				+ "varying float v_Light;\n"
				+ "varying vec2 v_TextureCoord;\n"
				+ "void main() {\n"
				+ "  vec4 color = texture2D(u_Texture, v_TextureCoord);\n"
				+ "  gl_FragColor = vec4(color.rgb * v_Light, color.a);\n"
				+ "}\n";
	}
}
