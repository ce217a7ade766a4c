package org.belrito.iris.util;

public class SessionUtils {

    /** Ties the session cache to the signed-in user (null when signed out): another user starts it empty. */
    public static void refresh(String userId) {
        CacheManager.getInstance().bindSession(userId);
    }
}
