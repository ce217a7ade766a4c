// Stand-in for the maker's emergency-calling check (com.belrito.android.common.connection): calling is not rebuilt;
// each check asked for is recorded (count, last activity) so a test can read it.
package com.belrito.android.common.connection;

import android.app.Activity;

import com.belrito.android.logging.Logger;

import java.lang.ref.WeakReference;

public final class Call911Manager {
    private static int checkCount;
    private static WeakReference<Activity> lastActivity;

    private Call911Manager() {}

    public static synchronized void checkEmergencyCalling(Activity activity) {
        Logger.info("Call911Manager", "emergency calling check");
        checkCount++;
        lastActivity = new WeakReference<>(activity);
    }

    public static synchronized int getCheckCount() { return checkCount; }
    public static synchronized Activity getLastActivity() { return lastActivity == null ? null : lastActivity.get(); }
}
