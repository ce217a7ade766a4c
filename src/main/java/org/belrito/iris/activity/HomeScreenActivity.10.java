package org.belrito.iris.activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.TDS.UC.mob.android.Prod.R;
import com.belrito.android.common.activity.CallUiListener;
import com.belrito.android.common.calls.Call;
import com.belrito.android.common.calls.CallSettings;
import com.belrito.android.logging.Logger;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.umslibrary.model.LinkBean;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import java.util.List;

import org.belrito.iris.adapter.MenuAdapter;
import org.belrito.iris.analytics.AnalyticsManager;
import org.belrito.iris.call.CallManager;
import org.belrito.iris.call.dialog.CallDialogFragment;
import org.belrito.iris.datamodel.MenuItemModel;
import org.belrito.iris.chat.BaseDialogFragment;
import org.belrito.iris.chat.CallLogFragment;
import org.belrito.iris.chat.CallSettingsFragment;
import org.belrito.iris.chat.ContactDetailDialogFragment;
import org.belrito.iris.chat.ConversationFragment;
import org.belrito.iris.chat.DetailFragment;
import org.belrito.iris.chat.DialPadDialogFragment;
import org.belrito.iris.chat.DialPadFragment;
import org.belrito.iris.chat.MessagesFragment;
import org.belrito.iris.chat.SplitViewFragment;
import org.belrito.iris.chat.VoiceMailFragment;
import org.belrito.iris.chat.WebViewFragment;
import org.belrito.iris.http.ApiService;
import org.belrito.iris.listener.UiEventListener;
import org.belrito.iris.manager.SessionManager;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.CacheHelper;
import org.belrito.iris.util.PreferenceStore;

/**
 * Home screen host: routes tabs, deep links and notification intents to fragments in the menu and
 * content frames. Tablets use dialogs and a split view where phones use fragment transactions.
 */
