package org.belrito.iris.managers;

import com.belrito.android.logging.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background worker that runs the app's sync jobs (device contacts, server data, update
 * checks) one after another. stop() drops what is queued and interrupts what runs.
 */
public class DataSync {

    private static final String TAG = "DataSync";
    private static DataSync instance;

    private ExecutorService worker;

    public static synchronized DataSync getInstance() {
        if (instance == null) {
            instance = new DataSync();
        }
        return instance;
    }

    public synchronized void submit(final Runnable job) {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor();
        }
        worker.execute(() -> {
            try {
                job.run();
            } catch (RuntimeException e) {
                Logger.error(TAG, e.getMessage(), e);
            }
        });
    }

    public synchronized void stop() {
        if (worker != null) {
            worker.shutdownNow();
            worker = null;
        }
    }
}
