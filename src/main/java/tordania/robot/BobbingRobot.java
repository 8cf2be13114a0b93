package tordania.robot;

import android.util.FloatMath;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.world.Body;
import tordania.render.RenderContext;
import tordania.loader.EffectLoader;
import tordania.input.Joystick;
import tordania.input.TouchControl;
import tordania.transform.Billboard;
import tordania.math.Axis;
import tordania.math.RotationOrder;

/**
 * Robot that bobs up and down at its height and moves its pivot by joystick drag in the direction
 * it faces.
 */
public class BobbingRobot extends RobotNode {

    private Joystick sensor;

    private float bobHeight = 2;
    private float baseHeight = 40f;
    private boolean moving = false;
    private float bobSpeed = 0.0005f;

    private float bobMax = 2.2f;
    private float bobMin = 1.8f;
    private boolean rising = true;

    public BobbingRobot(String modelName) {

        EffectLoader loader = new EffectLoader();
        inner = loader.load(modelName, false);
        inner.getBounds().setTextureName("robot2");

        Billboard b = new Billboard(0, 0, 0, 0, 0, 0);
        b.rotationOrder = RotationOrder.YXZ;
        inner.setCamera(b);
        inner.getCamera().setUniformScale(0.25f);

        // The base height is scaled by the camera's Y scale, so at scale 0.25 the value 40 becomes
        // 10.
        baseHeight *= inner.getCamera().getScale(Axis.Y);
        height = baseHeight + bobHeight;
        inner.getCamera().setOffset(Axis.Y, height);

        rotationOffset = 180;
    }

    /**
     * Moves bobHeight back and forth between bobMin and bobMax at bobSpeed per ms. At the limit it
     * is clamped and the direction flips, e.g. 0.0005 * 16 ms gives a step of 0.008.
     */
    private void bob(float ms) {
        if (rising) {
            bobHeight += bobSpeed * ms;
            if (bobHeight >= bobMax) {
                bobHeight = bobMax;
                rising = false;
            }

        } else {
            bobHeight -= bobSpeed * ms;
            if (bobHeight <= bobMin) {
                bobHeight = bobMin;
                rising = true;
            }

        }

        height = baseHeight + bobHeight;
    }

    @Override
    public void onTick(float ms) {
        bob(ms);
        if (sensor != null) {
            // do control camera stuff

            float intense = sensor.getDragRatio();
            // Tilts the model while moving and rotates the joystick motion by the pivot heading,
            // so pushing forward moves along the facing direction.
            if (intense != 0) {
                float sin, cos;

                float rotY = pivot.getRotation(Axis.Y);

                // degrees to radians
                sin = FloatMath.sin(rotY * 0.017453292f);
                cos = FloatMath.cos(rotY * 0.017453292f);

                // turnRate is negative, so the joystick axes are inverted before they are rotated
                // into world space.
                float nz = intense * sensor.getNormalizedY() * this.turnRate * ms;
                float nx = intense * sensor.getNormalizedX() * this.turnRate * ms;

                // The model leans up to 10 degrees on Z and X for a full stick deflection.
                inner.getCamera().setRotation(Axis.Z,
                        sensor.getNormalizedX() * 10);
                inner.getCamera().setRotation(Axis.X,
                        sensor.getNormalizedY() * 10);

                // motion added to Xc has to be subtracted
                // from Zc and vice versa
                pivot.translate(Axis.X, nz * sin - nx * cos);
                pivot.translate(Axis.Z, nz * cos + nx * sin);

                moving = true;
                applyCamera();
            } else {
                // The tilt is reset only once, after movement ends and the stick is released.
                if (moving && !sensor.isPressed()) {
                    moving = false;
                    inner.getCamera().setRotation(Axis.X, 0);
                    inner.getCamera().setRotation(Axis.Z, 0);
                }
            }
        }

    }

    @Override
    public void render(AndroidGL20 g, Body b, RenderContext context) {

        inner.render(g, b, context);
    }

    @Override
    public void attachSensor(TouchControl sensor) {
        this.sensor = (Joystick) sensor;
    }

    @Override
    public void applyCamera() {
        // Unlike the base class, this adds the current bob height so the model floats above the
        // pivot.
        inner.getCamera().setPosition(pivot.getPosition(Axis.X), pivot.getPosition(Axis.Y) + height,
                pivot.getPosition(Axis.Z));
        inner.getCamera().setRotation(Axis.Y, pivot.getRotation(Axis.Y) + rotationOffset);
    }

}
