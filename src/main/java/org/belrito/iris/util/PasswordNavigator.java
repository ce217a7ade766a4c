package org.belrito.iris.util;

import android.app.Activity;
import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Single;
import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.http.ApiService;

/**
 * Fast login with the stored account, and the way to the update-password screen.
 */
public class PasswordNavigator {

    // Claimed by the first home screen of the process; cleared by the sign-out clean-up.
    public static final AtomicBoolean fastLoginStarted = new AtomicBoolean(false);

    /**
     * Signs in with the given account when subscribed (on the subscribing thread) and emits the
     * LOGIN_STATUS code: 100 signed in, 101 server not reachable, 102 refused.
     */
    public static Single<Integer> login(Context context, final String userName, final String password, final int tokenType) {
        final Context appContext = context.getApplicationContext();
        return Single.fromCallable(() -> ApiService.getInstance().signIn(appContext, userName, password, tokenType));
    }

    public static void openUpdatePassword(Activity activity) {
        ((HomeScreenActivity) activity).showUpdatePassword(null);
    }
}
