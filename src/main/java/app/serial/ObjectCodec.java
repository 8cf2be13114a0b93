/*
 * Maps objects to a one-byte type tag and back, so that values of many kinds can share one stream.
 * write picks a tag and writes it before the object's body. Tags 99 to 102 go to widgets, content
 * blocks, features and compound objects, which have their own codecs; every other object takes a
 * numbered ID from typeIdOf. read reads the tag and sends 99 to 102 to the same codecs, or gets an
 * empty object from createInstance and lets it read its own body. Tags -1 and -2 have no body and
 * read back as null, and every ID that typeIdOf returns must be buildable by createInstance, or
 * reading throws FormatException.
 */
package app.serial;

import Platform.graphics.Image;
import Platform.widget.CompassMapView;
import app.CompoundCodec;
import app.ErrorReporter;
import app.compound.CompoundObject;
import app.content.ContentBlock;
import app.data.DataRecord;
import app.event.Event;
import app.feature.Feature;
import app.feature.Features;
import app.serial.record.BlockSet;
import app.serial.record.EntryList;
import app.serial.record.PlacementData;
import app.serial.record.TaggedSlot;
import app.value.BooleanValue;
import app.value.FloatValue;
import app.value.IntValue;
import app.value.LongValue;
import app.value.StringValue;
import app.io.FormatException;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.ui.Widget;
import app.ui.WidgetCodec;
import app.ui.list.ItemBase;
import app.ui.list.MapPanel;
import app.ui.list.MenuScreen;
import app.ui.list.menu.MenuBase;
import app.ui.list.menu.PrimaryMenu;
import app.ui.list.menu.SecondaryMenu;
import app.ui.list.menu.TertiaryMenu;
import app.ui.content.SmileyMap;
import stuffs.model.ItemList;
import stuffs.model.UserSummary;

// IMPORTANT IDs
public class ObjectCodec {
    /**
     * Returns the tag for an object: -1 for null, a positive ID for a known type, or -2 after
     * logging when no type matches. The checks run in order and the first match wins, so a
     * subclass has to be tested before any supertype that appears later. ItemBase subtypes come
     * first, then IntValue, then two further chains that run only while no positive ID has been
     * found.
     */
    private static byte typeIdOf(Streamable streamable) {
        byte val = -1;
        if (streamable == null) {
            val = -1;
        } else {
            // An ItemBase that is none of the listed panels and menus leaves val at -1 and is
            // logged. It then still falls through to the general chains below and ends at -2
            // unless it matches one of their types.
            if (streamable instanceof ItemBase) {
                if (streamable instanceof MapPanel) {
                    val = 21;
                } else if (streamable instanceof MenuScreen) {
                    val = 22;
                } else {
                    if (streamable instanceof MenuBase) {
                        if (streamable instanceof PrimaryMenu) {
                            val = 25;
                        } else if (streamable instanceof SecondaryMenu) {
                            val = 26;
                        } else if (streamable instanceof TertiaryMenu) {
                            val = 27;
                        } else {
                            ErrorReporter.log("S_Number", "S_Number.GetNumber[PA_Menu] cObj=" + ErrorReporter.describe(streamable));
                        }
                    }
                    if (val < 0) {
                        ErrorReporter.log("S_Number", "S_Number.GetNumber[A_WinStart] cObj=" + ErrorReporter.describe(streamable));
                    }
                }
            } else if (streamable instanceof IntValue) {
                val = 1;
            }
            // This branch is left empty on purpose, so that the later chains are skipped once a
            // positive ID is set.
            if (val > 0) {
            } else {
                if (streamable instanceof SmileyMap) {
                    val = 3;
                } else if (streamable instanceof Image) {
                    val = 4;
                } else if (streamable instanceof ObjectList) {
                    val = 5;
                } else if (streamable instanceof NullListener) {
                    val = 6;
                } else if (streamable instanceof Event) {
                    val = 7;
                } else if (streamable instanceof StringValue) {
                    val = 8;
                } else if (streamable instanceof Point) {
                    val = 9;
                } else if (streamable instanceof Holder) {
                    val = 10;
                } else if (streamable instanceof DataRecord) {
                    val = 11;
                } else if (streamable instanceof BooleanValue) {
                    val = 12;
                } else if (streamable instanceof FloatValue) {
                    val = 2;
                } else if (streamable instanceof LongValue) {
                    val = 16;
                } else if (streamable instanceof BlockSet) {
                    val = 13;
                } else if (streamable instanceof EntryList) {
                    val = 17;
                } else if (streamable instanceof TaggedSlot) {
                    // The ID for a TaggedSlot depends on its kind: 0 gives 18, 1 gives 30 and 2
                    // gives 31. These match the kind that createInstance passes to the TaggedSlot
                    // constructor. Any other kind is logged and leaves val at -1, so the second
                    // chain runs and normally ends at -2.
                    switch (((TaggedSlot) streamable).kind) {
                        case 0:
                            val = 18;
                            break;
                        case 1:
                            val = 30;
                            break;
                        case 2:
                            val = 31;
                            break;
                        default:
                            ErrorReporter.log("S_Number.class", "S_Number.GetNumber cObj=" + "!!!!!");
                            break;
                    }
                }

                // This chain is reached only when neither the ItemBase checks, IntValue nor the
                // first chain gave a positive ID.
                if (val > 0) {
                } else {
                    if (streamable instanceof PlacementData) {
                        val = 19;
                    } else if (streamable instanceof ByteBlob) {
                        val = 20;
                    } else if (streamable instanceof ObjectMap) {
                        val = 28;
                    } else if (streamable instanceof TemplateKey) {
                        val = 29;
                    } else if (streamable instanceof ItemList) {
                        val = 32;
                    } else if (streamable instanceof UserSummary) {
                        val = 33;
                    } else {
                        ErrorReporter.log("S_Number.class", "S_Number.GetNumber cObj=" + ErrorReporter.describe(streamable));
                        // write emits -2 with no body, and read turns it back into null.
                        val = -2;
                    }
                }
            }
        }

        return val;
    }

