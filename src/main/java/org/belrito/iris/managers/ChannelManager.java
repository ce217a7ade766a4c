package org.belrito.iris.managers;

import org.belrito.iris.util.PreferenceStore;

/**
 * The push channel of the signed-in user: its registration token (KEY_GCM_TOKEN).
 */
public class ChannelManager {

    private static ChannelManager instance;

    public static synchronized ChannelManager getInstance() {
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }

    /** Forgets the push registration so no more pushes are tied to this account. */
    public void disconnect() {
        PreferenceStore.removeString("KEY_GCM_TOKEN");
    }
}
