/*
 * Static helpers that screens and managers call directly. Most of them read shared singletons (the
 * app instance, FeatureConfig, HttpManager, PreferenceStore, ApiService) instead of holding data
 * of their own. Every feature switch goes through FeatureConfig with its own default value as the
 * second argument. The class also keeps a little process-wide state: the contact display flags,
 * the pending receive-sound flag that ConversationStore sets, the one progress dialog that
 * showProgress replaces and hideProgress clears, and a background thread started on first use.
 * clearSessionData clears preferences and conversations at sign-out, and clearAppData deletes the
 * cached files.
 */
package org.belrito.iris.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.TDS.UC.mob.android.Prod.R;
import com.belrito.android.common.launch.LoginLauncher;
import com.belrito.android.logging.Logger;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.xsilibrary.model.ContactRef;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.datamodel.db.AttachmentBean;
import org.belrito.iris.datamodel.db.ChatRoom;
import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.datamodel.db.ContactRecord;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.datamodel.db.RoomMember;
import org.belrito.iris.http.ApiService;
import org.belrito.iris.http.HttpManager;
import org.belrito.iris.manager.AppSession;
import org.belrito.iris.manager.NetworkMonitor;
import org.belrito.iris.managers.ConversationStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import okhttp3.OkHttpClient;

/** App-wide helpers: feature switches, screen class, dialogs, notifications, names and numbers. */
public class AppUtils {

    private static final String TAG = "AppUtils";
    public static final String PHOTOS_FOLDER = "Photos";
    public static final String OUTGOING_CALL_OPTION = "outgoingCallOption";
    private static final String CALL_CONTROL_CHANNEL = "call_control";
    /**
     * Fixed ids let updateNotification replace or cancel the same call-control notification each
     * time.
     */
    private static final int CALL_CONTROL_NOTIFICATION_ID = 300;
    /**
     * clearVoicemailNotification cancels whatever notification was posted under this id.
     */
    private static final int VOICEMAIL_NOTIFICATION_ID = 400;

    // Contact name order and sorting, from the contact display settings.
    public static boolean displayFirstNameFirst = true;
    public static boolean sortByFirstName = true;
    // Set when a new message arrives; the open chat plays the receive sound once and clears it.
    public static boolean playReceiveSoundPending;

    /**
     * At most one progress dialog is referenced at a time; hasPendingRequests reads it, and it
     * holds the Context it was built with until hideProgress runs.
     */
    private static ProgressDialog progressDialog;
    /**
     * Created and started on the first getBackgroundLooper call; nothing here stops it, so later
     * calls reuse the same thread.
     */
    private static HandlerThread backgroundThread;

    public static Context getAppContext() {
        return IrisApp.getInstance();
    }

    public static ConfigDetailsBean getConfigDetails() {
        return HttpManager.getInstance().getConfigDetails();
    }

    /**
     * The defValue is passed to FeatureConfig along with the feature name; each switch below picks
     * its own default.
     */
    private static boolean isEnabled(String feature, boolean defValue) {
        return FeatureConfig.getInstance().isEnabled(feature, defValue);
    }

    // ---- feature switches (server configuration, see FeatureConfig) ----

    public static boolean isMessagingEnabled() { return isEnabled("Messaging", true); }

    public static boolean isPresenceEnabled() { return isEnabled("Presence", true); }

    public static boolean isVoipEnabled() { return isEnabled("VoIP", true); }

    public static boolean isCallingEnabled() { return isEnabled("Calling", true); }

    public static boolean isCallHistoryEnabled() { return isEnabled("CallHistory", true); }

    public static boolean isRoomsEnabled() { return isEnabled("Rooms", true); }

    public static boolean isHubSupported() { return isEnabled("Hub", true); }

    public static boolean isOptionalEnabled() { return isEnabled("Availability", true); }

    public static boolean isXsiEnabled() { return isEnabled("XSI", true); }

    public static boolean isCallFromEnabled() { return isEnabled("CallFrom", false); }

    public static boolean isRemoteCallFromEnabled() { return isEnabled("RemoteCallFrom", false); }

    /**
     * True when either the local or the remote call-from variant is on; both default to off.
     */
    public static boolean getLaunchCallFrom() { return isCallFromEnabled() || isRemoteCallFromEnabled(); }

