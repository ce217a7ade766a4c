package org.belrito.iris.activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.TDS.UC.mob.android.Prod.R;
import com.belrito.android.common.activity.ActivityCallback;
import com.belrito.android.logging.AppLogger;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.umslibrary.response.MessageResponse;
import com.belrito.android.xsilibrary.contact.ContactRef;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.belrito.iris.analytics.Analytics;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.call.CallManager;
import org.belrito.iris.call.ui.CallDialogFragment;
import org.belrito.iris.datamodel.db.ChatRoom;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.datamodel.db.RoomMember;
import org.belrito.iris.chat.CallLogFragment;
import org.belrito.iris.fragment.ChatGroupFragment;
import org.belrito.iris.fragment.ChatInfoFragment;
import org.belrito.iris.fragment.ChatListFragment;
import org.belrito.iris.fragment.ChatOptionsFragment;
import org.belrito.iris.fragment.ChatRoomFragment;
import org.belrito.iris.fragment.ChatSearchFragment;
import org.belrito.iris.fragment.DetailFragment;
import org.belrito.iris.chat.DialPadFragment;
import org.belrito.iris.chat.MessagesFragment;
import org.belrito.iris.chat.WebViewFragment;
import org.belrito.iris.http.ApiService;
import org.belrito.iris.listener.ActivityLaunchGate;
import org.belrito.iris.listener.LocationSettingsListener;
import org.belrito.iris.manager.AppSession;
import org.belrito.iris.manager.ContactResolver;
import org.belrito.iris.manager.ConversationNavigator;
import org.belrito.iris.manager.LocationTracker;
import org.belrito.iris.manager.NetworkMonitor;
import org.belrito.iris.manager.UiDispatcher;
import org.belrito.iris.push.IMHeadService;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.CacheUtils;
import org.belrito.iris.util.PasswordNavigator;
import org.belrito.iris.util.PreferenceStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen that routes incoming intents (deep links, shared text, message and thread ids) to
 * the right conversation or call, keeps the toolbar and the in-call banner in step with the
 * fragment in the content frame, warns about password and token expiry, and asks the user to turn
 * on device location through GoogleApiClient.
 */
public class HomeScreenActivity extends BaseActivity implements MenuItem.OnMenuItemClickListener, View.OnClickListener, View.OnLongClickListener, SearchView.OnQueryTextListener, ActivityCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ActivityLaunchGate {
    private Toolbar toolbar;
    private RelativeLayout bannerLayout;
    private ViewGroup contentContainer;
    private TextView callProgressText, statusText;
    private ConnectivityReceiver broadcastReceiver = new ConnectivityReceiver();
    MenuItem menuItem;
    private boolean missedCallsDeferred;

    private GoogleApiClient apiClient;
    private LocationRequest locationRequest = null;
    private Status connectionStatus;
    private LocationSettingsListener locationCallback;
    private Handler handler = new Handler();
    private Runnable cacheRefreshTask = new Runnable() {
        public void run() {
            CacheUtils.store(AppSession.getInstance().getCacheData());
        }
    };

    private Intent pendingIntent;

