/*
 * Checks template filling in Panel. A MESSAGE_ADDED map is handed to a panel that has a template
 * and a separator. The text calls it paints, with x positions masked, show which template parts
 * were filled, dropped or moved to a new row.
 */
package app.ui.panel;

import app.config.AppConstants;
import app.serial.ObjectMap;
import app.ui.UiHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PanelTest {
	/** Template filling: {key} takes the map's view, {?key} is left out without one, the separator starts a row */
	@Test
	public void templateIsFilledFromTheMap() {
		UiHarness h = new UiHarness();
		Panel panel = new Panel().setTemplate("{?name} says {msg}-#-{?mood}{time}").setSeparator("-#-");
		panel.handleEvent(h.request(AppConstants.SYSTEM, AppConstants.MESSAGE_ADDED, new ObjectMap("name", "ann", "time", "12:00")));
		h.paint(panel);
		// Every x coordinate is replaced by x, so only the texts and the y positions are compared.
		String drawn = h.canvas.calls.toString().replaceAll("@[0-9]+,", "@x,");
		// msg is absent but not marked with ?, so it still draws an empty text; mood is absent and
		// marked, so it draws nothing; time follows the separator and goes on the next row, at x 0
		// and a positive y.
		assertEquals("[text ann @x,0, text  says  @x,0, text  @x,0, text 12:00 @x," + panel.list.get(3).y + "]", drawn);
		assertTrue(panel.list.get(3).y > 0);
		assertEquals(0, panel.list.get(3).x);
	}
}
