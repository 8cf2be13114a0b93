/*
 * Builds MenuScreen state in the byte order that writeMenu lays down, reads it into a MenuScreen,
 * and checks layout, keyboard and touch selection, value lookup and copying through a UiHarness.
 * readState has to read in the order writeMenu writes: the item's state, the row panel's state,
 * the selected index, a byte, the value count and each value. The selected helper asks the menu
 * for SELECT_VALUE under the MENU code. The drag helper sends a press, a drag and a release at one
 * x, then paints, so the effect of scrolling shows in the canvas calls.
 */
package app.ui.list;

import Platform.Browser.C_Canvas;
import android.view.ViewGroup;
import app.chat.Control;
import app.config.AppConstants;
import app.env.Environment;
import app.feature.Features;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.serial.ClipView;
import app.serial.ObjectCodec;
import app.serial.ObjectMap;
import app.serial.Point;
import app.serial.Request;
import app.ui.UiHarness;
import app.ui.panel.Panel;
import app.value.StringValue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import start.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MenuScreenTest {
	/**
	 * Every menu here is written with this code, since writeMenu sets it as the item's id, and
	 * every query asks under it.
	 */
	public static final int MENU = AppConstants.codeOf("colours");

	/** A menu's state as the server streams it: its item state, its rows (one control per name), the selected index, the values */
	public static void writeMenu(StreamWriter out, int selected, String... names) {
		MapPanel item = new MapPanel();
		item.id = MENU;
		item.writeState(out); // the SelectableItem part
		Panel rows = new Panel();
		rows.list.setActive(true);
		// The selection is written twice: once inside the rows panel as selectedIndex, and again
		// as an int after the rows.
		rows.selectedIndex = selected;
		for (String name : names) {
			rows.add(new Control(name, null));
		}
		rows.writeState(out);
		out.writeInt(selected);
		// This fixed byte sits between the selected index and the value count, and the reader must
		// take it at this point.
		out.writeByte(3);
		// There is one StringValue per row, in row order, so value i belongs to row i.
		out.writeInt(names.length);
		for (String name : names) {
			ObjectCodec.write(out, new StringValue(name));
		}
	}

	/**
	 * Writes the state into memory and reads it into a fresh MenuScreen with the same environment,
	 * as a stream from the server would arrive.
	 */
	static MenuScreen menu(int selected, String... names) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		writeMenu(new StreamWriter(bytes, Environment.current()), selected, names);
		MenuScreen menu = new MenuScreen();
		menu.readState(new StreamReader(new ByteArrayInputStream(bytes.toByteArray()), Environment.current()));
		return menu;
	}

	static String selected(UiHarness h, MenuScreen menu) {
		// The answer is cast to StringValue because every value written by writeMenu is one.
		return ((StringValue) h.answer(menu, MENU, AppConstants.SELECT_VALUE)).getText();
	}

	static void drag(UiHarness h, MenuScreen menu, int dy) {
		menu.handleEvent(h.request(AppConstants.TOUCH, AppConstants.PRESS, new Point(20, 100)));
		menu.handleEvent(h.request(AppConstants.TOUCH, AppConstants.DRAG, new Point(20, 100 + dy)));
		menu.handleEvent(h.request(AppConstants.TOUCH, AppConstants.RELEASE, new Point(20, 100 + dy)));
		h.paint(menu);
	}

	/** The menu in a list the server sends, then input to the menu: its arrow row (createBottom) lies under it, its arrow at the left as the menu is */
	@Test
	public void selectionUpdateAndScrolling() {
		// Builds MainActivity and sizes its canvas surface to the harness dimensions before the
		// harness is made; the menu width and height asserted below are expressed in
		// UiHarness.WIDTH and HEIGHT.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((C_Canvas) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).onSurfaceChanged(null, UiHarness.WIDTH, UiHarness.HEIGHT);
		UiHarness h = new UiHarness();
		String[] names = new String[12];
		// Twelve rows are used, so the drags below can move which rows are drawn.
		for (int i = 0; i < names.length; i++) {
			names[i] = "item" + i;
		}
		Panel sent = new Panel();
		sent.list.setActive(true);
		sent.add(menu(0, names)).add(new Control("next", null));
		// The whole list is written and read back, so the menu is the one rebuilt from the stream.
		Panel list = (Panel) UiHarness.read(out -> ObjectCodec.write(out, sent));
		h.layoutAndPaint(list);
		MenuScreen menu = (MenuScreen) list.list.get(0);
		assertEquals(UiHarness.WIDTH / 2, menu.width);
		assertEquals(UiHarness.HEIGHT / 2 - 10, menu.height);
		String top = h.canvas.find("text item").toString();
		assertTrue(top.indexOf("text item0") < top.indexOf("text item1"));
		// a control draws its label 2 below its top
		assertEquals(1, h.canvas.find("text \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd @0," + (menu.height + 2)).size());
		// The control after the menu must start below the menu's bottom, below the 2-pixel label
		// offset plus one font height.
		assertTrue(list.list.get(1).y > menu.height + 2 + ClipView.fontHeight(Features.DEFAULT));

		// Two moves down from index 0, then a select, leave index 2, which is item2.
		menu.handleEvent(h.request(AppConstants.SYSTEM, AppConstants.MOVE, new Point(0, 1)));
		menu.handleEvent(h.request(AppConstants.SYSTEM, AppConstants.MOVE, new Point(0, 1)));
		menu.handleEvent(h.request(AppConstants.SYSTEM, AppConstants.SELECT, null));
		assertEquals("item2", selected(h, menu));
		Control item1 = (Control) menu.mainPanel.get(1);
		// A tap 5 pixels below row 1's top lands inside that row and selects it; the change is
		// posted first as a BROADCAST UPDATE.
		h.tap(menu, 20, item1.y + 5);
		assertEquals("item1", selected(h, menu));
		assertEquals(AppConstants.BROADCAST, h.posted.get(0).kind);
		assertEquals(AppConstants.UPDATE, h.posted.get(0).code);

		// A drag of -5000 scrolls to the end, and a further -100 changes nothing, so scrolling
		// stops at the end; a drag of +5000 restores exactly the top rows.
		drag(h, menu, -5000);
		String end = h.canvas.find("text item").toString();
		assertNotEquals(top, end);
		drag(h, menu, -100);
		assertEquals(end, h.canvas.find("text item").toString());
		drag(h, menu, 5000);
		assertEquals(top, h.canvas.find("text item").toString());
	}

	/** Menu bounds: the selection stays on the items, a value it does not hold leaves it */
	@Test
	public void selectionStaysWithinTheItems() {
		UiHarness h = new UiHarness();
		MenuScreen menu = menu(0, "a", "b");
		h.layoutAndPaint(menu);
		// A move of 5 down in a two-item menu stops on b, and a move of 9 up stops on a.
		menu.handleEvent(h.request(AppConstants.SYSTEM, AppConstants.MOVE, new Point(0, 5)));
		menu.handleEvent(h.request(AppConstants.SYSTEM, AppConstants.SELECT, null));
		assertEquals("b", selected(h, menu));
		menu.handleEvent(h.request(AppConstants.SYSTEM, AppConstants.MOVE, new Point(0, -9)));
		menu.handleEvent(h.request(AppConstants.SYSTEM, AppConstants.SELECT, null));
		assertEquals("a", selected(h, menu));
		// Asking to select a value the menu does not hold leaves the selection on a, and the
		// request's name then holds the current value.
		Request unknown = h.request(MENU, AppConstants.SELECT_VALUE, new StringValue("z"));
		menu.handleEvent(unknown);
		assertEquals("a", ((StringValue) unknown.name).getText());
		// Index 7 is past the end of the two items, so the selection becomes the last item, b.
		menu.setSelectedIndex(7);
		assertEquals("b", selected(h, menu));
	}

	/** A menu sent with its last item selected, copied as a template is into a window, keeps that item marked in its rows */
	@Test
	public void aCopyKeepsTheSelection() {
		new UiHarness();
		// A menu read with index 2 still has index 2 in its row panel after copyObject.
		MenuScreen copy = (MenuScreen) ObjectMap.copyObject(menu(2, "a", "b", "c"));
		assertEquals(2, copy.mainPanel.getSelectedIndex());
	}
}
