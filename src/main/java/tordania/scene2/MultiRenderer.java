/*
 * Keeps a fixed number of slots, each holding a renderer with its own camera, model and optional
 * effect. render draws each occupied slot after pushing that slot's camera and model into its
 * renderer. A slot's effect is attached only for its own draw and is dropped once inactive. A
 * public trigger animation is applied after each render while selectedIndex is non-negative.
 * Removing the selected slot fires that trigger once and drops it. The Attachable setters ignore
 * their input, and the getters return null.
 */
package tordania.scene2;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.bounds.Bounds;
import tordania.world.Body;
import tordania.buffer.Attachable;
import tordania.buffer.EffectState;
import tordania.buffer.RenderState;
import tordania.render.RenderContext;
import tordania.scene2.animation.Animation;
import tordania.scene2.animation.TriggerAnimation;
import tordania.transform.Transform;

/**
 * Renders several props (each with own camera, model and render data) on one render step
 *
 */
public class MultiRenderer implements Attachable {

    /**
     * Slot indices passed to setAt and removeAt must lie in 0..capacity-1, or the array access
     * throws.
     */
    private final int capacity;
    private Attachable[] renderers;
    private Transform[] cameras;
    private Bounds[] models;
    private Animation[] effects;

    public MultiRenderer(int capacity) {
        this.capacity = capacity;
        renderers = new Attachable[capacity];
        cameras = new Transform[capacity];
        models = new Bounds[capacity];
        effects = new Animation[capacity];
    }

    @Override
    public Bounds getModel() {
        return null;
    }
    
    /**
     * Clears a slot's renderer, camera and model. If the slot is selected and a dispatcher is set,
     * selectedIndex is reset and the dispatcher is fired once and dropped; any exception is
     * printed and not rethrown.
     */
    public void removeAt(int i){
        renderers[i]=null;
        cameras[i]=null;
        models[i]=null;
        try{
        if(i==selectedIndex){
            if (dispatcher!=null){
                selectedIndex=-1;
                dispatcher.fire();
                dispatcher=null;
            }
        }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores the slot's parts; activeIndex is written into the renderer's texture id only when it
     * is non-negative.
     */
    public void setAt(int i, Attachable r, Transform t, Bounds m) {
        renderers[i] = r;
        cameras[i] = t;
        models[i] = m;
        if (renderers[i] != null) {
            if (activeIndex >= 0) {
                renderers[i].getBounds().setTextureId(activeIndex);
            }
        }
    }

    public TriggerAnimation dispatcher;

    /**
     * Left at -1, in which case setAt does not touch texture ids.
     */
    private int activeIndex = -1;
    public int selectedIndex = -1;

    @Override
    public void render(AndroidGL20 g, Body b, RenderContext context) {

        for (int i = 0; i < capacity; i++) {
            if (renderers[i] != null) {
                // Camera and model are pushed on every frame, so the slot's values replace
                // whatever the renderer held before.
                renderers[i].setCamera(cameras[i]);
                renderers[i].setModel(models[i]);

                if (effects[i] != null) {
                    renderers[i].setEffect(effects[i]);

                    renderers[i].render(g, b,context );

                    // The effect stays attached only for this draw; once it reports inactive the
                    // slot drops it.
                    renderers[i].setEffect(null);

                    if (!effects[i].isActive()) {
                        effects[i] = null;
                    }
                } else {
                    renderers[i].render(g, b,context );
                }

            }
        }
        if (dispatcher!=null){
            // Applied with a null transform, once per frame while a slot is selected.
            if (selectedIndex>=0){dispatcher.apply(null);}
        }
    }

    @Override
    public void setModel(Bounds m) {
    }

    @Override
    public void setEffect(Animation e) {
    }

    @Override
    public void setCamera(Transform t) {
    }

    @Override
    public void update() {
    }

    @Override
    public Transform getCamera() {
        return null;
    }

    @Override
    public EffectState getRenderData() {
        return null;
    }

    @Override
    public RenderState getBounds() {
        return null;
    }
}
