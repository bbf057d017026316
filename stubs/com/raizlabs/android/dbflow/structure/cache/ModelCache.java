// Stand-in for com.raizlabs.android.dbflow.structure.cache.ModelCache (DBFlow 4.0.x, as its SimpleMapCache).
package com.raizlabs.android.dbflow.structure.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * The models of a cached table that were loaded or written, by caching id. Entries stay until
 * removed.
 */
public class ModelCache<TModel> {

    private final Map<Object, TModel> cache = new HashMap<>();

    public synchronized void addModel(Object id, TModel model) {
        cache.put(id, model);
    }

    public synchronized TModel removeModel(Object id) {
        return cache.remove(id);
    }

    public synchronized TModel get(Object id) {
        return cache.get(id);
    }

    public synchronized void clear() {
        cache.clear();
    }
}
