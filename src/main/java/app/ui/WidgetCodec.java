/*
 * Turns widgets into a one-byte type followed by their own stream, and back. write finds the type
 * from the widget's exact class in TYPES. read builds a new widget for that type through create,
 * using the feature passed in, and lets the widget read itself. Each class's position in TYPES
 * must therefore match its case in create.
 */
package app.ui;

import Platform.widget.CompassMapView;
import app.ErrorReporter;
import app.chat.ChatButtons;
import app.chat.ChatPanel;
import app.chat.CheckBox;
import app.chat.ComboBox;
import app.chat.Control;
import app.chat.ListLayout;
import app.chat.MultilineInput;
import app.chat.SingleLineInput;
import app.feature.Feature;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.serial.Streamable;
import app.ui.layout.ScrollView;
import app.ui.list.arrow.ArrowWidget;
import app.ui.panel.Panel;
import app.ui.stats.FpsWidget;
import app.ui.stats.MemoryWidget;
import app.ui.widget.BarWidget;
import app.ui.widget.FlagWidget;
import app.ui.widget.LabelWidget;
import app.ui.widget.NullWidget;
import app.ui.widget.TextWidget;
import app.ui.widget.TimerWidget;

/**
 * Streams the widgets ObjectCodec hands over (its ID 99): a type byte, then the widget's own
 * read/write (readState/writeState for all but the map view). A type of 0 stands for null.
 */
public class WidgetCodec {
	/** Type IDs: a widget takes the ID of its exact class */
	private static final Class<?>[] TYPES = { null, TextWidget.class, LabelWidget.class, BarWidget.class,
			FlagWidget.class, NullWidget.class, TimerWidget.class, FpsWidget.class, MemoryWidget.class, Panel.class,
			CheckBox.class, Control.class, ComboBox.class, ChatPanel.class, MultilineInput.class,
			SingleLineInput.class, ChatButtons.class, ListLayout.class, ArrowWidget.class, ScrollView.class,
			CompassMapView.class, UiTable.class, Container.class, Component.class };

	/**
	 * Each case number must equal the class's index in TYPES; a type with no case, including 0,
	 * yields null.
	 */
	private static Widget create(int type, Feature feature) {
		switch (type) {
		case 1: return new TextWidget(feature);
		case 2: return new LabelWidget(feature);
		case 3: return new BarWidget(feature);
		case 4: return new FlagWidget(feature);
		case 5: return new NullWidget(feature);
		case 6: return new TimerWidget(feature);
		case 7: return new FpsWidget(feature);
		case 8: return new MemoryWidget(feature);
		case 9: return new Panel(feature);
		case 10: return new CheckBox(feature);
		case 11: return new Control(feature);
		case 12: return new ComboBox(feature);
		case 13: return new ChatPanel(feature);
		// Types 14 to 18 are built without the feature passed in.
		case 14: return new MultilineInput(0);
		case 15: return new SingleLineInput(0);
		case 16: return new ChatButtons();
		case 17: return new ListLayout();
		case 18: return new ArrowWidget(null, null, null, false);
		case 19: return new ScrollView(new Panel(feature));
		case 20: return new CompassMapView(feature);
		case 21: return new UiTable(feature);
		case 22: return new Container(feature);
		case 23: return new Component(feature);
		default: return null;
		}
	}

	/** The type byte of a widget: that of its class, or 0 for null and unknown classes */
	public static int typeOf(Widget widget) {
		// Matches the exact class, so a subclass of a listed widget, such as one extending Panel,
		// is not found and gets 0; a null widget skips the loop.
		for (int i = 1; widget != null && i < TYPES.length; i++) {
			if (TYPES[i] == widget.getClass()) {
				return i;
			}
		}
		return 0;
	}

	public static Streamable read(StreamReader reader, Feature feature) {
		// A type of 0 creates nothing and returns null without logging. Any other type with no
		// case is logged and also gives null, with no bytes read past the type.
		int type = reader.readByte();
		Widget widget = create(type, feature);
		if (widget == null) {
			if (type != 0) {
				ErrorReporter.log("WidgetCodec", "unknown widget type " + type);
			}
			return null;
		}
		widget.read(reader);
		return widget;
	}

	public static void write(StreamWriter writer, Widget widget) {
		int type = typeOf(widget);
		// An unlisted class is logged and written as type 0 with no body, so reading it back gives
		// null.
		if (type == 0 && widget != null) {
			ErrorReporter.log("WidgetCodec", "no type for " + widget.getClass().getName());
		}
		writer.writeByte(type);
		if (type != 0) {
			widget.write(writer);
		}
	}
}
