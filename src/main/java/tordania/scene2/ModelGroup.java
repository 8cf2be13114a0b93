package tordania.scene2;

import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.world.Body;
import tordania.buffer.Attachable;
import tordania.buffer.EffectState;
import tordania.buffer.RenderState;
import tordania.render.RenderContext;
import tordania.material.Material;
import tordania.scene2.animation.Animation;
import tordania.transform.Transform;

import java.util.ArrayList;

/**
 * The core purpose of this group is to render as less as possible IBO updates/meshes
 * and minimize VBO buffer reallocation frequency.
 * 
 * Groups make only sense if all models/effects have same texture mappings. This means
 * any group allocated along already available texture layers/UV mappings.
 * 
 */
public class ModelGroup extends RenderNode {
    
    public ArrayList<RenderEntry> entries = new ArrayList();
    public Material layer;

    public ModelGroup(Material l) {
        layer = l;
        bounds.setTexture(layer);
        
        renderData.enableAttributes(true,true,true);
    }

    public ModelGroup(int id) {
        bounds.setTextureId(id);
        renderData.enableAttributes(true,true,true);
    }
    
    
    /**
     * index is matched against vertexOffset, not against the list position. Later entries' saved
     * indices are written over the removed range. The bases are not recomputed and the tail of the
     * buffer is not cleared.
     */
    public void removeEntry(int index){
        int offset=-1;
        for (int i=0;i<entries.size();i++){
            if (entries.get(i).vertexOffset==index){
                offset = i;
                break;
            }
        }
        
        if(offset!=-1){
            bounds.setOffset(bounds.getOffset() - entries.get(offset).entity.getBounds().getOffset());
            int indexOffset = 0;
            
            // The start of the removed entry is the sum of all earlier index counts, e.g. counts 6
            // and 12 put entry 2 at 18.
            for (int i = 0; i < offset; i++) {
                indexOffset += entries.get(i).indexCount;
            }
            
            renderData.indices.setPosition(indexOffset);
            entries.remove(offset);
            for (int i=offset;i<entries.size();i++){
            	renderData.indices.write(entries.get(i).indexBuffer);
            }
        }
        
    }

    @Override
    public void render(AndroidGL20 g, Body b, RenderContext context) {
        
        if (effect!=null){
            effect.apply(camera);
        }
        
        renderData.render(g, bounds, camera, b, context);
    }

    public void renderWithEffect(AndroidGL20 g, Body b, RenderContext context, Transform camera, Animation effect) {
        if (effect != null && camera != null) {
            effect.apply(camera);
        }
        
        renderData.render(g, bounds, camera, b, context);
    }

