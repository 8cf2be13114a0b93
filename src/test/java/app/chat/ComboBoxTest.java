/*
 * Robolectric tests for ComboBox. Each box is built by streaming the fields its readState reads,
 * in the same order: a flag, an id, and then a menu written by MenuScreenTest. A press opens the
 * menu as a popup below the box, and the picked row becomes both the shown text and the value
 * answered to SELECT_VALUE.
 */
package app.chat;

import app.config.AppConstants;
import app.env.Environment;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.serial.Point;
import app.ui.UiHarness;
import app.ui.list.MenuScreenTest;
import app.value.StringValue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ComboBoxTest {
	static final int BOX = AppConstants.codeOf("colour");

	/** A combo box as the server streams it: no extra panel, its id, then its menu of the given items with one selected */
	public static ComboBox comboBox(int selected, String... names) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		StreamWriter out = new StreamWriter(bytes, Environment.current());
		// Written in the order readState reads it: false means there is no extra panel, followed
		// by the box's id.
		out.writeBoolean(false);
		out.writeInt(BOX);
		MenuScreenTest.writeMenu(out, selected, names);
		ComboBox box = new ComboBox();
		box.readState(new StreamReader(new ByteArrayInputStream(bytes.toByteArray()), Environment.current()));
		return box;
	}

	@Test
	public void pressOpensTheMenuAndThePickBecomesTheValue() {
		UiHarness h = new UiHarness();
		ComboBox box = comboBox(0, "red", "green", "blue");
		h.engine.width = 300;
		h.layoutAndPaint(box);
		assertEquals(1, h.canvas.find("text red").size());
		// With the engine 300 wide, the arrow is drawn at x = 300 minus box.height, flush with the
		// right edge.
		assertEquals(1, h.canvas.find("image !Style/ComboBox/top2.png @" + (300 - box.height) + ",0").size());
		h.tap(box, 5, 5);
		h.frame(null, null, null);
		// The menu pops up at y = box.height, directly below the box.
		assertTrue(h.engine.toString(), h.engine.toString().contains("popups [ MenuScreen@0," + box.height + " ]"));
		String blue = h.canvas.find("text blue").get(0);
		// The tap goes at x 20 and 5 pixels below the y at which "blue" was drawn, so it lands
		// inside that row.
		Point row = new Point(20, Integer.parseInt(blue.substring(blue.indexOf(',') + 1)) + 5);
		h.frame(row, null, row);
		h.paint(box);
		assertEquals(1, h.canvas.find("text blue").size());
		assertEquals("blue", ((StringValue) h.answer(box, MenuScreenTest.MENU, AppConstants.SELECT_VALUE)).getText());
	}

	/** A combo box with an empty list is measured and drawn: its arrow with no value */
	@Test
	public void anEmptyListIsDrawn() {
		UiHarness h = new UiHarness();
		// With selected 0 and no names, the box still lays out and draws its arrow.
		ComboBox box = comboBox(0);
		h.layoutAndPaint(box);
		assertEquals(1, h.canvas.find("image !Style/ComboBox/top2.png").size());
	}
}
