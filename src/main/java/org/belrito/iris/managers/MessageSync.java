package org.belrito.iris.managers;

import org.belrito.iris.http.ApiService;

/**
 * Fetches the messages that arrived since the last sync token, at most once per interval.
 */
public class MessageSync {

    private static final long MIN_INTERVAL_MS = 5000;
    private static MessageSync instance;

    private long lastSync;

    public static synchronized MessageSync getInstance() {
        if (instance == null) {
            instance = new MessageSync();
        }
        return instance;
    }

    public synchronized void sync() {
        long now = System.currentTimeMillis();
        if (!ApiService.getInstance().isLoggedIn() || now - lastSync < MIN_INTERVAL_MS) {
            return;
        }
        lastSync = now;
        ApiService.getInstance().refreshMessages();
    }

    /** The next sync, after sign-in, runs at once. */
    public synchronized void stop() {
        lastSync = 0;
    }
}
