package org.belrito.iris.manager;

import org.belrito.iris.http.ApiService;
import org.belrito.iris.managers.MessageSync;
import org.belrito.iris.managers.SessionWatcher;

/**
 * Brings the session up to date when the home screen comes back: new messages always, the
 * session data (configuration, profile) after more than five minutes away.
 */
public class RefreshManager {

    private static final long RELOAD_AFTER_MS = 5 * 60 * 1000;
    private static RefreshManager instance;

    public static synchronized RefreshManager getInstance() {
        if (instance == null) {
            instance = new RefreshManager();
        }
        return instance;
    }

    public void refresh() {
        MessageSync.getInstance().sync();
        if (SessionWatcher.getInstance().returnedAfter(RELOAD_AFTER_MS) && ApiService.getInstance().isLoggedIn()) {
            ApiService.getInstance().refreshData();
        }
    }
}
