/*
 * Carries a mesh's positions, uvs, normals, char indices and vertex count with getters only;
 * MeshLoader fills it by deserialization, and the char indices limit each index to 0 to 65535.
 */
package tordania.graphics.buffer;

import java.io.Serializable;

public class MeshData implements Serializable {
    private float[] positions;
    private float[] uvs;
    private float[] normals;
    private char[] indices;
    private int vertexCount;

    public MeshData() {}

    public float[] getUvs() {
        return uvs;
    }

    public float[] getPositions() {
        return positions;
    }

    public float[] getNormals() {
        return normals;
    }

    public char[] getIndices() {
        return indices;
    }

    public int getVertexCount() {
        return vertexCount;
    }
}