    /**
     * (Re)builds the compact group mesh, applying each entry's camera transform where it exists
     * By this point we must have properly allocated buffers
     */
    public void buildMesh(EffectState renderData, RenderState bounds) {

        renderData.prepare(bounds);

        for (RenderEntry entry : entries) {
            // build index
            entry.baseIndex = renderData.positions.getPosition() / 3;

            // insert vertex data
            float[] vertices;
            if ((entry.camera != null)) {

                float[] t = entry.camera.getValues();

                vertices = entry.entity.getRenderData().positions.data;
                float[] i = new float[vertices.length];
                // When values[3] is 0, only the translation in values[0..2] is added. Otherwise X
                // and Z are mixed by matrix entries 0, 8, 2 and 10, and Y is only translated, so
                // only Y-axis rotation is applied.
                if (entry.camera.getValues()[3] == 0) {
                    for (int j = 0; j < vertices.length; j++) {
                        i[j] = vertices[j] + t[0];
                        j++;
                        i[j] = vertices[j] + t[1];
                        j++;
                        i[j] = vertices[j] + t[2];
                    }
                } else {
                    entry.camera.updateMatrix();
                    // rotation matrix
                    float[] r = entry.camera.getMatrix();
                    for (int j = 0; j < vertices.length; j++) {
                        i[j] =
                                vertices[j] * r[0]
                                + t[0] + vertices[j + 2] * r[8];
                        j++;
                        i[j] = vertices[j] + t[1];
                        j++;
                        i[j] =
                                vertices[j - 2] * r[2]
                                + vertices[j] * r[10] + t[2];
                    }

                }

                renderData.positions.write(i);
            } else {
                renderData.positions.write(entry.entity.getRenderData().positions.data);
            }

            // insert optional data
            if (renderData.hasNormals) {
                renderData.normals.write(entry.entity.getRenderData().normals.data);
            }

            if (renderData.hasUvs) {
                renderData.uvs.write(entry.entity.getRenderData().uvs.data);
            }

            if (renderData.hasColors) {
                renderData.colors.write(entry.entity.getRenderData().colors.data);
            }

            // insert indexes with baseIndex offset
            entry.indexCount = entry.entity.getRenderData().indices.data.length;
            entry.indexBuffer = new char[entry.indexCount];

            char[] indices = entry.entity.getRenderData().indices.data;

            // Indices are 16-bit chars, so a vertex index above 65535 wraps. A wrapped index ends
            // up smaller than its source, and this throws.
            for (int i = 0; i < indices.length; i++) {
                int index = indices[i];
                index += entry.baseIndex;

                if (index > 65535) {
                    Log.v("ModelGroup", "Char index buffer overflow");
                }

                entry.indexBuffer[i] = (char) index;
                
                if (entry.indexBuffer[i]<indices[i]){
                	throw new RuntimeException("OLOLO PEREPOLNENIE OPASNOSTE ACHTUNG ACHTUNG TRATATA");
                }
            }

            renderData.indices.write(entry.indexBuffer);
        }
        
        // update the current buffer
        // after completion of operation
        renderData.positions.setPosition(0);
        renderData.indices.setPosition(0);
    }

    /**
     * Adds some object to the group's display list, using its own camera.
     *
     * @param n
     */
    public void addNode(Attachable n) {
        addNodeAt(n, n.getCamera(), -1);
    }

    /**
     * Adds some object to the group's display list,
     * using the given camera.
     * @param n
     * @param c
     */
    public void addNodeWithCamera(Attachable n, Transform c) {
        addNodeAt(n, c, -1);
    }

    /**
     * Appends an object to the group's display list.
     * @param n
     * @param c camera applied to the object's vertices when the mesh is built
     * @param vertexOffset
     */
    public void addNodeAt(Attachable n, Transform c, int vertexOffset) {

        RenderEntry entry = new RenderEntry();
        entry.entity = n;
        entry.camera = c;
        entry.vertexOffset = vertexOffset;

        // A single member without normals, tex coords or colors turns that attribute off for the
        // whole group.
        if (!n.getRenderData().hasNormals) {
            renderData.hasNormals = false;
        }
        if (!n.getRenderData().hasUvs) {
            renderData.hasUvs = false;
        }

        if (!n.getRenderData().hasColors) {
            renderData.hasColors = false;
        }

        // update vertex offset
        bounds.setOffset(bounds.getOffset() + n.getBounds().getOffset());

        // each buffer should have its correspondent slot allocated
        renderData.indices.count += n.getRenderData().indices.count;

        renderData.positions.count += n.getRenderData().positions.count;
        if (n.getRenderData().hasNormals) {
            renderData.normals.count += n.getRenderData().normals.count;
        }
        if (n.getRenderData().hasUvs) {
            renderData.uvs.count += n.getRenderData().uvs.count;
        }
        if (n.getRenderData().hasColors) {
            renderData.colors.count += n.getRenderData().colors.count;
        }

        entries.add(entry);
    }

    public void addGroup(RenderNode g, int vertexOffset) {
        addNodeAt(g, g.camera, vertexOffset);
    }

    @Override
    // just realloc buffers
    public void update() {
        renderData.reallocate(bounds);
    }

    public void flush() {
        if (entries.size() != 0) {
            buildMesh(renderData, bounds);
        }
    }

}
