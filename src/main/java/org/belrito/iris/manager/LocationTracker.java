package org.belrito.iris.manager;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Holds the connected Google Play services client that location requests go through.
 */
public class LocationTracker {

    private static LocationTracker instance;

    private GoogleApiClient apiClient;

    public static synchronized LocationTracker getInstance() {
        if (instance == null) {
            instance = new LocationTracker();
        }
        return instance;
    }

    public synchronized void setApiClient(GoogleApiClient client) {
        apiClient = client;
    }
}
