// Stand-in for the maker's permission helpers (com.belrito.android.common.permission): runtime permission checks against the application context.
package com.belrito.android.common.permission;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.belrito.android.common.platform.PlatformUtils;

public final class PermissionUtils {
    private PermissionUtils() {}

    public static boolean hasContactsPermission() {
        return ContextCompat.checkSelfPermission(PlatformUtils.getApplicationContext(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }
}
