package org.belrito.iris.manager;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.TDS.UC.mob.android.Prod.R;
import com.belrito.android.logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs work on an activity's UI thread. Work handed over while no activity can take it waits
 * until start(activity) is called. Also tells the user when Data Saver restricts this app.
 */
public class UiDispatcher {

    private static final String TAG = "UiDispatcher";
    private static final List<Runnable> waiting = new ArrayList<>();
    private static Boolean dataSaverOn;

    public static void dispatch(Activity activity, Runnable task) {
        dispatch(activity, task, null);
    }

    /** onError, if given, runs on the UI thread when the task throws. */
    public static void dispatch(Activity activity, final Runnable task, final Runnable onError) {
        Runnable guarded = () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                Logger.error(TAG, e.getMessage(), e);
                if (onError != null) {
                    onError.run();
                }
            }
        };
        if (activity == null || activity.isFinishing()) {
            synchronized (waiting) {
                waiting.add(guarded);
            }
        } else {
            activity.runOnUiThread(guarded);
        }
    }

    /** Runs the work that waited for an activity. */
    public static void start(Activity activity) {
        List<Runnable> tasks;
        synchronized (waiting) {
            tasks = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable task : tasks) {
            activity.runOnUiThread(task);
        }
    }

    /** Shows a notice when Data Saver starts or stops restricting this app's background data. */
    public static void updateDataSaverStatus(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean on = cm != null && cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
        Logger.debug(TAG, "Data Saver restricts the app: " + on);
        if (dataSaverOn != null && dataSaverOn == on) {
            return;
        }
        if (on || dataSaverOn != null) {
            Toast.makeText(activity, on ? R.string.data_saver_on : R.string.data_saver_off, Toast.LENGTH_LONG).show();
        }
        dataSaverOn = on;
    }
}
