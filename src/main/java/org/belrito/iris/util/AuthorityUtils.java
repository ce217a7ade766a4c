package org.belrito.iris.util;

import android.content.Context;

public class AuthorityUtils {

    /** Authority of the app's FileProvider (declared in the manifest as <package>.fileprovider). */
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }
}
