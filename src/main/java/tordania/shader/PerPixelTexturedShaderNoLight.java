/*
 * Passes texture coordinates through and writes the sampled texel unchanged, transforming
 * positions only by the MVP matrix. Subclasses such as FloatingAlphaEffect and
 * PerPixelTexturedColoredShader override initSources to replace the fragment stage. applyUniforms
 * ignores the render context and sends only the matrices.
 */
package tordania.shader;

import android.opengl.GLES20;

import tordania.render.RenderContext;
import tordania.transform.Transform;
import tordania.world.Body;

/**
 * Textured, unlit: the default program of every RenderState.
 */
public class PerPixelTexturedShaderNoLight extends BaseShader {

	public PerPixelTexturedShaderNoLight() {
		initSources();
		// Subclass constructors run after this one, so they can change these flags, as
		// FloatingAlphaEffect does with blended.
		lighted = false;
		blended = false;
		textured = true;
	}

	@Override
	protected void initSources() {
		attributeNames = new String[] { "a_Position", "a_TextureCoord" };
		vertexSource = "uniform mat4 u_MVPMatrix;\n"
				+ "attribute vec4 a_Position;\n"
				+ "attribute vec2 a_TextureCoord;\n"
				+ "varying vec2 v_TextureCoord;\n"
				+ "void main() {\n"
				+ "  v_TextureCoord = a_TextureCoord;\n"
				+ "  gl_Position = u_MVPMatrix * a_Position;\n"
				+ "}\n";
		fragmentSource = "precision mediump float;\n"
				+ "uniform sampler2D u_Texture;\n"
				+ "varying vec2 v_TextureCoord;\n"
				+ "void main() {\n"
				+ "  gl_FragColor = texture2D(u_Texture, v_TextureCoord);\n"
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
		locations.textureCoordHandle = GLES20.glGetAttribLocation(program, "a_TextureCoord");
		locations.textureHandle = GLES20.glGetUniformLocation(program, "u_Texture");
	}
}
