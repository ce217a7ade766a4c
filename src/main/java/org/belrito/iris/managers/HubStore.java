package org.belrito.iris.managers;

import org.belrito.iris.util.FeatureConfig;

/**
 * The shared-content hub of conversations: on unless the server's configuration switches the
 * "Hub" feature off.
 */
public class HubStore {

    private static HubStore instance;

    public static synchronized HubStore getInstance() {
        if (instance == null) {
            instance = new HubStore();
        }
        return instance;
    }

    public boolean isEnabled() {
        return FeatureConfig.getInstance().isEnabled("Hub", true);
    }
}
