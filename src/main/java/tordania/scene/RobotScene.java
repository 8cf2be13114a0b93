/*
 * A scene that builds a textured ground grid and a stretched sky sphere, both using the fog
 * shader. It adds three billboard targets and a HUD of touch controls. It also assembles an
 * Aircraft whose two parts each follow one HUD sensor, and it gives the aircraft the fire button,
 * the aim cursor and the target list. Once resized, the scene forwards every touch event to the
 * HUD. Each frame prepares the HUD and lets the spark gauge toggle the robot's active state. It
 * then updates the robot before drawing the base scene, the projection, the objects and finally
 * the HUD.
 */
package tordania.scene;

import android.util.Log;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.bounds.Bounds2;
import tordania.core.Clock;
import tordania.core.Engine;
import tordania.scene2.RenderNode;
import tordania.scene2.animation.OrbitAnimation;
import tordania.buffer.Attachable;
import tordania.graphics.shape.Grid;
import tordania.input.Anchor;
import tordania.input.CrosshairButton;
import tordania.input.CrosshairCursor;
import tordania.input.DragStick;
import tordania.input.Hud;
import tordania.input.Joystick;
import tordania.lighting.Light;
import tordania.math.Axis;
import tordania.math.Vector3;
import tordania.shader.BumpEffect;
import tordania.shader.FloatingAlphaEffect;
import tordania.texture.EtcTexture;
import tordania.transform.Billboard;
import tordania.transform.Color4;
import tordania.game.Aircraft;
import tordania.robot.BobbingRobot;
import tordania.robot.RobotController;

import java.util.ArrayList;

public class RobotScene extends Scene {
  private Hud hud;
  private Joystick joystick;
  private CrosshairButton healthGauge;
  private CrosshairButton sparkGauge;
  private CrosshairCursor crosshair;
  private boolean blinkOn = true;
  /**
   * This is set in the constructor, so the first toggle cannot happen until 500 ms after
   * construction.
   */
  private long lastBlinkTime;
  private Aircraft robot;
  /**
   * The three targets collected here are handed to the robot, so it receives exactly these nodes.
   */
  private ArrayList<Attachable> targets;

