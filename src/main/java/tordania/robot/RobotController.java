/*
 * Turns drag-stick input into robot control: horizontal drag rotates the shared pivot about Y, and
 * vertical drag changes the shared throttle's second value within a height range. The camera is a
 * plain billboard that the constructor also hands to the inner model. This class never calls
 * applyCamera itself.
 */
package tordania.robot;

import tordania.loader.EffectLoader;
import tordania.input.DragStick;
import tordania.input.TouchControl;
import tordania.transform.Billboard;
import tordania.math.Axis;
import tordania.math.Limits;

/**
 * Performs camera frame transformations based on the Touch input
 *
 */
public class RobotController extends RobotWrapper {

    private DragStick dragStick;
    /**
     * Set from outside; onTick writes its second field in place, so its owner sees the changed
     * value.
     */
    private Limits throttle;

    private float dragScale = 0.3f;
    private float minHeight = 60;
    private float maxHeight = 120;
    private float turnScale = 0.3f;

    public RobotController(String modelName) {

        EffectLoader loader = new EffectLoader();
        inner = loader.load(modelName, false);
        inner.getBounds().setTextureName("robot2");

        transform = new Billboard();
        inner.setCamera(transform);
        inner.getCamera().setUniformScale(0.25f);

        rotationOffset = 180;
    }

    public void setThrottle(Limits t) {
        this.throttle = t;
    }

    @Override
    public void attachSensor(TouchControl sensor) {
        this.dragStick = (DragStick) sensor;
    }

    @Override
    public void onTick(float ms) {
        if (dragStick != null) {
            // if we got turn motion
            float turn = dragStick.consumeDeltaX();
            if (turn != 0) {

                pivot.rotate(Axis.Y, turn * turnScale);

            }
            // elevation
            float elev = dragStick.consumeDeltaY();
            if (elev != 0) {
                if (throttle != null) {

                    // Dragging in the positive Y direction lowers the value. For example, with
                    // second at 100 and elev 200, 100 - 60 gives 40, which is raised to minHeight
                    // 60. Without a throttle the vertical drag is read and dropped.
                    throttle.second -= elev * dragScale;
                    if (throttle.second > maxHeight) {
                        throttle.second = maxHeight;
                    }
                    if (throttle.second < minHeight) {
                        throttle.second = minHeight;
                    }
                }
            }
        }
    }

}
