/*
 * In-memory store keyed by the request code. A request with a value stores it and echoes it back
 * in request.name; a request without a value reads the stored one, or null if absent.
 */
package app.storage;

import app.serial.Request;

import java.util.Hashtable;

public class MemoryCache extends CacheBase {

    /**
     * Points at the table of the most recently constructed instance.
     */
    public static Hashtable sharedCache;
    private final Hashtable values;

    public MemoryCache(int id) {
        super(id);
        values = new Hashtable();
        sharedCache = values;
    }

    @Override
    public void process(Request request) {
        Integer key = new Integer(request.code);
        if (request.value != null) {
            values.put(key, request.value);
            request.name = request.value;
        } else {
            request.name = values.get(key);
        }
    }
}
