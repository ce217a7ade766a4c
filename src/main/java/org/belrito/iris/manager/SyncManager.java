/*
 * Schedules a single automatic update check on the main looper, due one day after the stored last
 * check time. Each call cancels any check still pending before posting its own, so only the latest
 * request runs. The check fires only if the activity that asked is still alive and not finishing.
 */
package org.belrito.iris.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.belrito.android.logging.Logger;

import org.belrito.iris.http.ApiService;
import org.belrito.iris.util.PreferenceStore;

import java.lang.ref.WeakReference;

/**
 * Schedules the automatic update check for when a day has passed since the last one, while the
 * screen that asked is alive.
 */
public class SyncManager {

    private static final String TAG = "SyncManager";
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;
    private static SyncManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingCheck;

    public static synchronized SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    public synchronized void startUpdateCheck(Activity activity) {
        final WeakReference<Activity> screen = new WeakReference<>(activity);
        // If the last check was 20 hours ago, the delay is 4 hours. If it was more than a day ago,
        // the negative result clamps to 0 and the check runs at once.
        long delay = Math.max(0, PreferenceStore.getLastUpdateCheckTime() + DAY_MS - System.currentTimeMillis());
        if (pendingCheck != null) {
            handler.removeCallbacks(pendingCheck);
        }
        // Holding the activity only weakly keeps the queued task from keeping it alive for up to a
        // day.
        pendingCheck = () -> {
            Activity current = screen.get();
            if (current != null && !current.isFinishing()) {
                ApiService.getInstance().checkForUpdate(null, null, true);
            }
        };
        Logger.debug(TAG, "Update check in " + delay + " ms");
        handler.postDelayed(pendingCheck, delay);
    }
}
