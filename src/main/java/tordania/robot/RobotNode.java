package tordania.robot;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.bounds.Bounds;
import tordania.world.Body;
import tordania.buffer.Attachable;
import tordania.buffer.EffectState;
import tordania.buffer.RenderState;
import tordania.render.RenderContext;
import tordania.scene2.animation.Animation;
import tordania.input.TouchControl;
import tordania.transform.Color4;
import tordania.transform.Transform;
import tordania.math.Axis;

/**
 * 
 *
 * Base robot renderer: delegates to an inner attachable and moves its camera to the pivot
 * 
 */
public class RobotNode implements Attachable {

    protected Attachable inner;

    protected float height;

    protected Color4 pivot;

    protected float turnRate = -0.017f;
    protected float rotationOffset = 0;;

    @Override
    public Bounds getModel() {
        return inner.getModel();
    }

    public void onTick(float ms) {
        // base multiplexer does nothing

    }

    @Override
    public void render(AndroidGL20 g, Body b, RenderContext context) {
        inner.render(g, b, context);

    }

    @Override
    public void setModel(Bounds m) {
        inner.setModel(m);

    }

    @Override
    public void setEffect(Animation e) {
        inner.setEffect(e);

    }

    public void setPivot(Color4 pivot) {
        this.pivot = pivot;
    }

    @Override
    public void setCamera(Transform t) {
        inner.setCamera(t);

    }

    public void attachSensor(TouchControl sensor) {
        // base multiplexer does not need to be notified about sensors

    }

    @Override
    public void update() {
        inner.update();

    }

    @Override
    public Transform getCamera() {
        return inner.getCamera();
    }

    /**
     * Needs setPivot first. The camera is placed at the pivot itself without height, turned by the
     * pivot's Y rotation plus rotationOffset.
     */
    public void applyCamera() {
        inner.getCamera().setPosition(pivot.getPosition(Axis.X), pivot.getPosition(Axis.Y),
                pivot.getPosition(Axis.Z));
        inner.getCamera().setRotation(Axis.Y, pivot.getRotation(Axis.Y) + rotationOffset);
    }

    public float getHeight() {
        return height;
    }

    @Override
    public EffectState getRenderData() {
        return inner.getRenderData();
    }

    @Override
    public RenderState getBounds() {
        return inner.getBounds();
    }

}
