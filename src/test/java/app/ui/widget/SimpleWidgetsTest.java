/*
 * Paints simple widgets and compares the canvas calls as strings. Each widget is either copied
 * through ObjectMap.copyObject or read through UiHarness.read from bytes written by hand. The
 * hand-written streams give a leading byte, then WidgetCodec.typeOf for the class, then that
 * widget's own fields, following what the reader expects for that type.
 */
package app.ui.widget;

import app.serial.ClipView;
import app.serial.ObjectMap;
import app.ui.UiHarness;
import app.ui.Widget;
import app.ui.WidgetCodec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SimpleWidgetsTest {
	@Test
	public void widgetsDrawWhatTheyHold() {
		UiHarness h = new UiHarness();
		h.layoutAndPaint((Widget) ObjectMap.copyObject(new TextWidget("hello")));
		assertEquals("[text hello @0,0]", h.canvas.calls.toString());

		final LabelWidget sentLabel = new LabelWidget();
		Widget label = (Widget) UiHarness.read(out -> {
			out.writeByte(99);
			out.writeByte(WidgetCodec.typeOf(sentLabel));
			// After the type come the label's int and its text; only the text shows in the
			// drawing, and the height is one line of the label's font.
			out.writeInt(7);
			out.writeString("Score");
		});
		h.layoutAndPaint(label);
		assertEquals("[text Score @0,0]", h.canvas.calls.toString());
		assertEquals(ClipView.fontHeight(label.font), label.getHeight());

		BarWidget bar = (BarWidget) ObjectMap.copyObject(new BarWidget());
		h.layoutAndPaint(bar);
		// The 800-wide, 4-high box is filled, and a line is drawn inset by one pixel on each side,
		// from x 1 to 798 at y 1.
		assertEquals("[fill @0,0 800x4, line @1,1 to 798,1]", h.canvas.calls.toString());

		// 3723000 ms is 3600000 + 120000 + 3000, that is 1 h 2 min 3 s, so the timer shows
		// 01:02:03.
		final long start = 3723000;
		Widget timer = (Widget) UiHarness.read(out -> {
			out.writeByte(99);
			out.writeByte(WidgetCodec.typeOf(new TimerWidget()));
			out.writeLong(start);
			// The timer's font is written after the start time, through its own writeFeature.
			new TimerWidget().getFont().writeFeature(out);
		});
		h.layoutAndPaint(timer);
		assertEquals("[text 01:02:03 @0,0]", h.canvas.calls.toString());

		FlagWidget flag = (FlagWidget) ObjectMap.copyObject(new FlagWidget());
		NullWidget spacer = (NullWidget) ObjectMap.copyObject(new NullWidget());
		h.layoutAndPaint(flag);
		h.layoutAndPaint(spacer);
		// Neither the flag nor the spacer draws anything, yet the flag is 15 wide, and the spacer
		// is zero wide but one font line high.
		assertTrue(h.canvas.calls.isEmpty());
		assertEquals(15, flag.getWidth());
		assertEquals(0, spacer.getWidth());
		assertEquals(ClipView.fontHeight(spacer.font), spacer.getHeight());
	}
}
