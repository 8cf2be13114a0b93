/*
 * Holds a float array in a direct, native-order FloatBuffer and uploads it once into a GL array
 * buffer. Call the methods in this order: construct with data, allocate, fill with writeData or
 * write, upload, then bind to draw. The GL name and the context that made it are kept together so
 * that finalize asks FrameTimer to delete the buffer only while that context is current.
 */
package tordania.buffer;

import android.opengl.GLES20;
import android.util.Log;

import tordania.core.FrameCounter;
import tordania.core.FrameTimer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FloatVertexBuffer {

    private int glHandle = -1;
    private int contextId = -1;
    private int bufferTarget = GLES20.GL_ARRAY_BUFFER;
    private int usageHint = GLES20.GL_STATIC_DRAW;

    public FloatBuffer buffer;
    public float[] data;
    public int count;
    private int componentSize = 4;

    public FloatVertexBuffer() {
    }

    public FloatVertexBuffer(float[] data) {
        this();
        this.data = data;
        this.count = this.data.length;
    }

    /**
     * count is still 0 after the no-argument constructor, so allocate throws unless count is set
     * first.
     */
    public void allocate() {
        if (count != 0) {
            buffer = ByteBuffer.allocateDirect(count * componentSize)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
        } else {
            throw new RuntimeException("Cannot allocate zero-sized buffer.");
        }
    }

    public void setPosition(int pos) {
        ((Buffer) buffer).position(pos);
    }

    public void write(float[] data) {
        buffer.put(data);
    }

    public void upload() {
        if (buffer != null) {
            int[] buffers = new int[1];
            GLES20.glGenBuffers(1, buffers, 0);
            // upload generates a fresh name on each call and throws if GL returns 0.
            this.glHandle = buffers[0];
            if (this.glHandle <= 0) {
                throw new RuntimeException("Error creating virtual buffer object.");
            }
            ((Buffer) this.buffer).position(0);

            this.bind();
            // count floats times 4 bytes: 100 floats send 400 bytes, read from position 0.
            GLES20.glBufferData(bufferTarget, count * componentSize, buffer, usageHint);
            this.contextId = FrameCounter.getContextId();

            GLES20.glBindBuffer(bufferTarget, 0);
        } else {
            throw new RuntimeException("Buffer is null");
        }
    }


    public void bind() {
        GLES20.glBindBuffer(bufferTarget, glHandle);
    }

    /**
     * allocate must run before this; the whole data array goes in at the current position and
     * advances it.
     */
    public void writeData() {
        buffer.put(data);
    }

    /**
     * Only the Java array is dropped; the FloatBuffer and any uploaded GL copy stay.
     */
    public void releaseData() {
        data = null;
    }

    @Override
    public void finalize() {
        try {
            super.finalize();
            // only delete the GL buffer while the context that created it is still current
            if (this.glHandle != 0 && this.contextId == FrameCounter.getContextId()) {
                FrameTimer.deleteBuffer(this.glHandle);
            }
        } catch (Throwable e) {
            Log.e("Buffer", "finalize(): " + e.getMessage());
        }
    }


}