  public RobotScene() {
    super();
    hud = new Hud();
    lastBlinkTime = Clock.now();
    targets = new ArrayList<Attachable>();
    setLevel(7, 3f);
    setNearClip(1f);
    setFarClip(200f);
    projection = new Light();
    ((Light) projection).addAnimation(new OrbitAnimation(new Vector3(0f, 1f, 0f), Axis.Y, 5f, 0.1f));
    ready = false;

    // Register special shaders
    Engine.getShaders().registerShader("bump", new BumpEffect());
    // Both effects are registered before any node is built, while the nodes below look up the fog
    // shader id.
    Engine.getShaders().registerShader("floatingalpha", new FloatingAlphaEffect());

    // Add landscape
    RenderNode ground = new Grid(1000f, 1000f, 50, 50, 50, 50, null, true, false, true);
    EtcTexture groundTexture = new EtcTexture("castlemaskwhite", false, 11);
    groundTexture.setRepeat(true);
    ground.getRenderData().lit = false;
    ground.getRenderData().blending = false;
    ground.getBounds().setTexture(groundTexture);
    ground.getBounds().shader = Engine.getShaders().getShaderId("fog");
    ground.setCamera(new Color4(0f, 0f, 0f, 0f));
    addDrawable(ground);

    // Add skysphere
    RenderNode sky = sprites.load("skysphere", false);
    sky.getBounds().setTexture(new EtcTexture("skysphere", false, 11));
    // The render data is cleared first, so the flags set next are not overwritten by the clear.
    sky.getRenderData().clear();
    sky.getRenderData().blending = false;
    sky.getBounds().shader = Engine.getShaders().getShaderId("fog");
    sky.getRenderData().lit = false;
    sky.setCamera(new Color4(0f, 0f, 0f, 0f));
    // The sky keeps unit width and depth but is five times taller.
    sky.getCamera().setScale(1f, 5f, 1f);
    addDrawable(sky);

    // Add target structures
    RenderNode target = sprites.load("target");
    target.setCamera(new Billboard(0f, 0f, -30f, 0f, 0f, 0f));
    target.getCamera().setUniformScale(6f);
    // The pick bounds sit 16 units above the billboard's base. The first target uses fixed numbers
    // equal to its billboard position (0, 0, -30).
    target.setModel(new Bounds2(0f, 16f, -30f, 5f));
    targets.add(target);
    addDrawable(target);
    target = sprites.load("target");
    target.setCamera(new Billboard(25f, 0f, -30f, 0f, 0f, 0f));
    target.getCamera().setUniformScale(6f);
    // The bounds are taken from the billboard's position, so x = 25, y = 0 + 16 = 16 and z = -30.
    target.setModel(new Bounds2(target.getCamera().getPosition(Axis.X),
        target.getCamera().getPosition(Axis.Y) + 16f, target.getCamera().getPosition(Axis.Z), 5f));
    targets.add(target);
    addDrawable(target);
    target = sprites.load("target");
    target.setCamera(new Billboard(-25f, 0f, -30f, 0f, 0f, 0f));
    target.getCamera().setUniformScale(6f);
    // This matches the second target but mirrored, giving bounds at (-25, 16, -30).
    target.setModel(new Bounds2(target.getCamera().getPosition(Axis.X),
        target.getCamera().getPosition(Axis.Y) + 16f, target.getCamera().getPosition(Axis.Z), 5f));
    targets.add(target);
    addDrawable(target);

    // Initialize hud touch sensors
    joystick = new Joystick(200f, 200f, 60f, 60f, Anchor.LowerLeft, (byte) 0);
    joystick.setPendingAction((byte) 1);
    joystick.setFollowMode((byte) 1);
    hud.add(joystick);
    crosshair = new CrosshairCursor(70f, 70f);
    hud.add(crosshair);
    healthGauge = new CrosshairButton(100f, 100f, 10f, 250f, Anchor.LowerLeft);
    hud.add(healthGauge);
    sparkGauge = new CrosshairButton(75f, 75f, 10f, 10f, Anchor.UpperLeft);
    sparkGauge.setTexture(Engine.getTextures().register("particle"));
    hud.add(sparkGauge);

    DragStick dragStick = new DragStick(renderState, 500f, 500f, Anchor.LowerRight);
    hud.add(dragStick);

    // Instantiate the vehicle model
    robot = new Aircraft();
    // Add models
    robot.setRightGun(new BobbingRobot("robotlegsflying2"));
    // Sensor setup: left gun is slave to drag stick, right gun is slave to directional joystick button
    robot.getRightGun().attachSensor(joystick);
    robot.setLeftGun(new RobotController("robotbodyflying2"));
    ((RobotController) robot.getLeftGun()).setThrottle(robot.getGunAngles());
    robot.getLeftGun().attachSensor(dragStick);

    // Hand the hud components to the robot
    robot.setFireButton(healthGauge);
    robot.setAimTarget(crosshair);

    robot.setTargets(targets);

    // The robot starts active, matching blinkOn's initial value of true, so the first toggle
    // switches it off.
    robot.setActive(true);

    // Add the robot to the scene
    addDrawable(robot);

    Log.v("TestingLocation", "constructor succeeded");
  }

  @Override
  public void onResize(AndroidGL20 gl) {
    updateScene();
    // ready gates touch handling, so the HUD receives no events until the scene has been
    // sized once.
    ready = true;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (ready) {
      // The HUD's return value decides whether the event is consumed.
      return hud.onTouchEvent(event);
    }
    return false;
  }

  @Override
  public void onDrawFrame(AndroidGL20 gl) {
    hud.prepare();

    // Toggle the robot's active state while the spark gauge is held, at most every 500 ms
    if (sparkGauge != null)
      if (sparkGauge.isPressed() && robot != null)
        if (Clock.now() - lastBlinkTime > 500L) {
          // Flipping the flag and pushing it to the robot keeps the two in step.
          blinkOn = !blinkOn;
          robot.setActive(blinkOn);
          lastBlinkTime = Clock.now();
        }

    // The robot is updated before the base frame so its new state is what gets drawn.
    if (robot != null)
      robot.update(renderState);

    super.onDrawFrame(gl);
    projection.update(renderState);
    drawObjects(gl);

    // Render hud last
    hud.render(gl, renderState);
    // Restoring state comes after the HUD render, so the HUD draws with the same render state as
    // the scene.
    restoreState();
    // The HUD is updated after drawing, and hud.prepare opens the next frame.
    hud.update();
  }
}
