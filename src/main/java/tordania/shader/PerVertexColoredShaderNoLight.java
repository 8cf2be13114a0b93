/*
 * Draws geometry with interpolated vertex colours and no texture: the vertex stage forwards
 * a_Color, and the fragment stage writes it out, alpha included. applyUniforms sends only the
 * matrices, so the render context may be null. bindLocations records the MVP, position and
 * colour-attribute handles.
 */
package tordania.shader;

import android.opengl.GLES20;

import tordania.render.RenderContext;
import tordania.transform.Transform;
import tordania.world.Body;

/**
 * Unlit, untextured: each vertex carries an RGBA colour.
 */
public class PerVertexColoredShaderNoLight extends BaseShader {

	public PerVertexColoredShaderNoLight() {
		initSources();
		lighted = false;
		blended = false;
		// No sampler is declared in either stage, so no texture unit is read.
		textured = false;
	}

	@Override
	protected void initSources() {
		attributeNames = new String[] { "a_Position", "a_Color" };
		vertexSource = "uniform mat4 u_MVPMatrix;\n"
				+ "attribute vec4 a_Position;\n"
				+ "attribute vec4 a_Color;\n"
				+ "varying vec4 v_Color;\n"
				+ "void main() {\n"
				+ "  v_Color = a_Color;\n"
				+ "  gl_Position = u_MVPMatrix * a_Position;\n"
				+ "}\n";
		fragmentSource = "precision mediump float;\n"
				+ "varying vec4 v_Color;\n"
				+ "void main() {\n"
				+ "  gl_FragColor = v_Color;\n"
				+ "}\n";
	}

	@Override
	public void applyUniforms(Transform skeletonMatrix, Body b, RenderContext renderContext) {
		uploadMatrices(skeletonMatrix, b);
	}

	@Override
	public void bindLocations() {
		locations.mvpMatrixHandle = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
		locations.positionHandle = GLES20.glGetAttribLocation(program, "a_Position");
		locations.vertexColorHandle = GLES20.glGetAttribLocation(program, "a_Color");
	}
}
