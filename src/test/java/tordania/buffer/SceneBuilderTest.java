/*
 * Exercises SceneBuilder. The first test waits for the Engine's four loaded flags, then checks
 * named and numbered nodes and their texture handles. The second asks a fresh SceneBuilder for a
 * name that has no mesh and counts the draws recorded by the shadow GL device. Each test first
 * points C_Canvas.appContext at the Robolectric application.
 */
package tordania.buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.backends.android.AndroidGL20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import Platform.Browser.C_Canvas;
import standin.ShadowGLDevice;
import tordania.core.Engine;
import tordania.effect.KingWalker;
import tordania.material.TextureType;
import tordania.world.Body;

@RunWith(RobolectricTestRunner.class)
public class SceneBuilderTest {

	@Test
	public void engineLoadsAllFourStagesOfTheModelCache() throws Exception {
		C_Canvas.appContext = RuntimeEnvironment.getApplication();
		boolean[] loaded = Engine.get().loaded;
		// Polls every 50 ms, up to 600 times (about 30 s), until all four stages are loaded; the
		// assertion after the loop fails if any flag is still false.
		for (int i = 0; i < 600 && !(loaded[0] && loaded[1] && loaded[2] && loaded[3]); i++) {
			Thread.sleep(50);
		}
		assertTrue(loaded[0] && loaded[1] && loaded[2] && loaded[3]);
		SceneBuilder models = Engine.getSceneBuilder();
		assertTrue(models.getNamed("king") instanceof KingWalker);
		// castle, lands and world buildings, with the texture handles kept for them
		assertTrue(models.getNode(1).getBounds().getOffset() > 0);
		assertEquals(models.getHandle(1), models.getNode(1).getBounds().getTextureId());
		assertEquals(models.getHandle(2), models.getNode(5).getBounds().getTextureId());
		assertTrue(models.getNode(56).getBounds().getOffset() > 0);
		// The material behind handle 4 is a group texture.
		assertEquals(TextureType.GroupTexture, Engine.getTextureManager().getMaterial(models.getHandle(4)).getType());
	}

	@Test
	public void aNameWithoutAMeshIsCachedAsANodeThatDrawsNothing() {
		C_Canvas.appContext = RuntimeEnvironment.getApplication();
		SceneBuilder models = new SceneBuilder();
		Attachable missing = models.getNamed("nosuchmesh");
		// A repeated lookup of the same name returns the same object, so the missing mesh is
		// cached once.
		assertSame(missing, models.getNamed("nosuchmesh"));
		// The counter is reset before rendering, so a zero afterwards means that this render made
		// no draw calls.
		ShadowGLDevice.drawn = 0;
		missing.render(new AndroidGL20(), new Body(), null);
		assertEquals(0, ShadowGLDevice.drawn);
	}
}