    /**
     * Precedence is fixed: a message id wins, then a "message" launch action, then a launch type
     * with recipients, and anything else goes to CallManager. Share handling below runs after all
     * of these, except when the room "contact" branch returns early. A null intent does nothing.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String launchType = null;
        String msgId = intent.getStringExtra("msgId");
        if (!TextUtils.isEmpty(msgId)) {
            AppLogger.info("DeepLink", "Launching the ChatWindowFragment by using Message Id");
            showMessage(msgId);
        } else {
            launchType = intent.getStringExtra("launch-type");
            String launchAction = intent.getStringExtra("launch-action");
            ArrayList<String> recipients = intent.getStringArrayListExtra("recipients");
            if ("message".equalsIgnoreCase(launchAction)) {
                if (AppUtils.isMessagingEnabled()) {
                    String threadId = intent.getStringExtra("threadId");
                    if (threadId != null) {
                        AppLogger.info("DeepLink", "Launching the ChatWindowFragment by using Thread Id");
                        openChatThread(threadId, recipients, launchType);
                    }
                }
            } else if (!TextUtils.isEmpty(launchType)) {
                // Deep linking
                if (recipients != null && recipients.size() > 0) {
                    // Only the first recipient is used; any others are ignored.
                    String recipient = recipients.get(0);
                    if ("number".equalsIgnoreCase(launchType)) {
                        AppLogger.debug("DeepLink", "Calling Number thru deep link : number=" + recipient);
                        // Spaces are stripped before normalizing, so "555 123 4567" is passed on
                        // as "5551234567".
                        dialDeepLinkNumber(AppUtils.normalizeNumber(recipient.replace(" ", "")));
                    } else {
                        String bridge = null;
                        AppLogger.debug("DeepLink", "Calling Room thru deep link : type=" + launchType + ", recipient=" + recipient);
                        ChatRoom room = ((IrisApp) getApplicationContext()).getDataStore().findRoom(recipient);

                        if (room != null) {
                            if ("contact".equalsIgnoreCase(launchType)) {
                                String numberToCall = AppUtils.getCallableNumber(room);
                                AppLogger.debug("DeepLink", "Calling Number thru deep link : number=" + recipient);
                                dialDeepLinkNumber(numberToCall);
                                // Returning here also skips the share-intent handling at the end
                                // of the method.
                                return;
                            }

                            List<RoomMember> members = room.getMembers();
                            if (members != null) {
                                // Look for the member with the bridge role (3)
                                for (RoomMember mem : members) {
                                    // getRole() is unboxed here, so every member of a found room
                                    // must carry a non-null role.
                                    if (mem.getRole().intValue() == 3) {
                                        bridge = AppSession.getBridgeAddress(mem.getAddress());
                                        AppLogger.debug("DeepLink", "Deep link invocation. Found bridge details in DB for " + recipient +
                                                "\tBridge: " + bridge + ", roomId: " + mem.getRoomId());
                                        break;
                                    }
                                }
                            }
                        }

                        // bridge is only ever set inside the room != null branch, so a non-null
                        // bridge means room is non-null too.
                        if (bridge != null) {
                            Analytics.getInstance().setSource(null);
                            ConversationNavigator.getInstance().openRoom(this, room, 1);

                        } else {
                            AppUtils.showProgressDialog(this, "");
                            // launchType is reassigned above, so it is not effectively final and
                            // cannot be captured by the lambda; this copy can.
                            String type = launchType;
                            new Thread(() -> requestContactDetails(recipient, type)).start();
                        }
                    }

                }
            } else {
                CallManager.getInstance().handleLaunchAction(launchAction, recipients);
            }
        }

        if (!handleShareIntent(intent)) {
            AppLogger.info("HomeScreenActivity", "Displaying progress bar only when activity is not launched by SEND intent");
            if (!AppUtils.isGuestMode()) {
                if (ApiService.getInstance().isLoggedIn()) {
                    if (!TextUtils.isEmpty(launchType)) {
                        launchType.equalsIgnoreCase("GcJoin");
                    }
                }
            }
        }
    }

    /**
     * Runs on a worker thread, so every UI step is posted back with runOnUiThread. An unknown
     * recipient is only logged.
     */
    private void requestContactDetails(String recipient, String launchType) {
        AppLogger.debug("DeepLink", "Deep link Requesting contact details for " + recipient);
        ContactRef contact = AppSession.getInstance().findContact(recipient);
        if (contact != null) {
            if ("contact".equalsIgnoreCase(launchType)) {
                String numberToCall = AppUtils.getCallableNumber(ContactResolver.getInstance().resolve(contact));
                runOnUiThread(() -> openConversation(numberToCall));
            } else {
                Analytics.getInstance().setSource(null);
                runOnUiThread(() -> openConversationForContact(contact));
            }
        } else {
            AppLogger.debug("DeepLink", "Deep link invocation failed for type " + launchType + " for " + recipient);
        }
    }

    private void openConversation(String numberToCall) {
        ConversationNavigator.getInstance().openNumber(this, numberToCall, 1);
    }

    private void openConversationForContact(ContactRef contact) {
        ConversationNavigator.getInstance().openContact(this, contact, 1);
    }

    /**
     * Always allows the launch; a SEND action is only logged.
     */
    @Override
    public boolean canLaunchActivity() {
        String action = getIntent().getAction();
        if (Intent.ACTION_SEND.equals(action)) {
            AppLogger.info("HomeScreenActivity", "canLaunchActivity(): Called this activity via Share Intent");
        }

        return true;
    }

