package tordania.buffer;

import android.opengl.GLES20;

import com.badlogic.gdx.backends.android.AndroidGL20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;

import tordania.core.Engine;
import tordania.core.FrameCounter;
import tordania.core.FrameTimer;
import tordania.graphics.buffer.MeshData;
import tordania.render.RenderContext;
import tordania.shader.BaseShader;
import tordania.shader.manager.ShaderLocations;
import tordania.shader.manager.ShaderManager;
import tordania.transform.Transform;
import tordania.world.Body;

/**
 * A mesh and how it is drawn. The mesh is held in channels: positions (3 floats a vertex), uvs
 * (2), uvRects (4, read as a vertex colour), normals (3), colors (4) and 16-bit indices. A
 * channel's data array is filled first, build() copies it into the channel's native buffer
 * (and drops the array unless keepData), and render() uploads the native buffers to GL once
 * per GL context version, binds the program, material and channels of the draw and draws
 * RenderState.getOffset() indices.
 */
public class EffectState {

	/** True while a GL context exists (set when the surface is created). */
	public static boolean active = false;

	public DynamicVertexBuffer positions, uvs, uvRects, normals, colors;
	public IndexData indices;

	/**
	 * Defaults: lit, looping, visible, keepData, depth test and depth write on; everything else
	 * off.
	 */
	public boolean lit = true, additive, cullFace, playing, repeat, looping = true, visible = true, keepData = true,
			fixed, blending, depthTest = true, depthWrite = true, isStatic;
	public boolean hasNormals, hasUvRects, hasUvs = true, hasColors;
	/** Tint colour of the mesh; null for none. The playback and visible flags are the owner's. */
	public float[] color;
	/** The mesh data this state was loaded from, while it is kept. */
	public MeshData sourceData;

	/**
	 * -1 never equals a context version (0 at start, only ever incremented), so the next render
	 * uploads.
	 */
	private int uploadedVersion = -1;

	public EffectState() {
		allocate();
	}

	/** Creates empty channels. */
	public void allocate() {
		positions = new DynamicVertexBuffer();
		uvs = new DynamicVertexBuffer();
		uvRects = new DynamicVertexBuffer();
		normals = new DynamicVertexBuffer();
		colors = new DynamicVertexBuffer();
		indices = new IndexData();
		// The new channels have no GL buffers yet, so the next draw uploads them.
		uploadedVersion = -1;
	}

	/** Takes a whole mesh (null arrays for channels it has not). */
	public void setData(float[] uvs, float[] positions, float[] normals, float[] colors, char[] indices) {
		// Allocating first drops every channel of an earlier mesh. positions and indices must not
		// be null (their length is read); the other arrays may be.
		allocate();
		this.positions.data = positions;
		this.positions.count = positions.length;
		hasUvs = set(this.uvs, uvs);
		hasNormals = set(this.normals, normals);
		hasColors = set(this.colors, colors);
		this.indices.data = indices;
		this.indices.count = indices.length;
	}

	private static boolean set(DynamicVertexBuffer channel, float[] data) {
		channel.data = data;
		// A null array gives count 0, and build() skips a channel with count 0.
		channel.count = data == null ? 0 : data.length;
		return data != null;
	}

	public void enableAttributes(boolean normals, boolean uvs, boolean colors) {
		hasNormals = normals;
		hasUvs = uvs;
		hasColors = colors;
	}

	/** Makes the draw settings draw this mesh's indices. */
	public void setBounds(RenderState state) {
		// The offset is the index count render() passes to glDrawElements. 3 is the floats per
		// position.
		state.setOffset(indices.count);
		state.setVertexSize(3);
	}

	/** Ends filling the data arrays: builds the native buffers. */
	public void finish(boolean keepData) {
		this.keepData = keepData;
		build();
	}

	/** Native buffers sized to the channel counts, to be written in place (a merged group). */
	public void prepare(RenderState state) {
		for (DynamicVertexBuffer channel : channels()) {
			// A channel with count 0 gets no native buffer, and bind() then disables its
			// attribute.
			if (channel.count > 0) {
				channel.allocate();
			}
		}
		indices.allocate();
		uploadedVersion = -1;
	}

