package org.belrito.iris.manager;

import android.app.Activity;

import com.belrito.android.common.launch.LoginLauncher;

import org.belrito.iris.activity.HomeScreenActivity;

/**
 * Signs the user out from the home screen (menu "Sign out"): the same sign-out the
 * connect.app.SIGN_OUT broadcast starts, then the teardown of the session's managers and stores.
 */
public class SignOutManager {

    private static SignOutManager instance;

    public static synchronized SignOutManager getInstance() {
        if (instance == null) {
            instance = new SignOutManager();
        }
        return instance;
    }

    public void signOut(Activity activity) {
        HomeScreenActivity home = (HomeScreenActivity) activity;
        LoginLauncher.getInstance().setSignedOut(true);
        home.signOut(false);
        home.cleanUpData();
    }
}
