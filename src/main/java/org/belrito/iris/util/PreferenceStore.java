package org.belrito.iris.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.belrito.iris.app.IrisApp;

/**
 * The app's settings file. Keys named by callers are used as given; the account values below are
 * kept under keys of their own.
 */
public class PreferenceStore {

    private static final String PREFS_NAME = "iris_prefs";
    private static final String KEY_PASSWORD = "uPwd";
    private static final String KEY_SYNC_TOKEN = "syncToken";
    private static final String KEY_TOKEN_EXPIRY = "tokenExpiry";
    private static final String KEY_OWN_NUMBER = "ownPhoneNumber";
    private static final String KEY_UPDATE_CHECK = "lastUpdateCheckTime";
    private static final String KEY_PWD_WARNING = "pwdWarningTime_";

    private static PreferenceStore instance;

    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }

    // Read from the current application each time, so a new Application (a new process or test) gets its own file.
    private static SharedPreferences prefs() {
        return IrisApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void removeString(String key) {
        prefs().edit().remove(key).apply();
    }

    /** Writes out whatever is still pending and waits for it. */
    public static void flush() {
        prefs().edit().commit();
    }

    public static String getPassword() {
        return getString(KEY_PASSWORD, null);
    }

    public static void setPassword(String password) {
        putString(KEY_PASSWORD, password);
    }

    public static String getSyncToken() {
        return getString(KEY_SYNC_TOKEN, null);
    }

    public static void setSyncToken(String token) {
        putString(KEY_SYNC_TOKEN, token);
    }

    /** Sign-in token expiry in seconds since the epoch, -1 when none is stored. */
    public static long getTokenExpiry() {
        return getLong(KEY_TOKEN_EXPIRY, -1L);
    }

    public static void setTokenExpiry(long expirySeconds) {
        putLong(KEY_TOKEN_EXPIRY, expirySeconds);
    }

    public static String getOwnPhoneNumber(String defValue) {
        return getString(KEY_OWN_NUMBER, defValue);
    }

    public static void setOwnPhoneNumber(String number) {
        putString(KEY_OWN_NUMBER, number);
    }

    /** Time (ms) of the last update check, 0 when none has run. */
    public static long getLastUpdateCheckTime() {
        return getLong(KEY_UPDATE_CHECK, 0L);
    }

    public static void setLastUpdateCheckTime(long timeMillis) {
        putLong(KEY_UPDATE_CHECK, timeMillis);
    }

    /** Time (ms) the password expiry warning was last shown to this user, 0 when never. */
    public long getPasswordWarningTime(String userId) {
        return getLong(KEY_PWD_WARNING + userId, 0L);
    }

    public void setPasswordWarningTime(String userId, long timeMillis) {
        putLong(KEY_PWD_WARNING + userId, timeMillis);
    }

    /** Forgets the password and the sign-in token; the user name stays for the sign-in screen. */
    public void clearCredentials() {
        prefs().edit().remove(KEY_PASSWORD).remove(KEY_TOKEN_EXPIRY).remove(KEY_SYNC_TOKEN).apply();
    }
}
