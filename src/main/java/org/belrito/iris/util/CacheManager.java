package org.belrito.iris.util;

import java.util.LinkedHashMap;
import java.util.Map;

/** In-memory cache of values looked up for the signed-in session (e.g. resolved contacts). */
public class CacheManager {

    private static final int MAX_ENTRIES = 200;
    private static CacheManager instance;

    private final Map<String, Object> entries = new LinkedHashMap<String, Object>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
            return size() > MAX_ENTRIES;
        }
    };
    private String session;

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public synchronized void put(String key, Object value) {
        entries.put(key, value);
    }

    /** Keeps the entries while the session stays the same; a new session starts empty. */
    public synchronized void bindSession(String session) {
        if (this.session == null ? session != null : !this.session.equals(session)) {
            entries.clear();
            this.session = session;
        }
    }

    public synchronized void clear() {
        entries.clear();
        session = null;
    }
}
