/*
 * Forwards rendering and data calls to an inner attachable but reports its own billboard as the
 * camera. applyCamera moves that billboard to the pivot, raised by heightOffset and turned by
 * rotationOffset. getCamera and getCameraNode both return the billboard. setCamera replaces the
 * billboard and never reaches the inner attachable.
 */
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
import tordania.transform.Billboard;
import tordania.transform.Color4;
import tordania.transform.Transform;
import tordania.math.Axis;

/**
 * Wraps a robot renderer and keeps its own billboard camera at the pivot,
 * raised by a height offset
 * 
 */
public class RobotWrapper implements Attachable {

    protected float heightOffset = 0.f;
    protected float rotationOffset = 0.f;

    protected Attachable inner;
    /**
     * The inner attachable only draws with this billboard if a subclass hands it over, as
     * RobotController's constructor does.
     */
    protected Billboard transform;
    protected Color4 pivot;

    @Override
    public Bounds getModel() {
        return inner.getModel();
    }

    // sets height (pivot point + height = rendering)
    public void setHeightOffset(float f) {
        // Read only by applyCamera, so a new offset takes effect on the next call.
        heightOffset = f;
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
        // The cast requires a Billboard; any other Transform throws ClassCastException.
        transform = (Billboard) t;

    }

    public void attachSensor(TouchControl sensor) {
        // base multiplexer does not need to be notified about sensors

    }

    @Override
    public void update() {
        inner.update();

    }

    public void onTick(float ms) {
        // base multiplexer does nothing

    }

    @Override
    public Transform getCamera() {
        return getCameraNode();
    }

    /**
     * Requires setPivot and a billboard first. For example, a pivot at Y 5 with heightOffset 10
     * puts the camera at Y 15.
     */
    public void applyCamera() {
        transform.setPosition(pivot.getPosition(Axis.X), pivot.getPosition(Axis.Y) + heightOffset,
                pivot.getPosition(Axis.Z));
        transform.setRotation(Axis.Y, pivot.getRotation(Axis.Y) + rotationOffset);
    }

    public Billboard getCameraNode() {
        return transform;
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
