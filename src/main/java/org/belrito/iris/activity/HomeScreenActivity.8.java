package org.belrito.iris.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.TDS.UC.mob.android.Prod.R;
import com.belrito.android.common.activity.CommonActivityCallback;
import com.belrito.android.common.calls.CallSettings;
import com.belrito.android.log.Logger;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.xsilibrary.contact.ContactRef;
import com.belrito.android.xsilibrary.core.PullCallRecord;
import com.belrito.android.xsilibrary.core.PullCallResponse;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import io.reactivex.android.schedulers.AndroidSchedulers;
import java.util.ArrayList;

import org.belrito.iris.adapter.MenuAdapter;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.calls.CallManager;
import org.belrito.iris.customviews.SlidingLayer;
import org.belrito.iris.datamodel.MenuItemModel;
import org.belrito.iris.datamodel.NotificationModel;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.fragment.AutoConfigBwkSFragment;
import org.belrito.iris.fragment.CommonDialogFragment;
import org.belrito.iris.chat.ConversationFragment;
import org.belrito.iris.fragment.DetailFragment;
import org.belrito.iris.chat.DialpadFragment;
import org.belrito.iris.chat.MessagesFragment;
import org.belrito.iris.fragment.PhoneNumberFragment;
import org.belrito.iris.http.ApiService;
import org.belrito.iris.listener.ActivityLaunchGate;
import org.belrito.iris.listener.LocationRequestListener;
import org.belrito.iris.manager.AppSession;
import org.belrito.iris.manager.ContactManager;
import org.belrito.iris.manager.ConversationNavigator;
import org.belrito.iris.manager.ModuleRouter;
import org.belrito.iris.manager.NotificationCenter;
import org.belrito.iris.manager.PlayServicesManager;
import org.belrito.iris.manager.RoomManager;
import org.belrito.iris.manager.UiDispatcher;
import org.belrito.iris.tracking.CallTracker;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.PreferenceStore;
import org.belrito.iris.util.SessionUtils;

public class HomeScreenActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, MenuItem.OnMenuItemClickListener, View.OnLongClickListener, CommonActivityCallback, SearchView.OnQueryTextListener, ActivityLaunchGate, View.OnClickListener {

    private static final String TAG = "HomeScreenActivity";

    private static final int REQ_CODE_ENABLE_LOCATION = 10010;
    private static final int REQ_CODE_WELCOME = 10020;

    private Intent pendingIntent = null;
    private VoipSwitchListener activityHelper;
    private MenuAdapter menuAdapter;
    private ArrayList<MenuItemModel> menuItems;
    private String launchAction;

    private View.OnClickListener clickListener;
    private ChangeObserver contentObserver;

    private LocationRequestListener locationCallback;
    private GoogleApiClient apiClient;
    private boolean backButtonVisible = false;
    private Dialog dialog;
    private Handler handler = new Handler();
    private long lastEventTime = 0L;
    private Toolbar toolbar;
    private RelativeLayout offlineBanner;
    MenuItem menuItem;


    private ViewGroup contentContainer;


    private View contentView;


    private SlidingLayer slidingLayer;

