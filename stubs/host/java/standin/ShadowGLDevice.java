package standin;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Stand-in GL device for runs under Robolectric, where there is no GPU and GLES20's natives do
 * nothing. Robolectric's own ShadowGLES20 (extended here) hands out texture, shader and program
 * ids and reports compile and link success; this adds buffer ids from glGenBuffers, which the
 * engine's vertex and index buffers need. Registered in robolectric.properties.
 */
@Implements(GLES20.class)
public class ShadowGLDevice extends ShadowGLES20 {

	private static int bufferCount;

	@Implementation
	protected static void glGenBuffers(int n, int[] buffers, int offset) {
		for (int i = 0; i < n; i++) {
			buffers[offset + i] = ++bufferCount;
		}
	}
}
