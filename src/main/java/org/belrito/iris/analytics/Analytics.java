package org.belrito.iris.analytics;

import com.belrito.android.logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Records usage events (screens, events, calls, deep links, messages) in order, each tagged with
 * the call source set last. The same object serves as the delete and deep-link tracker.
 */
public class Analytics {

    private static final String TAG = "Analytics";
    private static Analytics instance;

    private final List<String> events = new ArrayList<>();
    private String source;

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    /** Source the next call is tagged with; null for none. */
    public synchronized void setSource(String source) {
        this.source = source;
    }

    public void trackScreen(String screen) {
        record("screen", screen);
    }

    public void trackScreen(String screen, String screenClass) {
        record("screen", screen + " (" + screenClass + ")");
    }

    public void trackEvent(String event) {
        record("event", event);
    }

    public void logMessageSent(String type, int memberCount) {
        record("message_sent", type + (memberCount == Integer.MIN_VALUE ? "" : " members=" + memberCount));
    }

    public Analytics getTracker() {
        return this;
    }

    public Analytics getDeepLinkTracker() {
        return this;
    }

    public void recordDelete(String type, int unreadCount) {
        record("delete", type + " unread=" + unreadCount);
    }

    public void trackDeepLink(String uri, String status) {
        record("deep_link", uri + " " + status);
    }

    /** Forgets the recorded events and the source, at sign-out. */
    public synchronized void reset() {
        events.clear();
        source = null;
    }

    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    private synchronized void record(String kind, String value) {
        String event = source == null ? kind + ": " + value : kind + ": " + value + " [" + source + "]";
        events.add(event);
        Logger.debug(TAG, event);
    }
}
