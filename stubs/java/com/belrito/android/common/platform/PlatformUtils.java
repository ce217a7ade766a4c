// Stand-in for the maker's platform helpers (com.belrito.android.common.platform): the application context and platform capabilities.
package com.belrito.android.common.platform;

import android.content.Context;

import com.belrito.android.common.permission.PermissionUtils;

public final class PlatformUtils {
    private PlatformUtils() {}

    /** The running application, as the framework's ActivityThread holds it (the library is given no context). */
    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }

    /** A contacts content observer can be registered only while the contacts permission is granted. */
    public static boolean isObserverSupported() {
        return PermissionUtils.hasContactsPermission();
    }
}