	/** Copies the data arrays into the native buffers; drops the arrays unless keepData. */
	public void build() {
		for (DynamicVertexBuffer channel : channels()) {
			if (channel.data != null && channel.count > 0) {
				// An existing buffer is reused when its capacity is at least the channel count.
				if (channel.buffer == null || channel.buffer.capacity() < channel.count) {
					channel.allocate();
				}
				// Rewinding before the write fills from the start; rewinding after lets upload
				// read from the start.
				channel.setPosition(0);
				channel.write(channel.data);
				channel.setPosition(0);
				if (!keepData) {
					channel.releaseData();
				}
			}
		}
		if (indices.data != null) {
			if (indices.buffer == null || indices.buffer.capacity() < indices.count) {
				indices.allocate();
			}
			indices.setPosition(0);
			indices.write(indices.data);
			indices.setPosition(0);
			if (!keepData) {
				indices.data = null;
			}
		}
		// New contents, so the next draw uploads again.
		uploadedVersion = -1;
	}

	/** Drops the GL buffers; the next draw uploads the native buffers again. */
	public void reallocate(RenderState state) {
		for (DynamicVertexBuffer channel : channels()) {
			// Only GL buffers of the current context are queued for deletion; every handle is
			// reset.
			channel.delete();
		}
		indices.delete();
		uploadedVersion = -1;
	}

	/** Restarts playback. */
	public void reset() {
		playing = true;
	}

	/** Back to plain opaque drawing: no tint, no blending. */
	public void clear() {
		color = null;
		blending = false;
		additive = false;
	}

	/** A state drawing the same mesh (shared channels) with the same settings. */
	public EffectState copy() {
		// The channels are shared, so build() or reallocate() on one state affects both. playing
		// and repeat are not copied, and the copy's first draw uploads the shared channels again.
		EffectState copy = new EffectState();
		copy.positions = positions;
		copy.uvs = uvs;
		copy.uvRects = uvRects;
		copy.normals = normals;
		copy.colors = colors;
		copy.indices = indices;
		copy.lit = lit;
		copy.additive = additive;
		copy.cullFace = cullFace;
		copy.looping = looping;
		copy.visible = visible;
		copy.keepData = keepData;
		copy.fixed = fixed;
		copy.blending = blending;
		copy.depthTest = depthTest;
		copy.depthWrite = depthWrite;
		copy.isStatic = isStatic;
		copy.hasNormals = hasNormals;
		copy.hasUvRects = hasUvRects;
		copy.hasUvs = hasUvs;
		copy.hasColors = hasColors;
		copy.color = color;
		copy.sourceData = sourceData;
		return copy;
	}

	private DynamicVertexBuffer[] channels() {
		return new DynamicVertexBuffer[] { positions, uvs, uvRects, normals, colors };
	}

	private void upload() {
		// Runs once per context version; after create() every state uploads into the new context.
		if (uploadedVersion != FrameCounter.getContextVersion()) {
			for (DynamicVertexBuffer channel : channels()) {
				if (channel.buffer != null) {
					channel.upload();
				}
			}
			indices.upload();
			uploadedVersion = FrameCounter.getContextVersion();
		}
	}

