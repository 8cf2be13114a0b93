/*
 * Holds per-frame durations beside frame tables, both read by the same index, as AnimatedMesh does
 * with frameIndex.
 */
package tordania.graphics.buffer;

import java.io.Serializable;

public class Animation implements Serializable {
    private float[] durations;
    private FloatTable[] frames;

    public FloatTable getFrame(int index) {
        return frames[index];
    }

    public FloatTable[] getFrames() {
        return frames;
    }

    public float getDuration(int index) {
        return durations[index];
    }
}
