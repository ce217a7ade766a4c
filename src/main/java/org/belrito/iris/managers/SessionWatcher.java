package org.belrito.iris.managers;

/**
 * Watches how long the signed-in session has been away in the background, so a return after a
 * long absence reloads the session data.
 */
public class SessionWatcher {

    private static SessionWatcher instance;

    private long backgroundSince;

    public static synchronized SessionWatcher getInstance() {
        if (instance == null) {
            instance = new SessionWatcher();
        }
        return instance;
    }

    public synchronized void onBackground() {
        backgroundSince = System.currentTimeMillis();
    }

    /** True once, on the first return after more than maxAwayMs in the background. */
    public synchronized boolean returnedAfter(long maxAwayMs) {
        boolean away = backgroundSince > 0 && System.currentTimeMillis() - backgroundSince > maxAwayMs;
        backgroundSince = 0;
        return away;
    }

    public synchronized void stop() {
        backgroundSince = 0;
    }
}
