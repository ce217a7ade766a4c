package org.belrito.iris.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.TDS.UC.mob.android.Prod.R;
import com.belrito.android.common.activity.CommonActivityCallback;
import com.belrito.android.common.calls.controller.CallController;
import com.belrito.android.common.config.UCConfiguration;
import com.belrito.android.log.AppLog;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.umslibrary.model.LinkBean;
import com.belrito.android.xsilibrary.model.ContactRef;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.ArrayList;
import org.belrito.iris.chat.AboutFragment;
import org.belrito.iris.chat.CallForwardFragment;
import org.belrito.iris.chat.CallLogFragment;
import org.belrito.iris.chat.DetailFragment;
import org.belrito.iris.chat.DialPadFragment;
import org.belrito.iris.chat.FavoritesFragment;
import org.belrito.iris.chat.GroupsFragment;
import org.belrito.iris.chat.MessagesFragment;
import org.belrito.iris.chat.PersonalAssistantFragment;
import org.belrito.iris.chat.PreferencesFragment;
import org.belrito.iris.chat.PrimaryWebFragment;
import org.belrito.iris.chat.SplitViewFragment;
import org.belrito.iris.chat.SupportLinksFragment;
import org.belrito.iris.chat.UpdatePasswordFragment;
import org.belrito.iris.chat.VoiceMailFragment;
import org.belrito.iris.chat.WebCallSettingsFragment;
import org.belrito.iris.core.CallManager;
import org.belrito.iris.datamodel.MenuItemModel;
import org.belrito.iris.interfaces.ActivityLaunchGate;
import org.belrito.iris.manager.AppSession;
import org.belrito.iris.manager.ConversationNavigator;
import org.belrito.iris.manager.MyRoomManager;
import org.belrito.iris.manager.NetworkMonitor;
import org.belrito.iris.manager.SignOutManager;
import org.belrito.iris.tracking.ScreenTracker;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.CacheHelper;
import org.belrito.iris.util.PreferenceStore;

