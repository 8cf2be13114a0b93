/*
 * Keeps the GLSL sources for one program, compiles and links them when needed, and uploads
 * transform matrices. Subclasses fill in the sources, attribute names and flags, and override
 * bindLocations and applyUniforms. ensureCompiled must run before program holds a usable id, and
 * bindLocations reads that id. The handles in locations are filled by bindLocations and then read
 * by the upload methods. mvpMatrix and product are scratch buffers reused by every upload on the
 * same instance.
 */
package tordania.shader;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.world.Body;
import tordania.render.Projection;
import tordania.render.RenderContext;
import tordania.core.FrameCounter;
import tordania.transform.Transform;
import tordania.shader.manager.ShaderLocations;

public class BaseShader {

	protected int program;
	/**
	 * Position i in this array becomes attribute location i when the program is linked.
	 */
	protected String[] attributeNames;
	protected String vertexSource; // shader source code
	protected String fragmentSource; // shader source code
	protected boolean lighted;
	protected boolean blended;
	protected boolean textured;
	/**
	 * Compared with FrameCounter.getContextVersion() in ensureCompiled, where any mismatch
	 * triggers a rebuild; starting at -1 forces the first build unless the counter itself reports
	 * -1.
	 */
	protected int contextVersion = -1;
	protected int vertexShader;
	protected int fragmentShader;

	/**
	 * Holds the model matrix, or model times skeleton, before view-projection is applied.
	 */
	protected float[] mvpMatrix = new float[16];
	/** View-projection times mvpMatrix: multiplyMM's result must not overlap an operand. */
	protected float[] product = new float[16];

	/**
	 * Returns a linked program id or throws; a zero id from glCreateProgram and a failed link both
	 * reach the throw, and a failed program is deleted first. Attribute locations are bound before
	 * glLinkProgram because bindings only take effect at link time, so {"a_Position", "a_Normal",
	 * "a_TextureCoord"} gets locations 0, 1 and 2. With null names the linker picks the locations.
	 */
	protected int linkProgram(int vertexShaderId, int fragmentShaderId,
			String[] attributeNames) {
		int linkedProgram = 0;
		final int programId = GLES20.glCreateProgram();
		if (programId != 0) {
			GLES20.glAttachShader(programId, vertexShaderId);
			GLES20.glAttachShader(programId, fragmentShaderId);
			if (attributeNames != null) {
				int k = 0;
				for (String s : attributeNames) {
					GLES20.glBindAttribLocation(programId, k, s);
					k++;
				}
			}
			GLES20.glLinkProgram(programId);
			final int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus,
					0);
			if (linkStatus[0] == 0) {
				Log.v("AdvancedMaterial",
						"Error compiling program: "
								+ GLES20.glGetProgramInfoLog(programId));
				GLES20.glDeleteProgram(programId);
			} else {
				linkedProgram = programId;
			}
		}
		if (linkedProgram == 0) {
			throw new RuntimeException("Error creating program.");
		}
		return linkedProgram;
	}

	/**
	 * Returns a nonzero shader id or throws; when compilation fails, the info log is written and
	 * the shader is deleted before the throw.
	 */
	protected int compileShader(final int shaderType, final String shaderSource) {
		int shader = 0;
		shader = GLES20.glCreateShader(shaderType);
		if (shader != 0) {
			GLES20.glShaderSource(shader, shaderSource);
			GLES20.glCompileShader(shader);
			// Get the compilation status.
			final int[] compileStatus = new int[1];
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS,
					compileStatus, 0);
			// If the compilation failed, delete the shader.
			if (compileStatus[0] == 0) {
				String infoLog = new AndroidGL20().glGetShaderInfoLog(shader);
				Log.v("ShaderParent", "Compile error: " + infoLog);
				GLES20.glDeleteShader(shader);
				shader = 0;
			}
		}
		if (shader == 0) {
			throw new RuntimeException("Error creating shader.");
		}
		return shader;

	}

	/**
	 * Subclasses set attributeNames, vertexSource and fragmentSource here, and must do so before
	 * the first ensureCompiled.
	 */
	protected void initSources() {
		// override it in a descendant
	}

	/**
	 * Sends the first three components of the context colour to colorHandle, which bindLocations
	 * must have set.
	 */
	protected void uploadColor(RenderContext context) {
		GLES20.glUniform3f(locations.colorHandle, context.getColor()[0], context.getColor()[1],
				context.getColor()[2]);
	}

	/**
	 * Computes viewProjection × model, with the skeleton matrix multiplied in on the right when
	 * present so that it acts on vertices first, and uploads the result untransposed to
	 * mvpMatrixHandle.
	 */
	protected void uploadMatrices(Transform skeletonMatrix, Body b) {
		if (skeletonMatrix == null) {
			System.arraycopy(b.getModelMatrix(), 0, mvpMatrix, 0, 16);
		} else {
			Matrix.multiplyMM(mvpMatrix, 0, b.getModelMatrix(), 0,
					skeletonMatrix.getMatrix(), 0);
		}
		Matrix.multiplyMM(product, 0, Projection.getViewProjectionMatrix(), 0, mvpMatrix, 0);
		GLES20.glUniformMatrix4fv(locations.mvpMatrixHandle, 1, false, product, 0);
	}

	/**
	 * No-op by default; subclasses upload their per-draw uniforms here.
	 */
	public void applyUniforms(Transform skeletonMatrix, Body b,
			RenderContext renderContext) {
	}

	/**
	 * No-op by default; subclasses query handles from program here.
	 */
	public void bindLocations() {
	}

	/**
	 * Same as uploadMatrices but first uploads the model (times skeleton) matrix to the MV handle.
	 */
	protected void uploadMatricesWithNormal(Transform skeletonMatrix, Body b) {
		if (skeletonMatrix == null) {
			System.arraycopy(b.getModelMatrix(), 0, mvpMatrix, 0, 16);
		} else {
			Matrix.multiplyMM(mvpMatrix, 0, b.getModelMatrix(), 0,
					skeletonMatrix.getMatrix(), 0);
		}
		GLES20.glUniformMatrix4fv(locations.mvMatrixHandle, 1, false, mvpMatrix, 0);
		Matrix.multiplyMM(product, 0, Projection.getViewProjectionMatrix(), 0, mvpMatrix, 0);
		GLES20.glUniformMatrix4fv(locations.mvpMatrixHandle, 1, false, product, 0);
	}

	/**
	 * Records the new version only after both compiles and the link succeed, so a throw leaves
	 * contextVersion stale and the next call retries. After a rebuild the program id changes, so
	 * any handles must be queried again.
	 */
	public void ensureCompiled() {
		// rebuild the program whenever the context version has changed
		if (this.contextVersion != FrameCounter.getContextVersion()) {
			vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
			fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER,
					fragmentSource);
			program = linkProgram(vertexShader, fragmentShader, attributeNames);
			contextVersion = FrameCounter.getContextVersion();
			Log.v("shader", "shader compiled successfully");
		}
	}

	public boolean isLighted() {
		return lighted;
	}

	public boolean isBlended() {
		return blended;
	}

	public boolean isTextured() {
		return textured;
	}

	public int getProgram() {
		return program;
	}

	protected ShaderLocations locations = new ShaderLocations();

	public ShaderLocations getLocations() {
		return locations;
	}
}
