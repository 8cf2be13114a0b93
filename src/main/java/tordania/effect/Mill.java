/*
 * Draws a mill sprite that turns over time while the viewer can see it. setCamera() supplies the
 * transform, builds visibility bounds from its values and scales it by 1.5. render() then checks
 * visibility, lowers the transform's sixth value by an amount scaled from the elapsed clock time,
 * wraps it at -360 and draws the sprite. The mill turns only during visible renders, since
 * lastTime advances only there.
 */
package tordania.effect;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.bounds.Bounds;
import tordania.bounds.Bounds2;
import tordania.core.Clock;
import tordania.scene2.RenderNode;
import tordania.scene2.animation.Animation;
import tordania.buffer.Attachable;
import tordania.buffer.EffectState;
import tordania.buffer.RenderState;
import tordania.render.RenderContext;
import tordania.loader.EffectLoader;
import tordania.math.RotationOrder;
import tordania.texture.EtcTexture;
import tordania.transform.Billboard;
import tordania.transform.Transform;
import tordania.world.Body;

public class Mill implements Attachable {
    private Transform transform = null;
    protected Bounds bounds = null;
    private long lastTime;
    private RenderNode millSprite;
    
    public Mill() {
        EffectLoader loader = new EffectLoader();
        millSprite = loader.load("mill", false);
        millSprite.getBounds().setTexture(new EtcTexture("mill", false, 9));
        millSprite.getRenderData().reset();
        millSprite.getRenderData().looping = false;
        lastTime = Clock.now();
    }
    
    @Override
    public Bounds getModel() {
        return bounds;
    }

    @Override
    public void render(AndroidGL20 gl, Body viewer, RenderContext context) {
        if(isVisible(viewer)) {
            // The rate is 0.02 per clock unit, capped at 10 per render; for example, 100 units
            // gives 2. The cap matters after the mill was out of view, since a gap of 500 or more
            // units would otherwise make one large jump.
            float amount = (Clock.now() - lastTime) * 0.02f;
            if(amount > 10f) amount = 10f;
            transform.getValues()[5] -= amount;
            
            if(transform.getValues()[5] <= -360f) {
                // Resetting to 0 once a full turn is reached keeps the value between 0 and -360.
                transform.getValues()[5] = 0f;
            }
            
            millSprite.getRenderData().render(gl, millSprite.getBounds(), transform, viewer, context);
            lastTime = Clock.now();
        }
    }

    @Override
    public void setModel(Bounds bounds) { }

    @Override
    public void setEffect(Animation animation) { }

    @Override
    public void setCamera(Transform transform) {
        // Bounds are built from the transform's values, so render() needs setCamera() to have
        // been called first. Until then, transform is null.
        this.bounds = new Bounds2(transform.getValues(), 1.5f);
        this.transform = transform;
        this.transform.setUniformScale(1.5f);
        
        if(this.transform instanceof Billboard) {
            ((Billboard) this.transform).rotationOrder = RotationOrder.ZYX;
        }
    }
    
    protected boolean isVisible(Body viewer) {
        // Without bounds, which only setCamera() creates, the mill counts as visible.
        return (bounds != null) ? bounds.isVisibleFrom(viewer.getView()) : true;
    }

    @Override
    public void update() {
        millSprite.getRenderData().reallocate(millSprite.getBounds());
    }

    @Override
    public Transform getCamera() {
        return transform;
    }

    @Override
    public EffectState getRenderData() {
        return millSprite.getRenderData();
    }

    @Override
    public RenderState getBounds() {
        return millSprite.getBounds();
    }
}
