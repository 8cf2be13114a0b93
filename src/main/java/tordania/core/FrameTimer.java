package tordania.core;

import android.opengl.GLES20;

import java.util.ArrayList;

/**
 * Deferred GL deletes. Finalizers do not run on the GL thread, so they queue the buffer and
 * texture ids here; flush() deletes them on the GL thread (FrameCounter.tick, once a frame).
 */
public class FrameTimer {

	private static final ArrayList<Integer> buffers = new ArrayList<Integer>();
	private static final ArrayList<Integer> textures = new ArrayList<Integer>();

	public static void deleteBuffer(int id) {
		synchronized (buffers) {
			buffers.add(id);
		}
	}

	public static void deleteTexture(int id) {
		// Both lists are guarded by the buffers lock, the same lock flush() takes.
		synchronized (buffers) {
			textures.add(id);
		}
	}

	/** Deletes the queued ids; call on the GL thread. */
	public static void flush() {
		int[] bufferIds, textureIds;
		// Copies and clears under the lock but calls GL outside it, so threads that queue never
		// wait on GL.
		synchronized (buffers) {
			bufferIds = toArray(buffers);
			textureIds = toArray(textures);
			buffers.clear();
			textures.clear();
		}
		// Empty lists make no GL calls.
		if (bufferIds.length > 0) {
			GLES20.glDeleteBuffers(bufferIds.length, bufferIds, 0);
		}
		if (textureIds.length > 0) {
			GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
		}
	}

	private static int[] toArray(ArrayList<Integer> ids) {
		int[] result = new int[ids.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ids.get(i);
		}
		return result;
	}
}
