/*
 * Keeps style entries by integer id, both in memory and in the "Style" DataStore under keys made
 * of "s" plus the id. It answers requests whose code selects an operation: add, get, existence
 * test, reverse lookup, remove, listing ids, and reading or replacing the current style. Entry 0
 * is the current style and gets a DefaultStyle when nothing is stored for it. Each add, remove or
 * replace of an entry after construction calls styleChanged.
 */
package app.storage;

import Platform.data.DataStore;

import app.env.Environment;
import app.monitor.GameEngine;
import app.serial.ObjectList;
import app.serial.Request;
import app.serial.Streamable;
import app.value.BooleanValue;
import app.value.IntValue;
import app.value.StringValue;
import app.style.DefaultStyle;
import app.style.StyleEntry;
import app.config.AppConstants;

import java.util.Enumeration;
import java.util.Hashtable;

public class StyleStore extends CacheBase {

    /**
     * Operation codes compared against request.code in process; each is the id AppConstants
     * assigns to the given word.
     */
    public static final int valueKey = AppConstants.idOf("value");
    public static final int addKey = AppConstants.idOf("add");
    public static final int getKey = AppConstants.idOf("get");
    public static final int getIdKey = AppConstants.idOf("getId");
    public static final int removeKey = AppConstants.idOf("remove");
    public static final int idKey = AppConstants.idOf("id");
    private final Hashtable items;
    /**
     * Never reassigned after construction here, so the current style is entry 0.
     */
    private Integer currentId;
    private final DataStore store;
    public static final int ifKey = AppConstants.idOf("if");

    public StyleEntry getCurrent() {
        // Returns null if entry 0 has been removed through the remove operation.
        return (StyleEntry) items.get(currentId);
    }

    /** The current style becomes the theme in the next frame, and the screens are laid out again */
    private void styleChanged() {
        GameEngine.state = 21;
        GameEngine.refresh();
    }

    public boolean contains(int id) {
        return items.get(new Integer(id)) != null;
    }

    public int getCurrentId() {
        return currentId.intValue();
    }

    public StyleStore(int id) {
        super(id);
        items = new Hashtable();
        currentId = new Integer(0);
        store = new DataStore("Style", Environment.current());
        String[] keys = store.keys();
        for (int i = 0; i < keys.length; ++i) {
            try {
                // stored keys are "s" followed by the style id
                int index = Integer.parseInt(keys[i].substring(1));
                StyleEntry entry = (StyleEntry) this.store.load(keys[i]);
                if (entry == null) continue;
                items.put(new Integer(index), entry);
            } catch (Exception et) {
                et.printStackTrace();
            }
        }
        // Ensures entry 0 exists after construction, so getItem's fallback finds a style unless
        // entry 0 is removed later.
        if (!items.containsKey(currentId))
            items.put(currentId, new DefaultStyle());
    }

    /**
     * Unknown ids fall back to entry 0 instead of returning null.
     */
    public StyleEntry getItem(int id) {
        StyleEntry entry = (StyleEntry) items.get(new Integer(id));
        if (entry == null) {
            return (StyleEntry) items.get(new Integer(0));
        } else {
            return entry;
        }
    }

    @Override
    public void process(Request request) {
        // Expects an ObjectList of exactly two items: the id, as an IntValue or numeric
        // StringValue, then the StyleEntry. Anything else, including a non-numeric id string, is
        // ignored silently. For example, ["5", entry] stores entry under 5 and saves it as "s5".
        if (request.code == addKey) {
            if (request.value instanceof ObjectList && ((ObjectList) request.value).size() == 2) {
                int i;
                Streamable obj1 = ((ObjectList) request.value).get(0);
                Streamable obj2 = ((ObjectList) request.value).get(1);
                try {
                    if (obj1 instanceof IntValue)
                        i = ((IntValue) obj1).value;
                    else if (obj1 instanceof StringValue)
                        i = Integer.parseInt(((StringValue) obj1).getText());
                    else
                        return;

                } catch (Exception ignored) {
                    return;
                }

                if (obj2 instanceof StyleEntry) {
                    StyleEntry entry = (StyleEntry) obj2;
                    items.put(new Integer(i), entry);
                    store.save("s" + i, entry);
                    styleChanged();
                }
            }
        } else if (request.code == getKey) {
            int key;
            try {
                if (request.value instanceof IntValue)
                    key = ((IntValue) request.value).value;
                else if (request.value instanceof StringValue)
                    key = Integer.parseInt(((StringValue) request.value).getText());
                else
                    return;
            } catch (Exception ignored) {
                return;
            }

            // Unlike getItem, a missing id yields null here, not the default.
            request.name = items.get(new Integer(key));
        } else if (request.code == ifKey) {
            int key;
            try {
                if (request.value instanceof IntValue)
                    key = ((IntValue) request.value).value;
                else if (request.value instanceof StringValue)
                    key = Integer.parseInt(((StringValue) request.value).getText());
                else
                    return;
            } catch (Exception ignored) {
                return;
            }

            // Answers with a BooleanValue whenever the id parses.
            request.name = new BooleanValue(items.get(new Integer(key)) != null);
        } else if (request.code == getIdKey) {
            // Scans with equals and returns the first matching id in hashtable order. request.name
            // becomes null when nothing matches, and is left untouched if the value is not a
            // StyleEntry.
            if (request.value instanceof StyleEntry) {
                StyleEntry entry = (StyleEntry) request.value;
                for (Enumeration enm = items.keys(); enm.hasMoreElements(); ) {
                    Integer id = (Integer) enm.nextElement();
                    StyleEntry currentEntry = (StyleEntry) items.get(id);
                    if (currentEntry.equals(entry)) {
                        request.name = new IntValue(id.intValue());
                        return;
                    }
                }
                request.name = null;
            }
        } else if (request.code == removeKey) {
            int key;
            try {
                if (request.value instanceof IntValue)
                    key = ((IntValue) request.value).value;
                else if (request.value instanceof StringValue)
                    key = Integer.parseInt(((StringValue) request.value).getText());
                else
                    return;
            } catch (Exception ignored) {
                return;
            }
            items.remove(new Integer(key));
            // Writes null under the key; on the next construction, a key that loads as null is
            // skipped.
            store.save("s" + key, null);
            styleChanged();
        } else if (request.code == idKey) {
            // Ids come out in hashtable order, not sorted.
            Enumeration enm = items.keys();
            ObjectList list = new ObjectList();
            while (enm.hasMoreElements()) {
                list.addInt(((Integer) enm.nextElement()).intValue());
            }
            request.name = list;
        } else if (request.code == valueKey) {
            // With a StyleEntry this replaces and saves the current style; with any other value it
            // only reads. Either way, request.name gets the current entry afterward.
            if (request.value instanceof StyleEntry) {
                items.put(currentId, request.value);
                store.save("s" + currentId, (StyleEntry) request.value);
                styleChanged();
            }
            request.name = items.get(currentId);
        }
    }
}
