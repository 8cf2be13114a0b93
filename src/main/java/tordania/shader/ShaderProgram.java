package tordania.shader;

import android.opengl.GLES20;

import tordania.render.RenderContext;
import tordania.transform.Transform;
import tordania.world.Body;

/**
 * Textured skeleton program for keyframed meshes. Besides the mesh's positions and texture
 * coordinates it reads two 4-float streams per vertex: four indices into the current keyframe
 * row (u_Frame, one float per entry, uploaded by the mesh each frame) and their four weights.
 * The weighted sum of those keyframe values lifts the vertex along Y.
 */
public class ShaderProgram extends BaseShader {

	private final int frameSize;

	public ShaderProgram() {
		// Default row length of 32 entries.
		this(32);
	}

	/** frameSize is the length of one keyframe row. */
	public ShaderProgram(int frameSize) {
		// This is clamped to 1 because a GLSL array size must be positive; 0 would give a source
		// that does not compile.
		this.frameSize = Math.max(1, frameSize);
		initSources();
		lighted = false;
		blended = false;
		textured = true;
	}

	@Override
	protected void initSources() {
		attributeNames = new String[] { "a_Position", "a_TextureCoord", "a_Bones", "a_Weights" };
		vertexSource = "uniform mat4 u_MVPMatrix;\n"
				+ "uniform float u_Frame[" + frameSize + "];\n"
				+ "attribute vec4 a_Position;\n"
				+ "attribute vec2 a_TextureCoord;\n"
				+ "attribute vec4 a_Bones;\n"
				+ "attribute vec4 a_Weights;\n"
				+ "varying vec2 v_TextureCoord;\n"
				+ "void main() {\n"
				+ "  float lift = a_Weights.x * u_Frame[int(a_Bones.x)] + a_Weights.y * u_Frame[int(a_Bones.y)]\n"
				+ "      + a_Weights.z * u_Frame[int(a_Bones.z)] + a_Weights.w * u_Frame[int(a_Bones.w)];\n"
				+ "  v_TextureCoord = a_TextureCoord;\n"
				+ "  gl_Position = u_MVPMatrix * (a_Position + vec4(0.0, lift, 0.0, 0.0));\n"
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
		locations.bonesLocation = GLES20.glGetAttribLocation(program, "a_Bones");
		locations.weightsLocation = GLES20.glGetAttribLocation(program, "a_Weights");
		// The location of u_Frame is that of element 0, from which a whole row can be uploaded in
		// one call.
		locations.frameLocation = GLES20.glGetUniformLocation(program, "u_Frame");
	}
}
