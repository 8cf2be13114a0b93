/*
 * Robolectric tests of the castle map scene, driven through MapFixture by opening a map, painting
 * frames, tapping projected tile positions and feeding Requests back through handleEvent. onScreen
 * aims taps by projecting a tile's world position through the current render state, and
 * assertSector checks the point sent in map.sent. Selections are gated by the engine's busy flag
 * and a rate limit, so the tests call waitOutRateLimit and releaseBusy in the order each case
 * needs. Time moves only through ShadowSystemClock, so walking, construction and path animation
 * are checked against exact millisecond counts.
 */
package tordania.scene;

import Platform.widget.MapFixture;

import android.view.MotionEvent;

import app.config.AppConstants;
import app.serial.ByteBlob;
import app.serial.ObjectList;
import app.serial.Point;
import app.serial.Request;
import app.serial.record.PlacementData;
import app.serial.record.TaggedSlot;
import app.value.IntValue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;

import tordania.core.Engine;
import tordania.effect.VariantSet;
import tordania.math.Axis;
import tordania.scene2.animation.PathAnimation;
import tordania.transform.Color4;
import tordania.worldmap.TilePositions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CastleScreenTest {
	@Rule
	public final MapFixture map = new MapFixture();

	/**
	 * The projection uses the scene's current render state, so the result holds only for the
	 * camera as last painted.
	 */
	private static float[] onScreen(Scene scene, int tile) {
		float[] p = TilePositions.getPosition(tile).getValues();
		return MapFixture.screenOf(scene.renderState, p[0], p[1], p[2]);
	}

	/** The point sent for a sector: the bundled table lists the castle's sectors row by row */
	private static void assertSector(int sector, Request sent) {
		// kind must be the fixture's scene id and code its map height.
		assertEquals(MapFixture.SCENE_ID, sent.kind);
		assertEquals(MapFixture.MAP_HEIGHT, sent.code);
		// The sector splits into column sector % 7 and row sector / 7; sector 36 gives column 1,
		// row 5.
		assertEquals(sector % 7, ((Point) sent.value).posX);
		assertEquals(sector / 7, ((Point) sent.value).posY);
	}

	@Test
	public void tapMovesTheMarkerSendsTheTileAndServerDataUpdatesTheCastle() throws Exception {
		map.open(0);
		map.paint();
		Scene scene = map.view.scene;
		// Waited out first so that this tap is allowed to send.
		MapFixture.waitOutRateLimit();
		map.tap(onScreen(scene, 30));
		assertTrue(scene.selectionMarker.getBounds().isEnabled());
		float[] tile = TilePositions.getPosition(30).getValues();
		float[] marker = scene.selectionMarker.getCamera().getValues();
		// The marker takes the tile's X and Z but sits 0.01 below its Y.
		assertArrayEquals(new float[] { tile[0], tile[1] - 0.01f, tile[2] }, new float[] { marker[0], marker[1], marker[2] }, 1e-4f);
		assertEquals(1, map.sent.size());
		// tile 30 is sector 36 of the castle's rings
		assertSector(36, map.sent.get(0));
		// Sending a selection leaves the engine busy.
		assertTrue(map.engine.isBusy());

		// After this main READ request both named model sets report variant 2.
		map.view.handleEvent(new Request(map.engine, AppConstants.KIND_MAIN, AppConstants.READ, new ByteBlob(new byte[] { 0, 2 })));
		assertEquals(2, ((VariantSet) Engine.getModels().getNamed("willager")).getVariant());
		assertEquals(2, ((VariantSet) Engine.getModels().getNamed("builder")).getVariant());

		ObjectList cell = new ObjectList();
		cell.add(new TaggedSlot((byte) 0, (byte) 2, null));
		cell.add(new IntValue(0));
		cell.add(new IntValue(30));
		// After this SYSTEM request and one painted frame, model node 2 must use tile 30's very
		// transform object, checked by identity.
		map.view.handleEvent(new Request(map.engine, AppConstants.SYSTEM, map.view.mapType, cell));
		map.paint();
		assertSame(TilePositions.getPosition(30), Engine.getModels().getNode(2).getCamera());
	}

	@Test
	public void tapOnAnUnselectableTileHidesTheMarkerAndSendsNothing() throws Exception {
		map.open(0);
		map.paint();
		Scene scene = map.view.scene;
		map.tap(onScreen(scene, 30));
		// Clears the busy flag from the first tap, so being busy cannot be what stops the tap on
		// tile 3.
		map.engine.releaseBusy();
		int sent = map.sent.size();
		map.tap(onScreen(scene, 3));
		// 250 ms and a painted frame pass before the marker is checked as hidden.
		ShadowSystemClock.advanceBy(Duration.ofMillis(250));
		map.paint();
		assertFalse(scene.selectionMarker.getBounds().isEnabled());
		assertEquals(sent, map.sent.size());
		assertFalse(map.engine.isBusy());
	}

	@Test
	public void dragTurnsTheCameraAndSelectsNothing() throws Exception {
		map.open(0);
		map.paint();
		Scene scene = map.view.scene;
		float eyeX = scene.renderState.eye.x;
		float[] at = onScreen(scene, 30);
		// Down, moves 50 and 100 px to the right, then up at 100 px, painting after each event, so
		// the gesture ends away from where it began.
		for (int[] touch : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 50 },
				{ MotionEvent.ACTION_MOVE, 100 }, { MotionEvent.ACTION_UP, 100 } }) {
			map.stage.touch(touch[0], Math.round(at[0]) + touch[1], Math.round(at[1]));
			map.paint();
		}
		// The eye must have moved more than 1 unit along X.
		assertTrue(Math.abs(scene.renderState.eye.x - eyeX) > 1f);
		assertFalse(scene.selectionMarker.getBounds().isEnabled());
		assertEquals(0, map.sent.size());
	}

	@Test
	public void selectionsWaitForTheAnswerAndAreRateLimited() throws Exception {
		map.open(0);
		map.paint();
		Scene scene = map.view.scene;
		MapFixture.waitOutRateLimit();
		map.tap(onScreen(scene, 30));
		// The engine is still busy from the first tap, so this second tap sends nothing.
		map.tap(onScreen(scene, 31));
		assertEquals(1, map.sent.size());
		// Copied so that it can be compared with the marker's values after a later tap.
		float[] first = scene.selectionMarker.getCamera().getValues().clone();
		map.engine.releaseBusy();
		// Not busy any more but still inside the rate limit: the marker moves to tile 31, so its Z
		// changes, yet nothing more is sent.
		map.tap(onScreen(scene, 31));
		assertEquals(1, map.sent.size());
		assertFalse(first[2] == scene.selectionMarker.getCamera().getValues()[2]);
		map.engine.releaseBusy();
		// Only after both the busy flag and the rate limit are cleared does tile 31 go out as a
		// second request.
		MapFixture.waitOutRateLimit();
		map.tap(onScreen(scene, 31));
		assertEquals(2, map.sent.size());
		// tile 31 is sector 31
		assertSector(31, map.sent.get(1));
	}

	@Test
	public void finishedConstructionRebuildsItsTile() throws Exception {
		map.open(0);
		// A slot whose placement payload has top 2 and a detail slot of code 3 is put into item 30
		// of part 0 before the map data is handled again.
		TaggedSlot building = new TaggedSlot((byte) 0, (byte) 1, null);
		building.header.payload = new PlacementData();
		building.header.payload.top = 2;
		building.header.payload.detail = new TaggedSlot((byte) 0, (byte) 3, null);
		map.view.mapData.parts[0].items[30] = building;
		map.view.handleEvent(new Request(map.engine, AppConstants.SYSTEM, map.view.mapType, map.view.mapData));
		Scene scene = map.view.scene;
		assertEquals(1, scene.loadQueue.size());
		map.paint();
		// On the first frame the tile shows mode 1; after just over 2 s more it shows mode 3 and
		// the load queue is empty.
		assertEquals(1, scene.tiles[30].mode);
		ShadowSystemClock.advanceBy(Duration.ofMillis(2001));
		map.paint();
		assertEquals(3, scene.tiles[30].mode);
		assertTrue(scene.loadQueue.isEmpty());
	}

	@Test
	public void villagersWalkTheirRoadsRoundAndSlopesAndRisesAreWalkedEvenly() throws Exception {
		map.open(0);
		map.paint();
		// the first road is 17.7 long at 0.0012 a ms and ends on its first point
		Color4 villagers = (Color4) ((VariantSet) Engine.getModels().getNamed("willager")).getCamera();
		// Twenty one-second frames, then one more, after which X must still change by more than
		// 0.1, so the walker keeps going past the first road's end.
		for (int second = 0; second < 20; second++) {
			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
			map.paint();
		}
		float x = villagers.getPosition(Axis.X);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		map.paint();
		assertNotEquals(x, villagers.getPosition(Axis.X), 0.1f);
		// The fourth value must not have become NaN on any of these frames.
		assertFalse(Float.isNaN(villagers.getValues()[3]));

		// a slope rising 1 over 4: 1.2 along the ground in a second, and its share of the rise
		PathAnimation walk = new PathAnimation(new float[][] { { 0, 0, 0 }, { 4, 1, 0 } }, 0);
		Color4 walker = new Color4(0, 0, 0, 0);
		// The first apply at clock time zero fixes the start of the walk.
		walk.apply(walker);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		walk.apply(walker);
		// Worked: 1000 ms × 0.0012 = 1.2 along X; the rise is 1 per 4 along the ground, so 1.2 / 4
		// = 0.3 up.
		assertArrayEquals(new float[] { 1.2f, 0.3f, 0 }, Arrays.copyOf(walker.getValues(), 3), 1e-4f);
		// straight up
		walk.setPath(new float[][] { { 0, 0, 0 }, { 0, 2, 0 } }, 0);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		walk.apply(walker);
		// A vertical segment has no ground length, yet the walker still climbs 1.2 in one second.
		assertArrayEquals(new float[] { 0, 1.2f, 0 }, Arrays.copyOf(walker.getValues(), 3), 1e-4f);
	}
}
