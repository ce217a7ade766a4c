// Stand-in for the maker's sign-in screen launcher (com.belrito.android.common.launch): the sign-in screen is not rebuilt;
// each request is recorded (count) and the signed-out flag is kept, so a test can read them.
package com.belrito.android.common.launch;

import android.app.Activity;

import com.belrito.android.logging.Logger;

public class LoginLauncher {
    private static LoginLauncher instance;
    private boolean signedOut;
    private int launchCount;

    public static synchronized LoginLauncher getInstance() {
        if (instance == null) instance = new LoginLauncher();
        return instance;
    }

    public synchronized void setSignedOut(boolean signedOut) { this.signedOut = signedOut; }
    public synchronized boolean isSignedOut() { return signedOut; }

    public synchronized void launchLogin(Activity activity) {
        Logger.info("LoginLauncher", "sign-in screen requested by " + (activity == null ? null : activity.getClass().getSimpleName()));
        launchCount++;
    }

    public synchronized int getLaunchCount() { return launchCount; }
}
