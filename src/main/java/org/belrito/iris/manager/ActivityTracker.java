package org.belrito.iris.manager;

import org.belrito.iris.managers.SessionWatcher;

/** Notes when the home screen goes to the background (SessionWatcher). */
public class ActivityTracker {

    private static ActivityTracker instance;

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public void pause() {
        SessionWatcher.getInstance().onBackground();
    }
}
