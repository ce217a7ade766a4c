/*
 * Answers connectivity questions by asking the system ConnectivityManager for the active network.
 * isConnected goes through the static getActiveNetworkInfo, which fetches the service once through
 * the synchronized manager() and caches it; stop() drops that cache, so the next call fetches the
 * service again.
 */
package org.belrito.iris.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Knows whether the device has a usable network, from the system ConnectivityManager.
 */
public class NetworkMonitor {

    private static NetworkMonitor instance;

    private ConnectivityManager connectivityManager;

    public static synchronized NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        return getInstance().manager(context).getActiveNetworkInfo();
    }

    public boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // No active network gives null, which counts as not connected.
        return info != null && info.isConnected();
    }

    /** Drops the connectivity service reference taken for the signed-in session. */
    public synchronized void stop() {
        connectivityManager = null;
    }

    private synchronized ConnectivityManager manager(Context context) {
        if (connectivityManager == null) {
            // The application context keeps the cached service from being tied to the caller's own
            // context.
            connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }
}
