/*
 * Builds an AnimatedMesh from a raw resource that holds four serialized objects in a fixed order.
 */
package tordania.graphics.buffer;

import tordania.core.Engine;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class MeshLoader {

    public static AnimatedMesh load(String name) {
        AnimatedMesh value = null;

        InputStream stream = null;
        MeshData meshData = null;
        VertexBuffer vBuf = null;
        IndexBuffer iBuf = null;
        Animation animation = null;
        ObjectInputStream ois = null;
        // The resource is looked up by name; this lookup sits outside the try, so a failure here
        // is not wrapped.
        stream = Engine.getResources().
                openRawResource(Engine.getResources().getIdentifier("com.advert.app:raw/" + name, null, null));
        try {
            ois = new ObjectInputStream(stream);
            // Read order must match write order: MeshData, VertexBuffer, IndexBuffer, Animation.
            meshData = (MeshData) ois.readObject();
            vBuf = (VertexBuffer) ois.readObject();
            iBuf = (IndexBuffer) ois.readObject();
            animation = (Animation) ois.readObject();
        } catch (Exception e) {
            // Both read errors and casts to the wrong type end up here.
            throw new RuntimeException("Mesh not loaded: " + name, e);
        } finally {
            try {
                if (ois != null)
                    ois.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The constructor fills direct buffers but leaves the GL upload to the first render.
        value = new AnimatedMesh(meshData, vBuf, iBuf, animation);

        return value;
    }
}
