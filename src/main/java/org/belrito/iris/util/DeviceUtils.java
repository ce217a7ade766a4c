package org.belrito.iris.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.belrito.android.logging.Logger;

public class DeviceUtils {

    /** The SIM's own line number, or defValue when there is none or it may not be read. */
    public static String getMobileNumber(String defValue) {
        try {
            TelephonyManager tm = (TelephonyManager) AppUtils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm != null ? tm.getLine1Number() : null;
            return TextUtils.isEmpty(number) ? defValue : number;
        } catch (SecurityException e) {
            Logger.error("DeviceUtils", "No permission to read the phone number", e);
            return defValue;
        }
    }
}
