package app.ui.list;

import app.chat.Control;
import app.config.AppConstants;
import app.env.Environment;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.serial.ObjectCodec;
import app.serial.Point;
import app.serial.Request;
import app.ui.UiHarness;
import app.ui.panel.Panel;
import app.value.StringValue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MenuScreenTest {
	public static final int MENU = AppConstants.codeOf("colours");

	/** A menu's state as the server streams it: its item state, its rows (one control per name), the first selected, the values */
	public static void writeMenu(StreamWriter out, String... names) {
		MapPanel item = new MapPanel();
		item.id = MENU;
		item.writeState(out); // the SelectableItem part
		Panel rows = new Panel();
		rows.list.setActive(true);
		for (String name : names) {
			rows.add(new Control(name, null));
		}
		rows.writeState(out);
		out.writeInt(0);
		out.writeByte(3);
		out.writeInt(names.length);
		for (String name : names) {
			ObjectCodec.write(out, new StringValue(name));
		}
	}

	static MenuScreen menu(String... names) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		writeMenu(new StreamWriter(bytes, Environment.current()), names);
		MenuScreen menu = new MenuScreen();
		menu.readState(new StreamReader(new ByteArrayInputStream(bytes.toByteArray()), Environment.current()));
		return menu;
	}

	static String selected(UiHarness h, MenuScreen menu) {
		Request value = h.request(MENU, AppConstants.SELECT_VALUE, null);
		menu.handleEvent(value);
		return ((StringValue) value.name).getText();
	}

	static void drag(UiHarness h, MenuScreen menu, int dy) {
		menu.handleEvent(h.request(AppConstants.TOUCH, AppConstants.PRESS, new Point(20, 100)));
		menu.handleEvent(h.request(AppConstants.TOUCH, AppConstants.DRAG, new Point(20, 100 + dy)));
		menu.handleEvent(h.request(AppConstants.TOUCH, AppConstants.RELEASE, new Point(20, 100 + dy)));
		h.paint(menu);
	}

	@Test
	public void selectionUpdateAndScrolling() {
		UiHarness h = new UiHarness();
		String[] names = new String[12];
		for (int i = 0; i < names.length; i++) {
			names[i] = "item" + i;
		}
		MenuScreen menu = menu(names);
		h.layoutAndPaint(menu);
		assertEquals(UiHarness.WIDTH / 2, menu.width);
		assertEquals(UiHarness.HEIGHT / 2 - 10, menu.height);
		String top = h.canvas.find("text ").toString();
		assertTrue(top.indexOf("text item0") < top.indexOf("text item1"));

		menu.handleEvent(h.request(AppConstants.SYSTEM, AppConstants.MOVE, new Point(0, 1)));
		menu.handleEvent(h.request(AppConstants.SYSTEM, AppConstants.MOVE, new Point(0, 1)));
		menu.handleEvent(h.request(AppConstants.SYSTEM, AppConstants.SELECT, null));
		assertEquals("item2", selected(h, menu));
		Control item1 = (Control) menu.mainPanel.get(1);
		h.tap(menu, 20, item1.y + 5);
		assertEquals("item1", selected(h, menu));
		assertEquals(AppConstants.BROADCAST, h.posted.get(0).kind);
		assertEquals(AppConstants.UPDATE, h.posted.get(0).code);

		drag(h, menu, -5000);
		String end = h.canvas.find("text ").toString();
		assertNotEquals(top, end);
		drag(h, menu, -100);
		assertEquals(end, h.canvas.find("text ").toString());
		drag(h, menu, 5000);
		assertEquals(top, h.canvas.find("text ").toString());
	}

	/** Menu bounds: the selection stays on the items, a value it does not hold leaves it */
	@Test
	public void selectionStaysWithinTheItems() {
		UiHarness h = new UiHarness();
		MenuScreen menu = menu("a", "b");
		h.layoutAndPaint(menu);
		menu.handleEvent(h.request(AppConstants.SYSTEM, AppConstants.MOVE, new Point(0, 5)));
		menu.handleEvent(h.request(AppConstants.SYSTEM, AppConstants.SELECT, null));
		assertEquals("b", selected(h, menu));
		menu.handleEvent(h.request(AppConstants.SYSTEM, AppConstants.MOVE, new Point(0, -9)));
		menu.handleEvent(h.request(AppConstants.SYSTEM, AppConstants.SELECT, null));
		assertEquals("a", selected(h, menu));
		Request unknown = h.request(MENU, AppConstants.SELECT_VALUE, new StringValue("z"));
		menu.handleEvent(unknown);
		assertEquals("a", ((StringValue) unknown.name).getText());
		menu.setSelectedIndex(7);
		assertEquals("b", selected(h, menu));
	}
}
