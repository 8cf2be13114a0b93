/*
 * Robolectric tests that render single effects through the engine and check what the shadowed GL
 * device recorded and where the effects' transforms ended up. Before each test, createSurface sets
 * the static Android context, creates and resizes the frame counter, and takes its GL object,
 * which every render call then receives. Time moves only through advance, which steps the shadow
 * clock, so each expected distance or frame change follows from the milliseconds given. part reads
 * private fields by reflection, and assertDrawnWith compares the device's last program and texture
 * with those a RenderState names.
 */
package tordania.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.badlogic.gdx.backends.android.AndroidGL20;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import Platform.Browser.C_Canvas;
import standin.ShadowGLDevice;
import tordania.buffer.Attachable;
import tordania.buffer.EffectState;
import tordania.buffer.RenderState;
import tordania.core.Engine;
import tordania.core.FrameCounter;
import tordania.game.LaserBeam;
import tordania.math.Axis;
import tordania.math.Vector3;
import tordania.render.Projection;
import tordania.render.RenderContext;
import tordania.scene2.RenderNode;
import tordania.shader.FloatingAlphaEffect;
import tordania.transform.Color4;
import tordania.transform.Transform;
import tordania.world.Body;

@RunWith(RobolectricTestRunner.class)
public class EffectTest {

	/**
	 * Created and resized before every test; its frame field supplies the GL object passed to each
	 * render call.
	 */
	private final FrameCounter surface = new FrameCounter();
	private AndroidGL20 gl;
	private Body viewer;
	/**
	 * One Projection is passed to every render call in a test, and no test inspects it.
	 */
	private final RenderContext context = new Projection();

	@Before
	public void createSurface() {
		// appContext is static, so each test overwrites it with a fresh Robolectric activity
		// before the surface is created.
		C_Canvas.appContext = Robolectric.setupActivity(Activity.class);
		surface.create();
		surface.resize(480, 800);
		gl = surface.frame;
		viewer = new Body();
		// drawn is static and carries over between tests, so it starts at zero here; tests that
		// count a single frame zero it again just before that render.
		ShadowGLDevice.drawn = 0;
	}