    public static boolean isMyRoomMode() { return isEnabled("MyRoom", false); }

    public static boolean isJoinRoomPreferred() { return isEnabled("JoinRoomPreferred", false); }

    public static boolean isGuestMode() { return isEnabled("GuestMode", false); }

    /**
     * The opposite of guest mode; because guest mode defaults to off, meetings are allowed unless
     * the configuration turns guest mode on.
     */
    public static boolean isMeetingAllowed() { return !isGuestMode(); }

    public static boolean isRestrictedMenu() { return isEnabled("RestrictedMode", false); }

    public static boolean isWebViewFullscreen() { return isEnabled("WebViewFullscreen", false); }

    public static boolean isPasswordExpiryCheckEnabled() { return isEnabled("PasswordExpiryCheck", true); }

    public static boolean isAutoUpdateCheckEnabled() { return isEnabled("AutoUpdateCheck", true); }

    public static boolean isPhoneNumberCheckDisabled() { return isEnabled("DisablePhoneNumberCheck", false); }

    public static boolean isLongClickDisabled() { return isEnabled("DisableLongClick", false); }

    public static boolean isServerRefreshDisabled() { return isEnabled("DisableServerRefresh", false); }

    /** The company-wide broadcast address named by the configuration parameter companyBroadcastJid. */
    public static boolean isCompanyBroadcast(String jid) {
        // The match ignores case, and a null jid is false; String.equalsIgnoreCase also returns
        // false when the configuration has no value for the parameter.
        return jid != null && jid.equalsIgnoreCase(FeatureConfig.getInstance().getValue("companyBroadcastJid"));
    }

    /** Without a call-settings URL in the configuration the bundled one is used. */
    public static boolean useLocalConfig() {
        ConfigDetailsBean config = getConfigDetails();
        // A configuration that is not loaded yet (null) counts the same as one without the URL, so
        // the bundled settings are used until the server's configuration arrives.
        return config == null || TextUtils.isEmpty(config.getWebCallSettingsUrl());
    }

    // ---- session and start-up ----

    /** The local stores are missing in this process (first start, or after sign-out). */
    public static boolean shouldInitAppServices() {
        // The contact DAO being null is the marker: once the app services have set it, this
        // returns false for the rest of the process.
        return IrisApp.getInstance().getContactDao() == null;
    }

    /** Fast login needs the network; without it the home screen waits for connectivity. */
    public static boolean canFastLogin() {
        return NetworkMonitor.getInstance().isConnected(getAppContext());
    }

    /** The drawer built before sign-in lacks the server's configuration; rebuild it once it is there. */
    public static boolean shouldRefreshMenu() {
        return getConfigDetails() != null;
    }

    /** Messages are synced again after more than a minute in the background. */
    public static boolean isMessageSyncRequired() {
        // 0 means no time was recorded, so the check is false.
        long backgroundSince = PreferenceStore.getLong("BACKGROUND_START_TIME", 0L);
        // Example: backgrounded 90 seconds ago gives 90000 > 60000, so true. The stored time is
        // not cleared here, so repeated calls stay true until it changes.
        return backgroundSince > 0 && System.currentTimeMillis() - backgroundSince > 60000L;
    }

    public static boolean isAlwaysFinishActivitiesEnabled(Context context) {
        // Reads the "don't keep activities" developer option; a missing setting counts as 0,
        // meaning off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) != 0;
    }

    public static void setLaunchMessage(Context context, String message) {
        ((IrisApp) context.getApplicationContext()).getAppState().setLaunchMessage(message);
    }

    /** A request is pending while its progress dialog is up. */
    public static boolean hasPendingRequests() {
        // Only requests that showed a progress dialog through showProgress are counted.
        return progressDialog != null && progressDialog.isShowing();
    }

    /** Drops what only matters while the screen is in front (an open progress dialog). */
    public static void clearTransientState() {
        hideProgress();
    }

    public static void clearSessionData() {
        // Dropping the sync token keeps the next session from continuing from the previous
        // session's position.
        PreferenceStore.setSyncToken(null);
        PreferenceStore.removeString("LOGIN_STATUS");
        // Cleared so the next session does not play a receive sound for a message from this
        // session.
        playReceiveSoundPending = false;
        // Deletes each stored conversation thread and resets the unread counts; registered
        // observers stay registered.
        ConversationStore.getInstance().clear();
    }

