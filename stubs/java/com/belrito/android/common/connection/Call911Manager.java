// Stand-in for the maker's emergency-calling check (com.belrito.android.common.connection): calling is
// a device and a SIP server, not rebuilt; the check is only logged.
package com.belrito.android.common.connection;

import android.app.Activity;

import com.belrito.android.logging.Logger;

public final class Call911Manager {
    private Call911Manager() {}

    public static void checkEmergencyCalling(Activity activity) {
        Logger.info("Call911Manager", "emergency calling check for " + activity.getLocalClassName());
    }
}