public class HomeScreenActivity extends BaseActivity implements MenuItem.OnMenuItemClickListener,
        View.OnClickListener, View.OnLongClickListener, SearchView.OnQueryTextListener, CallUiListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, UiEventListener {

    private static final String TAG = "HomeScreenActivity";
    private ImageView iconView;
    private TextView statusText;
    private TextView footerView;
    private TextView joinRoomLabel;
    private TextView titleView;
    private Dialog dialog;
    private AccessibilityManager accessibilityManager;
    private Status connectionStatus;
    private RelativeLayout bannerLayout;
    private Intent pendingIntent;
    private Toolbar toolbar;
    private DrawerLayout mDrawerLayout;

    private ClipboardManager.OnPrimaryClipChangedListener clipChangeListener;

	private VoipSwitchListener activityHelper;

	private boolean missedCallsDeferred;

	private MenuAdapter menuAdapter;

	private boolean isLaunchedFromNotification = false;

	/**
	 * Rebuilds the cache from the current session's user data each time it runs.
	 */
	private Runnable cacheRefreshTask = new Runnable() {

		@Override
		public void run() {

			CacheHelper.refresh(SessionManager.getInstance()
					.getUserData());
		}
	};

	MenuItem menuItem;

	/**
	 * The type values are passed to the fragment as "sip_type" and "type". The fragment replaces
	 * the content frame and is added to the back stack under its own tag.
	 */
	public void launchDialpadFragment(int type, int typeOfCall, FragmentManager fm) {
		Logger.info(TAG, "Launching Dialpad Fragment");

		DialPadFragment f = new DialPadFragment();
		Bundle b = new Bundle();
		b.putInt("sip_type", type);
		b.putInt("type", typeOfCall);
		f.setArguments(b);
		FragmentTransaction ft;
		// A null manager falls back to the activity's own manager, so callers outside a child
		// fragment can pass null.
		if (fm == null) {
			ft = getSupportFragmentManager().beginTransaction();
		} else {
			ft = fm.beginTransaction();
		}
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left,
				R.anim.slide_out_right);
		ft.replace(R.id.content_frame, f, DialPadFragment.TAG);
		ft.addToBackStack(DialPadFragment.TAG);
		// Allowing state loss lets this run after the activity state is saved. In that case the
		// transaction is not restored if the activity is recreated.
		ft.commitAllowingStateLoss();
	}

	public void showVoiceMail() {
		Logger.debug(TAG, "Voice mail action");

		mDrawerLayout.closeDrawers();
		FragmentManager mFragmentManager;
		// On tablets, voicemail lives in the detail pane, so its manager is checked for an
		// existing voicemail fragment. A null manager skips the check.
		if (getResources().getBoolean(R.bool.isTablet)) {
			mFragmentManager = getDetailFragmentManager();
		} else {
			mFragmentManager = getSupportFragmentManager();
		}

		if (mFragmentManager != null) {
			Fragment mVmSummaryFragment = mFragmentManager.findFragmentById(R.id.content_frame);
			// Returning early keeps a second voicemail fragment from being stacked on the one
			// already shown.
			if (mVmSummaryFragment != null && (mVmSummaryFragment instanceof VoiceMailFragment)) {
				Logger.debug(TAG, "Voice mail fragment is already in foreground");
				return;
			}
		}

        // Dismiss the existing contact detail dialog
        Fragment fragment1 = getSupportFragmentManager().findFragmentByTag("ContactDetailDialogFragment");
        if (fragment1 instanceof ContactDetailDialogFragment) {
            ((ContactDetailDialogFragment) fragment1).dismissAllowingStateLoss();
        }

        // Dismiss the existing CallDialogFragment dialog
        Fragment fragment2 = getSupportFragmentManager().findFragmentByTag("calldialogfragment");
        if (fragment2 instanceof CallDialogFragment) {
            ((CallDialogFragment) fragment2).dismissAllowingStateLoss();
        }

        // 1025 is the same id the "voicemail" deep link maps to. Tablets show it as a dialog, and
        // phones show it as a menu fragment.
        if (getResources().getBoolean(R.bool.isTablet)) {
            Bundle mBundle = new Bundle();
            mBundle.putInt("fragmentId", 1025);
            mBundle.putInt("position", 0);
            showCommonDialog(mBundle);
        } else {
            launchMenuFragment(0, 1025, null, null);
        }
	}

    /**
     * 1, 2 and 3 select the fragment for a new call, a transfer and a conference in
     * showFragmentForType.
     */
    public void requestNewSipCall() {
        Logger.info(TAG, "Request New Sip Call");
        showFragmentForType(1);
    }

    public void requestSipTransfer() {
        Logger.info(TAG, "Request Sip Transfer ");
        showFragmentForType(2);
    }

    public void requestSipConference() {
        Logger.info(TAG, "Request Sip Conference ");
        showFragmentForType(3);
    }

    @Override
    public void onCallStateChanged(Call call, boolean isHOBO) {
        if (CallManager.getInstance().isCallScreenShown()) {
            CallManager.getInstance().dismissCallScreen();
        }
     }

    @Override
    public void showXsiCall() {
        Logger.info(TAG, "Show Xsi Call");
        // Posting runs the call screen after the current message finishes. new Handler() binds to
        // the calling thread's looper, so this must be called on a looper thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                CallManager.getInstance().showCallScreen();
            }
        });
    }

    @Override
    public void showChatTab() {
        Logger.info(TAG, "Show Chat Tab");

        // The call screen is hidden and dialogs are dismissed before the messages tab is rendered,
        // so neither stays above it.
        CallManager.getInstance().hideCallScreen();
        //Removing existing dialogs before chat tab rendering
        dismissAllDialogs(getSupportFragmentManager());

        Fragment mChatFragment = getSupportFragmentManager().
                findFragmentByTag(MessagesFragment.TAG);

        if (mChatFragment == null) {
            showMessagesTab();
        } else {
            // When messaging is not the landing target, the messages fragment is not the base
            // entry, so the whole stack except the target is cleared.
            if (getLandingTarget() != DeploymentModel.TargetType.MESSAGING) {
                clearBackStackExceptTarget(); // remove all fragments upon user selects messages
            } else {
                FragmentManager fm = getSupportFragmentManager();
                while (fm.getBackStackEntryCount() > 1) { // keep the first back stack entry
                    fm.popBackStackImmediate();
                }
            }
            updateChromeForFragment();
        }
    }

    @Override
    public void showDialpadTab() {
        Logger.info(TAG, "Show Dialpad Tab");
        DialPadDialogFragment mDialpadTab = (DialPadDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("DialPadDialogFragment");

        if (mDialpadTab == null) {
            mDialpadTab = new DialPadDialogFragment();
        }

        // executePendingTransactions makes the fragment findable by tag and isAdded() true right
        // away. Without it, a quick second call would add the dialog twice.
        if (!mDialpadTab.isAdded()) {
            getActivityHelper().showDialogFragment(mDialpadTab, "DialPadDialogFragment");
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void showVoiceMailTab() {
        runWhenReady(() -> {
            showCallOrDefaultTab();
        });
    }

    private void showCallOrDefaultTab(){
        // If voicemail is available but no voicemail data is loaded yet, nothing is shown.
        if(CallManager.getInstance().isVoiceMailAvailable()) {
            if(SessionManager.getInstance().getVoiceMailData() != null){
                showVoiceMail();
            }
        } else {
            Bundle b = new Bundle();
            b.putInt("type", 0);
            showDialPad(b, null);
        }
    }

    @Override
    public void showCallLogTab() {
        if (AppUtils.isCallLogEnabled()) {
            Logger.info(TAG, "Show call log Tab");
            CallManager.getInstance().hideCallScreen();
            showCallLog((Bundle)null, (FragmentManager) null);
        }
    }

    @Override
    public void updateCurrentCalls() {
        Logger.info(TAG, "update current calls");
    }

    public void dismissAllDialogs(FragmentManager fragmentManager) {
        Logger.info(TAG, "dismiss all dialogs");
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null) {
            return;
        }
        // Dialogs are dismissed at every nesting level, because the method recurses into each
        // fragment's child manager. Only BaseDialogFragment instances are dismissed.
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                if (fragment instanceof BaseDialogFragment) {
                    ((DialogFragment) fragment).dismissAllowingStateLoss();
                }
                FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                if (childFragmentManager != null) {
                    dismissAllDialogs(childFragmentManager);
                }
            }
        }
    }

    public void updateVoiceMailCount() {
        Logger.debug(TAG, "update vm count");
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
        updateNavigationIcon();
    }

    public void refreshVoiceMailCount() {
        Logger.debug(TAG, "update vm count");
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
        updateNavigationIcon();
    }

    public void updateOutgoingCallOption() {
        MenuItemModel menuItemModel = menuAdapter.getItemById(getResources().getInteger(R.integer
                .menu_use_voip));
        if (menuItemModel != null) {
            boolean isChecked;
            // The "use VoIP" item is checked only when VoIP is available and the outgoing call
            // option equals 3. In every other case it is unchecked.
            if (CallManager.getInstance().isVoipAvailable() && CallSettings.getInstance().getOutgoingCallOption() == 3) {
                isChecked = true;
            } else {
                isChecked = false;
            }
            Logger.debug(TAG, "Outgoing Call Option :" + isChecked);
            menuItemModel.setChecked(isChecked);
            menuAdapter.notifyDataSetChanged();
        }
    }

    public void applyTextSize(TextView logo, TextView textView) {
        // The medium size is used only when the logo exists and is visible. A missing or hidden
        // logo gets the navigation size, and a null textView is left alone.
        if (logo != null && textView != null) {
            if (logo.getVisibility() == View.VISIBLE) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.FixedMediumStyle));
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.FixedNavigationStyle));
            }
        } else if (textView != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.FixedNavigationStyle));
        }
    }

    public boolean isUiReady() {
        return missedCallsDeferred;
    }

    /**
     * Common method to handle all URL scheme types
     * @param deepLinkUri Uri to handle
     * @param view        View passed on to the fragment being launched
     * @return true if deep linking API handles the [deepLinkUri] being passed in.
     * True doesn't imply that we have necessarily launched a fragment based on
     * this link. False implies we haven't handled the scheme implied by this URI
     */
    public boolean handleDeepLink(Uri deepLinkUri, View view) {
        String resultStatus = "unrecognized scheme";
        int fragmentId;
        String scheme = deepLinkUri.getHost();
        String schemeValue = deepLinkUri.getQueryParameter("ref");
        switch (scheme) {
            case "close":
                hideWebLinkFragment();
                return true;
            case "favorites":
                fragmentId = 1005;
                break;
            case "messages":
                fragmentId = 1001;
                break;
            case "callhistory":
                if (AppUtils.isCallLogEnabled()) {
                    fragmentId = 1010;
                } else {
                    fragmentId = -1;
                }
                break;
            case "groups":
                fragmentId = 1006;
                break;
            case "directory":
                fragmentId = 1007;
                break;
            case "availability":
                fragmentId = 1031;
                break;
            case "dialpad":
                fragmentId = 1009;
                break;
            case "voicemail":
                fragmentId = 1025;
                break;
            case "callroom":
                fragmentId = 1002;
                break;
            case "about":
                fragmentId = 1019;
                break;
            case "settings":
                fragmentId = 1015;
                break;
            case "profile":
                fragmentId = 1032;
                break;
            case "location":
                fragmentId = 1033;
                break;
            case "callsettings":
                fragmentId = 1034;
                break;
            case "weblink":
                Logger.info(TAG, "Launching Support Links fragment");
                ConfigDetailsBean mSettings = getConfigDetails();
                if (mSettings != null) {
                    LinkBean mLinkBean = mSettings.getLinkBean();
                    if (mLinkBean != null && mLinkBean.getType().equals("direct")) {
                        // A null link list counts as zero links. The first link whose ref matches
                        // "ref" case-insensitively is opened, and the loop stops there. If the URI
                        // has no "ref" parameter, nothing matches.
                        for (int iIndex = 0; iIndex < (mLinkBean.getLinks() != null ? mLinkBean.getLinks().size() : 0); iIndex++) {
                            String sRef =
                                    ((LinkBean.Link) mLinkBean.getLinks().get(iIndex)).getRef();
                            if (!TextUtils.isEmpty(sRef) && !TextUtils.isEmpty(schemeValue) &&
                                    sRef.equalsIgnoreCase(schemeValue)) {
                                LinkBean.Link webLink =
                                        (LinkBean.Link) mLinkBean.getLinks().get(iIndex);
                                if (webLink != null && webLink.getUrl() != null) {
                                    // Only a target of "main" opens inside the app. Any other or
                                    // missing target goes through fetchContactAndOpenLink.
                                    if (webLink.getTarget() != null && webLink.getTarget().equalsIgnoreCase("main")) {
                                        showWebLinkFragment(webLink);
                                    } else {
                                        fetchContactAndOpenLink(webLink, true, true);
                                    }
                                    resultStatus = "OK";
                                    break;
                                }
                            }

                        }
                        // A direct link never opens a menu fragment, whether or not a link
                        // matched. If none matched, resultStatus stays "unrecognized scheme" and
                        // is tracked that way.
                        fragmentId = -1;
                    } else {
                        // A link bean of any type other than "direct" opens the support links menu
                        // fragment instead.
                        fragmentId = 1018;
                    }
                } else {
                    fragmentId = -1;
                }
                break;
            default:
                Logger.debug("DeepLink", "URL not supported");
                return false;
        }
        // -1 means there is nothing to launch, for example call history with the call log
        // disabled. The method still returns true and tracks the current status.
        if (fragmentId != -1) {
            resultStatus = "OK";
            // On tablets, fragments that are menu items open in the common dialog. Everything else
            // replaces the content through launchMenuFragment.
            if (getResources().getBoolean(R.bool.isTablet) && isFragmentMenuItem(fragmentId)) {
                Bundle arguments = new Bundle();
                arguments.putInt("fragmentId", fragmentId);
                showCommonDialog(arguments);
            } else {
                launchMenuFragment(-1, fragmentId, null, view);
            }
        }
        // Every recognized scheme is tracked, whatever the outcome. Only "close" returns before
        // this point.
        AnalyticsManager.getInstance()
                .getDeepLinkTracker()
                .trackDeepLink(deepLinkUri.toString(), resultStatus);

        return true;
    }

    public ConfigDetailsBean getConfigDetails() {
        return AppUtils.getConfigDetails();
    }

    /**
     * Resets to the landing page (now or later) when the given fragment is not the landing target's fragment.
     */
    private boolean resetIfNotLandingFragment(Fragment fragment) {
        boolean mResetFragmentIfExist = false;

        if (fragment == null) {
            return false;
        }

        DeploymentModel.TargetType landingTarget = getLandingTarget();

        // && binds tighter than ||, so each line is one pair: a landing target and the fragment
        // type that matches it. A reset is due only when the landing target is one of these four
        // and the fragment is not of its type. Any other landing target never resets.
        if (landingTarget == DeploymentModel.TargetType.MESSAGING && !(fragment instanceof MessagesFragment) ||
                landingTarget == DeploymentModel.TargetType.RECENT_CALLS && !(fragment instanceof CallLogFragment) ||
                landingTarget == DeploymentModel.TargetType.WEB_VIEW && !(fragment instanceof WebViewFragment) ||
                landingTarget == DeploymentModel.TargetType.DIAL_PAD && !(fragment instanceof DialPadFragment)) {
            mResetFragmentIfExist = true;
        }

        // When the helper is not active, the reset is only flagged as pending. resetToLandingPage
        // clears that flag again once it runs.
        if (mResetFragmentIfExist) {
            if (getActivityHelper().isActive()) {
                resetToLandingPage();
            } else {
                getActivityHelper().setResetPending(true);
            }
        }
        return mResetFragmentIfExist;
    }

    private void updateEmptyText() {
        if (statusText != null) {
            DeploymentModel.TargetType landingPage = getLandingTarget();
            if (landingPage == DeploymentModel.TargetType.MESSAGING) {
                statusText.setText(R.string.no_message_selected);
            } else if (landingPage == DeploymentModel.TargetType.RECENT_CALLS) {
                statusText.setText(R.string.no_call_selected);
            } else {
                statusText.setText("");
            }
        }
    }

    public void resetToLandingPage() {
        // Every entry is popped synchronously, so the landing fragment below is added to an empty
        // back stack and Back leaves from there.
        while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        }
        DeploymentModel.TargetType landingPage = getLandingTarget();
        if (landingPage == DeploymentModel.TargetType.WEB_VIEW) {
            showWebViewLanding(getConfigDetails() == null);
        } else if (landingPage == DeploymentModel.TargetType.RECENT_CALLS) {
            showCallLog((Bundle) null, (FragmentManager) null);
        } else if (landingPage == DeploymentModel.TargetType.DIAL_PAD) {
            showDialPad(null, null);
        } else {
            showMessages((Bundle) null, (FragmentManager) null);
        }
        updateEmptyText();
        getActivityHelper().setResetPending(false);
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Refreshes the messages, call log or dialpad fragment shown in the menu frame
     */
    public void refreshMenuFragment() {
        // Fragments in the menu frame are refreshed only while the root content is shown.
        if (isRootContentShown()) {
            Fragment fragment =
                    getSupportFragmentManager().findFragmentById(R.id.menu_frame);
            if (fragment instanceof MessagesFragment) {
                MessagesFragment mesageFragment = (MessagesFragment) fragment;
                mesageFragment.refresh();
            } else if (fragment instanceof CallLogFragment) {
                CallLogFragment callsFragment = (CallLogFragment) fragment;
                callsFragment.refresh();
            } else if (fragment instanceof DialPadFragment) {
                DialPadFragment dialpadFragment = (DialPadFragment) fragment;
                dialpadFragment.refresh();

            }
        }
    }

    /**
     * Returns true if no fragment shows up in the content frame, false otherwise.
     */
    public boolean isContentFrameEmpty() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A fragment that is found but not added still counts as an empty frame.
        if (f == null || (f != null && !f.isAdded())) {
            return true;
        }
        return false;
    }

    public boolean isMessagingShown() {
        boolean mIsMessageShown = false;
        // On tablets, messaging counts as shown if the split view holds either the messages list
        // or a conversation. On phones, both frames are checked.
        if (getResources().getBoolean(R.bool.isTablet)) {
            SplitViewFragment mSplitViewFrag =
                    (SplitViewFragment) getSupportFragmentManager().findFragmentByTag("SplitViewFragment");
            if (mSplitViewFrag != null) {
                if (!mSplitViewFrag.isFragmentMissing(MessagesFragment.TAG) || !mSplitViewFrag.isFragmentMissing(ConversationFragment.TAG)) {
                    mIsMessageShown = true;
                }
            }
        } else {
            Fragment mChatFragment =
                    getSupportFragmentManager().findFragmentById(R.id.menu_frame);
            if (mChatFragment instanceof MessagesFragment) {
                mIsMessageShown = true;
            }
            Fragment mInChatFragment =
                    getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if ((mInChatFragment instanceof MessagesFragment) ||
                    (mInChatFragment instanceof ConversationFragment)) {
                mIsMessageShown = true;
            }
        }
        return mIsMessageShown;
    }

    /**
     * This method refreshes the webview fragment with the latest links
     */
    public void refreshWebViewMenu(boolean isForceRefresh) {
        if (getLandingTarget() == DeploymentModel.TargetType.WEB_VIEW) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
            if (fragment != null && fragment instanceof WebViewFragment) {
                // Links are refreshed only when the stack holds just its first entry, unless the
                // refresh is forced. This keeps a web view the user has navigated into from being
                // reloaded.
                if ((getSupportFragmentManager().getBackStackEntryCount() == 1) || isForceRefresh) {
                    ((WebViewFragment) fragment).refreshLinks();
                }

            }
        }

    }

    public void refreshCallsFragment() {
        CallLogFragment fragment = ((CallLogFragment) getSupportFragmentManager().findFragmentByTag(CallLogFragment.TAG));
        if (fragment != null) {
            fragment.reloadCalls();
        }
    }

    public DeploymentModel.TargetType getLandingTarget() {
        // The landing page is stored as a TargetType ordinal, and -1 means nothing is stored. An
        // ordinal past the end of values() (for example 5 when there are 4 values) throws, is
        // logged and falls back to the server default below.
        int pos = PreferenceStore.getInt("landing_page", -1);
        if (pos != -1) {
            try {
                return DeploymentModel.TargetType.values()[pos];
            } catch (Exception e) {
                Logger.error(TAG, "Error while get landing page", e);
            }
        }
        return ApiService.getInstance()
                .getDefaultLandingTarget();
    }

    /**
     * Handle the intent that opens call settings from the notification or the widget
     */
    private void handleSettingsIntent(Intent intent) {
        Logger.debug(TAG, "handleSettingIntent");
        if (intent != null) {
            String mAction = intent.getAction();
            // The action is compared case-insensitively. A null or empty action, or any other
            // action, leaves the screen unchanged.
            if (!TextUtils.isEmpty(mAction) && (mAction.equalsIgnoreCase("notification_settings") ||
                    mAction.equalsIgnoreCase("widget_settings"))) {
                if (intent.getAction()
                        .equalsIgnoreCase("notification_settings")) {
                    AnalyticsManager.getInstance()
                            .trackScreen("Settings - Notification",
                                    "call control settings - notification");
                } else {
                    AnalyticsManager.getInstance()
                            .trackScreen("Settings - Widget",
                                    "call control settings - widget");
                }
                if (getResources().getBoolean(R.bool.isTablet)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("fragmentId", 2006);
                    bundle.putBoolean("KEY_BUNDLE_LAUNCH_CALL_FROM",
                            AppUtils.getLaunchCallFrom());
                    showCommonDialog(bundle);
                } else {
                    FragmentManager mFragmentManager = getSupportFragmentManager();
                    Fragment mFragmentCallSettings = mFragmentManager.
                            findFragmentByTag(CallSettingsFragment.TAG);

                    // A call settings fragment already present means the intent was handled
                    // before, so a second one is not stacked.
                    if (mFragmentCallSettings != null) {
                        return;
                    }

                    FragmentTransaction mFragmentTranaction =
                            mFragmentManager.beginTransaction();
                    mFragmentTranaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left,
                            R.anim.slide_out_right);

                    // Pop the back stack down to its first entry unless a detail fragment is shown
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                    // If a detail fragment is shown, the stack is kept so that Back returns to it.
                    // Otherwise the stack is popped down to its first entry.
                    if (!(fragment instanceof DetailFragment)) {
                        FragmentManager fm = mFragmentManager;
                        while (fm.getBackStackEntryCount() > 1) {
                            fm.popBackStackImmediate();
                        }
                    }

                    CallSettingsFragment mCallSettingsFragment = new CallSettingsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("KEY_BUNDLE_LAUNCH_CALL_FROM",
                            AppUtils.getLaunchCallFrom());
                    mCallSettingsFragment.setArguments(bundle);

                    mFragmentTranaction.replace(R.id.content_frame,
                            mCallSettingsFragment, CallSettingsFragment.TAG);
                    // The null back stack name lets Back return to the screen that was under call
                    // settings.
                    mFragmentTranaction.addToBackStack(null);

                    // An expanded search view is collapsed before the settings fragment replaces
                    // the content.
                    if (menuItem != null) {
                        if (menuItem.isActionViewExpanded()) {
                            menuItem.collapseActionView();
                        }
                    }
                    mFragmentTranaction.commitAllowingStateLoss();
                }
            }
        }
    }

}
