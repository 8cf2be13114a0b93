/*
 * Pairs a flat array of values, searched by AnimatedMesh, with rows, one of which it sends to the
 * shader.
 */
package tordania.graphics.buffer;

import java.io.Serializable;

public class FloatTable implements Serializable {
    private float[] values;
    private float[][] rows;

    public float[] getValues() {
        return values;
    }

    public float[] getRow(int index) {
        return rows[index];
    }
}
