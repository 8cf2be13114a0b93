/*
 * Robolectric tests that each shader the manager offers, listed by ShaderType or by name, builds a
 * program, becomes active when used and finds the handles its features need. They also check that
 * programs are rebuilt only after the surface is created again. Before each test, createSurface
 * sets the static Android context, creates the frame counter and takes the engine's shader
 * manager.
 */
package tordania.shader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import Platform.Browser.C_Canvas;
import standin.ShadowGLDevice;
import tordania.core.Engine;
import tordania.core.FrameCounter;
import tordania.shader.manager.ShaderLocations;
import tordania.shader.manager.ShaderManager;
import tordania.shader.manager.ShaderType;

@RunWith(RobolectricTestRunner.class)
public class ShaderTest {

	private final FrameCounter surface = new FrameCounter();
	private ShaderManager shaders;

	@Before
	public void createSurface() {
		C_Canvas.appContext = RuntimeEnvironment.getApplication();
		surface.create();
		shaders = Engine.getShaderManager();
	}

	@Test
	public void everyShaderCompilesLinksAndBindsItsLocations() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (ShaderType type : ShaderType.values()) {
			// None is skipped; it is the id getActiveShader reports after the surface is created
			// again.
			if (type != ShaderType.None) {
				ids.add(type.getId());
			}
		}
		for (String name : new String[] { "fog", "etcalpha", "etcalphalight", "energysplash", "energywell",
				"energytower", "kea", "keawaves" }) {
			// Named shaders are added by the id getShaderId returns.
			ids.add(shaders.getShaderId(name));
		}
		for (int id : ids) {
			// Used first, so the program checks below see the program that was just bound.
			shaders.useShader(id);
			BaseShader shader = shaders.getShader(id);
			String what = shader.getClass().getSimpleName();
			assertTrue(what, shader.getProgram() > 0);
			assertEquals(what, shader.getProgram(), ShadowGLDevice.program);
			assertEquals(what, id, shaders.getActiveShader());
			// the device answers -1 for a name the program's sources do not declare
			ShaderLocations l = shader.getLocations();
			assertTrue(what, l.positionHandle >= 0 && l.mvpMatrixHandle >= 0);
			// Only textured shaders need a texture handle, and only lighted ones a normal handle.
			assertTrue(what, !shader.isTextured() || l.textureHandle >= 0);
			assertTrue(what, !shader.isLighted() || l.normalHandle >= 0);
		}
	}

	@Test
	public void programsAreBuiltOncePerContextVersion() {
		int id = ShaderType.PerPixelTexturedShaderNoLight.getId();
		shaders.useShader(id);
		int program = shaders.getShader(id).getProgram();
		// A second use keeps the same program.
		shaders.useShader(id);
		assertEquals(program, shaders.getShader(id).getProgram());
		// Creating the surface again resets the active shader to None.
		surface.create();
		assertEquals(ShaderType.None.getId(), shaders.getActiveShader());
		shaders.useShader(id);
		// After the new creation, using the shader gives a different program.
		assertNotEquals(program, shaders.getShader(id).getProgram());
	}
}
