/*
 * Stages float data in a native-order direct buffer of capacity floats and copies it into a GL
 * array buffer. The call order is allocate, flush, then upload, and only then bind.
 */
package tordania.graphics.buffer;

import android.opengl.GLES20;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class IndexBuffer implements Serializable {
    public float[] data;
    public int capacity;
    public FloatBuffer buffer;
    private int handle = -1;
    private int target = GLES20.GL_ARRAY_BUFFER;
    private int usage = GLES20.GL_STATIC_DRAW;
    private int elementSize = 4;

    public IndexBuffer() {
    }

    /**
     * Capacity must already be non-zero; e.g. 100 floats take 400 bytes.
     */
    public void allocate() {
        if (capacity != 0) {
            buffer = ByteBuffer.allocateDirect(capacity * elementSize)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
        } else {
            throw new RuntimeException("Cannot allocate zero-sized buffer.");
        }
    }

    /**
     * Each call asks GL for a new buffer name and replaces handle, so a GL context must be
     * current.
     */
    public void upload() {
        if (buffer != null) {
            int[] tmp = new int[1];
            GLES20.glGenBuffers(1, tmp, 0);
            handle = tmp[0];

            if (handle <= 0) {
                throw new RuntimeException("Error creating virtual buffer object. Handle is " + String.valueOf(handle));
            }

            // flush left the position at the end; rewinding makes glBufferData copy from the
            // start.
            buffer.position(0);

            GLES20.glBindBuffer(target, handle);
            GLES20.glBufferData(target, capacity * elementSize, buffer, usage);
            GLES20.glBindBuffer(target, 0);
        } else {
            throw new RuntimeException("Buffer is null");
        }
    }

    public void bind() {
        GLES20.glBindBuffer(target, handle);
    }

    /**
     * Needs allocate first; data longer than capacity overflows the buffer.
     */
    public void flush() {
        buffer.put(data);
    }

    public void clearData() {
        data = null;
    }
}
