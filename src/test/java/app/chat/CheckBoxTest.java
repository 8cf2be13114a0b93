/*
 * Robolectric test of a CheckBox copied as the server would send it. It is drawn unchecked with
 * its label; a tap turns it on, which the INPUT_VALUE answer and the changed image both show; a
 * VALUE_SET request turns it off again.
 */
package app.chat;

import app.config.AppConstants;
import app.serial.ObjectMap;
import app.ui.UiHarness;
import app.value.BooleanValue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CheckBoxTest {
	static final int BOX = AppConstants.codeOf("sound");

	static boolean value(UiHarness h, CheckBox box) {
		// The box answers a request made by the harness by putting a BooleanValue into it.
		return ((BooleanValue) h.answer(box, BOX, AppConstants.INPUT_VALUE)).value;
	}

	@Test
	public void pressTogglesAndTheValueIsAnswered() {
		UiHarness h = new UiHarness();
		CheckBox sent = new CheckBox();
		sent.id = BOX;
		sent.label = "Sound";
		CheckBox box = (CheckBox) ObjectMap.copyObject(sent);
		h.layoutAndPaint(box);
		assertFalse(value(h, box));
		assertEquals(1, h.canvas.find("image !Style/CheckBox/a5.png").size());
		assertEquals(1, h.canvas.find("text Sound").size());
		h.tap(box, 10, 10);
		assertTrue(value(h, box));
		h.paint(box);
		assertEquals(1, h.canvas.find("image !Style/CheckBox/a4.png").size());
		// VALUE_SET changes the value directly, without any tap.
		box.handleEvent(h.request(BOX, AppConstants.VALUE_SET, new BooleanValue(false)));
		assertFalse(value(h, box));
	}
}
