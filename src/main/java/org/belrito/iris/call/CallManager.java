package org.belrito.iris.call;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrito.android.common.calls.Call;
import com.belrito.android.common.calls.CallSettings;
import com.belrito.android.common.calls.controller.CallController;
import com.belrito.android.logging.Logger;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.analytics.Analytics;
import org.belrito.iris.call.dialog.CallDialogFragment;
import org.belrito.iris.manager.CallOptionsManager;
import org.belrito.iris.manager.EventQueue;
import org.belrito.iris.manager.SessionManager;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.FeatureConfig;
import org.belrito.iris.util.PreferenceStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The calling module of the home screen. VoIP calls (outgoing call option 3) go through the
 * calling library's CallController and show the call screen and banner; other calls are handed
 * to the device dialer. It also answers what calling features (voicemail, dial pad, VoIP) are on.
 */
public class CallManager {

    private static final String TAG = "CallManager";
    private static final String CALL_SCREEN_TAG = "calldialogfragment";
    private static final int OPTION_VOIP = 3;
    private static CallManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Settings settings = new Settings();
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshCallSettings();
            handler.postDelayed(this, refreshInterval);
        }
    };
    private WeakReference<HomeScreenActivity> home = new WeakReference<>(null);
    private boolean started;
    private long refreshInterval;
    private Call activeCall;

    public static synchronized CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    /** The calling module has been started by a sign-in and not shut down. */
    public static synchronized boolean isInitialized() {
        return instance != null && instance.started;
    }

    public static boolean isCallingEnabled() {
        return AppUtils.isCallingEnabled();
    }

    public static boolean canDialVoicemail() {
        return !TextUtils.isEmpty(getInstance().getVoicemailNumber());
    }

    public void register(HomeScreenActivity activity) {
        home = new WeakReference<>(activity);
        CallController.getInstance().setActivityCallback(activity);
    }

    /** Starts the module after sign-in: loads the call settings and reports them loaded once. */
    public void onLoginCompleted() {
        started = true;
        refreshCallSettings();
        EventQueue.getInstance().notifyChange("observer:callsettingsCompleted");
    }

    /** Reloads the call settings every intervalMs from now on (replacing an earlier schedule). */
    public void scheduleRefresh(long intervalMs) {
        refreshInterval = intervalMs;
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, intervalMs);
    }

    /** Applies the stored outgoing call option to the call settings. */
    public void refreshCallSettings() {
        CallSettings.getInstance().setOutgoingCallOption(PreferenceStore.getInt(AppUtils.OUTGOING_CALL_OPTION,
                CallOptionsManager.getInstance().getDefaultOutgoingCallOption()));
    }

    public void shutdown() {
        handler.removeCallbacks(refreshTask);
        if (activeCall != null) {
            endCall();
        }
        started = false;
    }

    public boolean isConnected() {
        return started;
    }

    public boolean isCallSettingsEnabled() {
        return AppUtils.isXsiEnabled();
    }

    public boolean isVoipAvailable() {
        return AppUtils.isVoipEnabled() && isCallingEnabled();
    }

    public boolean isDialpadHidden() {
        return !isCallingEnabled();
    }

    public boolean isVoicemailAvailable() {
        return FeatureConfig.getInstance().isEnabled("Voicemail", true);
    }

    /** Voicemail shown in the app (needs the XSI server); otherwise the voicemail number is dialled. */
    public boolean isVisualVoicemailEnabled() {
        return isVoicemailAvailable() && isCallSettingsEnabled();
    }

    /** The voicemail box has been loaded for this user. */
    public boolean hasVoicemail() {
        return isVoicemailAvailable() && SessionManager.getInstance().getVoiceMailData() != null;
    }

    public String getVoicemailNumber() {
        return FeatureConfig.getInstance().getValue("voicemailNumber");
    }

    // ---- calls ----

    /** callType: 1 voice, 2 video, 4097 long press (voice). */
    public void placeCall(Activity activity, String number, int callType) {
        Analytics.getInstance().trackEvent(callType == 2 ? "Video Call" : "Voice Call");
        if (isVoipAvailable() && CallSettings.getInstance().getOutgoingCallOption() == OPTION_VOIP) {
            activeCall = CallController.getInstance().placeCall(number, callType == 2);
            showCallScreen();
            HomeScreenActivity activityHome = home.get();
            if (activityHome != null) {
                activityHome.updateChromeForFragment();
                activityHome.setCallProgressText(number);
            }
        } else {
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null))
                    .putExtra("callType", callType));
        }
    }

    public boolean hasActiveCall() {
        return activeCall != null;
    }

    /** Hangs up the VoIP call: the call screen closes and the home screen refreshes after the call. */
    public void endCall() {
        Logger.debug(TAG, "Call ended " + activeCall);
        activeCall = null;
        dismissCallScreen();
        HomeScreenActivity activity = home.get();
        if (activity != null && !activity.isFinishing()) {
            activity.updateChromeForFragment();
            activity.onCallEnded();
        }
    }

    public void returnToCall() {
        if (activeCall != null) {
            showCallScreen();
        }
    }

    /** Launch actions "call" and "video" with recipients call the first recipient. */
    public void handleLaunchAction(String launchAction, ArrayList<String> recipients) {
        HomeScreenActivity activity = home.get();
        if (activity == null || recipients == null || recipients.isEmpty()) {
            return;
        }
        if ("call".equalsIgnoreCase(launchAction) || "video".equalsIgnoreCase(launchAction)) {
            placeCall(activity, AppUtils.normalizeNumber(recipients.get(0)), "video".equalsIgnoreCase(launchAction) ? 2 : 1);
        }
    }

    /** Call notifications: "action_voice_call" returns to the call, "action_missed_calls" shows recent calls. */
    public void handleIntent(Intent intent) {
        HomeScreenActivity activity = home.get();
        if ("action_voice_call".equalsIgnoreCase(intent.getAction())) {
            returnToCall();
        } else if ("action_missed_calls".equalsIgnoreCase(intent.getAction()) && activity != null) {
            activity.showRecentCalls(null, null);
        }
    }

    /** Before a new-call picker replaces the content, the call screen steps aside. */
    public void resetCallState() {
        hideCallScreen();
    }

    // ---- call screen (CallDialogFragment, tag "calldialogfragment") ----

    private CallDialogFragment findCallScreen() {
        HomeScreenActivity activity = home.get();
        if (activity == null) {
            return null;
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(CALL_SCREEN_TAG);
        return fragment instanceof CallDialogFragment ? (CallDialogFragment) fragment : null;
    }

    public boolean isCallScreenShown() {
        CallDialogFragment screen = findCallScreen();
        return screen != null && screen.getDialog() != null && screen.getDialog().isShowing();
    }

    public void showCallScreen() {
        HomeScreenActivity activity = home.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        CallDialogFragment screen = findCallScreen();
        if (screen == null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            new CallDialogFragment().show(fm, CALL_SCREEN_TAG);
        } else if (screen.getDialog() != null) {
            screen.getDialog().show();
        }
    }

    /** Hides the call screen; it stays open and returnToCall shows it again. */
    public void hideCallScreen() {
        CallDialogFragment screen = findCallScreen();
        if (screen != null && screen.getDialog() != null) {
            screen.getDialog().hide();
        }
    }

    public void dismissCallScreen() {
        CallDialogFragment screen = findCallScreen();
        if (screen != null) {
            screen.dismissAllowingStateLoss();
        }
    }

    public Settings getSettings() {
        return settings;
    }

    /** Display settings of the call screen. */
    public class Settings {
        private int orientation;

        /** A new orientation lays the open call screen out again. */
        public void onConfigChanged(Configuration newConfig) {
            if (newConfig.orientation != orientation) {
                orientation = newConfig.orientation;
                if (isCallScreenShown()) {
                    dismissCallScreen();
                    handler.post(CallManager.this::showCallScreen);
                }
            }
        }
    }
}