    /**
     * Builds an empty object for an ID so that read can fill it from the stream; each type's read
     * must consume exactly what its write produced. Example: ID 30 gives a TaggedSlot of kind 1,
     * the same kind typeIdOf maps to 30. IDs 23 and 24, any ID above 33, and negative IDs other
     * than -1 and -2 produce no object, so they reach the throw below.
     */
    private static Streamable createInstance(byte id) {
        Streamable streamable = null;
        // -1 returns null silently, and -2 logs but also returns null. Other non-positive IDs
        // match no case and fall through to the throw.
        if (id <= 0) {
            switch (id) {
                case -1:
                    streamable = null;
                    break;
                case -2:
                    ErrorReporter.log("S_Number",
                            "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!");
                    break;
            }
        } else if (id <= 20) {
            // IDs 14 and 15 build the same menus as 25 and 26, so older streams still decode, but
            // typeIdOf never writes 14 or 15.
            switch (id) {
                case 1:
                    streamable = new IntValue();
                    break;
                case 2:
                    streamable = new FloatValue();
                    break;
                case 16:
                    streamable = new LongValue();
                    break;
                case 3:
                    streamable = new SmileyMap();
                    break;
                case 4:
                    streamable = new Image();
                    break;
                case 5:
                    streamable = new ObjectList();
                    break;
                case 6:
                    streamable = new NullListener();
                    break;
                case 7:
                    streamable = new Event();
                    break;
                case 8:
                    streamable = new StringValue();
                    break;
                case 9:
                    streamable = new Point();
                    break;
                case 10:
                    streamable = new Holder();
                    break;
                case 11:
                    streamable = new DataRecord();
                    break;
                case 12:
                    streamable = new BooleanValue();
                    break;
                case 13:
                    streamable = new BlockSet();
                    break;
                case 14:
                    streamable = new PrimaryMenu();
                    break;
                case 15:
                    streamable = new SecondaryMenu();
                    break;
                case 17:
                    streamable = new EntryList();
                    break;
                case 18:
                    // Kind 0 here mirrors the kind check in typeIdOf that produced ID 18.
                    streamable = new TaggedSlot((byte) 0);
                    break;
                case 19:
                    streamable = new PlacementData();
                    break;
                case 20:
                    streamable = new ByteBlob();
                    break;
            }
        } else if (id <= 33) {
            switch (id) {

                case 21:
                    streamable = new MapPanel();
                    break;
                case 22:
                    streamable = new MenuScreen();
                    break;

                case 25:
                    streamable = new PrimaryMenu();
                    break;
                case 26:
                    streamable = new SecondaryMenu();
                    break;
                case 27:
                    streamable = new TertiaryMenu();
                    break;
                case 28:
                    streamable = new ObjectMap();
                    break;
                case 29:
                    streamable = new TemplateKey();
                    break;
                case 30:
                    streamable = new TaggedSlot((byte) 1);
                    break;
                case 31:
                    streamable = new TaggedSlot((byte) 2);
                    break;
                case 32:
                    streamable = new ItemList();
                    break;
                case 33:
                    streamable = new UserSummary();
                    break;
            }

        }

        // -1 and -2 stand for "no object"; any other unknown ID is an error
        if (streamable == null && id != -1 && id != -2) {
            // Throws the checked FormatException without a throws clause, so callers of read must
            // expect it despite the signature.
            throw sneakyThrow(new FormatException("S_Number.GetData ID=" + id));
        }

        return streamable;
    }

