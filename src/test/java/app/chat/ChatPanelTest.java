/*
 * Robolectric tests for ChatPanel, driven through UiHarness. The chat is built, copied with
 * ObjectMap.copyObject as the server's stream would deliver it, and shown as a popup. Messages and
 * input arrive as requests addressed to the chat's id, and each check reads positions from the
 * draw calls that the harness canvas records as strings.
 */
package app.chat;

import app.config.AppConstants;
import app.feature.Features;
import app.monitor.GameEngine;
import app.serial.ObjectMap;
import app.serial.Point;
import app.ui.UiHarness;
import app.value.StringValue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ChatPanelTest {
	static final int CHAT = AppConstants.codeOf("chat");

	/** A chat as the server sends it (through ObjectCodec), shown over the screens */
	static ChatPanel showChat(UiHarness h) {
		ChatPanel sent = new ChatPanel(Features.DEFAULT);
		sent.id = CHAT;
		// The copy is the panel as it is read back from its serialized form, so it only has the
		// state that reading gives it.
		ChatPanel chat = (ChatPanel) ObjectMap.copyObject(sent);
		GameEngine.showPopup(chat, 0, 0);
		h.frame(null, null, null);
		return chat;
	}

	static String inputText(UiHarness h, ChatPanel chat) {
		return ((StringValue) h.answer(chat, CHAT, AppConstants.INPUT_VALUE)).getText();
	}

	/** The y the text was last drawn at */
	static int yOf(UiHarness h, String text) {
		// Draw calls are recorded like "text hello @12,300"; the y is what follows the comma, here
		// 300, and the last match is the latest frame.
		List<String> found = h.canvas.find("text " + text + " @");
		assertFalse(text + " not drawn in " + h.canvas.calls, found.isEmpty());
		String call = found.get(found.size() - 1);
		return Integer.parseInt(call.substring(call.indexOf(',') + 1));
	}

	/** Frames until the log's scrolling has reached its target */
	static void settle(UiHarness h) {
		// Twelve frames are taken as long enough for the scroll animation to reach its target.
		for (int i = 0; i < 12; i++) {
			h.frame(null, null, null);
		}
	}

	@Test
	public void messagesSendingAndSmileys() {
		UiHarness h = new UiHarness();
		ChatPanel chat = showChat(h);
		chat.handleEvent(h.request(CHAT, AppConstants.ADD_MESSAGE, new ObjectMap("name", "ann", "msg", "hello")));
		h.frame(null, null, null);
		assertEquals(yOf(h, "ann"), yOf(h, "hello"));
		String inputRow = h.canvas.find("image !chat/bg_chat.png @0,").get(0);
		// Splitting "image !chat/bg_chat.png @0,Y" on commas and spaces gives "image", the path,
		// "@0" and Y, so index 3 is the input row's top.
		int inputTop = Integer.parseInt(inputRow.split("[, ]")[3]);
		// The newest message sits above the input row and within 60 pixels of it.
		assertTrue(yOf(h, "hello") < inputTop && yOf(h, "hello") > inputTop - 60);

		Point send = new Point(780, 450);
		chat.handleEvent(h.request(CHAT, AppConstants.INPUT_VALUE, new StringValue("hi")));
		// A frame given press, no drag and release at the same point is a tap, here on the send
		// button.
		h.frame(send, null, send);
		assertEquals(1, h.sent.size());
		assertEquals("hi", ((StringValue) h.sent.get(0).value).getText());
		assertEquals("", inputText(h, chat));
		// A second press with the input now empty still sends a request, and that one has code
		// SEND.
		h.frame(send, null, send);
		assertEquals(2, h.sent.size());
		assertEquals(AppConstants.SEND, h.sent.get(1).code);

		Point smileyButton = new Point(20, 450);
		h.frame(smileyButton, null, smileyButton);
		h.frame(null, null, null);
		assertTrue(h.engine.toString(), h.engine.toString().contains("MapPanel@0,0"));
		// Twelve smiley images are drawn, not counting the background image that shares the
		// prefix.
		assertEquals(12, h.canvas.find("image !smilies/").size() - h.canvas.find("image !smilies/backgroundReports").size());
		List<String> smile = h.canvas.find("image !smilies/smile.png @");
		// Splitting "image !smilies/smile.png @x,y" on spaces and '@' gives an empty token between
		// them, so "x,y" is at index 3.
		String at = smile.get(0).split("[@ ]")[3];
		// Adding 5 to both coordinates puts the tap inside the cell rather than on its corner.
		Point cell = new Point(Integer.parseInt(at.split(",")[0]) + 5, Integer.parseInt(at.split(",")[1]) + 5);
		h.frame(cell, null, cell);
		assertEquals("\uF5A1", inputText(h, chat));
	}

	/** A drag scrolls the log back to the oldest message and no further, and forward to the newest and no further */
	@Test
	public void dragScrollStaysWithinTheMessages() {
		UiHarness h = new UiHarness();
		ChatPanel chat = showChat(h);
		// Thirty messages are more than the log shows at once, so the oldest one starts above the
		// top (y below 0).
		for (int i = 0; i < 30; i++) {
			chat.handleEvent(h.request(CHAT, AppConstants.ADD_MESSAGE, new ObjectMap("msg", "m" + i)));
		}
		h.frame(null, null, null);
		int newest = yOf(h, "m29");
		assertTrue(yOf(h, "m0") < 0);
		// A drag downwards from y 100 to 300, then on to 2000, asks for far more scroll than
		// exists; the log stops with m0 at y 0.
		h.frame(new Point(400, 100), new Point(400, 300), null);
		h.frame(null, new Point(400, 2000), new Point(400, 2000));
		settle(h);
		assertEquals(0, yOf(h, "m0"));
		// The opposite drag goes past the newest message, and the log returns m29 to where it
		// first sat.
		h.frame(new Point(400, 300), new Point(400, 100), null);
		h.frame(null, new Point(400, -3000), new Point(400, -3000));
		settle(h);
		assertEquals(newest, yOf(h, "m29"));
	}
}
