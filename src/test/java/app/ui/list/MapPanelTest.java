/*
 * Drives a MapPanel through a UiHarness. A panel built here is copied with ObjectMap.copyObject,
 * fed requests through handleEvent, then laid out and painted. The harness canvas's recorded call
 * strings are searched to see what was drawn. The first test follows content whose image is
 * missing, then supplied, then given a link command. The second follows a panel without content
 * inside a list as its text is set and then cleared.
 */
package app.ui.list;

import Platform.Browser.C_Canvas;
import Platform.Files;
import app.chat.Control;
import app.config.AppConstants;
import app.serial.ObjectList;
import app.serial.ObjectMap;
import app.serial.Request;
import app.ui.UiHarness;
import app.ui.content.Content;
import app.ui.panel.Panel;
import app.value.StringValue;
import media.image.ImageLoader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MapPanelTest {
	@Test
	public void textSmileysLinkAndLoading() throws Exception {
		UiHarness h = new UiHarness();
		MapPanel sent = new MapPanel();
		Content content = new Content();
		content.setText("hi \uF5A1 there");
		content.setActive(true);
		sent.setContent(content);
		// The copy goes through the codec, so the panel under test is the one a reader rebuilds,
		// not the instance built here.
		MapPanel panel = (MapPanel) ObjectMap.copyObject(sent);
		ObjectList urls = new ObjectList();
		urls.add(new StringValue("!pictures/late.png"));
		// The COLLECT_URLS request names an image that has not loaded, so the first paint draws
		// the loading image once and none of the text.
		panel.handleEvent(h.request(AppConstants.SYSTEM, AppConstants.COLLECT_URLS, urls));
		h.layoutAndPaint(panel);
		assertEquals(1, h.canvas.find("image !LoadMap.jpg").size());
		assertEquals(2, h.canvas.find("fill @5,").size() + h.canvas.find("fill @6,").size());
		assertEquals(0, h.canvas.find("text hi").size());

		// The bytes of a bundled image file are read one at a time and handed to the image loader
		// under the same path as the pending URL, which lets the panel finish loading.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try (InputStream in = Files.open("/chat/input.png")) {
			for (int b; (b = in.read()) >= 0;) {
				png.write(b);
			}
		}
		ImageLoader.instance.load("!pictures/late.png", false).setData(png.toByteArray());
		// The next paint runs under a later frame time than the first.
		C_Canvas.frameTime++;
		h.paint(panel);
		assertEquals(0, h.canvas.find("image !LoadMap.jpg").size());
		String drawn = h.canvas.calls.toString();
		// The text is drawn in two parts around the private-use character, with a smiley image at
		// y 0 between them.
		assertTrue(drawn, drawn.matches(".*text hi  @0,0, image !smilies/smile.png @[0-9]+,0 [0-9x]+, text  there @.*"));

		// A SET_CONTENT value beginning with ^ is not shown as text; the panel dispatches a
		// CODE_OPEN request for the rest of the string, here news.htm.
		panel.handleEvent(h.request(AppConstants.KIND_COMMAND, AppConstants.SET_CONTENT, new StringValue("^news.htm")));
		Request open = (Request) h.dispatched.get(0);
		assertEquals(AppConstants.CODE_OPEN, open.code);
		assertEquals("news.htm", ((StringValue) open.value).getText());
	}

	/** A panel sent with no content, in a list with its top panel above it, lays out and paints; an empty text empties it */
	@Test
	public void noContentAndEmptyText() {
		UiHarness h = new UiHarness();
		MapPanel sent = new MapPanel();
		// The top panel is set before copying, so it is streamed with the panel and drawn above it
		// in the list.
		sent.topPanel = new Control("top", null);
		Panel list = new Panel();
		list.list.setActive(true);
		list.add((MapPanel) ObjectMap.copyObject(sent));
		h.layoutAndPaint(list);
		assertEquals(1, h.canvas.find("text top").size());
		MapPanel panel = (MapPanel) list.list.get(0);
		panel.handleEvent(h.request(AppConstants.KIND_COMMAND, AppConstants.SET_CONTENT, new StringValue("hi")));
		h.layoutAndPaint(list);
		assertEquals(1, h.canvas.find("text hi").size());
		// An empty string replaces the previous content, so the earlier text is no longer drawn.
		panel.handleEvent(h.request(AppConstants.KIND_COMMAND, AppConstants.SET_CONTENT, new StringValue("")));
		h.layoutAndPaint(list);
		assertEquals(0, h.canvas.find("text hi").size());
	}
}
