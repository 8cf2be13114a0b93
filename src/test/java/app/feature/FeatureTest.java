package app.feature;

import app.config.AppConstants;
import app.serial.ClipView;
import app.serial.ObjectCodec;
import app.serial.ObjectMap;
import app.serial.Request;
import app.ui.UiHarness;
import app.ui.content.Content;
import app.ui.list.MapPanel;
import app.ui.widget.TextWidget;
import app.value.StringValue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FeatureTest {
	/** The font a text widget with the feature is drawn in */
	static FontStyle drawnWith(UiHarness h, Feature feature) {
		h.paint(new TextWidget("x", feature));
		return h.canvas.font;
	}

	@Test
	public void featuresResolveToTheFontTextIsDrawnIn() {
		UiHarness h = new UiHarness();
		final Feature sent = new ColorChange(0xFF0000, new AlignChange((byte) 2, StyleFeature.defaultStyle));
		// The feature is written and read back through ObjectCodec, so the font comes from the
		// read copy.
		Feature read = (Feature) UiHarness.read(out -> ObjectCodec.write(out, sent));
		FontStyle font = drawnWith(h, read);
		assertEquals(0xFF0000, font.color);
		assertEquals(2, font.align);
		// The height comes from the innermost style, resolved with the theme.
		assertEquals(StyleFeature.defaultStyle.resolve(ClipView.theme).height, font.height);

		TextLink link = new TextLink(StyleFeature.defaultStyle, "news");
		// The active link is shared state; it is cleared so an earlier activation does not change
		// the font.
		TextLink.clearActive();
		assertEquals(StyleFeature.linkStyle.resolve(ClipView.theme), drawnWith(h, link));
		link.activate();
		assertEquals(StyleFeature.activeLinkStyle.resolve(ClipView.theme), drawnWith(h, link));
		TextLink.clearActive();
		assertEquals(StyleFeature.linkStyle.resolve(ClipView.theme), drawnWith(h, link));
	}

	/** Where a window line of the alignment is drawn */
	static int lineAt(UiHarness h, int align) {
		MapPanel sent = new MapPanel();
		Content content = new Content(new AlignChange((byte) align));
		content.setText("aligned");
		sent.setContent(content);
		h.layoutAndPaint((MapPanel) ObjectMap.copyObject(sent));
		String call = h.canvas.find("text aligned").get(0);
		// The x lies between "@" and ",": "text aligned @350,12" gives 350.
		return Integer.parseInt(call.substring(call.indexOf('@') + 1, call.indexOf(',')));
	}

	/** The text area is the window's width: a left line starts at its left edge, a centred one in its middle, a right one ends at its right edge */
	@Test
	public void windowLinesArePlacedByTheirAlignment() {
		UiHarness h = new UiHarness();
		int width = ClipView.textWidth(StyleFeature.defaultStyle, "aligned");
		assertEquals(0, lineAt(h, 0));
		// This uses integer division: a text 101 wide on 800 gives 349.
		assertEquals((UiHarness.WIDTH - width) / 2, lineAt(h, 1));
		assertEquals(UiHarness.WIDTH - width, lineAt(h, 2));
	}

	/** A tap on a text with a link feature sends the link to the server */
	@Test
	public void tappedLinkSendsItsRequest() {
		UiHarness h = new UiHarness();
		MapPanel sent = new MapPanel();
		Content content = new Content(new TextLink(StyleFeature.defaultStyle, "news"));
		content.setText("read the news");
		sent.setContent(content);
		MapPanel panel = (MapPanel) ObjectMap.copyObject(sent);
		h.layoutAndPaint(panel);
		h.tap(panel, 5, 5);
		assertEquals(1, h.sent.size());
		Request request = h.sent.get(0);
		// The link travels with the link kind and action, and its text is the value.
		assertEquals(AppConstants.linkType, request.kind);
		assertEquals(AppConstants.linkAction, request.code);
		assertEquals("news", ((StringValue) request.value).getText());
	}

	/** Reading keeps recent features: an equal one read again is the instance read before */
	@Test
	public void equalFeaturesReadAreShared() {
		final Feature sent = new AlignChange((byte) 1, new ColorChange(0x00FF00, StyleFeature.linkStyle));
		Object first = UiHarness.read(out -> ObjectCodec.write(out, sent));
		Object second = UiHarness.read(out -> ObjectCodec.write(out, sent));
		// Both reads give the same instance, yet it is not the object that was written.
		assertSame(first, second);
		assertNotSame(sent, first);
	}

	/** A delegate stored as type 15 reads as none, and the change around it still reads */
	@Test
	public void changesWithoutADelegateRead() {
		// After 101, type 5 reads as AlignChange and 6 as ColorChange; the delegate's 15 comes
		// before the change's own value.
		AlignChange align = (AlignChange) UiHarness.read(out -> { out.writeByte(101); out.writeByte(5); out.writeByte(15); out.writeByte(2); });
		assertNull(align.delegate);
		assertEquals(2, align.align);
		ColorChange color = (ColorChange) UiHarness.read(out -> { out.writeByte(101); out.writeByte(6); out.writeByte(15); out.writeInt(0xFF); });
		assertNull(color.delegate);
		assertEquals(0xFF, color.color);
	}
}
