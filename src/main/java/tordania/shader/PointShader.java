/*
 * Renders each vertex as an 8-pixel point filled with one opaque colour. applyUniforms uploads the
 * matrices and, when a context is given, its colour into u_Color. The mesh needs only positions.
 */
package tordania.shader;

import android.opengl.GLES20;

import tordania.render.RenderContext;
import tordania.transform.Transform;
import tordania.world.Body;

/**
 * Untextured points of a fixed size in the context's colour.
 */
public class PointShader extends BaseShader {

	public PointShader() {
		initSources();
		lighted = false;
		blended = false;
		textured = false;
	}

	@Override
	protected void initSources() {
		attributeNames = new String[] { "a_Position" };
		vertexSource = "uniform mat4 u_MVPMatrix;\n"
				+ "attribute vec4 a_Position;\n"
				+ "void main() {\n"
				+ "  gl_PointSize = 8.0;\n"
				+ "  gl_Position = u_MVPMatrix * a_Position;\n"
				+ "}\n";
		// Alpha is fixed at 1.0, so whatever colour is uploaded only sets RGB.
		fragmentSource = "precision mediump float;\n"
				+ "uniform vec3 u_Color;\n"
				+ "void main() {\n"
				+ "  gl_FragColor = vec4(u_Color, 1.0);\n"
				+ "}\n";
	}

	@Override
	public void applyUniforms(Transform skeletonMatrix, Body b, RenderContext renderContext) {
		uploadMatrices(skeletonMatrix, b);
		// Without a context, u_Color keeps the last colour uploaded.
		if (renderContext != null) {
			uploadColor(renderContext);
		}
	}

	@Override
	public void bindLocations() {
		locations.mvpMatrixHandle = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
		locations.positionHandle = GLES20.glGetAttribLocation(program, "a_Position");
		locations.colorHandle = GLES20.glGetUniformLocation(program, "u_Color");
	}
}