    private Runnable sessionUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            SessionUtils.update(AppSession.getInstance().getSessionInfo());
        }
    };

    /**
     * The fragment is added by tag with no container. commitAllowingStateLoss lets this run after
     * onSaveInstanceState without throwing, but the add may then be lost if the activity is
     * restored.
     */
    public void showAutoConfigScreen(boolean isLogin) {
        Logger.info(TAG,"Launching Auto config bwks Screen");
        AutoConfigBwkSFragment autoConfigFragment = new AutoConfigBwkSFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("onLogin",isLogin);
        autoConfigFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(autoConfigFragment, "AutoConfigBwkSFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }


    public void showPhoneNumberScreen() {
        Logger.info(TAG,"Launching phone number screen");
        PhoneNumberFragment phoneNumberFragment = new PhoneNumberFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(phoneNumberFragment, "PhoneNumberFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Acts only when no own number is stored and the check is not disabled. A missing config is
     * treated the same as phone number being disabled, and falls through to syncIfStale.
     */
    private void checkPhoneNumberSetup() {
        String activationCode = PreferenceStore.getOwnPhoneNumber(null);
        if (TextUtils.isEmpty(activationCode)) {
            if(!AppUtils.isPhoneNumberCheckDisabled()) {
                ConfigDetailsBean configDetailsBean = AppUtils.getConfigDetails();
                if(configDetailsBean != null && configDetailsBean.isPhoneNumberEnabled()) {
                    showPhoneNumberScreen();
                } else {
                    syncIfStale();
                    Logger.debug("AutomaticUpdateCheck", "From - no phonenumber enabled");
                }
            }
        }
    }

    /**
     * The login flag does the post-login work; otherwise only the own-number check runs. The
     * "launch_bwks" screen is chosen only on a fresh start (no saved state), so recreation such as
     * rotation does not show it again.
     */
    private void handleLaunchIntent(Bundle inSavedState) {
        if (getIntent().getBooleanExtra("launch_login", false)) {
            CallManager.getInstance().onLoginCompleted();
            if (inSavedState == null && getIntent().hasExtra("launch_bwks")) {
                String action = getIntent().getStringExtra("launch_bwks");
                if ("auto_config_bwks_number".equals(action)) {
                    showAutoConfigScreen(true);
                } else if ("phone_number".equals(action)) {
                    showPhoneNumberScreen();
                } else {
                    String phoneNumber = PreferenceStore.getOwnPhoneNumber(null);
                    CallSettings.getInstance().setOwnPhoneNumber(phoneNumber);
                    if(!NotificationCenter.getInstance().isUpdateScheduled())
                        NotificationCenter.getInstance().scheduleUpdate("update_call_option");
                    NotificationCenter.getInstance().processUpdates();
                    UiDispatcher.start(this);
                    Logger.debug("AutomaticUpdateCheck", "From - login - number already added to bwks");
                    syncIfStale();
                }
                // The extra is removed once handled, so a later read of the same intent does not
                // route to the screen a second time.
                getIntent().removeExtra("launch_bwks");
            }
        } else {
            checkPhoneNumberSetup();
        }
    }


    @Override
    public void onConnected(Bundle bundle) {
        Logger.info(TAG, "Google API Client On Connected");
        PlayServicesManager.getInstance().setApiClient(apiClient);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Logger.info(TAG, "Google API Client On Suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.info(TAG, "Google API Client On Failed");
        if ( !isFinishing()) {
            GoogleApiAvailability.getInstance().getErrorDialog(
                    this, connectionResult.getErrorCode(), 0).show();
        }
    }

    /**
     * Returns true whenever a profile exists, even if updating the header threw. The display name
     * is set only when both names are non-empty; the header is updated either way.
     */
    public boolean refreshUserProfile() {
        UserProfileData userProfile = AppSession.getInstance().getUserProfile();
        if (userProfile != null) {
            try {
                AppUtils.updateUserName(userProfile.getFirstName(), userProfile.getLastName());
                if(!TextUtils.isEmpty(userProfile.getFirstName()) && !TextUtils.isEmpty(userProfile.getLastName())){
                    // Name order, for first "Ming" and last "Li": East Asian gives "LiMing" with
                    // no separator, showFirstNameFirst gives "Ming Li", otherwise "Li, Ming".
                    if (AppUtils.isEastAsianName(userProfile.getFirstName(),userProfile.getLastName())){
                        menuAdapter.getProfileHeader().setDisplayName(userProfile.getLastName() + userProfile.getFirstName());
                    }else if (AppUtils.showFirstNameFirst){
                        menuAdapter.getProfileHeader().setDisplayName(userProfile.getFirstName() + " " + userProfile.getLastName());
                    }else{
                        menuAdapter.getProfileHeader().setDisplayName(userProfile.getLastName() + ", " + userProfile.getFirstName());
                    }
                }
                menuAdapter.getProfileHeader().update(getApplicationContext());
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage(), e);
            }
        }
        return userProfile != null;
    }

    /**
     * launchAction keeps the last query text. The fragment manager is tried in order: common
     * dialog, then split view, then the activity's own.
     */
    private void applySearchQuery(String newText) {
        launchAction = newText;
        FragmentManager fragmentManager = getCommonDialogFragmentManager();
        if (fragmentManager == null)
            fragmentManager = getSplitViewFragmentManager();
        if (fragmentManager == null)
            fragmentManager = getSupportFragmentManager();

        // The content frame takes the query if it holds a DetailFragment or MessagesFragment. Only
        // otherwise is a MessagesFragment in the menu frame searched.
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.content_frame);
        if(currentFragment != null && currentFragment instanceof DetailFragment) {
            DetailFragment detailFragment = (DetailFragment)currentFragment;
            detailFragment.setSearchQuery(newText);
        } else if(currentFragment != null && currentFragment instanceof MessagesFragment) {
            MessagesFragment messagesFragment = (MessagesFragment)currentFragment;
            messagesFragment.setSearchQuery(newText);
        } else {
            currentFragment = fragmentManager.findFragmentById(R.id.menu_frame);
            if(currentFragment != null && currentFragment instanceof MessagesFragment) {
                MessagesFragment messagesFragment = (MessagesFragment)currentFragment;
                messagesFragment.setSearchQuery(newText);
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        Logger.debug("HomeScreenActivity", "[onQueryTextSubmit]Searching from the Toolbar search [SearchQuery:" + newText+"]");
        applySearchQuery(newText);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Logger.debug("HomeScreenActivity", "[onQueryTextChange]Searching from the Toolbar search [SearchQuery:" + newText+"]");
        applySearchQuery(newText);
        // This lookup skips the split-view manager that applySearchQuery uses. A DetailFragment
        // here gets both setSearchQuery and onSearchTextChanged for each change.
        FragmentManager fragmentManager = getCommonDialogFragmentManager();
        if (fragmentManager == null)
            fragmentManager = getSupportFragmentManager();

        Fragment currentFragment = fragmentManager.findFragmentById(R.id.content_frame);
        if(currentFragment instanceof DetailFragment) {
            DetailFragment detailFragment = (DetailFragment)currentFragment;
            detailFragment.onSearchTextChanged(newText);
        }
        return true;
    }

    public void dismissProgress() {
        AppUtils.hideProgress();
    }

    @Override
    public void openNotification(final NotificationModel model) {
        // This may be called off the main thread, so the sliding layer is touched only inside
        // runOnUiThread. A null model closes the layer and restores the navigation icon.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "Opening the Notification in the Snackbar");
                if (model != null) {
                    if (!slidingLayer.isOpened()) toggleSlidingLayer();
                    showNotification(model);
                } else {
                    if (slidingLayer.isOpened()) toggleSlidingLayer();
                    updateNavigationIcon();
                }
            }
        });
   }

    /**
     * This method will "refresh" the UI of the list so that it shows
     * any presence updates that have happened since it was last rebuilt.
     */
    public void refreshPresence() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (menuAdapter != null) {
                    Logger.info(TAG, "Updating the presence");
                    menuAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void onPresenceChanged() {
        refreshPresence();
    }

    /**
     * A true value means a back button is shown, so the sliding-menu icon is used only when it is
     * false.
     */
    public void setBackNavigation(boolean changed,View.OnClickListener onClickListener, int resID) {
        backButtonVisible = changed;
        updateNavigationIcon(!changed, onClickListener, resID);
    }

    public void updateNavigationIcon(boolean showSlidingMenu, View.OnClickListener onClickListener, int resId) {
        if (showSlidingMenu)
            updateNavigationIcon();
        else {
            // A resId of -1 removes the icon. The click listener is still set in that case.
            if (resId != -1) {
                Drawable upArrow = AppUtils.getTintedDrawable(resId,
                        R.color.ContentBackground);
                toolbar.setNavigationIcon(upArrow);
            } else {
                toolbar.setNavigationIcon(null);
            }

            toolbar.setNavigationOnClickListener(onClickListener);
        }

        updateToolbarVisibility();
    }

    private void updateToolbarVisibility() {
        // The checks are ordered: a tablet landing on a web view always hides the toolbar, even
        // with content shown.
        if(getResources().getBoolean(R.bool.isTablet) && getLandingTarget() == DeploymentModel.TargetType.WEB_VIEW) {
            //Hide the toolbar only when landing target is web page.
            toolbar.setVisibility(View.GONE);
        } else if(isContentFrameEmpty()) {
            // With an empty content frame, landscape tablets keep the toolbar but hide its title,
            // subtitle, count and cancel children. All other devices hide it.
            toolbar.setNavigationIcon(null);
            if(getResources().getBoolean(R.bool.isTablet) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setToolbarChildVisibility(R.id.unreadcount, View.GONE);
                setToolbarChildVisibility(R.id.toolbar_title, View.GONE);
                setToolbarChildVisibility(R.id.toolbar_subtitle, View.GONE);
                setToolbarChildVisibility(R.id.toolbar_cancel, View.GONE);
                toolbar.setVisibility(View.VISIBLE);
            } else {
                toolbar.setVisibility(View.GONE);
            }
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    private void setToolbarChildVisibility(int resId, int visibility) {
        if(toolbar!=null) {
            View child = toolbar.findViewById(resId);
            if (child != null)
                child.setVisibility(visibility);
        }
   }

    public void navigateBack(boolean root) {
        // For root, a single back-stack entry dismisses the whole common dialog instead of popping
        // it to an empty state.
        if(root) {
            FragmentManager fragmentManager = getCommonDialogFragmentManager();
            if(fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
                if(fragmentManager.getBackStackEntryCount() == 1) {
                    dismissCommonDialog();
                } else {
                    fragmentManager.popBackStackImmediate();
                }
            }
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // At least one entry is always left on the activity's back stack.
            if(fragmentManager.getBackStackEntryCount() > 1) {
                fragmentManager.popBackStackImmediate();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info(TAG, "[onActivityResult] requestCode:" + requestCode + ",resultCode:" + resultCode + ",data:" + (data != null ? data.toString() : ""));
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode== 1020){
            DialpadFragment dialPadFragment = (DialpadFragment) getSupportFragmentManager().findFragmentByTag(DialpadFragment.TAG);
            if(dialPadFragment != null){
                dialPadFragment.refresh();
            }
        } else if(requestCode==REQ_CODE_ENABLE_LOCATION){
            if(resultCode==Activity.RESULT_OK){
                // An accepted location prompt is reported only when a listener is set. A rejection
                // is logged but not reported to it.
                if(locationCallback != null) {
                    Logger.debug(TAG, "Location::log Device Location service is accepted");
                    locationCallback.onLocationServiceResult(true);
                }
            } else{
                if(resultCode==Activity.RESULT_CANCELED){
                    Logger.debug(TAG, "Location::log Device Location service is rejected");
                }

            }
        } else if( requestCode==REQ_CODE_WELCOME){
            // The default screen is shown only when the result carries the expected "id" extra; a
            // null intent is ignored.
            if(data!=null && data.getIntExtra("id",-1)==1012){
                showDefaultScreen();
            }
        }
        // Every result, whatever the request code, is also forwarded to a visible
        // CommonDialogFragment, after the handling above.
        DialogFragment common = (DialogFragment) getSupportFragmentManager().findFragmentByTag(CommonDialogFragment.TAG);
        if(common !=null && common.isVisible()){
            if(common instanceof CommonDialogFragment){
                common.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void clearNotification() {
        NotificationCenter.NotificationEntry notification = NotificationCenter.getInstance().findNotification(200);
        if (notification != null) {
            NotificationCenter.getInstance().cancelNotification(notification);
        }

    }

    /**
     * The observer retries at most once. A "refresh token" reply (case-insensitive) refetches with
     * checkIfRetry false, so a second such reply only ends the chain.
     */
    public io.reactivex.f.b_2 createTokenObserver(final boolean checkIfRetry, final ContactRef contact) {
        return new io.reactivex.f.b_2() {
            @Override
            public void onComplete() {
                AppUtils.hideProgress();
            }

            @Override
            public void onError(Throwable e) {
                Logger.error(TAG, e.getMessage(), e);
                // The error callback may arrive off the main thread, so the toast and the progress
                // hide are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(HomeScreenActivity.this, getString(R.string.room_info_not_available), Toast.LENGTH_LONG).show();
                        AppUtils.hideProgress();
                    }
                });
            }

            @Override
            public void onNext(final Object token) {
                if (checkIfRetry && token instanceof String &&
                        ((String)token).equalsIgnoreCase("refresh token")) {
                    ApiService.getInstance().fetchRoomInfo(contact, createTokenObserver(false, contact));
                }
            }
        };
    }

    private void joinRoomFromSideMenu() {
        Logger.debug(TAG, "Joing room from side menu");
        // Room type 2 opens the room URL directly. Every other type toggles the own room between
        // joined and left.
        if (RoomManager.getInstance().getRoomType(ApiService.getInstance().getServerConfig()) == 2) {
            String url = RoomManager.getInstance().getRoomUrl(null, ApiService.getInstance().getServerConfig());
            if (!TextUtils.isEmpty(url)) {
                AppUtils.openUrl(url);
            } else {
                Logger.debug(TAG,"Webex url is empty");
                Toast.makeText(this, getString(R.string.room_info_not_available), Toast.LENGTH_LONG).show();
            }
        } else {
            final ContactRef ownContactInfo = ContactManager.getInstance().getOwnContact();
            if(ownContactInfo == null) {
                Logger.debug(TAG, "ownContactInfo is null");
                // Returning here skips the adapter refresh at the end of the method.
                return;
            }
            String roomId = RoomManager.getInstance().getRoomId(ownContactInfo.getContactId(), ownContactInfo.getUserId());
            if(roomId != null) {
                if (ModuleRouter.getInstance().isRoomActive(roomId)) {
                    Logger.debug(TAG, "Room is active called leaveRoom");
                    ModuleRouter.getInstance().leaveRoom(roomId, false);
                } else {
                    Logger.debug(TAG, "Room is not active called joinRoom");
                    joinRoom(roomId, ownContactInfo.getUserId());
                }
            } else {
                Logger.debug(TAG,"joinRoom --- roomId is null");
            }
        }
        menuAdapter.notifyDataSetChanged();
    }



    public void joinRoom(String roomId, String roomUser) {
        if (TextUtils.isEmpty(roomId)) {
            Logger.debug(TAG, "joinRoom() - roomId is null");
            return;
        }

        // If the open conversation already belongs to this room (its window id equals or starts
        // with the room id), it is refreshed in place rather than opened again.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (currentFragment instanceof ConversationFragment) {
            ConversationFragment conversationFragment = (ConversationFragment) currentFragment;
            final MessageBean messageBean = conversationFragment.getMessageBean();
            if (!TextUtils.isEmpty(messageBean.getWindowId())
                    && (messageBean.getWindowId().startsWith(roomId) || messageBean.getWindowId().equalsIgnoreCase(roomId))) {
                conversationFragment.refreshConversation();
                return;
            }
        }
        // Only the first message returned is opened. An empty or null result opens nothing.
        ArrayList<MessageBean> messages = ((IrisApp) getApplicationContext()).getMessageRepository().getMessages(roomId, roomUser, 1);
        if(messages != null && messages.size() > 0) {
            openConversation(messages.get(0), true, 0);
        }
    }

    /**
     * With options true, this only checks for an active call and shows or hides the pull-call menu
     * entry. With false, it dials the pulled call's number.
     */
    private void handlePullCall(final boolean options) {
        // Without a session, no request is made, so there is no response to handle.
        if(AppSession.getInstance().getSession() == null) {
            //Session is not available and ignore pullcall observer response.
            return;
        }
        // The work is subscribed off the main thread and observed on it. Errors from the source
        // are dropped without any dialog.
        AppSession.getInstance().getPullCallInfo().subscribeOn(io.reactivex.h.a_2.b()).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.f.b_2() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onNext(Object response) {
                handleResponse((PullCallResponse) response);
            }

            public void handleResponse(PullCallResponse pullCallResponse) {
                if(pullCallResponse == null) {
                    return;
                }
                try {
                    final PullCallRecord record = pullCallResponse.getRecord();

                    if(options) {
                        if (record == null) {
                            runOnUiThread(() -> onNoActiveCall());
                            // Removal relies on MenuItemModel equality, since a fresh model is
                            // built for the comparison.
                            MenuItemModel pullcallMenuItem = buildSliderItem(getApplicationContext(), R.array.menu_pullcall);

                            if(menuItems != null  && menuItems.contains(pullcallMenuItem)) {
                                menuItems.remove(pullcallMenuItem);
                            }
                        } else {
                            runOnUiThread(() -> onActiveCallFound(record));
                        }
                    } else {
                        String number = record.getNumber();
                        if(TextUtils.isEmpty(number)) {
                            if(!options) {
                                runOnUiThread(() -> showPullCallError());
                            }
                        } else {
                            // The tracking source is cleared before dialing, so this call is not
                            // tagged with a previous source.
                            CallTracker.getInstance().setSource(null);
                            ConversationNavigator.getInstance().dial(HomeScreenActivity.this, PhoneNumberUtils.stripSeparators(number), 1);
                        }
                    }
                } catch (Exception exception) {
                    Logger.error(TAG, exception.getMessage(), exception);
                    runOnUiThread(() -> showPullCallFailure());
                }
            }

            private void onNoActiveCall() {
                if (menuAdapter != null) {
                    menuAdapter.setPullCallHidden(true);
                    menuAdapter.notifyDataSetChanged();
                }
            }

            private void onActiveCallFound(PullCallRecord record) {
                ConversationNavigator.getInstance().pullCall(PhoneNumberUtils.stripSeparators(record.getNumber()));
                if (menuAdapter!=null){
                    menuAdapter.setPullCallHidden(false);
                    menuAdapter.notifyDataSetChanged();
                }
            }

            private void showPullCallError() {
                HomeScreenActivity.this.showErrorDialog(getString(R.string.error), getString(R.string.pull_call_error));
            }

            private void showPullCallFailure() {
                HomeScreenActivity.this.showErrorDialog(getString(R.string.error), getString(R.string.pull_call_error));
            }
        });
    }

    private void dialDeepLinkNumber(final String number) {
        Logger.debug("DeepLink", "Calling Number " + number);
        ConfigDetailsBean configDetailsBean = AppUtils.getConfigDetails();
        // With preview enabled, the number is placed in the dial pad with AUTO_DIAL false, so the
        // user must start the call.
        if (configDetailsBean != null && configDetailsBean.getPreviewUrlSchemeNumberToDialInDialPad()) {
            Bundle bundle = new Bundle();
            bundle.putString("NUMBER_TO_DIAL", number);
            bundle.putBoolean("AUTO_DIAL", false);
            showDialPad(bundle, null);
        } else {
            if (ConversationNavigator.getInstance().hasMultipleCallOptions()) {
                // Posted so the menu opens once the view can show it. The number travels in the
                // view tag under R.id.data. The view is unregistered right after opening, so a
                // later long press does not show this menu.
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        contentView.setTag(R.id.data, number);
                        registerForContextMenu(contentView);
                        openContextMenu(contentView);
                        unregisterForContextMenu(contentView);
                    }
                });
            } else {
                // With a single call option, the number is dialed at once, with no menu.
                ConversationNavigator.getInstance().dial(this, number, 1);
            }
        }
    }
}
