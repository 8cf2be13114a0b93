/*
 * Keeps a float array in a direct, native-order FloatBuffer and copies it into a GL buffer object,
 * with later partial updates possible. The usual order is: construct with data (which sets count),
 * allocate, fill with writeData or write, then upload, which creates the GL name and sends count
 * floats from position 0; bind is then used for drawing. updateRange overwrites a slice of the
 * uploaded buffer. The handle and the id of the context that created it are kept together so that
 * delete and finalize hand the buffer to FrameTimer only in that same context.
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

public class DynamicVertexBuffer {

    /**
     * GL buffer name: -1 until upload succeeds, and set back to -1 by delete.
     */
    private int glHandle = -1;
    /**
     * Context id read from FrameCounter at upload and compared when the buffer is freed.
     */
    private int contextId = -1;

    private int bufferTarget = GLES20.GL_ARRAY_BUFFER;
    private int usageHint = GLES20.GL_STATIC_DRAW;

    public FloatBuffer buffer;
    public float[] data;
    public int count;
    /**
     * Bytes per float; every float count is multiplied by this to get a byte size.
     */
    private int componentSize = 4;

    public DynamicVertexBuffer() {
    }

    public DynamicVertexBuffer(float[] data) {
        this();
        this.data = data;
        // count is a number of floats, not bytes; a null array throws NullPointerException here.
        this.count = this.data.length;
    }

    public void allocate() {
        if (count != 0) {
            // A count of 6 allocates 24 bytes; native byte order is what GL expects when it reads
            // a direct buffer.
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

    public int getPosition() {
        return buffer.position();
    }

    /**
     * from and size are in floats and become byte offsets: from 3 and size 2 write 8 bytes
     * starting at byte 12. Nothing happens while EffectState.active is false.
     */
    public void updateRange(Buffer ptr, int from, int size, boolean unbind) {
        if (EffectState.active) {
            GLES20.glBindBuffer(bufferTarget, glHandle);
            GLES20.glBufferSubData(bufferTarget, from * componentSize, size * componentSize, ptr);
            if (unbind) GLES20.glBindBuffer(bufferTarget, 0);
        }
    }

    public void write(FloatBuffer buffer) {
        // Copies the argument's remaining floats in at this buffer's position, advancing both;
        // throws BufferOverflowException if they do not fit.
        this.buffer.put(buffer);
    }

    public void write(float[] data) {
        buffer.put(data);
    }

    /**
     * Each call generates a new GL name, so calling it again without delete leaves the earlier
     * name allocated.
     */
    public void upload() {
        if (buffer != null) {
            int[] buffers = new int[1];
            GLES20.glGenBuffers(1, buffers, 0);
            this.glHandle = buffers[0];
            if (this.glHandle <= 0) {
                throw new RuntimeException("Error creating virtual buffer object.");
            }
            ((Buffer) this.buffer).position(0);

            this.bind();
            // The byte size comes from count, not from the position, so the whole allocation is
            // sent no matter how much was written.
            GLES20.glBufferData(bufferTarget, count * componentSize, buffer, usageHint);
            this.contextId = FrameCounter.getContextId();

            // Unbinding afterwards keeps later array-buffer calls from landing on this buffer.
            GLES20.glBindBuffer(bufferTarget, 0);
        } else {
            throw new RuntimeException("Buffer is null");
        }
    }


    public void bind() {
        GLES20.glBindBuffer(bufferTarget, glHandle);
    }

    public void writeData() {
        buffer.put(data);
    }

    public void releaseData() {
        data = null;
    }

    /**
     * Queues the GL buffer for deletion if the current context made it; the next upload makes a
     * new one.
     */
    public void delete() {
        if (this.glHandle > 0 && this.contextId == FrameCounter.getContextId()) {
            FrameTimer.deleteBuffer(this.glHandle);
        }
        // The handle is cleared even when the context differs and nothing was queued.
        this.glHandle = -1;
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
