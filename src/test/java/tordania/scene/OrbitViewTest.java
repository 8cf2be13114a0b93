/*
 * Robolectric tests of the world map opened as map 2. A square is sent only when it is tapped a
 * second time. A tap on a start zone sends a direction, and the new map data is swapped in while
 * the parchment runs. A LayeredRenderer applies its effect to each group's own transform. Taps are
 * aimed with MapFixture.screenOf, and time moves through ShadowSystemClock.
 */
package tordania.scene;

import Platform.widget.MapFixture;

import app.config.AppConstants;
import app.serial.Point;
import app.serial.Request;
import app.serial.record.BlockSet;
import app.value.IntValue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tordania.core.Engine;
import tordania.effect.Parchment;
import tordania.effect.StrokeAnimation;
import tordania.graphics.shape.Plane;
import tordania.scene2.LayeredRenderer;
import tordania.scene2.animation.Animation;
import tordania.transform.Color4;
import tordania.transform.Transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrbitViewTest {
	@Rule
	public final MapFixture map = new MapFixture();

	@Test
	public void firstTapMarksTheSquareAndASecondTapOnItSendsIt() throws Exception {
		map.open(2);
		map.paint();
		Scene scene = map.view.scene;
		StrokeAnimation marker = (StrokeAnimation) Engine.getModels().getNamed("picksquare");
		MapFixture.waitOutRateLimit();
		// A first tap elsewhere enables the marker before the square is tapped.
		map.tap(MapFixture.screenOf(scene.renderState, -7f, 0, 0));
		assertTrue(marker.getBounds().isEnabled());
		float[] square = MapFixture.screenOf(scene.renderState, 3.5f, 0, 3.5f);
		// The first tap on the square only moves the marker there and sends nothing.
		map.tap(square);
		assertEquals(3.5f, marker.getCamera().getValues()[0], 1e-4f);
		assertEquals(3.5f, marker.getCamera().getValues()[2], 1e-4f);
		assertEquals(0, map.sent.size());
		// The second tap on the same square sends it.
		map.tap(square);
		assertEquals(1, map.sent.size());
		// square 50 is sector 41 of the world's rings; the bundled table lists 9 sectors a row
		Point sector = (Point) map.sent.get(0).value;
		// Worked: column 41 % 9 = 5, row 41 / 9 = 4.
		assertEquals(41 % 9, sector.posX);
		assertEquals(41 / 9, sector.posY);
		assertTrue(map.engine.isBusy());
	}

	@Test
	public void startZoneSendsADirectionAndTheNewMapSwapsInUnderTheParchment() throws Exception {
		map.open(2);
		map.paint();
		Scene scene = map.view.scene;
		// The tap at (17, 0, 0) is expected to send a direction, not a square.
		map.tap(MapFixture.screenOf(scene.renderState, 17f, 0, 0));
		assertEquals(1, map.sent.size());
		Request direction = map.sent.get(0);
		assertEquals(MapFixture.MAP_LEVEL, direction.code);
		// start zone 3 is sent as direction 1
		assertEquals(1, ((IntValue) direction.value).value);
		assertTrue(map.engine.isBusy());

		BlockSet next = new BlockSet();
		// Part 2 of the answer is filled with slots from the fixture, using 57; tile 40 later
		// shows mode 57.
		next.parts[2].items = MapFixture.slots(2, 57);
		map.view.handleEvent(new Request(map.engine, AppConstants.SYSTEM, map.view.mapType, next));
		Parchment parchment = (Parchment) Engine.getModels().getNamed("parchment");
		boolean rolled = false;
		// At most 100 frames of 50 ms, 5 s in all, stopping once the engine is no longer busy;
		// rolled records that the parchment ran on some frame, since it has stopped by the end.
		for (int frame = 0; frame < 100 && map.engine.isBusy(); frame++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			map.paint();
			rolled |= parchment.isRunning();
		}
		assertTrue(rolled);
		assertFalse(parchment.isRunning());
		assertFalse(map.engine.isBusy());
		assertEquals(57, scene.tiles[40].mode);
	}

	@Test
	public void aLayerTakesNodesAfterAFlushAndItsEffectMovesEachGroupsOwnPlace() throws Exception {
		map.open(2);
		Scene scene = map.view.scene;
		LayeredRenderer layer = new LayeredRenderer(150, 0);
		// The groups are flushed before the node is added.
		layer.flushGroups();
		layer.addNode(new Plane(1, 1, 1, 1, false, false), null, 0);
		Color4 place = new Color4(0, 0.18f, 0, 0);
		layer.groups.get(0).setCamera(place);
		final List<Transform> moved = new ArrayList<Transform>();
		// The effect records every target it is applied to; ArrayList.add returns true, so apply
		// reports true each time.
		layer.setEffect(new Animation() {
			public boolean apply(Transform target) {
				return moved.add(target);
			}

			public boolean isActive() {
				return true;
			}
		});
		// GL and context are null; the test expects render to reach the effect without them.
		layer.render(null, scene.renderState, null);
		assertEquals(1, moved.size());
		// The effect must have received the very transform set on the group, checked by identity.
		assertSame(place, moved.get(0));
	}
}
