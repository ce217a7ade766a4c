package org.belrito.iris.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.PorterDuff;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.TDS.UC.mob.android.Prod.R;
import com.belrito.android.common.activity.ActivityCallback;
import com.belrito.android.common.calls.CallSettings;
import com.belrito.android.log.Logger;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.umslibrary.response.PresenceInfoResponse;
import com.belrito.android.xsilibrary.model.ContactRef;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.belrito.iris.adapter.SliderMenuAdapter;
import org.belrito.iris.call.CallManager;
import org.belrito.iris.datamodel.SliderMenuItem;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.chat.BaseDialogFragment;
import org.belrito.iris.chat.BaseFragment;
import org.belrito.iris.chat.CallLogFragment;
import org.belrito.iris.chat.ConversationFragment;
import org.belrito.iris.chat.MessagesFragment;
import org.belrito.iris.fragment.NetworkAwareFragment;
import org.belrito.iris.chat.VoiceMailFragment;
import org.belrito.iris.chat.WebViewFragment;
import org.belrito.iris.http.ApiService;
import org.belrito.iris.listener.ActivityLaunchGate;
import org.belrito.iris.manager.AppSession;
import org.belrito.iris.manager.CallOptionsManager;
import org.belrito.iris.manager.ContactSession;
import org.belrito.iris.manager.ContactsSync;
import org.belrito.iris.manager.ModuleRouter;
import org.belrito.iris.manager.NetworkMonitor;
import org.belrito.iris.manager.RoomManager;
import org.belrito.iris.manager.SyncManager;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.DynamicBranding;
import org.belrito.iris.util.PreferenceStore;
import org.belrito.iris.util.SessionUtils;
import org.belrito.iris.widget.CallFeatureWidgetProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen host: routes network, content-change and call events to the fragments, side menu,
 * room banner and call widget.
 */
