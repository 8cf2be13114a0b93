/*
 * Key-value store persisted in the "UTMEM2" DataStore, keyed by the name AppConstants gives the
 * request code. process loads before saving, so request.name receives the earlier stored value
 * even while a new value is written. A null load leaves request.name unchanged.
 */
package app.storage;

import Platform.data.DataStore;

import app.env.Environment;
import app.serial.Request;
import app.serial.Streamable;
import app.config.AppConstants;

public class PersistentCache extends CacheBase {
    DataStore store;

    public PersistentCache(int id) {
        super(id);
        store = new DataStore("UTMEM2", Environment.current());
    }

    public String toString() {
        return "CLASS{43}";
    }

    @Override
    public void process(Request request) {
        String key=AppConstants.nameOf(request.code);
        Streamable ret = store.load(key);

        if (ret != null) request.name = ret;

        if (request.value != null) {
            store.save(key ,(Streamable) request.value);
        }
    }
}