	/**
	 * Draws the mesh with the state's program and material, placed by the transform (null: at
	 * the origin) and seen by the viewer, in the context (may be null).
	 */
	public void render(AndroidGL20 gl, RenderState state, Transform transform, Body viewer, RenderContext context) {
		if (!state.isEnabled()) {
			return;
		}
		// Builds lazily on the first draw. If positions or indices still have no buffer, nothing
		// is drawn.
		if (positions.buffer == null || indices.buffer == null) {
			build();
			if (positions.buffer == null || indices.buffer == null) {
				return;
			}
		}
		upload();

		ShaderManager shaders = Engine.getShaderManager();
		if (shaders.getActiveShader() != state.shader) {
			shaders.useShader(state.shader);
		}
		BaseShader program = shaders.getShader(state.shader);
		ShaderLocations locations = program.getLocations();
		// -1 means no texture, so the last activated texture stays bound.
		if (state.getTextureId() != -1) {
			Engine.getTextureManager().activate(state.getTextureId());
		}

		enable(GLES20.GL_DEPTH_TEST, depthTest);
		GLES20.glDepthMask(depthWrite);
		enable(GLES20.GL_CULL_FACE, cullFace);
		// additive takes precedence over blending and over a blended program.
		if (additive) {
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		} else if (blending || program.isBlended()) {
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		} else {
			GLES20.glDisable(GLES20.GL_BLEND);
		}

		// Uniforms are set after the program is made active, because they go to the active
		// program.
		program.applyUniforms(transform, viewer, context);

		bind(gl, positions, locations.positionHandle, 3, true);
		bind(gl, uvs, locations.textureCoordHandle, 2, hasUvs);
		// Normals are bound only for a lit mesh.
		bind(gl, normals, locations.normalHandle, 3, hasNormals && lit);
		// uvRects and colors share the vertex-colour attribute; uvRects win, so colors are bound
		// only without them.
		bind(gl, uvRects, locations.vertexColorHandle, 4, hasUvRects);
		bind(gl, colors, locations.vertexColorHandle, 4, hasColors && !hasUvRects);

		indices.bind();
		// Draws getOffset() indices as 16-bit values from the start of the bound element buffer,
		// so vertex indices stay within 0..65535.
		gl.glDrawElements(GLES20.GL_TRIANGLES, state.getOffset(), GLES20.GL_UNSIGNED_SHORT, 0);
		// Leaves no buffer bound once the draw is done.
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}

	private static void enable(int capability, boolean on) {
		if (on) {
			GLES20.glEnable(capability);
		} else {
			GLES20.glDisable(capability);
		}
	}

	private static void bind(AndroidGL20 gl, DynamicVertexBuffer channel, int handle, int size, boolean wanted) {
		// A negative handle means the program has no such attribute, so it is neither bound nor
		// disabled.
		if (handle < 0) {
			return;
		}
		if (wanted && channel.buffer != null) {
			channel.bind();
			gl.glVertexAttribPointer(handle, size, GLES20.GL_FLOAT, false, 0, 0);
			GLES20.glEnableVertexAttribArray(handle);
		} else {
			// Disabling keeps an array enabled by an earlier draw from feeding this program.
			GLES20.glDisableVertexAttribArray(handle);
		}
	}

	/** The index channel: 16-bit indices in an element array buffer. */
	public static class IndexData {

		public char[] data;
		public int count;
		public CharBuffer buffer;
		private int glHandle = -1;
		private int contextId = -1;

		public void allocate() {
			// count 0 leaves the buffer null. Each index is 2 bytes, in native byte order.
			if (count > 0) {
				buffer = ByteBuffer.allocateDirect(count * 2).order(ByteOrder.nativeOrder()).asCharBuffer();
			}
		}

		public void setPosition(int position) {
			((Buffer) buffer).position(position);
		}

		public void write(char[] indices) {
			buffer.put(indices);
		}

		public void upload() {
			if (buffer == null) {
				return;
			}
			// Every call creates a new GL buffer; EffectState.upload() limits this to once per
			// context version.
			int[] ids = new int[1];
			GLES20.glGenBuffers(1, ids, 0);
			if (ids[0] <= 0) {
				throw new RuntimeException("Error creating index buffer object.");
			}
			glHandle = ids[0];
			// Records the context so delete() can tell ids that died with an older context.
			contextId = FrameCounter.getContextId();
			((Buffer) buffer).position(0);
			bind();
			GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, count * 2, buffer, GLES20.GL_STATIC_DRAW);
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
		}

		public void bind() {
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, glHandle);
		}

		/** Queues the GL buffer for deletion if it belongs to the current context. */
		public void delete() {
			// Ids from an older context went with that context, so only current ones are queued.
			if (glHandle > 0 && contextId == FrameCounter.getContextId()) {
				FrameTimer.deleteBuffer(glHandle);
			}
			glHandle = -1;
		}
	}
}