    /**
     * Reads one tag byte and then, where there is one, the object's body. Returns null for -1 and
     * -2 without reading anything further. Any unknown tag makes createInstance throw
     * FormatException, which the signature does not declare.
     */
    public static Streamable read(StreamReader reader) {
        byte itemId = reader.readByte();
        Streamable out = null;
        // The special tags are tested before the numbered table because createInstance would throw
        // for any ID above 33.
        if (itemId == 99) {
            out = WidgetCodec.read(reader, Features.DEFAULT);
        } else if (itemId == 100) {
            out = ContentBlock.readBlock(reader);
        } else if (itemId == 101) {
            out = Feature.readFeature(reader);
        } else if (itemId == 102) {
            out = CompoundCodec.read(reader);
        } else {
            out = createInstance(itemId);
            // A null result (tags -1 and -2) has no body in the stream, which matches write, so
            // the body read is skipped.
            if (out != null) {
                out.read(reader);
            }
        }

        return out;
    }

    /**
     * Picks an empty object from the last four characters of the name, compared without regard to
     * case. Nothing is read here, so the caller still has to load the content. Example: "map.PNG"
     * gives an Image and "x.map" gives a CompassMapView built with Features.DEFAULT. An unknown
     * extension is logged and gives null.
     */
    public static Streamable fromFileName(String str) {
        Streamable raw = null;
        // The length must exceed 4, so a bare ".png" with nothing before the dot is logged and
        // rejected.
        if (str.length() > 4) {
            String last = str.substring(str.length() - 4);
            if (last.equalsIgnoreCase(".png")) {
                raw = new Image();
            } else if (last.equalsIgnoreCase(".jpg")) {
                raw = new Image();
            } else if (last.equalsIgnoreCase(".anm")) {
                raw = new Envelope();
            } else if (last.equalsIgnoreCase(".htm")) {
                raw = new SmileyMap();
            } else if (last.equalsIgnoreCase(".map")) {
                raw = new CompassMapView(Features.DEFAULT);
            } else {
                ErrorReporter.log("S_Number.class",
                        "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd("
                        + str + ")");
            }
        } else {
            ErrorReporter.log("S_Number.class",
                    "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd. \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd.("
                    + str + ")");
        }

        return raw;
    }

    /**
     * The order of the checks decides the tag, and each branch must match the way read decodes
     * that tag. Object types handled by their own codecs write their bodies through those codecs.
     * Everything else gets a numbered tag followed by the object's own write.
     */
    public static void write(StreamWriter streamWriter, Streamable streamable) {
        // Tag 102 is written only when the writer's version is 19 or higher; with older versions a
        // CompoundObject falls through to the later branches. read accepts 102 at any version.
        if (streamWriter.version >= 19 && (streamable instanceof CompoundObject)) {
            streamWriter.writeByte(102);
            CompoundCodec.write(streamWriter, (CompoundObject) streamable);
        } else if (streamable instanceof Widget && !(streamable instanceof SmileyMap) && !(streamable instanceof ItemBase)) {
            streamWriter.writeByte(99);
            WidgetCodec.write(streamWriter, (Widget) streamable);
        } else if (streamable instanceof ContentBlock) {
            streamWriter.writeByte(100);
            ((ContentBlock) streamable).writeBlock(streamWriter);
        } else if (streamable instanceof Feature) {
            streamWriter.writeByte(101);
            ((Feature) streamable).writeFeature(streamWriter);
        } else {
            // The tag is written even when it is -1 (null) or -2 (unknown type), so the reader
            // always finds a byte there. No body follows those tags, and read returns null for
            // both.
            byte itemId = typeIdOf(streamable);
            streamWriter.writeByte(itemId);
            if (itemId >= 0 && streamable != null) {
                streamable.write(streamWriter);
            }
        }
    }

    /**
     * Returns fixed text that shows no instance data.
     */
    @Override
    public String toString() {
        return "CLASS{" + 41 + "}";
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the checked exception passes through unwrapped.
        // The method never returns; its RuntimeException return type only lets callers write
        // "throw sneakyThrow(...)" so that the compiler sees the path end.
        throw (T) thrown;
    }
}
