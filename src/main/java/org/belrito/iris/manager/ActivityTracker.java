package org.belrito.iris.manager;

import org.belrito.iris.managers.SessionWatcher;
import org.belrito.iris.util.PreferenceStore;

/**
 * Notes when the home screen goes to the background (BACKGROUND_START_TIME; the home screen
 * resets it to 0 when it comes back).
 */
public class ActivityTracker {

    private static ActivityTracker instance;

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public void pause() {
        PreferenceStore.putLong("BACKGROUND_START_TIME", System.currentTimeMillis());
        SessionWatcher.getInstance().onBackground();
    }
}
