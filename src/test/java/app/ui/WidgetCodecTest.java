/*
 * Round-trips every widget type through the object codec and compares the encodings byte for byte.
 * ObjectMap.copyObject produces each copy, and bytes writes both the original and the copy with
 * ObjectCodec into memory. A copy of another class, or any differing byte, fails the test; the
 * widget's toString is the failure message. The UiHarness is built first, before any widget is
 * made.
 */
package app.ui;

import app.chat.ChatButtons;
import app.chat.ChatPanel;
import app.chat.CheckBox;
import app.chat.ComboBox;
import app.chat.Control;
import app.chat.ListLayout;
import app.chat.MultilineInput;
import app.chat.SingleLineInput;
import app.env.Environment;
import app.feature.Features;
import app.io.StreamWriter;
import app.serial.ObjectCodec;
import app.serial.ObjectMap;
import app.serial.Streamable;
import app.ui.layout.ScrollView;
import app.ui.list.MapPanel;
import app.ui.list.MenuScreen;
import app.ui.list.arrow.ArrowWidget;
import app.ui.list.menu.PrimaryMenu;
import app.ui.list.menu.SecondaryMenu;
import app.ui.list.menu.TertiaryMenu;
import app.ui.panel.Panel;
import app.ui.stats.FpsWidget;
import app.ui.stats.MemoryWidget;
import app.ui.widget.BarWidget;
import app.ui.widget.FlagWidget;
import app.ui.widget.LabelWidget;
import app.ui.widget.NullWidget;
import app.ui.widget.TextWidget;
import app.ui.widget.TimerWidget;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WidgetCodecTest {
	/**
	 * Encodes one object with a StreamWriter for the current environment and returns the buffer
	 * contents. Both sides of the comparison go through this same writer setup, so any difference
	 * comes from the objects themselves.
	 */
	static byte[] bytes(Streamable object) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectCodec.write(new StreamWriter(out, Environment.current()), object);
		return out.toByteArray();
	}

	/** Each widget read back is of its class and writes the same bytes again */
	@Test
	public void everyWidgetTypeIsWrittenAndReadBack() {
		// The instance is discarded; it is built only for what its constructor sets up.
		new UiHarness();
		// The panel, chat and arrow widgets are given children, input and smilies so that nested
		// widgets are part of what is written and compared.
		Panel panel = new Panel().setTemplate("{?name}").add(new TextWidget("in a panel"));
		ChatPanel chat = new ChatPanel(Features.DEFAULT);
		chat.setInput(new Panel().add(new Control("send", null)));
		chat.setSmilies(new MapPanel("smileys"));
		Control control = new Control("ok", null);
		Widget[] widgets = { new TextWidget("text"), new LabelWidget(), new BarWidget(), new FlagWidget(), new NullWidget(),
				new TimerWidget(), new FpsWidget(), new MemoryWidget(), panel, new CheckBox(), control, new ComboBox(), chat,
				new MultilineInput(3), new SingleLineInput(4), new ChatButtons(), new ListLayout(),
				new ArrowWidget(control, null, new Control("next", null), true), new ScrollView(new Panel().add(control)),
				new UiTable(Features.DEFAULT), new Container(Features.DEFAULT), new Component(Features.DEFAULT),
				new MapPanel("window"), new MenuScreen(), new PrimaryMenu(), new SecondaryMenu(), new TertiaryMenu() };
		for (Widget widget : widgets) {
			// Every widget gets the same id before copying, so the id is part of both encodings.
			widget.id = 5;
			Streamable copy = ObjectMap.copyObject(widget);
			assertSame(widget.getClass(), copy.getClass());
			// Comparing encodings rather than single fields checks every written field at once,
			// and the copy must itself re-encode to the same bytes.
			assertTrue(widget.toString(), Arrays.equals(bytes(widget), bytes(copy)));
		}
	}
}