public class HomeScreenActivity extends BaseActivity implements MenuItem.OnMenuItemClickListener,
        View.OnClickListener, View.OnLongClickListener, SearchView.OnQueryTextListener, CommonActivityCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ActivityLaunchGate {

    MenuItem menuItem;
    private View.OnClickListener clickListener;
    private ArrayList<MenuItemModel> menuItems;
    private ViewGroup contentContainer;

    private DrawerLayout drawerLayout;

    private Toolbar toolbar;

    private String currentFragmentTag = null;
    private Intent launchIntent;
    private boolean missedCallsDeferred;

    /**
     * When run, refreshes the cache helper from the session's cached data.
     */
    private Runnable cacheRefreshTask = new Runnable() {
        @Override
        public void run() {
            CacheHelper.refresh(AppSession.getInstance().getCachedData());
        }
    };

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        UCConfiguration ucConfiguration = CallController.getInstance().getUCConfiguration();
        boolean allowChat = ucConfiguration.isChatAllowed();
        if (allowChat && v.getId() == R.id.shortcut_more_layout) {
            inflater.inflate(R.menu.send_meeting_invite_menu, menu);
            // The copy-guest-link item is visible only when a guest join link is configured.
            if (!TextUtils.isEmpty(ucConfiguration.getGuestJoinLink())) {
                menu.findItem(R.id.copyGuestJoinLink).setVisible(true);
            } else {
                menu.findItem(R.id.copyGuestJoinLink).setVisible(false);
            }
        }
        if (v.getId() == R.id.callRoomId || v instanceof WebView || v.getId() == R.id.slider) {
            inflater.inflate(R.menu.dialing_service_menu, menu);
        }

        String dialResult = null;

        if (v.getId() == R.id.slider) {
            dialResult = (String) v.getTag(R.id.data);
        }

        // The size is read after inflation, so every item from either menu routes its clicks to
        // this activity.
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            menu.getItem(i).setOnMenuItemClickListener(this);
            // Only the slider supplies a number from its tag. With none, or an empty one, no
            // intent is attached and items carry no "callingNumber".
            if (!TextUtils.isEmpty(dialResult)) {
                Intent intent = new Intent();
                intent.putExtra("callingNumber", dialResult);
                menu.getItem(i).setIntent(intent);
            }
        }
    }

    /**
     * Passes the flag on to the messages fragment shown in the menu frame.
     *
     * @param incoming flag handed to the messages fragment.
     */
    public void refreshMessagesMenu(boolean incoming) {
        // The split view's fragment manager is preferred while it exists. If it is null, the
        // activity's own manager is used.
        FragmentManager fm = getSplitViewFragmentManager();
        if (fm == null) {
            fm = getSupportFragmentManager();
        }
        Fragment f = fm.findFragmentById(R.id.menu_frame);
        if (f != null && (f instanceof MessagesFragment)) {
            MessagesFragment frag = (MessagesFragment) f;
            frag.refresh(incoming);
        }
    }

    /**
     * Utility method to open the Messages Fragment
     */
    public void openMessages() {
        showMessagesFragment(null, null);
    }

    /**
     * Show the Messages Fragment
     */
    public void showMessagesFragment(Bundle bundle, FragmentManager fm) {
        // A null bundle is replaced so the "fragmentId" lookups below can run.
        if (bundle == null) {
            bundle = new Bundle();
        }

        // When messaging is the landing screen and already shown in the menu frame, the whole back
        // stack is cleared first.
        if (getLandingTarget() == DeploymentModel.TargetType.MESSAGING) {
            popBackStackToTag(MessagesFragment.TAG);
        }

        // On a tablet whose landing target is not messaging, a bundle without "fragmentId" is
        // routed to the split view with id 2008. The id also marks the bundle as routed, so a
        // later call with that same bundle takes the else branch and is placed directly.
        if (getLandingTarget() != DeploymentModel.TargetType.MESSAGING && getResources().getBoolean(R.bool.isTablet)
                && bundle.getInt("fragmentId", -1) == -1) {
            bundle.putInt("fragmentId", 2008);
            showSplitView(bundle);
        } else {
            if (fm == null) {
                fm = getSupportFragmentManager();
            }
            FragmentTransaction ft = fm.beginTransaction();
            int containerTagId = R.id.menu_frame;
            // On a non-messaging landing with no "fragmentId", messages slide into the content
            // frame. Otherwise they replace the menu frame with no transition, as the landing
            // screen.
            if (getLandingTarget() != DeploymentModel.TargetType.MESSAGING && bundle.getInt("fragmentId", -1) == -1) {

                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left,
                        R.anim.slide_out_right);

                containerTagId = R.id.content_frame;
            } else {
                dismissProgress();
                ft.setTransition(android.app.FragmentTransaction.TRANSIT_NONE);
            }

            currentFragmentTag = "Conversation Summary";

            // An existing messages fragment is reused and gets the new bundle. Only a newly
            // created one is added to the back stack.
            Fragment fragment = fm.findFragmentByTag(MessagesFragment.TAG);
            if (fragment == null) {
                AppLog.d("HomeScreenActivity", "MessagesFragment not found");
                fragment = new MessagesFragment();
                ft.addToBackStack(MessagesFragment.TAG);
            } else {
                AppLog.d("HomeScreenActivity", "MessagesFragment found");
            }

            fragment.setArguments(bundle);
            ft.replace(containerTagId, fragment, MessagesFragment.TAG);
            ScreenTracker.getInstance().trackScreen(currentFragmentTag);
            // Allowing state loss lets this run after the state is saved. If the activity is later
            // restored, this change is lost.
            ft.commitAllowingStateLoss();
            invalidateOptionsMenu();
        }
    }

    /**
     * Method to display PrimaryWebFragment
     *
     * @param clearHistory flag handed to the fragment.
     */
    private void showPrimaryWebFragment(boolean clearHistory) {
        popBackStackToTag(PrimaryWebFragment.TAG);
        // On tablets the content frame and its toolbar are hidden, so only the web page in the
        // menu frame is visible.
        if (getResources().getBoolean(R.bool.isTablet)) {
            findViewById(R.id.content_frame).setVisibility(View.GONE);
            findViewById(R.id.content_tool_bar).setVisibility(View.GONE);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(android.app.FragmentTransaction.TRANSIT_NONE);
        // While missed calls are deferred, the back stack is kept. Otherwise it is emptied, even
        // if the menu frame held a different fragment.
        if (!missedCallsDeferred) {
            while (fm.getBackStackEntryCount() > 0) {
                fm.popBackStackImmediate();
            }
        }
        Fragment fragment = fm.findFragmentByTag(PrimaryWebFragment.TAG);
        if (fragment == null) {
            AppLog.d("HomeScreenActivity", "PrimaryWebFragment not found");
            fragment = new PrimaryWebFragment();
            LinkBean.Link landingPageLink = null;
            // Without a loaded deployment model, the landing URL comes from preferences, falling
            // back to "about:blank".
            if (getConfigBean() != null && getConfigBean().getDeploymentModel() != null) {
                landingPageLink = getConfigBean().getDeploymentModel().getLandingPageLink();
            } else {
                AppLog.d("HomeScreenActivity", "Config not loadded sending blank");
                landingPageLink = new LinkBean.Link();
                landingPageLink.setUrl(PreferenceStore.getString("landing_page_url", "about:blank"));
            }
            ((PrimaryWebFragment) fragment).setLandingLink(landingPageLink);
            ((PrimaryWebFragment) fragment).setClearHistory(clearHistory);
            ft.addToBackStack(PrimaryWebFragment.TAG);
        } else {
            AppLog.d("HomeScreenActivity", "PrimaryWebFragment found");
        }

        ft.replace(R.id.menu_frame, fragment, PrimaryWebFragment.TAG);
        ft.commitAllowingStateLoss();
        invalidateOptionsMenu();
    }

    /**
     * Clears the whole back stack when the fragment in the menu frame has the given tag.
     *
     * @param tag The tag to compare with the fragment in the menu frame.
     */
    private void popBackStackToTag(String tag) {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        // The match ignores case, and a fragment with no tag never matches. On a match the whole
        // back stack is cleared, not just the entries down to the tag.
        if (f != null && !TextUtils.isEmpty(f.getTag()) && (f.getTag().equalsIgnoreCase(tag))) {
            while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStackImmediate();
            }
        }
    }

    /**
     * Method to show the fragment using the split view fragment
     */
    public void showSplitView(Bundle bundle) {
        SplitViewFragment splitViewFragment = (SplitViewFragment) getSupportFragmentManager().findFragmentByTag(
                "SplitViewFragment");
        // A visible split view is reused and just shown the new content. Otherwise a new dialog
        // fragment is added with no container view.
        if ((splitViewFragment != null) && (splitViewFragment.getDialog() != null)
                && (splitViewFragment.getDialog().isShowing())) {
            splitViewFragment.showContent(bundle);
        } else {
            AppLog.e("HomeScreenActivity", "Launching SplitViewFragment");
            SplitViewFragment frag = new SplitViewFragment();
            frag.setArguments(bundle);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(frag, "SplitViewFragment");
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Show the Recent Calls fragment
     */
    public void showRecentCalls(Bundle bundle, FragmentManager fm) {
        popBackStackToTag(CallLogFragment.TAG);
        dismissProgress();
        if (bundle == null) {
            bundle = new Bundle();
        }

        // Same routing rule as messages: tablet, non-recent-calls landing and no "fragmentId"
        // opens the common dialog with id 2004.
        if (getLandingTarget() != DeploymentModel.TargetType.RECENT_CALLS && getResources()
                .getBoolean(R.bool.isTablet)
                && bundle.getInt("fragmentId", -1) == -1) {
            bundle.putInt("fragmentId", 2004);
            showCommonDialog(bundle);
        } else {
            if (fm == null) {
                fm = getSupportFragmentManager();
            }
            FragmentTransaction ft = fm.beginTransaction();
            currentFragmentTag = "Conversation Summary";
            ScreenTracker.getInstance().trackScreen(currentFragmentTag);

            int containerTagId;

            if (getLandingTarget() == DeploymentModel.TargetType.RECENT_CALLS) {
                containerTagId = R.id.menu_frame;
                dismissProgress();
                ft.setTransition(android.app.FragmentTransaction.TRANSIT_NONE);
            } else {
                containerTagId = R.id.content_frame;

                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left,
                        R.anim.slide_out_right);
            }

            // A reused call log fragment keeps its earlier arguments; only a new one gets this
            // bundle. The entry is pushed on the back stack either way.
            Fragment fragment = fm.findFragmentByTag(CallLogFragment.TAG);
            if (fragment == null) {
                AppLog.d("HomeScreenActivity", "CallsFragment not found");
                fragment = new CallLogFragment();
                fragment.setArguments(bundle);
            } else {
                AppLog.d("HomeScreenActivity", "CallsFragment found");
            }
            ft.addToBackStack(CallLogFragment.TAG);
            ft.replace(containerTagId, fragment, CallLogFragment.TAG);
            ft.commitAllowingStateLoss();
            invalidateOptionsMenu();
        }

    }

    /**
     * Opens the screen or runs the action that belongs to the given menu item.
     *
     * @param pos the position of the clicked item in the menu items
     * @param id  the identifier of the clicked item from the menu list.
     */
    public void navigateFromMenu(int pos, int id, FragmentManager fragmentManager, View v) {
        String tag = null;
        AppLog.e("HomeScreenActivity", "Launching Support Links fragment");
        FragmentTransaction ft = null;
        // A null manager means the activity's own, which also gets slide animations and the back
        // stack trim. A manager passed in is used as is.
        if (fragmentManager == null) {
            ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left,
                    R.anim.slide_out_right);

            // Unless the directory screen is in the content frame, the back stack is trimmed to
            // one entry, or two on large screens, before the new screen is added. For example,
            // four entries on a phone means three pops, leaving one, so menu screens replace each
            // other instead of piling up.
            if (!(getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DetailFragment)) {
                int requiredBackStackSize = 1;
                if (AppUtils.isLargeScreen()) {
                    requiredBackStackSize = 2;
                }
                // Pop the back stack down to the required number of entries
                while (getSupportFragmentManager().getBackStackEntryCount() > requiredBackStackSize) {
                    getSupportFragmentManager().popBackStackImmediate();
                }
            }
        } else {
            ft = fragmentManager.beginTransaction();
        }
        Fragment f = null;
        // Cases that return (1001, 1010 and the direct-link branch of 1018) never commit this
        // transaction. Every case that sets a tag adds the transaction to the back stack under
        // that tag.
        switch (id) {
            case 1001:
                AppLog.e("HomeScreenActivity", "Launching Messages fragment");
                openMessages();
                return;
            case 1002: {
                AppLog.e("HomeScreenActivity", "Launching Call My Room fragment");
                // With dialing options, the context menu is opened instead. It is registered only
                // for this call, so a long press on the view does not open it later.
                if (ConversationNavigator.getInstance().hasDialingOptions()) {
                    registerForContextMenu(v);
                    openContextMenu(v);
                    unregisterForContextMenu(v);
                    break;
                }
                ContactRef ref = MyRoomManager.getInstance().getMyRoom();
                ConversationNavigator.getInstance().callContact(this, ref, 1);
                break;
            }
            case 1013:
                AppLog.e("HomeScreenActivity", "Launching Call Forward fragment");
                f = new CallForwardFragment();
                Bundle args = new Bundle();
                args.putInt("call_fwd_id", 201);
                f.setArguments(args);
                ft.replace(R.id.content_frame, f, CallForwardFragment.TAG);
                tag = CallForwardFragment.TAG;
                break;
            case 1007:
                AppLog.e("HomeScreenActivity", "Launching Directory fragment");
                f = new DetailFragment();
                ft.replace(R.id.content_frame, f, DetailFragment.TAG);
                tag = DetailFragment.TAG;
                hideFragmentFromAccessibility();
                break;
            case 1005:
                AppLog.e("HomeScreenActivity", "Launching Favories fragment");
                f = new FavoritesFragment();
                ft.replace(R.id.content_frame, f, FavoritesFragment.TAG);
                tag = FavoritesFragment.TAG;
                hideFragmentFromAccessibility();
                break;
            case 1006:
                AppLog.e("HomeScreenActivity", "Launching Groups fragment");
                f = new GroupsFragment();
                ft.replace(R.id.content_frame, f, GroupsFragment.TAG);
                tag = GroupsFragment.TAG;
                hideFragmentFromAccessibility();
                break;

            case 1010:
                AppLog.e("HomeScreenActivity", "Launching Call History fragment");
                showRecentCalls(null, null);
                hideFragmentFromAccessibility();
                return;
            case 1018:
                AppLog.e("HomeScreenActivity", "Launching Support Links fragment");
                ConfigDetailsBean bean = getConfigBean();
                // Without a config bean, nothing is replaced and the commit below is empty.
                if (bean != null) {
                    LinkBean linkBean = bean.getLinkBean();
                    if (linkBean != null && linkBean.getType().equals("direct")) {
                        // pos must be a valid index into menuItems. A link with target "main"
                        // opens inside the app; any other target goes through the contact lookup.
                        LinkBean.Link linkObject = menuItems.get(pos).getLink();
                        if (linkObject != null && linkObject.getUrl() != null) {
                            if (linkObject.getTarget() != null && linkObject.getTarget().equalsIgnoreCase("main")) {
                                showWebLinkFragment(linkObject);
                            } else {
                                fetchContactAndOpenLink(linkObject, true, true);
                            }
                        }
                        return;
                    } else {
                        f = new SupportLinksFragment();
                        ft.replace(R.id.content_frame, f, SupportLinksFragment.TAG);
                        tag = SupportLinksFragment.TAG;
                    }
                }
                break;
            case 1019:
                AppLog.e("HomeScreenActivity", "Launching About fragment");
                tag = AboutFragment.TAG;
                AboutFragment aboutFragment = new AboutFragment();
                getDialogHelper().show(aboutFragment, tag);
                break;
            case 1020:
                AppLog.e("HomeScreenActivity", "Launching Help WebPage");
                AppUtils.openHelpPage();
                break;
            case 1009:
                AppLog.e("HomeScreenActivity", "Launching DialPad fragment");
                f = new DialPadFragment();
                ft.replace(R.id.content_frame, f, DialPadFragment.TAG);
                tag = DialPadFragment.TAG;
                hideFragmentFromAccessibility();
                break;
            case 1025:
                AppLog.e("HomeScreenActivity", "Clicked on voice mail option");
                // Visual voicemail is preferred, then dialing the voicemail number. If neither is
                // available, no screen opens.
                if (CallManager.getInstance().isVisualVoicemailEnabled()) {
                    f = new VoiceMailFragment();
                    ft.replace(R.id.content_frame, f, VoiceMailFragment.TAG);
                    tag = VoiceMailFragment.TAG;
                } else if (CallManager.canDialVoicemail()) {
                    String extention = CallManager.getInstance().getVoicemailNumber();
                    ConversationNavigator.getInstance().callNumber(this, extention, 1);
                }
                hideFragmentFromAccessibility();
                break;
            case 1021:
                AppLog.e("HomeScreenActivity", "Clicked on Signout option");
                SignOutManager.getInstance().signOut(this);
                break;
            case 1017:
                AppLog.e("HomeScreenActivity", "Launching Update Password fragment");
                showUpdatePassword(null);
                break;
            case 1029:
                AppLog.e("HomeScreenActivity", "Clicked on call pull option");
                handlePullCall(false);
                break;
            case 1014:
                AppLog.e("HomeScreenActivity", "Launching Personal Assistant fragment");
                f = new PersonalAssistantFragment();
                ft.replace(R.id.content_frame, f, PersonalAssistantFragment.TAG);
                tag = PersonalAssistantFragment.TAG;
                break;
            case 1015:
                AppLog.e("HomeScreenActivity", "Launching Preferences fragment");
                f = new PreferencesFragment();
                ft.replace(R.id.content_frame, f, PreferencesFragment.TAG);
                tag = PreferencesFragment.TAG;
                hideFragmentFromAccessibility();
                break;

            case 1032:
                // Open user Profile
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                openUserProfile();
                break;
            case 1031:
                showOptionalFragment();
                break;
            case 1033:
                showAhFragment();
                break;

            case 1034:
                AppLog.e("HomeScreenActivity", "Launching Call Settings fragment");
                f = new WebCallSettingsFragment();
                ft.replace(R.id.content_frame, f, WebCallSettingsFragment.LOG_TAG);
                tag = DetailFragment.TAG;
                break;

            default:
                break;
        }

        if (tag != null) {
            ft.addToBackStack(tag);
        }

        // An expanded search action view is collapsed so it does not stay over the new screen.
        if (menuItem != null && menuItem.isActionViewExpanded()) {
            menuItem.collapseActionView();
        }

        ft.commitAllowingStateLoss();

    }

    /**
     * Method to show UpdatePasswordFragment.
     *
     * @param fm instance of Fragment manager.
     */
    public void showUpdatePassword(FragmentManager fm) {
        if (fm == null) {
            fm = getSupportFragmentManager();
        }
        UpdatePasswordFragment updatePasswordFragment = new UpdatePasswordFragment();
        getDialogHelper().show(updatePasswordFragment, UpdatePasswordFragment.TAG);
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks from the home screen views. The room buttons close the drawer and
        // refresh server data before acting.
        switch (v.getId()) {

            case R.id.call_progress_bar:
                // Tapping the call bar returns to the call only while one is in progress.
                if (CallManager.getInstance().isCallInProgress()) {
                    CallManager.getInstance().returnToCall();
                }
                break;
            case R.id.joinRoomId: {
                drawerLayout.closeDrawers();
                refreshServerData();
                joinRoomFromSideMenu();
                break;
            }
            case R.id.callRoomId: {
                drawerLayout.closeDrawers();
                refreshServerData();
                // With dialing options, the context menu opens and the direct room call is
                // skipped.
                if (ConversationNavigator.getInstance().hasDialingOptions()) {
                    registerForContextMenu(v);
                    openContextMenu(v);
                    unregisterForContextMenu(v);
                    return;
                }
                ContactRef ref = MyRoomManager.getInstance().getMyRoom();
                ConversationNavigator.getInstance().callContact(this, ref, 1);
                break;
            }
            case R.id.cancel:
                toggleSlidingLayer();
                break;
            case R.id.more:
            case R.id.notificationPanel:
                toggleSlidingLayer();
                // Both ids toggle the sliding layer, then open notifications with request code
                // 10020.
                Intent intent = new Intent(this, SystemNotificationsActivity.class);
                startActivityForResult(intent, 10020);
                break;
            case R.id.sliderNotificationPanel:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                // Switch cases share one scope, so the intent declared in the case above is
                // assigned anew here. The drawer is closed here instead of toggling the sliding
                // layer.
                intent = new Intent(this, SystemNotificationsActivity.class);
                startActivityForResult(intent, 10020);
                break;

            case R.id.shortcut_more_layout:
                AppLog.d("HomeScreenActivity", "Onclick of More");
                drawerLayout.closeDrawers();
                registerForContextMenu(v);
                openContextMenu(v);
                unregisterForContextMenu(v);
                break;
            case R.id.shortcut_pull_call_layout:
                drawerLayout.closeDrawers();
                handlePullCall(false);
                break;
            case R.id.presence_container:
                // With no connection, the tap is ignored.
                if (!NetworkMonitor.getInstance().checkConnection(this)) {
                    return;
                }
                showOptionalFragment();
                break;

            case R.id.slider_header:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                openUserProfile();
                break;
            case R.id.toolbar_cancel:
                navigateBack(false);
                break;
            default:
                break;
        }
    }

}
