package org.belrito.iris.listener;

/** Hears whether the device location service is (now) enabled after a location settings request. */
public interface LocationUpdateListener {

    void onLocationSettingsChecked(boolean enabled);
}
