/*
 * Lays out and paints the frame-rate and memory overlays through a UiHarness and reads the canvas
 * calls. Each overlay fills its box across the full harness width and draws its text at x 1.
 */
package app.ui.stats;

import app.ui.UiHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {
	@Test
	public void overlaysDrawTheRateAndTheMemory() {
		UiHarness h = new UiHarness();
		FpsWidget fps = new FpsWidget();
		h.layoutAndPaint(fps);
		// The rate overlay fills its box, outlines the same box, and then draws the rate as digits
		// and dots.
		String box = UiHarness.WIDTH + "x" + fps.height;
		assertEquals("fill @0,0 " + box, h.canvas.calls.get(0));
		assertEquals("rect @0,0 " + box, h.canvas.calls.get(1));
		assertTrue(h.canvas.calls.get(2), h.canvas.calls.get(2).matches("text  [0-9.]+ @1,0"));

		MemoryWidget memory = new MemoryWidget();
		h.layoutAndPaint(memory);
		// The memory overlay draws four lines a quarter of its height apart, ending in free, all,
		// changes and count. Each must appear exactly once.
		int line = memory.height / 4;
		assertEquals("fill @0,0 " + UiHarness.WIDTH + "x" + memory.height, h.canvas.calls.get(0));
		assertTrue(h.canvas.calls.get(1).startsWith("fill @0,0 "));
		String[] lines = { ":free @1,0", ":all @1," + line, ":changes @1," + 2 * line, ":count @1," + 3 * line };
		for (String end : lines) {
			assertEquals(end, 1, h.canvas.find("text ").stream().filter(c -> c.endsWith(end)).count());
		}
	}
}
