/*
 * Checks the texture side of the engine under Robolectric. Each material kind uploads once and
 * uploads again only after the surface is created anew. A compressed mip chain drops its largest
 * levels when downsampled, and an atlas rewrites its regions' texture coordinates. The count of
 * decoded images is read from the width list that ShadowETC1 keeps.
 */
package tordania.texture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.FloatBuffer;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import Platform.Browser.C_Canvas;
import standin.ShadowETC1;
import standin.ShadowGLDevice;
import tordania.core.Engine;
import tordania.core.FrameCounter;
import tordania.graphics.shape.Plane;
import tordania.material.Material;
import tordania.material.MaterialManager;

@RunWith(RobolectricTestRunner.class)
public class TextureTest {

	private final FrameCounter surface = new FrameCounter();
	private MaterialManager textures;

	@Before
	public void createSurface() {
		C_Canvas.appContext = RuntimeEnvironment.getApplication();
		surface.create();
		textures = Engine.getTextureManager();
		// The width list is static and shared by all tests, so it is emptied here to make every
		// count start at zero.
		ShadowETC1.decodedWidths.clear();
	}

	@After
	public void restoreDownsampling() {
		// sampleSize is static, so a test that raises it would otherwise downsample the textures
		// of every test after it.
		MaterialManager.sampleSize = 1;
	}

	/** Binds the material as a draw does and gives the GL texture it bound. */
	private int bind(int id) {
		textures.activate(id);
		// Called after activate(), as a draw does; the tests expect it to give the existing GL id,
		// with nothing decoded, while the context is unchanged.
		return textures.getMaterial(id).upload();
	}

	@Test
	public void eachKindOfTextureUploadsOncePerContextVersion() {
		int bitmap = textures.register("fountain1");
		EtcTexture etc = new EtcTexture("parchment", true, 10);
		int compressed = textures.register(etc);
		int masked = textures.register(new MaskedTexture("castlemask", "castlemaskblack", "castlemaskwhite", 0, 11, 11));
		GroupTexture atlas = new GroupTexture(512, 256);
		Plane red = new Plane(3.5f, 3.5f, 1f, 1f, null, true, true);
		red.getBounds().setTextureName("polarityred");
		atlas.addRegion(red);
		int group = textures.register(atlas);
		int[] ids = { bitmap, compressed, masked, group };

		int[] first = new int[4];
		for (int i = 0; i < 4; i++) {
			first[i] = bind(ids[i]);
			assertTrue(first[i] > 0);
			assertEquals(first[i], textures.getMaterial(ids[i]).upload());
		}
		// ten colour levels and the alpha image; one base image and two chains of eleven
		assertEquals(10 + 1 + 1 + 11 + 11, ShadowETC1.decodedWidths.size());
		// The compressed texture with alpha owns two GL textures, one for the colour levels and
		// one for the alpha image.
		assertNotEquals(etc.getTextureId(), etc.getAlphaTextureId());

		// drawing again in the same context uploads nothing
		for (int i = 0; i < 4; i++) {
			assertEquals(first[i], bind(ids[i]));
		}
		assertEquals(34, ShadowETC1.decodedWidths.size());

		// Creating the surface again starts a new context version, so every material must upload
		// again under a new id and decode its images again, which doubles 34 to 68.
		surface.create();
		for (int i = 0; i < 4; i++) {
			int again = bind(ids[i]);
			assertTrue(again > 0);
			assertNotEquals(first[i], again);
		}
		assertEquals(68, ShadowETC1.decodedWidths.size());
		// The atlas was bound last in the loop above, so it is the texture that ShadowGLDevice
		// records.
		assertEquals(textures.getMaterial(group).upload(), ShadowGLDevice.texture);
	}

	@Test
	public void mipChainSkipsItsLargestLevelsWhenDownsampledOrGivenAnExtraMip() {
		EtcTexture full = new EtcTexture("hill", false, 10);
		full.upload();
		// level k of the placeholder chain is 4 >> k wide (at least 1)
		assertEquals(Arrays.asList(4, 2, 1, 1, 1, 1, 1, 1, 1, 1), ShadowETC1.decodedWidths);

		ShadowETC1.decodedWidths.clear();
		// With sampleSize 2 and an extra mip, the chain drops two levels, so 10 levels leave 8. It
		// starts at level 2, whose width is 4 >> 2 = 1, so every decoded level is 1 wide.
		MaterialManager.sampleSize = 2;
		EtcTexture small = new EtcTexture("hill", false, 10);
		small.setExtraMip(true);
		small.upload();
		assertEquals(Arrays.asList(1, 1, 1, 1, 1, 1, 1, 1), ShadowETC1.decodedWidths);
	}

	@Test
	public void atlasPacksRegionsInARowAndMovesTheirTextureCoordinates() {
		GroupTexture atlas = new GroupTexture(512, 256);
		Plane red = new Plane(3.5f, 3.5f, 1f, 1f, null, true, true);
		red.getBounds().setTextureName("polarityred");
		Plane blue = new Plane(3.5f, 3.5f, 1f, 1f, null, true, true);
		blue.getBounds().setTextureName("polarityblue");
		atlas.addRegion(red);
		atlas.addRegion(blue);
		// each 32x32 image takes 32/512 of the width and 32/256 of the height, side by side
		float u = 32f / 512, v = 32f / 256;
		// blue is added second, so it sits to the right of red: its u spans u to 2u and its v
		// spans 0 to v.
		float[] expected = { u, 0, 2 * u, v, u, v, 2 * u, 0 };
		assertArrayEquals(expected, blue.getRenderData().uvs.data, 1e-6f);
		// and the mesh's buffer, which is what the draw uploads, holds them too
		float[] uploaded = new float[8];
		// A duplicate shares the contents but has its own position, so rewinding it leaves the
		// position of the mesh's buffer untouched.
		FloatBuffer buffer = blue.getRenderData().uvs.buffer.duplicate();
		buffer.position(0);
		buffer.get(uploaded);
		assertArrayEquals(expected, uploaded, 1e-6f);
	}
}
