/*
 * Draws a sky box by using each vertex's object-space position as the lookup direction into a cube
 * map. The mesh needs only positions: no normals or texture coordinates are read. applyUniforms
 * sends just the matrices, and bindLocations records the three handles this program has.
 */
package tordania.shader;

import android.opengl.GLES20;

import tordania.render.RenderContext;
import tordania.transform.Transform;
import tordania.world.Body;

/**
 * A cube-mapped sky: the cube map is sampled in the direction of the vertex position.
 */
public class CubemapShader extends BaseShader {

	public CubemapShader() {
		initSources();
		lighted = false;
		blended = false;
		textured = true;
	}

	@Override
	protected void initSources() {
		attributeNames = new String[] { "a_Position" };
		// v_Direction takes the position before any matrix, so a cube centred on the origin
		// samples the face its vertex points toward whatever the camera does.
		vertexSource = "uniform mat4 u_MVPMatrix;\n"
				+ "attribute vec4 a_Position;\n"
				+ "varying vec3 v_Direction;\n"
				+ "void main() {\n"
				+ "  v_Direction = a_Position.xyz;\n"
				+ "  gl_Position = u_MVPMatrix * a_Position;\n"
				+ "}\n";
		fragmentSource = "precision mediump float;\n"
				+ "uniform samplerCube u_Texture;\n"
				+ "varying vec3 v_Direction;\n"
				+ "void main() {\n"
				+ "  gl_FragColor = textureCube(u_Texture, v_Direction);\n"
				+ "}\n";
	}

	@Override
	public void applyUniforms(Transform skeletonMatrix, Body b, RenderContext renderContext) {
		// Neither light nor colour is uploaded, so a null renderContext does no harm here.
		uploadMatrices(skeletonMatrix, b);
	}

	@Override
	public void bindLocations() {
		locations.mvpMatrixHandle = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
		locations.positionHandle = GLES20.glGetAttribLocation(program, "a_Position");
		locations.textureHandle = GLES20.glGetUniformLocation(program, "u_Texture");
	}
}