    /**
     * Consumes only text/plain SEND intents while messaging is enabled and returns true for them.
     * Any other action or type returns false, so the caller treats the launch as a normal one.
     */
    private boolean handleShareIntent(Intent intent) {
        String action = getIntent().getAction();
        String type = getIntent().getType();

        if (AppUtils.isMessagingEnabled() && Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                startChatWithText(true, null, 2,
                        getIntent().getStringExtra(Intent.EXTRA_TEXT));
                return true;
            }
        }
        return false;
    }

    /**
     * The message lookup runs off the UI thread. An unknown id ends silently, with nothing opened.
     */
    private void showMessage(final String messageId) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                final MessageBean message = ((IrisApp) getApplication()).getDataStore().findMessage(messageId);
                if (message == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openMessage(message);
                    }
                });
            }
        }).start();
    }

    private void openChatThread(String threadId, final List<String> endpoints, String type) {

        new Thread(() -> openChatWithRecipients(threadId, type, endpoints)).start();

    }

    /**
     * Runs on a worker thread. If the thread has messages, the first one returned is opened. If it
     * has none, one placeholder contact is built per endpoint and a chat is started with them.
     * With neither messages nor endpoints, nothing happens.
     */
    private void openChatWithRecipients(String threadId, String type, List endpoints) {
        ArrayList messages = ((IrisApp) getApplication()).getDataStore().findMessagesByThread(threadId, 1, type);
        if (messages == null || messages.size() == 0) {
            if (endpoints != null && endpoints.size() != 0) {
                List contactsList = new ArrayList();
                for (String endpoint : (List<String>) endpoints) {
                    // The endpoint serves as both id and address; all name and detail fields are
                    // set to empty strings.
                    ContactRef contact = new ContactRef();
                    contact.setId(endpoint);
                    contact.setAddress(endpoint);
                    contact.setFirstName("");
                    contact.setLastName("");
                    contact.setDisplayName("");
                    contact.setEmail("");
                    contact.setTitle("");
                    contact.setCompany("");
                    contactsList.add(contact);
                }

                runOnUiThread(() -> openChatFromList(contactsList, type));
                return;
            }
            return;
        }
        runOnUiThread(() -> showFirstMessage(messages));
    }

    private void openChatFromList(List contactsList, String type) {
        // A type of "chat" starts mode 2; any other type, including null, starts mode 4.
        startChat(false, contactsList,
                "chat".equalsIgnoreCase(type) ? 2 : 4);
        AppUtils.hideProgressDialog();
    }

    private void showFirstMessage(ArrayList messages) {
        MessageBean message = ((MessageBean) messages.get(0));
        openMessage(message);
    }


    /**
     * A value from the config wins, with the resource value passed as its default. The resource
     * value alone is used when there is no config.
     */
    private int getPasswordExpiryWarnDays() {

        ConfigDetailsBean configDetails = AppUtils.getConfigDetails();

        if (configDetails != null) {
            return configDetails.getPasswordExpiryWarnBeforeDays(getResources().getInteger(R.integer.passwordExpiryWarnBeforeDays));
        }
        return getResources().getInteger(R.integer.passwordExpiryWarnBeforeDays);
    }

    private void checkPasswordExpiry() {

        if (!AppUtils.isPasswordExpiryCheckEnabled()) {
            return;
        }

        UserProfileData userProfileData = AppSession.getInstance().getUserProfileData();
        if (userProfileData != null) {
            String expiryDays = userProfileData.getPasswordExpiresDays();

            if (!TextUtils.isEmpty(expiryDays)) {
                long daysToExpire = AppUtils.parseExpiryDays(expiryDays);
                long warnBeforeDays = getPasswordExpiryWarnDays();
                AppLogger.debug("HomeScreenActivity", "Checking the Password expiry to show the dialog asking the user to update the password. [ExpiryDays:" + expiryDays + "]");

                // Warning window is 0 < days <= warn days. With a warn value of 7: 5 days shows
                // the dialog, 10 days shows nothing, and 0 or fewer opens the update-password
                // page.
                if (daysToExpire > 0 && daysToExpire <= warnBeforeDays) {

                    long lastRunTime = PreferenceStore.getInstance().getPasswordWarningTime(ApiService.getInstance().getUserId());

                    // Show the warning at most once a day
                    if (System.currentTimeMillis() >= (lastRunTime + (24 * 60 * 60 * 1000))) {
                        AppLogger.debug("HomeScreenActivity", "Displaying Password Expiry dialog");
                        AppUtils.showPasswordExpiryDialog(this, daysToExpire);
                    }
                } else if (daysToExpire <= 0) {
                    AppLogger.debug("HomeScreenActivity", "Launching the Update Password page since the password was already expired.[ExpiryDays:" + expiryDays + "]");
                    PasswordNavigator.openUpdatePassword(this);
                }
            }
        } else {
            AppLogger.debug("HomeScreenActivity", "User profile Data is null, skipping expiry check");
        }
    }

    private void checkTokenExpiry() {
        // -1 means no expiry is stored. The stored value is in seconds and is turned into
        // milliseconds below.
        Long tokenExpiry = PreferenceStore.getTokenExpiry();
        if (tokenExpiry != -1) {
            tokenExpiry = tokenExpiry * 1000;
            // toHours truncates toward zero. For example, 95.9 hours left gives 95, which maps to
            // 3 days; 60 hours maps to 2 and 30 hours to 1. Anything up to 24, including an expiry
            // already past, maps to 0. Above 96 hours the value stays Integer.MAX_VALUE and no
            // dialog is shown.
            long toHdiff = TimeUnit.MILLISECONDS.toHours(tokenExpiry - System.currentTimeMillis());
            AppLogger.debug("HomeScreenActivity", "Checking the token expiration to show the dialog asking the user to relogin. [ExpiryDays:" + tokenExpiry + "]");
            int daysToExpire = Integer.MAX_VALUE;
            if (toHdiff > 72 && toHdiff <= 96) {
                daysToExpire = 3;

            } else if (toHdiff > 48 && toHdiff <= 72) {
                daysToExpire = 2;

            } else if (toHdiff > 24 && toHdiff <= 48) {
                daysToExpire = 1;

            } else if (toHdiff <= 24) {
                daysToExpire = 0;
            }

            // Unlike the password check, nothing here limits how often the dialog appears; it
            // shows on every call within 96 hours.
            if (daysToExpire <= 3) {
                AppUtils.showTokenExpiryDialog(this, Integer.valueOf(daysToExpire));
            }
        }
    }

    /**
     * Does nothing when the content frame is empty or holds a DetailFragment.
     */
    public void refreshContentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment == null || fragment instanceof DetailFragment) {
            // The toolbar is not updated for DetailFragment.
            return;
        }
        updateToolbarForFragment(fragment);
    }

    public void updateToolbarForFragment(Fragment fragment) {
        // Change the Top Toolbar Color/Visibility/ Text
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                invalidateOptionsMenu();
            }
        });

        if (fragment instanceof CallDialogFragment) {
            toolbar.setVisibility(View.GONE);
        } else {
            updateToolbarVisibility();
        }

        if ((fragment instanceof ChatListFragment) ||
                (fragment instanceof ChatRoomFragment) ||
                (fragment instanceof ChatSearchFragment) ||
                (fragment instanceof ChatGroupFragment) ||
                (fragment instanceof ChatInfoFragment)) {
            TextView toolbarSave = (TextView) toolbar.findViewById(R.id.toolbar_cancel);
            toolbarSave.setText(R.string.save);
            toolbarSave.setVisibility(View.VISIBLE);
            // measure(0, 0) measures with UNSPECIFIED specs, so the button reports its natural
            // width even before layout.
            toolbarSave.measure(0, 0);
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            int saveTv = toolbarSave.getMeasuredWidth();

            // Room left for the custom title is the screen width minus the button, the navigation
            // icon and 100 px. For example, 1080 - 150 - 144 - 100 = 686 px.
            int maxWidth = (size.x - saveTv)
                    - getResources().getDimensionPixelSize(R.dimen.toolbar_nav_icon_width) - 100;
            View customRoot = toolbar.findViewById(R.id.customToolbarRoot);
            if (customRoot != null) {
                ViewGroup.LayoutParams params = customRoot.getLayoutParams();
                params.width = maxWidth;
                customRoot.setLayoutParams(params);
            }
        } else {
            TextView toolbarSave = (TextView) toolbar.findViewById(R.id.toolbar_cancel);
            if (toolbarSave != null) {
                toolbarSave.setText(R.string.cancel);
                toolbarSave.setVisibility(View.GONE);
            }
            View customRoot = toolbar.findViewById(R.id.customToolbarRoot);
            if (customRoot != null) {
                ViewGroup.LayoutParams params = customRoot.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                customRoot.setLayoutParams(params);
            }

        }

        // Navigation is reset only when the fragment is the landing screen for the configured
        // deployment target.
        if (((getLandingTarget() == DeploymentModel.TargetType.MESSAGING && fragment instanceof MessagesFragment) ||
                (getLandingTarget() == DeploymentModel.TargetType.WEB_VIEW && fragment instanceof WebViewFragment)) ||
                (getLandingTarget() == DeploymentModel.TargetType.RECENT_CALLS && fragment instanceof CallLogFragment) ||
                (getLandingTarget() == DeploymentModel.TargetType.DIAL_PAD && fragment instanceof DialPadFragment)) {
            updateNavigation(true, null, -1);
        }


        // The web view gets event 101 only when it is the single back stack entry.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1 &&
                getLandingTarget() == DeploymentModel.TargetType.WEB_VIEW
                && fragment != null && (fragment instanceof WebViewFragment)) {
            ((WebViewFragment) fragment).handleEvent(101);
        }

        // The call log in the menu frame is refreshed only at the root of the back stack: one
        // entry, or two in split view.
        if (getLandingTarget() == DeploymentModel.TargetType.RECENT_CALLS &&
                (getSupportFragmentManager().getBackStackEntryCount() == 1
                        || (getSupportFragmentManager().getBackStackEntryCount() == 2
                        && AppUtils.isSplitView()))) {

            Fragment callLogFragment = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
            if (callLogFragment != null && callLogFragment instanceof CallLogFragment) {
                ((CallLogFragment) callLogFragment).refresh();
            }
        }

        updateChromeForFragment();
    }


    /**
     * Fullscreen is used only while a call is active and the call dialog fills the content frame.
     * The red status bar and call banner appear during a call on tablets, when the content frame
     * is empty, or when the content is not one of the call, options or dial pad screens.
     */
    public void updateChromeForFragment() {


        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (CallManager.getInstance().hasActiveCall() && (fragment instanceof CallDialogFragment)) {
            enterFullscreen();
        } else {
            exitFullscreen();
        }

        if (CallManager.getInstance().hasActiveCall() &&
                (getResources().getBoolean(R.bool.isTablet) ||
                        (isContentFrameEmpty() ||
                                !((fragment instanceof CallDialogFragment) ||
                                        (fragment instanceof ChatOptionsFragment) ||
                                        (fragment instanceof DialPadFragment))))) {

            setStatusBarColor(R.color.SymbolicRed);
            contentContainer.setVisibility(View.VISIBLE);

        } else {

            // Banner text is cleared whenever the banner is hidden, so stale call progress is not
            // shown the next time it appears.
            TextView textView = ((TextView) contentContainer.findViewById(R.id.callProgressText));
            textView.setText("");

            setStatusBarColor(R.color.PrimaryBackground);
            contentContainer.setVisibility(View.GONE);
            // new Handler() binds to the calling thread's looper, so this method must run on a
            // thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateNavigationIcon();
                }
            }, 200);
        }

    }

    /**
     * Text is applied only while the banner is visible; text set while it is hidden is dropped,
     * not kept.
     */
    public void setCallProgressText(String text) {
        if (contentContainer.getVisibility() == View.VISIBLE) {
            TextView textView = ((TextView) contentContainer.findViewById(R.id.callProgressText));
            textView.setText(text);
        }
    }

    /**
     * Both the window flag and the decor view system UI flag are set; exitFullscreen undoes both.
     */
    private void enterFullscreen() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private void exitFullscreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // When missed calls were deferred, services resume right away and the web view gets its
        // missed-call event. Otherwise resuming is posted, so it runs after onStart returns.
        if (missedCallsDeferred) {
            resumeServices(true);
        } else {
            handler.post(new Runnable() {
                public void run() {
                    resumeServices(false);
                }
            });
        }
    }

    private void resumeServices(boolean missedCallsResumed) {
        // Without an api client, location setup is skipped. A connected client is handed to the
        // tracker; a disconnected one is asked to connect.
        if (apiClient != null) {
            if (apiClient.isConnected())
                LocationTracker.getInstance().setApiClient(apiClient);
            else
                apiClient.connect();
        }

        // A failure to register the connectivity receiver is logged and startup goes on.
        try {
            registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            AppLogger.error("HomeScreenActivity", e.getMessage(), e);
        }

        // Messages are fetched only while online, and only if a forced fetch is flagged, a sync is
        // required or presence is enabled.
        if (NetworkMonitor.getInstance().isConnected(this) && (PreferenceStore.getBoolean("FORCE_MH", false) || (AppUtils.isMessageSyncRequired() || AppUtils.isPresenceEnabled()))) {
            // The flag is cleared before the request is sent, so a forced fetch is tried once even
            // if the request then fails.
            PreferenceStore.putBoolean("FORCE_MH", false);
            AppLogger.debug("HomeScreenActivity", "Request for get messages");
            ApiService.getInstance().getMessages(PreferenceStore.getSyncToken(), new Callback<MessageResponse>() {
                @Override
                public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                    if (AppUtils.isPresenceEnabled()) {
                        AppLogger.debug("HomeScreenActivity", "Get Presence");
                        cancelPendingRequests(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshWebViewMenu(false);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call<MessageResponse> call, Throwable t) {
                }
            });
        }


        PreferenceStore.getInstance();
        // Resets the stored background start time to 0 each time the activity comes to the
        // foreground.
        PreferenceStore.putLong("BACKGROUND_START_TIME", (long) 0);

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                checkPasswordExpiry();
            }
        });

        // The IM head service is stopped whenever this activity resumes its services.
        stopService(new Intent(this, IMHeadService.class));

        if (missedCallsResumed) {
            if (getLandingTarget() == DeploymentModel.TargetType.WEB_VIEW) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(WebViewFragment.TAG);
                if (fragment != null)
                    ((WebViewFragment)fragment).handleEvent(100);
            }
        }
    }

    public void requestLocation(LocationSettingsListener locationCallback) {
        UiDispatcher.dispatch(this, () -> requestLocationSettings(locationCallback));
    }


    /**
     * The callback is kept in a field, so a newer request replaces it and only the latest caller
     * hears the result.
     */
    private void requestLocationSettings(LocationSettingsListener locationCallback) {
        this.locationCallback = locationCallback;

        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setInterval(60000);
        // 1 * 60 * 60 * 1000 = 3,600,000 ms, which is one hour.
        locationRequest.setFastestInterval(1 * 60 * 60 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // Shows the resolution dialog without a "never" choice.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                handleLocationResult(locationSettingsResult);
            }

            public void handleLocationResult(LocationSettingsResult locationSettingsResult) {
                connectionStatus = locationSettingsResult.getStatus();

                // Only SUCCESS and RESOLUTION_REQUIRED are handled. For any other status code the
                // listener is not called.
                switch (connectionStatus.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        AppLogger.debug("HomeScreenActivity", "Location::log Device Location service is already enabled.");
                        LocationSettingsStates locationSettingStates = locationSettingsResult.getLocationSettingsStates();
                        if (HomeScreenActivity.this.locationCallback != null) {
                            // Inside the SUCCESS case this comparison always yields true.
                            HomeScreenActivity.this.locationCallback.onLocationSettingsChecked(connectionStatus.getStatusCode() == LocationSettingsStatusCodes.SUCCESS);
                        }
                        break;

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            AppLogger.debug("HomeScreenActivity", "Location::log Requesting for user action to enabled the Device Location service for balanced power accuracy.");
                            // The user's answer comes back in onActivityResult with request code
                            // 10010; the listener is not called from here.
                            connectionStatus.startResolutionForResult(HomeScreenActivity.this, 10010);
                        } catch (IntentSender.SendIntentException e) {
                            AppLogger.error("HomeScreenActivity", e.getMessage(), e);
                        }
                        break;
                }
            }
        });
    }

}
