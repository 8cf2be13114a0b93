/*
 * Checks that ObjectMap.copyObject gives a Panel that shares no widget list with its template: a
 * MESSAGE_ADDED request fills the copy with two widgets, the second showing "hi", while the
 * template keeps none.
 */
package app.serial;

import static org.junit.Assert.assertEquals;

import app.config.AppConstants;
import app.ui.panel.Panel;
import app.ui.widget.TextWidget;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectMapTest {

	@Test
	public void copyObjectMakesADeepCopy() {
		// The template is built before copying, so the copy starts from the same built state.
		Panel template = (Panel) new Panel().setTemplate("{?name}{?msg}").build();
		Panel copy = (Panel) ObjectMap.copyObject(template);
		copy.handleEvent(new Request(AppConstants.SYSTEM, AppConstants.MESSAGE_ADDED, new ObjectMap("name", "ann", "msg", "hi")));
		assertEquals(2, copy.list.size());
		assertEquals("hi", ((TextWidget) copy.list.get(1)).getText());
		assertEquals("the template stays empty", 0, template.list.size());
	}
}
