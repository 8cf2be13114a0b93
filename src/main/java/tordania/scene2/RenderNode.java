/*
 * Draws its EffectState with its RenderState settings through the current camera. An optional
 * effect is applied to the camera first, and the draw is skipped when a model is set and is not
 * visible from the body's view. Camera, effect and model are plain settable fields, and update
 * reallocates the buffers from the bounds. copy builds a new node from copies of the render data
 * and bounds.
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
import tordania.transform.Transform;

/**
 * Defines an active render node, which renders its own render data
 * given a camera frame of reference
 *
 */
public class RenderNode implements Attachable {
    
    protected Transform camera = null;
    protected Animation effect = null;
    protected Bounds model = null;
    
    //render settings of this node
    protected EffectState renderData;
    protected RenderState bounds;

    public RenderNode(EffectState renderData, RenderState bounds) {
        
        this.renderData = renderData;
        this.bounds = bounds;
    }
    
    /**
     * Shares n's render data and bounds objects by reference; camera, effect and model start null.
     */
    public RenderNode(RenderNode n){
        this.renderData = n.renderData;
        this.bounds = n.bounds;
    }

    /**
     * Starts with empty render data and bounds, to be filled and sized by the caller.
     */
    public RenderNode() {
        
        renderData = new EffectState();
        
        bounds = new RenderState();       
    }

    @Override
    public Bounds getModel() {
        return model;
    }
    
    @Override
    public void render(AndroidGL20 g, Body b, RenderContext context){
        if(isVisible(b)){
            if(effect!=null){
                // Runs before the draw, so the camera used is the one the effect has just been
                // applied to.
                effect.apply(camera);
            }    
            renderData.render(g, bounds, camera, b, context);
        }
    }
    
    protected boolean isVisible(Body b){
        // With no model set, the node always draws.
        if (model!=null){
            return model.isVisibleFrom(b.getView());
        }else{
            return true;
        }
    }
    
    @Override
    public void setModel(Bounds model){
        this.model = model;
    }
    
    /**
     * Sets effect to be shown
     * @param e
     * Effect's model is not used
     */
    @Override
    public void setEffect(Animation e){
        this.effect = e;
    }
  
    @Override
    public void setCamera(Transform camera){
        this.camera = camera;
    }
    
    @Override
    // just realloc buffers
    public void update(){
        renderData.reallocate(bounds);
    }
    
    @Override
    public Transform getCamera(){
    	return camera;
    }
    
    public Animation getEffect(){
    	return effect;
    }
    
    @Override
    public Object clone(){
        return copy();
    }
    
    /**
     * Only render data and bounds are carried over; camera, effect and model start null on the
     * copy, and clone returns the same result.
     */
    public RenderNode copy(){
        return new RenderNode(renderData.copy(), bounds.copy());
    }
    
    @Override
    public EffectState getRenderData(){
        return renderData;
    }
    
    @Override
    public RenderState getBounds(){
        return bounds;
    }
    
}