    public static void clearAppData(Context context) {
        // listFiles returns null when the cache directory can't be listed, and then nothing is
        // deleted; only its direct entries are passed to FileCleaner.
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                FileCleaner.delete(file);
            }
        }
    }

    public static void launchLogin(Activity activity, boolean finish) {
        LoginLauncher.getInstance().launchLogin(activity);
        // Finishing after the launch removes the current screen, so Back from the login screen
        // does not return to it.
        if (finish) {
            activity.finish();
        }
    }

    public static void sendLocalBroadcast(Context context, String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    /** Shows or hides the toolbar's home (up) button. */
    public static void updateHomeSelection(Activity activity, boolean showHomeAsUp) {
        // Activities that are not AppCompat, or that have no support action bar, are left
        // unchanged.
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }

    public static void resetContactDisplaySettings() {
        displayFirstNameFirst = true;
        sortByFirstName = true;
    }

    public static void updateUserName(String firstName, String lastName) {
        PreferenceStore.putString("uFirstName", firstName);
        PreferenceStore.putString("uLastName", lastName);
    }

    /** Chinese, Japanese or Korean names are written family name first, without a separator. */
    public static boolean isEastAsianName(String firstName, String lastName) {
        // Null parts count as empty and both parts are joined, so a matching script in either name
        // is enough.
        String name = (firstName == null ? "" : firstName) + (lastName == null ? "" : lastName);
        // Steps by code point rather than by char, so characters stored as surrogate pairs (such
        // as rarer Han ideographs) are classified as one character.
        for (int i = 0; i < name.length(); ) {
            int cp = name.codePointAt(i);
            Character.UnicodeScript script = Character.UnicodeScript.of(cp);
            if (script == Character.UnicodeScript.HAN || script == Character.UnicodeScript.HIRAGANA
                    || script == Character.UnicodeScript.KATAKANA || script == Character.UnicodeScript.HANGUL) {
                return true;
            }
            // Character.charCount is 2 for a surrogate pair and 1 otherwise, so the index always
            // lands on the start of the next code point.
            i += Character.charCount(cp);
        }
        return false;
    }

    /** Stored for the call settings; CallManager.refreshCallSettings() applies it. */
    public static void saveOutgoingCallOption(int option) {
        PreferenceStore.putInt(OUTGOING_CALL_OPTION, option);
    }

    // ---- screen class ----

    /** Tablets show the list and the content side by side. */
    public static boolean isSplitView() {
        // A resource boolean, so resource qualifiers decide it from the device's configuration
        // rather than code.
        return getAppContext().getResources().getBoolean(R.bool.isTablet);
    }

    public static boolean isPhoneLayout() {
        return !isSplitView();
    }

    public static boolean isWideLayout() {
        // Only orientation decides this, so a tablet held in portrait is not wide.
        return getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean hasHardwareKeyboard() {
        // Any keyboard type other than KEYBOARD_NOKEYS counts, including a keyboard attached while
        // the app runs.
        return getAppContext().getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
    }

    // ---- colours and drawables ----

    public static int getColor(int colorRes) {
        return DynamicBranding.resolveColor(getAppContext(), colorRes);
    }

    public static void tintDrawable(Drawable drawable, int colorRes) {
        // SRC_IN keeps the drawable's alpha shape and replaces all of its colours with the
        // resolved colour.
        drawable.setColorFilter(getColor(colorRes), PorterDuff.Mode.SRC_IN);
    }

    /** The drawable resource, tinted. */
    public static Drawable tintDrawableResource(int drawableRes, int colorRes) {
        Drawable drawable = ContextCompat.getDrawable(getAppContext(), drawableRes);
        tintDrawable(drawable, colorRes);
        return drawable;
    }

    public static void tintIcon(ImageView icon, int colorRes) {
        icon.setColorFilter(getColor(colorRes), PorterDuff.Mode.SRC_IN);
    }

    // ---- dialogs, progress, menus ----

    /** The listener hears the positive button; the negative one (if any) only closes the dialog. */
    public static AlertDialog showDialog(Context context, String title, String message, String positive,
                                         String negative, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positive, listener);
        // With no negative label only the positive button is shown; showTokenExpiryDialog passes a
        // null listener as well, so its OK just closes the dialog.
        if (negative != null) {
            builder.setNegativeButton(negative, null);
        }
        return builder.show();
    }

    public static void showProgress(Context context, String message) {
        // Any dialog still showing is dismissed first, so a second call never leaves the earlier
        // dialog on screen without a reference to close it.
        hideProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // The user can't cancel it with Back, so every showProgress needs a matching hideProgress.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Nulled even when the dialog was no longer showing, so hasPendingRequests turns
            // false.
            progressDialog = null;
        }
    }

    /** Warns that the password expires in days; Update opens the update-password screen. */
    public static void showPasswordExpiryDialog(final Activity activity, long days) {
        // The time is recorded for the current user id before the dialog opens, whatever the user
        // then chooses.
        PreferenceStore.getInstance().setPasswordWarningTime(ApiService.getInstance().getUserId(), System.currentTimeMillis());
        showDialog(activity, activity.getString(R.string.menu_title_update_password),
                activity.getString(R.string.password_expiry_message, days), activity.getString(R.string.menu_title_update_password),
                activity.getString(R.string.cancel), (dialog, which) -> PasswordNavigator.openUpdatePassword(activity));
    }

    /** Warns that the sign-in expires in days (0 = within a day). */
    public static void showTokenExpiryDialog(Activity activity, Integer days) {
        // days is formatted into the message text; with a null negative label and a null listener,
        // OK only closes the dialog.
        showDialog(activity, activity.getString(R.string.app_full_name),
                activity.getString(R.string.token_expiry_message, days), activity.getString(R.string.ok), null, null);
    }

    /** Opens the fragment's context menu on the media button (camera / gallery). */
    public static void showMediaPicker(Fragment fragment, View view) {
        fragment.registerForContextMenu(view);
        view.showContextMenu();
    }

    /** Opens the dialing context menu on the view; the bundle goes to its items under R.id.data. */
    public static void showDialPicker(Fragment fragment, View view, Bundle bundle) {
        // The bundle is stored on the view itself under R.id.data before the menu opens, so the
        // menu's handling can read it from the view.
        view.setTag(R.id.data, bundle);
        fragment.registerForContextMenu(view);
        view.showContextMenu();
    }

    /** Enter / the IME action closes the soft keyboard instead of starting a new line. */
    public static TextView.OnEditorActionListener createEditorActionListener(final EditText editText) {
        // Returns true for every action and key event, so the event is consumed and Enter never
        // reaches the text as a new line.
        return (v, actionId, event) -> {
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            return true;
        };
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text is used as the clip's label as well as its content.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    /** Opens the e-mail composer with subject and body, addressed to to / cc when given. */
    public static void sendEmail(Context context, String subject, String body, String to, String cc) {
        // A mailto URI with ACTION_SENDTO offers only mail apps; a null recipient gives a bare
        // "mailto:" so the user fills in the address.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (to == null ? "" : Uri.encode(to))));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (cc != null) {
            intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        }
        Intent chooser = Intent.createChooser(intent, subject);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public static void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is always needed
        // here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getAppContext().startActivity(intent);
    }

    public static void openHelpPage() {
        openUrl(getAppContext().getString(R.string.helpURL));
    }

    /** Web, phone, SIP and mail links are opened by their apps; they are never sent as files. */
    public static boolean handleSpecialUri(Activity activity, Uri uri) {
        String scheme = uri.getScheme();
        // A URI without a scheme is false. The scheme is compared ignoring case, so "HTTPS" is
        // handled here, while "content" or "file" is false and the caller sends it as a file.
        if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")
                || scheme.equalsIgnoreCase("tel") || scheme.equalsIgnoreCase("sip") || scheme.equalsIgnoreCase("mailto"))) {
            return false;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        return true;
    }

    /** Opens an attachment already on the device; false when it has to be downloaded first. */
    public static boolean openDownloadedAttachment(Fragment fragment, View view, AttachmentBean attachment) {
        String location = attachment.getFileLocation();
        Context context = view.getContext();
        Uri uri;
        // A content URI string is used as it is; a plain path is wrapped by FileProvider, because
        // file URIs can't be handed to other apps on recent Android versions.
        if (location != null && location.startsWith("content")) {
            uri = Uri.parse(location);
        } else if (location != null && new File(location).exists()) {
            uri = FileProvider.getUriForFile(context, AuthorityUtils.getAuthority(context), new File(location));
        } else {
            // Also reached when the path no longer exists on disk, so the caller downloads it
            // again.
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type comes from the content resolver, so the viewer is chosen by type rather
        // than by file name.
        intent.setDataAndType(uri, context.getContentResolver().getType(uri));
        // Without this grant the receiving app can't read the content or FileProvider URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        fragment.startActivity(intent);
        return true;
    }

    public static void playSound(int rawRes) {
        // MediaPlayer.create returns null when the resource can't be prepared, and then nothing
        // plays.
        MediaPlayer player = MediaPlayer.create(getAppContext(), rawRes);
        if (player != null) {
            // Each call makes its own player, which is released when playback completes.
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }

    // ---- notifications ----

    /**
     * The call-control notification: "notification_signout" removes it, the sign-in types show it
     * (text from the string resource of that name); a tap opens the call settings.
     */
    public static void updateNotification(Context context, String type) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is also removed when the call_control_notification preference is off;
        // that preference defaults to on.
        if ("notification_signout".equals(type) || !PreferenceStore.getBoolean("call_control_notification", true)) {
            manager.cancel(CALL_CONTROL_NOTIFICATION_ID);
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            // Channels exist from API 26; creating a channel that already exists only updates its
            // name, so repeating this on every call does no harm.
            manager.createNotificationChannel(new NotificationChannel(CALL_CONTROL_CHANNEL,
                    context.getString(R.string.call_settings), NotificationManager.IMPORTANCE_LOW));
        }
        Intent intent = new Intent(context, HomeScreenActivity.class).setAction("notification_settings");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it;
        // FLAG_IMMUTABLE is required for apps targeting Android 12 or later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The type doubles as a string resource name, so every type except the sign-out one must
        // name an existing string; getIdentifier returns 0 when none matches.
        int text = context.getResources().getIdentifier(type, "string", context.getPackageName());
        android.app.Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new android.app.Notification.Builder(context, CALL_CONTROL_CHANNEL)
                : new android.app.Notification.Builder(context);
        builder.setSmallIcon(android.R.drawable.sym_action_call)
                .setContentTitle(context.getString(R.string.app_full_name))
                .setContentText(context.getString(text))
                .setContentIntent(pendingIntent)
                .setOngoing(true);
        // Posting under the same id replaces the previous call-control notification instead of
        // adding another.
        manager.notify(CALL_CONTROL_NOTIFICATION_ID, builder.build());
    }

    public static void clearVoicemailNotification() {
        ((NotificationManager) getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(VOICEMAIL_NOTIFICATION_ID);
    }

    // ---- names, numbers, messages ----

    public static String currentLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String normalizeNumber(String number) {
        // PhoneNumberUtils keeps the dialable characters (digits, +, * and #) and drops
        // formatting, so "(555) 123-4567" becomes "5551234567".
        return PhoneNumberUtils.normalizeNumber(number);
    }

    /** The room's dial-in bridge (the member with role 3), or null. */
    public static String getCallableNumber(ChatRoom room) {
        if (room.getMembers() != null) {
            for (RoomMember member : room.getMembers()) {
                // The role is a boxed Integer, so it is checked for null before it is compared;
                // the first member with role 3 wins.
                if (member.getRole() != null && member.getRole() == 3) {
                    return AppSession.getBridgeAddress(member.getAddress());
                }
            }
        }
        return null;
    }

    /** The contact's address (number or SIP address) to call. */
    public static String getCallableNumber(ContactRef contact) {
        return contact == null ? null : contact.getAddress();
    }

    /** field 2 = work, 8 = mobile, 4 = extension; normalized for dialing when asked. */
    public static String getContactField(ContactRecord contact, int field, boolean normalize) {
        if (contact == null) {
            return "";
        }
        // Any field other than 2, 8 or 4 gives null and so "". Example: field 8 with mobile "+1
        // 555-0100" and normalize true gives "+15550100".
        String value = field == 2 ? contact.getWorkPhone() : field == 8 ? contact.getMobilePhone()
                : field == 4 ? contact.getExtension() : null;
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return normalize ? normalizeNumber(value) : value;
    }

    /** The leading (signed) number of days in the server's text, or Long.MAX_VALUE without one. */
    public static long parseExpiryDays(String text) {
        // The first signed integer anywhere in the text is taken: "expires in 12 days" gives 12,
        // "-3" gives -3, and text without digits gives Long.MAX_VALUE.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("-?\\d+").matcher(text);
        return m.find() ? Long.parseLong(m.group()) : Long.MAX_VALUE;
    }

    public static boolean isOutgoing(MessageBean message) {
        // A message whose from address matches the signed-in user's JID, ignoring case, counts as
        // outgoing even when isSender is false.
        return message.isSender() || (message.getFrom() != null
                && message.getFrom().equalsIgnoreCase(ApiService.getInstance().getUserJid()));
    }

    /** Keeps the resolved contact for later look-ups in this session. */
    public static void cacheContact(ContactRef contact) {
        // Contacts without an id are skipped, because the id is the cache key.
        if (contact != null && contact.getContactId() != null) {
            CacheManager.getInstance().put(contact.getContactId(), contact);
        }
    }

    /** The contact's number (field 2) to dial, normalized when asked. */
    public static String formatContactName(ContactBean contact, int field, boolean normalize) {
        // The field argument is not read; unlike getContactField, an empty number gives null
        // rather than "".
        String number = contact.getPhoneNumber();
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        return normalize ? normalizeNumber(number) : number;
    }

    /** What to dial when the contact has no number: its address. */
    public static String fallbackName(ContactBean contact) {
        return contact.getJid();
    }

    public static String displayName(ContactBean contact) {
        // The name is tried in this order: first and last name joined, then the name-info text,
        // then the number or address without its domain.
        String name = joinGuestName(contact.getFirstName(), contact.getLastName());
        if (TextUtils.isEmpty(name) && contact.getNameInfo() != null) {
            name = contact.getNameInfo().getText();
        }
        return TextUtils.isEmpty(name) ? contactFallbackName(contact, true) : name;
    }

    /** A name for a contact without one: its number or address, without the domain when asked. */
    public static String contactFallbackName(ContactBean contact, boolean stripDomain) {
        String name = !TextUtils.isEmpty(contact.getPhoneNumber()) ? contact.getPhoneNumber() : contact.getJid();
        if (stripDomain && name != null && name.indexOf('@') > 0) {
            name = name.substring(0, name.indexOf('@'));
        }
        return name;
    }

    public static String joinGuestName(String first, String last) {
        // trim removes the separator when one part is missing: ("Ana", null) gives "Ana " and then
        // "Ana"; both null give "".
        return TextUtils.join(" ", new String[]{first == null ? "" : first, last == null ? "" : last}).trim();
    }

    public static String decodePath(String path) {
        return Uri.decode(path);
    }

    // ---- files and network ----

    public static String getStorageDir() {
        return getAppContext().getFilesDir().getAbsolutePath();
    }

    public static File createDirectory(String dir, String name) {
        File folder = new File(dir, name);
        // The result of mkdirs is not checked, so the returned folder may not exist if creation
        // failed.
        folder.mkdirs();
        return folder;
    }

    public static byte[] readBytes(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            // Reads 8 KB at a time until read returns -1.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
        } catch (IOException e) {
            // On IOException the error is logged and the bytes read so far are returned instead of
            // an exception.
            Logger.error(TAG, "Read failed", e);
        }
        return out.toByteArray();
    }

    public static OkHttpClient.Builder newHttpClientBuilder(OkHttpClient baseClient) {
        // OkHttp's newBuilder starts from the base client's settings and shares its connection
        // pool and dispatcher.
        return baseClient.newBuilder();
    }

    public static String getUserAgent() {
        Context context = getAppContext();
        // The result has the form internal_app_name/internal_app_version (Android release; model).
        return context.getString(R.string.internal_app_name) + "/" + context.getString(R.string.internal_app_version)
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /** Looper of the app's one background thread, for work that must not run on the main thread. */
    public static synchronized Looper getBackgroundLooper() {
        // The synchronized method makes the first caller the only one to create and start the
        // thread.
        if (backgroundThread == null) {
            backgroundThread = new HandlerThread("iris-background");
            backgroundThread.start();
        }
        // HandlerThread.getLooper waits until the started thread has prepared its looper, so the
        // result is not null.
        return backgroundThread.getLooper();
    }
}
