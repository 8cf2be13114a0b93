package tordania.scene;

import Platform.widget.MapFixture;

import android.view.MotionEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import standin.ShadowGLDevice;
import tordania.game.Aircraft;
import tordania.input.Anchor;
import tordania.input.Joystick;
import tordania.math.Axis;
import tordania.scene2.animation.BounceAnimation;
import tordania.transform.Color4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RobotSceneTest {
	@Rule
	public final MapFixture map = new MapFixture();

	/** A finger down, a frame, moved by (dx, dy), frames, then up */
	private void drag(int x, int y, int dx, int dy, int frames) throws InterruptedException {
		// The move is made before the frames run, so the stick is held during them.
		map.stage.touch(MotionEvent.ACTION_DOWN, x, y);
		map.paint();
		map.stage.touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
		map.stage.frames(frames);
		map.stage.touch(MotionEvent.ACTION_UP, x + dx, y + dy);
		map.paint();
	}

	private int drawn() throws InterruptedException {
		ShadowGLDevice.drawn = 0;
		map.paint();
		return ShadowGLDevice.drawn;
	}

	@Test
	public void hudSticksMoveAndTurnTheRobotFireButtonFiresSparkGaugeBlinksIt() throws Exception {
		map.open(0, "GT1ROBOT");
		Scene scene = map.view.scene;
		// The robot is the last drawable of the scene.
		Aircraft robot = (Aircraft) scene.drawables.get(scene.drawables.size() - 1);
		int idle = drawn();
		assertTrue(idle > 0);
		// the joystick's base is centred 160 px from the lower left corner; the view follows the robot
		drag(160, 320, 0, -70, 4);
		float z = robot.getTranslation().getPosition(Axis.Z);
		assertNotEquals(0, z, 0.1f);
		// The eye follows the robot's Z.
		assertEquals(z, scene.renderState.eye.z, 1e-4f);
		// the drag stick covers the lower right 500 px
		drag(550, 300, 100, 0, 1);
		assertNotEquals(0, robot.getTranslation().getRotation(Axis.Y), 1f);
		// the health gauge, 100 px square 250 px above the lower left corner, fires both lasers while held
		map.stage.touch(MotionEvent.ACTION_DOWN, 60, 180);
		map.paint();
		// Held down, the gauge adds draws over the idle frame.
		assertTrue(drawn() > idle);
		map.stage.touch(MotionEvent.ACTION_UP, 60, 180);
		// the spark gauge in the upper left corner switches the robot off (at most every 500 ms): the view stays
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		// A tap at (47, 47) on the spark gauge.
		drag(47, 47, 0, 0, 1);
		float eye = scene.renderState.eye.z;
		drag(160, 320, 0, -70, 4);
		assertNotEquals(z, robot.getTranslation().getPosition(Axis.Z), 0.1f);
		// The robot still moves, but the eye no longer follows it.
		assertEquals(eye, scene.renderState.eye.z, 1e-4f);
	}

	@Test
	public void aHeldKnobKeepsItsDeflectionOnLayoutAndAHitTargetBouncesAroundItsSize() throws Exception {
		map.open(0, "GT1ROBOT");
		// the scene's joystick: base 200 px, centred at (160, 160), range 80 px
		Joystick stick = new Joystick(200f, 200f, 60f, 60f, Anchor.LowerLeft, (byte) 0);
		stick.update();
		stick.touchDown(160, 160);
		stick.touchDragged(160, 100);
		// A layout while the knob is held must keep its deflection.
		stick.update();
		// A drag from y 160 to y 100 is 60 px up: 60 / 80 = 0.75, negative in Y.
		assertEquals(-0.75f, stick.getNormalizedY(), 1e-4f);
		// a target hit by the lasers, 6 times its size, bounces 1 either way at 0.01 a ms
		Color4 target = new Color4(0, 0, 0, 0);
		target.setUniformScale(6f);
		BounceAnimation bounce = new BounceAnimation(6, 1.0f, 0.25f, 0.01f);
		ShadowSystemClock.advanceBy(Duration.ofMillis(20));
		bounce.apply(target);
		// 20 ms at 0.01 a millisecond is 0.2, and 6 − 0.2 = 5.8.
		assertEquals(5.8f, target.getScale(Axis.Y), 1e-4f);
	}
}
