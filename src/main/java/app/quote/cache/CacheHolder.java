package app.quote.cache;

import java.util.HashMap;
import java.util.Map;

/** Per-key caches of parsed quote values (queues, ratios...), keyed by code within a key. */
public class CacheHolder {
    private static final Map<String, CacheHolder> holders = new HashMap<>();

    private final Map cache = new HashMap();

    public static synchronized CacheHolder getInstance(String key) {
        CacheHolder holder = holders.get(key);
        if (holder == null) {
            holder = new CacheHolder();
            holders.put(key, holder);
        }
        return holder;
    }

    public Map getCache() {
        return cache;
    }

    /** Drops every cache, as on logout or a new trading day. */
    public static synchronized void clear() {
        holders.clear();
    }
}
