/*
 * Batches attachables into ModelGroups of at most maxPerGroup entries. Each group is tagged with
 * the default texture id, or with the layer material when one is set. render draws every group,
 * then a list of separately rendered children. After nodes are added, update reallocates group
 * buffers and flushGroups drops empty groups and builds the mesh of the rest. removeAll removes
 * entries and children by index, and setCamera stores a camera for drawing and pushes its scale
 * onto every child.
 */
package tordania.scene2;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.bounds.Bounds;
import tordania.world.Body;
import tordania.buffer.Attachable;
import tordania.buffer.EffectState;
import tordania.buffer.RenderState;
import tordania.render.RenderContext;
import tordania.material.Material;
import tordania.scene2.animation.Animation;
import tordania.transform.Color4;
import tordania.transform.Transform;
import tordania.math.Axis;

import java.util.ArrayList;
import java.util.Iterator;

public class LayeredRenderer implements Attachable {

    /**
     * Entry count at which addNode opens a new group.
     */
    private int maxPerGroup;
    public ArrayList<ModelGroup> groups = new ArrayList();
    private ArrayList<Attachable> children = new ArrayList();
    /**
     * When non-null, newly opened groups use this material instead of defaultLayer.
     */
    public Material layer = null;
    private int defaultLayer = -1;
    private Animation effect = null;
    private Transform camera = null;

    public LayeredRenderer(int maxPerGroup, int defaultLayer) {
        layer = null;
        this.maxPerGroup = maxPerGroup;
        this.defaultLayer = defaultLayer;
        // Starts with one open group, so the first addNode appends to it.
        groups.add(new ModelGroup(this.defaultLayer));
    }

    @Override
    public Bounds getModel() {
        return null;
    }
    
   
    
    /**
     * Removes from every group the entry added with a vertexOffset equal to index, and every child
     * whose bounds report that index base. The iterator lets children be removed while walking the
     * list.
     */
    public void removeAll(int index){
        for (int i=0;i<groups.size();i++){
        	ModelGroup group = groups.get(i);
            group.removeEntry( index);
        }
        
        Iterator<Attachable> i = children.iterator();
        while (i.hasNext()){
        	Attachable a=i.next();
        	if(a.getBounds().getIndexBase()==index) i.remove();
        }
    }

    @Override
    public void render(AndroidGL20 g, Body b, RenderContext context) {
        // A renderer-wide camera replaces each group's own camera during drawing; a renderer-wide
        // effect moves whichever camera the group is drawn with.
        if (effect != null || camera != null) {
            for (int i = 0; i < groups.size(); i++) {
                groups.get(i).renderWithEffect(g, b, context, camera != null ? camera : groups.get(i).getCamera(), effect);
            }
        } else {
            for (int i = 0; i < groups.size(); i++) {
                groups.get(i).render(g, b, context);
            }
        }
        
        if (!children.isEmpty()) {
            for (int i = 0; i < children.size(); i++) {
                children.get(i).render(g, b, context);
            }
        }
    }

    @Override
    public void setModel(Bounds m) {
    }

    @Override
    public void setEffect(Animation e) {
        effect = e;

    }

    /**
     * Adds a render node as one entry, drawn with the node's own camera.
     */
    public void addGroup(RenderNode n, int vertexOffset) {
        addNode(n, n.camera, vertexOffset);
    }

    public void addChild(Attachable a) {
        children.add(a);
    }

    public void addNode(Attachable n, Transform camera, int vertexOffset) {
        // A new group is opened once the last group reaches maxPerGroup entries, or when a flush
        // left none. With maxPerGroup of 0 or less the first group is never full.
        if (groups.isEmpty() || groups.get(groups.size() - 1).entries.size() == maxPerGroup) {

            if (layer == null) {
                groups.add(new ModelGroup(defaultLayer));
            } else {
                groups.add(new ModelGroup(layer));
            }
            groups.get(groups.size() - 1).addNodeAt(n, camera, vertexOffset);

        } else {
            groups.get(groups.size() - 1).addNodeAt(n, camera, vertexOffset);
        }

    }

    @Override
    public void setCamera(Transform t) {
        // Each child gets a new transform that starts from its current camera's values, when it
        // has one, and takes its scale from t. With children present, t must be non-null.
        camera = t;
        // update children's transformation
        if (!children.isEmpty()) {
            for (int i = 0; i < children.size(); i++) {
                Transform transformed = new Color4(0, 0, 0, 0);

                if (children.get(i).getCamera() != null) {
                    transformed.setValues(children.get(i).getCamera().getValues());
                }

                transformed.setScale(t.getScale(Axis.X), t.getScale(Axis.Y), t.getScale(Axis.Z));
                children.get(i).setCamera(transformed);
            }
        }
    }

    @Override
    // just realloc buffers
    public void update() {
        // Reallocates each group's buffers from its bounds; the mesh build in flushGroups writes
        // into these buffers, so this runs first.
        for (int i = 0; i < groups.size(); i++) {
            groups.get(i).update();
        }
    }
    
    public void propagateEffect(Animation animation){
         if (!children.isEmpty()) {
            for (int i = 0; i < children.size(); i++) {
                children.get(i).setEffect(animation);
            }
        }
    }

    @Override
    public Transform getCamera() {
        return camera;
    }

    @Override
    public EffectState getRenderData() {
        return null;
    }

    @Override
    public RenderState getBounds() {
        return null;
    }

    /**
     * Empty groups, including ones opened by startGroup and never filled, are removed here. Each
     * remaining group builds its mesh, then its render data.
     */
    public void flushGroups() {
        Iterator<ModelGroup> i = groups.iterator();

        while (i.hasNext()) {
            ModelGroup g = i.next();

            if (g.entries.size() == 0) {
                i.remove();
                continue;
            }

            g.flush();
            g.getRenderData().build();
        }
    }

    /**
     * Opens a new empty group, so the next addNode starts a fresh batch there.
     */
    public void startGroup() {
        if (layer == null) {
            groups.add(new ModelGroup(defaultLayer));
        } else {
            groups.add(new ModelGroup(layer));
        }
    }
}