	/**
	 * No real time passes; code timed from the shadowed clock sees exactly this step.
	 */
	private static void advance(long millis) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
	}

	/** A private field of the object, for the parts an effect draws but does not hand out. */
	private static Object part(Object of, String name) throws ReflectiveOperationException {
		// getDeclaredField searches only the runtime class, not its superclasses, so the field
		// must be declared on the effect's concrete class; an unknown name throws
		// NoSuchFieldException.
		Field field = of.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(of);
	}

	/** The last draw used the state's program and its material's texture. */
	private static void assertDrawnWith(RenderState state) {
		// Both expected values are looked up when the assertion runs: the program of the shader
		// the state names, and the upload result of its material.
		assertEquals(Engine.getShaderManager().getShader(state.shader).getProgram(), ShadowGLDevice.program);
		assertEquals(Engine.getTextureManager().getMaterial(state.getTextureId()).upload(), ShadowGLDevice.texture);
	}

	@Test
	public void kingWalksAlongHisRouteAndDrawsHisSprite() {
		KingWalker king = new KingWalker();
		king.render(gl, viewer, context);
		Vector3 start = new Vector3(king.getCamera().getValues()[0], 0, king.getCamera().getValues()[2]);
		advance(200);
		// Zeroed after the first render so drawn counts only the second frame.
		ShadowGLDevice.drawn = 0;
		king.render(gl, viewer, context);
		Vector3 now = new Vector3(king.getCamera().getValues()[0], 0, king.getCamera().getValues()[2]);
		// 0.0012 units a millisecond, towards the route's next waypoint (+X)
		assertEquals(0.24f, Vector3.distance(start, now), 1e-4f);
		assertTrue(now.x > start.x);
		assertTrue(ShadowGLDevice.drawn > 0);
		// drawn must equal the king's bounds offset exactly, not merely be above zero.
		assertEquals(king.getBounds().getOffset(), ShadowGLDevice.drawn);
		assertDrawnWith(king.getBounds());
	}

	@Test
	public void fountainStepsBackThroughItsFramesWhileVisible() {
		Attachable fountain = new FountainEffect();
		fountain.setCamera(new Color4(0, 0, 0, 0));
		viewer.eye.set(0, 5, 10);
		// Kept so that identity, not content, proves that 150 ms and a render replace the render
		// data.
		EffectState first = fountain.getRenderData();
		advance(150);
		fountain.render(gl, viewer, context);
		EffectState shown = fountain.getRenderData();
		assertNotSame(first, shown);
		// drawn was zeroed in setup and this is the fountain's first render, so the count is this
		// frame's alone.
		assertEquals(fountain.getBounds().getOffset(), ShadowGLDevice.drawn);
		assertDrawnWith(fountain.getBounds());
		// behind the viewer it is culled and keeps its frame
		viewer.eye.set(0, 5, -10);
		viewer.target.set(0, 5, -20);
		advance(150);
		fountain.render(gl, viewer, context);
		assertSame(shown, fountain.getRenderData());
	}

	@Test
	public void parchmentUnrollsInStepsAndRollsBackUp() throws Exception {
		Parchment parchment = new Parchment();
		parchment.setCamera(new Color4(0, 0, 0, 0));
		parchment.start();
		// Four 50 ms steps: the parchment must be unfinished before each render and finished after
		// the fourth, 200 ms in all.
		for (int i = 0; i < 4; i++) {
			assertFalse(parchment.isFinished());
			advance(50);
			parchment.render(gl, viewer, context);
		}
		assertTrue(parchment.isFinished());
		// at step 4 the scrolls sit the full spread less 13 either side: 25 - 13 = 12
		RenderNode[] scrolls = (RenderNode[]) part(parchment, "scrolls");
		assertEquals(-12f, scrolls[0].getCamera().getPosition(Axis.X), 1e-4f);
		assertEquals(12f, scrolls[1].getCamera().getPosition(Axis.X), 1e-4f);
		// open: the layer sprite and the two scroll planes were drawn
		assertEquals(Engine.getShaderManager().getShader(
				tordania.shader.manager.ShaderType.PerVertexColoredShaderNoLight.getId()).getProgram(), ShadowGLDevice.program);
		// reset, then the same four 50 ms steps, must leave the parchment no longer running.
		parchment.reset();
		for (int i = 0; i < 4; i++) {
			advance(50);
			parchment.render(gl, viewer, context);
		}
		assertFalse(parchment.isRunning());
	}

	@Test
	public void energyTowerDrawsTowerAndCrystalWithItsNamedShader() throws Exception {
		// The test relies only on node 102 having a crystal field and using the energytower
		// shader.
		Attachable tower = Engine.getSceneBuilder().getNode(102);
		tower.setCamera(new Color4(0, 5, 0, 0));
		tower.render(gl, viewer, context);
		assertEquals(Engine.getShaderManager().getShaderId("energytower"), tower.getBounds().shader);
		assertDrawnWith(tower.getBounds());
		// More elements are drawn than the tower's bounds offset alone, which the test attributes
		// to the crystal.
		assertTrue(ShadowGLDevice.drawn > tower.getBounds().getOffset());
		// the crystal stays on the tower: 1.78 times its Y scale above the tower's base
		Transform crystal = ((RenderNode) part(tower, "crystal")).getCamera();
		// Worked: with the tower at Y 5 and a Y scale of 1, the crystal would sit at 5 + 1.78 =
		// 6.78.
		assertEquals(5 + 1.78f * tower.getCamera().getScale(Axis.Y), crystal.getPosition(Axis.Y), 1e-4f);
	}

	@Test
	public void laserGlowKeepsTheBeamsLength() throws Exception {
		// the robot scene registers the beam's shader before it builds the robot
		Engine.getShaders().registerShader("floatingalpha", new FloatingAlphaEffect());
		LaserBeam laser = new LaserBeam(2.0f, 20.0f);
		Transform glow = (Transform) part(laser, "glowSprite");
		// 60 units give a Z scale of 2, for the core and the glow, while the pulse shows
		laser.update(60);
		laser.startPulse();
		// Checked before each of two 16 ms renders, so the Z scale must be 2 right after
		// startPulse and still 2 after the first frame.
		for (int i = 0; i < 2; i++) {
			assertEquals(2f, glow.getScale(Axis.Z), 1e-4f);
			advance(16);
			laser.render(gl, viewer, context);
		}
	}
}
