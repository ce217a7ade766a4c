package org.belrito.iris.managers;

import org.belrito.iris.util.FeatureConfig;

/**
 * Media attachments in chats: on unless the server's configuration switches the "Media" feature off.
 */
public class FeatureToggles {

    private static FeatureToggles instance;

    public static synchronized FeatureToggles getInstance() {
        if (instance == null) {
            instance = new FeatureToggles();
        }
        return instance;
    }

    public boolean isEnabled() {
        return FeatureConfig.getInstance().isEnabled("Media", true);
    }
}