public class HomeScreenActivity extends BaseActivity implements MenuItem.OnMenuItemClickListener, View.OnClickListener,
        View.OnLongClickListener, SearchView.OnQueryTextListener, ActivityCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ActivityLaunchGate {

    private Handler handler = new Handler();
    private ChangeObserver contentObserver;
    private ArrayList<SliderMenuItem> menuItems;
    private View contentView;
    private SliderMenuAdapter menuAdapter;
    private Toolbar toolbar;
    private Timer loginTokenTimer;
    /**
     * Epoch millis of the last presence request; 0 means none was sent yet, which lets the next
     * fetch through whatever the interval.
     */
    private long lastPresenceFetch = 0L;

    private AccessibilityManager accessibilityManager;

    /**
     * Set when the screen was opened from a notification; onCallEnded reads it once and clears it,
     * so the update check runs at most once per such launch.
     */
    private boolean isLaunchedFromNotification = false;
    private Intent launchIntent;

    /**
     * Last connectivity state seen by ConnectivityReceiver, passed on to every fragment.
     */
    private boolean fragmentShown;
    private TextView callProgressText;
    private TextView joinRoomLabel;
    private TextView secondaryLabel;
    private RelativeLayout bannerLayout;
    MenuItem menuItem;

    @Override
    public void onLogout() {

    }

    @Override
    public void onLoadComplete() {

    }




    private Runnable cacheRefreshTask = new Runnable() {
        public void run() {

            SessionUtils.refreshCache(AppSession.getInstance().getCache());

        }
    };




    private void doNothing() {
    }



    /**
     * Walks the whole fragment tree, child managers included, and tells each network-aware
     * fragment whether a connection is up. A fragment with no activity gets no call, but its
     * children are still visited. The instanceof order means a fragment matching more than one
     * type is told only once, through the first type that matches.
     */
    private void applyNetworkStateToFragments(FragmentManager fragmentManager, boolean made){
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null) {
            return;
        }

        for (Fragment fragment : fragments) {
            if (fragment != null) {
                if (fragment.getActivity() != null) {
                    if (fragment instanceof BaseDialogFragment) {
                        BaseDialogFragment frag = (BaseDialogFragment) fragment;
                        frag.onNetworkStateChanged(made);
                    } else if (fragment instanceof BaseFragment) {
                        BaseFragment frag = (BaseFragment) fragment;
                        frag.onNetworkStateChanged(made);
                    } else if (fragment instanceof NetworkAwareFragment) {
                        NetworkAwareFragment frag = (NetworkAwareFragment) fragment;
                        frag.onNetworkStateChanged(made);
                    }
                }

                FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                if (childFragmentManager != null) {
                    applyNetworkStateToFragments(childFragmentManager, made);
                }
            }
        }
    }



    /**
     * On a connected network, a stored LOGIN_STATUS of 101 starts a fast login with the saved user
     * name, password and token type. offlineBanner must already be inflated before this receiver
     * gets a broadcast.
     */
    public class ConnectivityReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("HomeScreenActivity", "Received message during network state change");
            NetworkMonitor.getInstance();
            final NetworkInfo netInfo = NetworkMonitor.getActiveNetworkInfo(context);
            if(netInfo != null && netInfo.isConnected()){
                fragmentShown= true;
                int status = PreferenceStore.getInt("LOGIN_STATUS", -1);
                if (status == 101) {
                    String userName = PreferenceStore.getString("uName", null);
                    String password = PreferenceStore.getPassword();
                    int tokenType = PreferenceStore.readInt("uTokenType", -1);
                    startFastLogin(userName, password, tokenType);
                }

                offlineBanner.setVisibility(View.GONE);
            }else{
                fragmentShown = false;
                offlineBanner.setVisibility(View.VISIBLE);
            }
            // Runs for both states so fragments also learn about losing the connection.
            applyNetworkStateToFragments(getSupportFragmentManager(), fragmentShown);
            // Update side menu accordingly
            if(menuAdapter != null) menuAdapter.notifyDataSetChanged();
        }
    }



    private RelativeLayout offlineBanner;

    /**
     * Enables or disables the call widget component to match XSI support. DONT_KILL_APP keeps the
     * running process alive while the component state changes.
     */
    private void updateCallWidget(Context context) {
        boolean xsiWidgetEnabled = AppUtils.isXsiEnabled() && getResources().getBoolean(R.bool.xsiWidgetEnabled);
        if (xsiWidgetEnabled) {
            Logger.debug("HomeScreenActivity", "update XSI Widget");
            final ComponentName thisWidget = new ComponentName(context, CallFeatureWidgetProvider.class);
            context.getPackageManager().setComponentEnabledSetting(thisWidget, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            // The call-from notification variant is used when either the local or the remote
            // call-from option is on.
            AppUtils.updateNotification(this, (!AppUtils.isCallFromEnabled() && !AppUtils.isRemoteCallFromEnabled()) ? "notification_signin" : "notification_signin_call_from");
        } else {
            // With the widget off, the call-control notification flag is cleared and the
            // signed-out notification is shown.
            PreferenceStore.putBoolean("call_control_notification", false);
            AppUtils.updateNotification(context, "notification_signout");

            final ComponentName thisWidget = new ComponentName(context, CallFeatureWidgetProvider.class);
            context.getPackageManager().setComponentEnabledSetting(thisWidget, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }


    /**
     * Tablets keep the voicemail fragment in the common dialog manager, phones in the support
     * manager; nothing happens when that fragment is not present.
     */
    public void refreshMainFragment() {
        FragmentManager fm;
        if (getResources().getBoolean(R.bool.isTablet)) {
            fm = getCommonDialogFragmentManager();
        } else {
            fm = getSupportFragmentManager();
        }
        if (fm != null) {

            final VoiceMailFragment voicemail = (VoiceMailFragment) fm.findFragmentByTag(VoiceMailFragment.TAG);
            if (voicemail != null)
                voicemail.refresh();
        }
    }

    /**
     * Only acts while accessibility is enabled and the messages view exists.
     */
    public void enableMessagesAccessibility() {
        AccessibilityManager manager = accessibilityManager;
        if (manager != null && manager.isEnabled()) {
            MessagesFragment messages = (MessagesFragment) getSupportFragmentManager().findFragmentByTag(MessagesFragment.TAG);
            if (messages != null && messages.getView() != null) {
                messages.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        }
    }

    public void disableMessagesAccessibility() {
        AccessibilityManager manager = accessibilityManager;
        if (manager != null && manager.isEnabled()) {
            MessagesFragment messages = (MessagesFragment) getSupportFragmentManager().findFragmentByTag(MessagesFragment.TAG);
            if (messages != null && messages.getView() != null) {
                // Hides the messages view and all its descendants from accessibility services.
                messages.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
    }

    /**
     * Reacts to content-change notices by URI. Any exception, including one from a null URI, is
     * logged so a bad notice cannot crash the activity.
     */
    class ChangeObserver extends ContentObserver {

        public ChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            try
            {
                super.onChange(selfChange, uri);

                // The call-settings-completed notice is handled once: the observer unregisters
                // itself here, after the pending intent is handled.
                if (uri.toString().equalsIgnoreCase("observer:callsettingsCompleted")) {
                    AppUtils.hideProgress();
                    handleIntent(getIntent());
                    CallOptionsManager.getInstance().unregisterObserver(contentObserver);

                    // This probe carries only the VoIP menu id; indexOf finds the listed item only
                    // if SliderMenuItem equality matches on that id.
                    SliderMenuItem voip = new SliderMenuItem(getResources().getInteger(R.integer.menu_use_voip),0,0);
                    int index = menuItems.indexOf(voip);
                    boolean value = false;

                    if(index != -1){
                        voip = menuItems.get(index);
                        // VoIP counts as on only when it is available and the outgoing call option
                        // is 3, the same test the switch uses.
                        value = (CallManager.getInstance().isVoipAvailable() && CallSettings.getInstance().getOutgoingCallOption() == 3);
                        // The adapter is notified only when the checked state actually changes.
                        if(voip.isChecked() != value){
                            voip.setChecked(value);
                            menuAdapter.notifyDataSetChanged();
                        }
                    }

                } else if (uri.toString().equalsIgnoreCase("content://com.android.contacts")) {
                    ContactsSync.getInstance().refresh();
                } else if (uri.toString().equals(getString(R.string.vcardupdate)) || uri.toString().equalsIgnoreCase(getString(R.string.mucroomlistupdate))) {
                    if (menuAdapter != null) {
                        updateRoomButtons();
                        menuAdapter.notifyDataSetChanged();
                    }
                }
            }
            catch (Exception e) {
                Logger.error("HomeScreenActivity", e.getMessage(), e);
            }
        }

    }


    /**
     * Sets the join and call room labels from the room status of the current contact. The closing
     * step decides the banner: it is hidden exactly when both labels are hidden, whatever the
     * branches above set.
     */
    private void updateRoomButtons() {
        ContactRef contact = ContactSession.getInstance().getCurrentContact();
        int joinStatus = RoomManager.getInstance().getRoomStatus(contact);
        UserProfileData userProfile = AppSession.getInstance().getUserProfile();
        if (joinStatus == 2) {
            joinRoomLabel.setVisibility(View.VISIBLE);
            joinRoomLabel.setText(R.string.join_room);

            callProgressText.setVisibility(View.GONE);
            if (bannerLayout.getVisibility() == View.GONE)
                bannerLayout.setVisibility(View.VISIBLE);

        } else if (joinStatus == 1) {

            joinRoomLabel.setVisibility(RoomManager.getInstance().isJoinRoomAvailable() ? View.VISIBLE : View.GONE);
            callProgressText.setVisibility(RoomManager.getInstance().isCallRoomAvailable(contact) ? View.VISIBLE : View.GONE);
            callProgressText.setText(AppUtils.isJoinRoomPreferred() ? R.string.join_room : R.string.call_room);

            if (userProfile != null) {
                String roomId = RoomManager.getInstance().getRoomId(userProfile.getUserId(), userProfile.getImpId());

                if (ModuleRouter.getInstance().isJoined(roomId)) {
                    joinRoomLabel.setText(R.string.menu_leave_room);
                } else {
                    joinRoomLabel.setText(R.string.join_room);
                }

            }

            if (!RoomManager.getInstance().isJoinRoomAvailable() && !RoomManager.getInstance().isCallRoomAvailable(contact))
                bannerLayout.setVisibility(View.GONE);
        } else {
            joinRoomLabel.setVisibility(View.GONE);
        }

        // For any status but 2, call-button visibility is worked out again here, replacing the
        // value set in the status 1 branch.
        ContactRef selectedContact = ContactSession.getInstance().getCurrentContact();
        if (joinStatus != 2) {

            callProgressText.setVisibility(RoomManager.getInstance().isCallRoomAvailable(contact) ? View.VISIBLE : View.GONE);

            if (selectedContact != null) {
                // Hidden when calling is disabled and the selected contact's room cannot be called
                // either.
                if (!AppUtils.isCallingEnabled() && !RoomManager.getInstance().canCallRoom(selectedContact))
                    callProgressText.setVisibility(View.GONE);
            }
        }

        if (callProgressText.getVisibility() == View.GONE && joinRoomLabel.getVisibility() == View.GONE) {
            bannerLayout.setVisibility(View.GONE);
        } else {
            bannerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Prefers the split-view manager and falls back to the support manager. Returns null when no
     * conversation is open or it has no current message.
     */
    public String getCurrentWindowId() {
        FragmentManager fragmentManager = getSplitViewFragmentManager();
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        ConversationFragment f = (ConversationFragment) fragmentManager.findFragmentByTag(ConversationFragment.TAG);
        if (f != null) {
            MessageBean msg = f.getCurrentMessage();
            if (msg != null) {
                return msg.getWindowId();
            }
        }

        return null;
    }

    /**
     * Case-insensitive match; an empty or null id, or no open conversation, gives false.
     */
    public boolean isCurrentWindow(String windowId) {
        if (!TextUtils.isEmpty(windowId))
            return windowId.equalsIgnoreCase(getCurrentWindowId());

        return false;
    }

    public void onCallEnded() {
        Logger.debug("HomeScreenActivity", "ended");
        Logger.debug("AutomaticUpdateCheck", "From - onCallended");

        if (isLaunchedFromNotification) {
            syncIfStale();
            isLaunchedFromNotification = false;
        }

        // Presence is fetched a second after the call with interval 0, so the throttle lets it
        // through unless a fetch was made in the same millisecond.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchPresence(0L, true);
                refreshCurrentFragment();
            }
        }, 1000L);
    }

    /**
     * Throttled presence request. With interval 60000 and a fetch 30 s ago it is skipped; after 61
     * s it is sent. The timestamp is taken when the request is made, not on the reply, so a failed
     * request still counts toward the throttle.
     */
    private void fetchPresence(long interval, boolean isCallEnded) {

        if (!AppUtils.isPresenceEnabled())
            return;

        if (lastPresenceFetch == 0L || (System.currentTimeMillis() - lastPresenceFetch) > interval) {

            // Only the after-call path supplies a callback; it refreshes presence and, when the
            // landing target is a web view, reloads the web view in the menu frame.
            Callback<PresenceInfoResponse> callback = null;
            if (isCallEnded) {
                callback = new Callback<PresenceInfoResponse>() {
                    @Override
                    public void onResponse(Call<PresenceInfoResponse> call, Response<PresenceInfoResponse> response) {
                        refreshPresence();
                        if (getLandingTarget() == DeploymentModel.TargetType.WEB_VIEW) {
                            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
                            if (fragment != null && fragment instanceof WebViewFragment)
                                ((WebViewFragment) fragment).refresh();
                        }
                    }

                    @Override
                    public void onFailure(Call<PresenceInfoResponse> call, Throwable t) {

                    }
                };
            }
            ApiService.getInstance().getPresenceInfo(callback);
            lastPresenceFetch = System.currentTimeMillis();
        }
    }

    /**
     * Posted to the content view so the check runs on the UI thread after pending layout. The menu
     * is rebuilt only when the VoIP item is missing, unless force is set; it is skipped while the
     * intent asks for the login flow.
     */
    public void refreshVoipMenu(final boolean force) {
        contentView.post(new Runnable() {
            @Override
            public void run() {
                if (contentView == null || getIntent().getBooleanExtra("launch_login", false)) {
                    return;
                }

                if (menuAdapter != null && (menuAdapter.getItemById(getResources().getInteger(R.integer.menu_use_voip)) == null || force)) {
                    Logger.debug("HomeScreenActivity", "VOIP option not listed, update slider menu list");
                    updateSliderMenu();
                }
            }
        });
    }

    /**
     * Pads and tints the toolbar overflow button, found by its "more" content description. The
     * layout listener is removed only after a pass that finds a view and does not throw; otherwise
     * it tries again on the next layout.
     */
    public void tintOverflowButton() {

        final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                try
                {
                    final ArrayList<View> outViews = new ArrayList<View>();
                    decorView.findViewsWithText(outViews, getResources().getString(R.string.more),
                            View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                    if (outViews.isEmpty() || outViews.get(0) == null) {
                        return;
                    }
                    // The overflow button may be an image view or an image button, so both types
                    // are handled the same way.
                    if (outViews.get(0) instanceof AppCompatImageView) {
                        AppCompatImageView view = (AppCompatImageView) outViews.get(0);
                        view.setPadding((int) getResources().getDimension(R.dimen.overflow_menu_left_margin), 0,
                                (int) getResources().getDimension(R.dimen.overflow_menu_right_margin), 0);
                        view.setColorFilter(DynamicBranding.getThemedColor(HomeScreenActivity.this, R.color.ContentBackground), PorterDuff.Mode.SRC_ATOP);
                    } else if (outViews.get(0) instanceof AppCompatImageButton) {
                        AppCompatImageButton view = (AppCompatImageButton) outViews.get(0);
                        view.setPadding((int) getResources().getDimension(R.dimen.overflow_menu_left_margin), 0,
                                (int) getResources().getDimension(R.dimen.overflow_menu_right_margin), 0);
                        view.setColorFilter(DynamicBranding.getThemedColor(HomeScreenActivity.this, R.color.ContentBackground), PorterDuff.Mode.SRC_ATOP);
                    }
                    decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                catch (Exception e) {
                    Logger.error("HomeScreenActivity", "Error while setting OverflowButtonColor", e);
                }
            }


        });
    }

    /**
     * Drives the VoIP switch in the side menu. The switch view must carry its list position as an
     * Integer tag under preference_slideswitch.
     */
    public class VoipSwitchListener implements CompoundButton.OnCheckedChangeListener {
        public void onSwitchOn(View v) {
            int position = (Integer) v.getTag(R.id.preference_slideswitch);
            final SliderMenuItem option = menuItems.get(position);
            setOutgoingCallOption(option, true);
        }

        public void onSwitchOff(View v) {
            int position = (Integer) v.getTag(R.id.preference_slideswitch);
            final SliderMenuItem option = menuItems.get(position);
            setOutgoingCallOption(option, false);
        }

        private void setOutgoingCallOption(final SliderMenuItem option, final boolean voip) {

            // Settings are saved and sent on a worker thread; the progress shown here is hidden in
            // the UI-thread step at the end.
            AppUtils.showProgress(HomeScreenActivity.this, "");
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            int outgoingCallOption;

                            if (voip) {
                                // remember the current option, then set outgoing call option to voip
                                PreferenceStore.putInt("lastOutgoingCallOption", CallSettings.getInstance().getOutgoingCallOption());
                                outgoingCallOption = 3;
                            } else {
                                // switch off voip call, then restore outgoing call option
                                outgoingCallOption = PreferenceStore.getInt("lastOutgoingCallOption", CallOptionsManager.getInstance().getDefaultOutgoingCallOption());
                            }

                            // outgoing call option
                            AppUtils.saveOutgoingCallOption(outgoingCallOption);
                            CallManager.getInstance().refreshCallSettings();

                            CallOptionsManager.CallOptionRequest request = CallOptionsManager.getInstance().createRequest(207);
                            CallOptionsManager.getInstance().sendRequest(request);
                            if (!voip) {
                                CallOptionsManager.getInstance().updateCallOption(3);
                            }

                            // The checked state is read back from the resulting settings, so the
                            // switch shows off again when VoIP is not available.
                            boolean value = (CallManager.getInstance().isVoipAvailable() &&
                                    CallSettings.getInstance().getOutgoingCallOption() == 3);
                            Logger.debug("HomeScreenActivity", "Outgoing Call Option :" + value);
                            option.setChecked(value);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int position = menuAdapter.getPositionById(getResources().getInteger(R.integer.menu_use_voip));
                                    menuAdapter.notifyItemChanged(position);
                                    AppUtils.hideProgress();
                                }
                            });

                        }
                    }
            ).start();
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                onSwitchOn(buttonView);
            } else {
                onSwitchOff(buttonView);
            }
        }
    };

    /**
     * Opens the most recent joined room, except for the messaging landing target, when rooms are
     * disabled, or when messages or a conversation is already shown. The recent room id is cleared
     * when that room is already the open conversation.
     */
    public void launchRecentJoinedRoom() {
        if (getLandingTarget() == DeploymentModel.TargetType.MESSAGING ||
                !AppUtils.isRoomsEnabled())
            return;

        if (isCurrentWindow(ModuleRouter.getInstance().getRecentRoomId()))
            ModuleRouter.getInstance().setRecentRoomId(null);

        FragmentManager fragmentMgr;
        if (getResources().getBoolean(R.bool.isTablet)) {
            fragmentMgr = getSplitViewFragmentManager();
        } else {
            fragmentMgr = getSupportFragmentManager();
        }

        // already displayed
        if (fragmentMgr != null && (fragmentMgr.findFragmentByTag(MessagesFragment.TAG) != null ||
                fragmentMgr.findFragmentByTag(ConversationFragment.TAG) != null)) {
            return;
        }

        Logger.debug("HomeScreenActivity", "launch recent joined room");
        openRecentRoom();
    }


    /**
     * No check runs when auto update checks are off or none has run yet (stored time 0).
     */
    public void syncIfStale() {
        if (!AppUtils.isAutoUpdateCheckEnabled()) {
            return;
        }

        long lastSyncTime = PreferenceStore.getLastUpdateCheckTime();
        if (lastSyncTime == 0L) {
            return;
        }

        // check again when the last check is more than 24 hours old
        final long maxTime = 24 * 60 * 60 * 1000;
        long now = System.currentTimeMillis();
        // Past a day a direct update check is requested; otherwise the sync manager starts its own
        // check.
        if (now - lastSyncTime > maxTime) {
            ApiService.getInstance().checkForUpdate(null, null, true);
        } else {
            SyncManager.getInstance().startUpdateCheck(this);
        }
    }

    /**
     * The call log sits in the menu frame for the recent-calls landing target, in the common
     * dialog manager on tablets, and in the content frame otherwise. A null or other fragment is
     * ignored by the instanceof test.
     */
    public void refreshCurrentFragment() {
        Fragment fragment = null;
        if (getLandingTarget() == DeploymentModel.TargetType.RECENT_CALLS) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        } else if (getResources().getBoolean(R.bool.isTablet)) {
            FragmentManager fm = getCommonDialogFragmentManager();
            if (fm != null) {
                fragment = fm.findFragmentByTag(CallLogFragment.TAG);
            }
        } else {
            fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        }

        if (fragment instanceof CallLogFragment) {
            ((CallLogFragment) fragment).onRefresh();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return true;
    }

}
