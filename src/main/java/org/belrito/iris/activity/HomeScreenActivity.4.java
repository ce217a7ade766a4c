package org.belrito.iris.activity;

import android.app.SearchManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TDS.UC.mob.android.Prod.R;
import com.belrito.android.common.activity.ActivityCallback;
import com.belrito.android.common.calls.CallSettings;
import com.belrito.android.common.connection.Call911Manager;
import com.belrito.android.common.platform.PlatformUtils;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.google.android.gms.common.api.GoogleApiClient;

import org.belrito.iris.adapter.MenuAdapter;
import org.belrito.iris.customviews.SlidingLayer;
import org.belrito.iris.datamodel.NotificationModel;
import org.belrito.iris.fragment.AttachmentPreviewFragment;
import org.belrito.iris.chat.CallLogFragment;
import org.belrito.iris.chat.ConversationFragment;
import org.belrito.iris.fragment.DetailFragment;
import org.belrito.iris.chat.DialPadFragment;
import org.belrito.iris.chat.MessagesFragment;
import org.belrito.iris.chat.RecentCallsFragment;
import org.belrito.iris.fragment.ShellFragment;
import org.belrito.iris.chat.SplitViewFragment;
import org.belrito.iris.chat.WebViewFragment;
import org.belrito.iris.listener.ActivityLaunchGate;
import org.belrito.iris.manager.ActivityTracker;
import org.belrito.iris.manager.AppSession;
import org.belrito.iris.manager.MessageManager;
import org.belrito.iris.manager.NetworkMonitor;
import org.belrito.iris.manager.NotificationCenter;
import org.belrito.iris.manager.ObserverRegistry;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.LaunchHelper;
import org.belrito.iris.util.PreferenceStore;

/**
 * HomeScreenActivity activity class initializes the UI components of main screen which
 * gives user various functionalities like messages, Call log and dialpad etc.,
 */
public class HomeScreenActivity extends BaseActivity implements
        MenuItem.OnMenuItemClickListener, View.OnClickListener,
        View.OnLongClickListener, SearchView.OnQueryTextListener, ActivityCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ActivityLaunchGate {


    /**
     * Created when the activity is constructed on the main thread, so every runnable posted here
     * runs on the UI thread, in the order it was posted.
     */
    private Handler handler = new Handler();


    /**
     * Set in onResume when the intent action is a voice call. No shown code clears it.
     */
    private boolean isLaunchedFromNotification = false;

    private ChangeObserver contentObserver;


    private ClipboardManager.OnPrimaryClipChangedListener clipChangeListener;

    private RelativeLayout offlineBanner;
    private TextView labelText;
    private RelativeLayout extraLayout;
    private Toolbar toolbar;
    private MenuAdapter menuAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private DrawerLayout drawerLayout;
    private SlidingLayer slidingLayer;
    private View.OnClickListener clickListener;
    private boolean loginTokenPending;
    private boolean missedCallsDeferred;
    private HomeReceiver broadcastReceiver = new HomeReceiver();


    /**
     * The session id is read each time the task runs, not when the task is created.
     */
    private Runnable cacheRefreshTask = new Runnable() {
        @Override
        public void run() {
            org.belrito.iris.util.CacheUtils.refresh(AppSession.getInstance().getSessionId());
        }
    };

    /**
     * Only the root screen shows the hamburger icon. Badge priority: notification count, then
     * voicemail count, then unread messages when the landing target is a web view with messages
     * enabled, then unread voicemail, else the plain icon.
     */
    private void updateNavigationIcon() {
        if (isRootContentShown()) {
            Drawable icon = null;

            if (NotificationCenter.getInstance().getCount() > 0) {
                com.belrito.android.log.Logger.info("HomeScreenActivity", "Updating the Hamburger Icon");
                LayerDrawable hamburgerWithNotification = (LayerDrawable) ContextCompat.getDrawable(
                        this, R.drawable.drawer_with_notification);

                if (hamburgerWithNotification != null) {
                    // Layer indices 3, 1 and 0 must match the layer order in
                    // drawer_with_notification. Reordering that drawable changes which layer gets
                    // which tint.
                    Drawable notification = hamburgerWithNotification.getDrawable(3);
                    AppUtils.tintDrawable(notification, R.color.AppNotification);

                    Drawable bg = hamburgerWithNotification.getDrawable(1);
                    AppUtils.tintDrawable(bg, R.color.PrimaryBackground);

                    Drawable content = hamburgerWithNotification.getDrawable(0);
                    AppUtils.tintDrawable(content, R.color.PrimaryText);
                }

                icon = hamburgerWithNotification;
            } else if (org.belrito.iris.core.AppController.getInstance().getVoiceMailCount() > 0) {
                com.belrito.android.log.Logger.info("HomeScreenActivity", "Updating the VM Hamburger Icon");

                LayerDrawable hamburgerWithVmCount = (LayerDrawable) ContextCompat.getDrawable(
                        this, R.drawable.drawer_with_vm_count);
                icon = hamburgerWithVmCount;

                if (hamburgerWithVmCount != null) {

                    Drawable drawable = hamburgerWithVmCount.getDrawable(0);
                    AppUtils.tintDrawable(drawable, R.color.PrimaryText);

                }

            } else if (getLandingTarget() == DeploymentModel.TargetType.WEB_VIEW && AppUtils.isMessagesEnabled()
                    && MessageManager.getInstance().getUnreadCount() > 0) {
                com.belrito.android.log.Logger.info("HomeScreenActivity", "Updating the Messages Hamburger Icon");
                LayerDrawable hamburgerWithVmCount = (LayerDrawable) ContextCompat.getDrawable(
                        this, R.drawable.drawer_with_vm_count);
                icon = hamburgerWithVmCount;

                if (hamburgerWithVmCount != null) {
                    Drawable drawable = hamburgerWithVmCount.getDrawable(0);
                    AppUtils.tintDrawable(drawable, R.color.PrimaryText);

                }
            } else if (org.belrito.iris.core.AppController.getInstance().getUnreadVoiceMailCount() > 0) {
                com.belrito.android.log.Logger.info("HomeScreenActivity", "Updating the VM Hamburger Icon");

                LayerDrawable hamburgerWithVmCount = (LayerDrawable) ContextCompat.getDrawable(
                        this, R.drawable.drawer_with_vm_count);
                icon = hamburgerWithVmCount;

                if (hamburgerWithVmCount != null) {

                    Drawable drawable = hamburgerWithVmCount.getDrawable(0);
                    AppUtils.tintDrawable(drawable, R.color.PrimaryText);

                }

            } else  if(defaultNavIcon == null){
                defaultNavIcon = ContextCompat.getDrawable(this, R.drawable.action_menu);
                AppUtils.tintDrawable(defaultNavIcon, R.color.PrimaryText);
            }

            // A null badge drawable falls back to the cached plain icon.
            mainToolbar.setNavigationIcon(icon != null ? icon : defaultNavIcon);
            mainToolbar.setNavigationContentDescription(R.string.side_menu_icon);
        }
    }


    MenuItem menuItem;

    private boolean backButtonVisible = false;


    private Toolbar mainToolbar;
    private ViewGroup content_container;
    private View contentView;

    /**
     * Events are dropped when the menu adapter has no event handler. menuAdapter must already be
     * set.
     */
    public void dispatchDataEvent(NotificationModel event) {
        if (menuAdapter.getEventHandler() != null) {
            menuAdapter.getEventHandler().onEvent(this, event);
        }
    }



    private Drawable defaultNavIcon;


    /**
     * Callable from any thread; the open/close animation always runs on the UI thread.
     */
    public void toggleSlidingLayer() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (slidingLayer.isOpened()) {
                    slidingLayer.closeLayer(true);
                } else {
                    slidingLayer.openLayer(true);
                }
            }
        });
    }

    @Override
    public void onInitialize() {
        // Saved name-order and sort preferences apply only if the user has stored them. Otherwise
        // the defaults are restored.
        if (PreferenceStore.getBoolean("contactDisplaySortSettings", false)) {
            AppUtils.displayFirstNameFirst = PreferenceStore.getBoolean("displayFirstNameFirst", true);
            AppUtils.sortByFirstName = PreferenceStore.getBoolean("sortByFirstName", true);
        } else {
            AppUtils.resetContactDisplaySettings();
        }

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {

                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

                // With an empty content frame, the toolbar follows the landing fragment in
                // menu_frame instead.
                if (isContentFrameEmpty()) {
                    Fragment landingFragment = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
                    updateToolbarForFragment(landingFragment);
                } else {
                    updateToolbarForFragment(currentFragment);
                    applyTextSize((TextView) toolbar.findViewById(R.id.toolbar_subtitle), (TextView) toolbar.findViewById(R.id.toolbar_title));
                }

                com.belrito.android.log.Logger.debug("HomeScreenActivity", "onBackStackChange " + currentFragment);
                refreshMenuFragment();
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The hardware menu key is consumed so it never opens the options menu.
            case KeyEvent.KEYCODE_MENU:
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();


        menuInflater.inflate(R.menu.main_menu, menu);

        setupSearchMenu(menu);

        return true;
    }

    public void setupSearchMenu(Menu menu) {
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        MenuItem item = menu.findItem(R.id.action_search);
        AppUtils.tintDrawable(item.getIcon(), R.color.ContentBackground);
        AppUtils.tintDrawableResource(R.drawable.action_top_nav_arrow,
                R.color.ContentBackground);
        MenuItemCompat.setContentDescription(item,
                getString(R.string.ctd_searchButton));

        // Attach an on-action-expand listener to the searchView
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                com.belrito.android.log.Logger.info("HomeScreenActivity",
                        "Setting visibility of FAB button to invisible based on search option expansion");

                SearchView searchView = (SearchView) item.getActionView();
                // The query listener is attached when search expands, not when the menu is
                // created.
                searchView.setOnQueryTextListener(HomeScreenActivity.this);

                // Search acts on the innermost visible container: common dialog, then split view,
                // then the activity itself.
                FragmentManager fm = getCommonDialogFragmentManager();

                if (fm == null)
                    fm = getSplitViewFragmentManager();

                if (fm == null)
                    fm = getSupportFragmentManager();

                Fragment fragmentMenu = fm.findFragmentById(R.id.menu_frame);

                if (fragmentMenu != null && fragmentMenu instanceof MessagesFragment)
                    ((MessagesFragment)fragmentMenu).setFabVisible(false);

                return true;
            }

            // Collapsing search restores the FAB and back navigation that were hidden on expand.
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                com.belrito.android.log.Logger.info("HomeScreenActivity",
                        "Setting visibility of FAB button to visible based on search option expansion");
                SearchView searchView = (SearchView) item.getActionView();

                FragmentManager fm =
                        getCommonDialogFragmentManager();

                if (fm == null)
                    fm = getSplitViewFragmentManager();

                if (fm == null)
                    fm = getSupportFragmentManager();

                Fragment fragment = fm.findFragmentById(R.id.content_frame);

                // Closing search over a detail screen also leaves that screen.
                if (fragment instanceof DetailFragment)
                    navigateBack(getResources().getBoolean(R.bool.isTablet));
                else if (fragment instanceof MessagesFragment) {
                    MessagesFragment mf = (MessagesFragment) fragment;
                    mf.setFabVisible(true);

                    // Posted so the toolbar collapse runs after this collapse callback has
                    // returned.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            toolbar.collapseActionView();
                        }
                    });

                }

                fragment = fm.findFragmentById(R.id.menu_frame);
                if (fragment instanceof MessagesFragment) {
                    MessagesFragment mf = (MessagesFragment) fragment;
                    mf.setFabVisible(true);
                    setBackNavigation(false, null, -1);

                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            mainToolbar.collapseActionView();
                            mainToolbar.findViewById(R.id.toolbar_cancel).setVisibility(View.GONE);
                        }
                    });

                }
                return true;
            }
        });

        SearchView searchView = (SearchView) menu.findItem(R.id.action_search)
                .getActionView();


        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus changes skip the split-view manager and check only the dialog manager and
                // then the activity's own manager.
                FragmentManager fm = getCommonDialogFragmentManager();

                if (fm == null)
                    fm = getSupportFragmentManager();

                Fragment fragment = fm.findFragmentById(R.id.content_frame);

                if (fragment instanceof DetailFragment)
                    ((DetailFragment) fragment).setSearchFocused(hasFocus);

            }
        });
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);

        // Kept so onBackPressed can collapse an expanded search. onPrepareOptionsMenu refreshes
        // it.
        menuItem = menu.findItem(R.id.action_search);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menuItem = menu.findItem(R.id.action_search);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the back button is shown, option selections are left unhandled here.
        if (backButtonVisible) {
            return false;
        } else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Handle back functionality when user presses back button. If the split view
     * is shown dismiss it. Close the navigation drawer if open. If the search view
     * is expanded collapse it. Minimize the app on a landing screen. Else go back.
     */
    @Override
    public void onBackPressed() {
        // Back is handled in priority order: split view, drawer, expanded search, then fragments.
        // Only the first match acts.
        SplitViewFragment mSplitViewFragment = (SplitViewFragment) getSupportFragmentManager().findFragmentByTag("SplitViewFragment");
        if (mSplitViewFragment != null && mSplitViewFragment.isAdded()) {
            // On phones the split view is prepared before dismissal. Tablets dismiss it directly.
            if (!AppUtils.isTablet())
                mSplitViewFragment.prepareDismiss();
            mSplitViewFragment.dismiss();
        } else if (drawerLayout.isDrawerOpen(Gravity.START)) {
            com.belrito.android.log.Logger.info("HomeScreenActivity", "Closing the Navigation Drawer");
            drawerLayout.closeDrawer(Gravity.START);
        } else if (menuItem != null && menuItem.isActionViewExpanded()) {
            com.belrito.android.log.Logger.info("HomeScreenActivity", "Closing the Expanded SearchView");
            menuItem.collapseActionView();
        } else {
            Fragment activeLandingFragment = getSupportFragmentManager().findFragmentById(R.id.menu_frame);

            if (isContentFrameEmpty()) {
                // on a landing fragment minimise the app
                if (activeLandingFragment instanceof MessagesFragment
                        || activeLandingFragment instanceof WebViewFragment
                    || activeLandingFragment instanceof CallLogFragment
                        || activeLandingFragment instanceof DialPadFragment) {
                    // On a web landing page, back is consumed with no navigation. Other landing
                    // screens send the task to the back rather than finishing the activity.
                    if (activeLandingFragment instanceof WebViewFragment
                            && ((WebViewFragment) activeLandingFragment).isLandingPage()) {
                        com.belrito.android.log.Logger.debug("HomeScreenActivity", "handel landing web page back navigation");
                        return;
                    } else {
                        com.belrito.android.log.Logger.info("HomeScreenActivity",
                                " Move the task containing this activity to the back of the activity stack");
                        this.moveTaskToBack(true);
                        return;
                    }
                }
            } else {
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                if (currentFragment != null) {
                    // Before a conversation is popped, the messages list is put back into edit
                    // mode.
                    if (currentFragment instanceof ConversationFragment) {
                        if (activeLandingFragment instanceof MessagesFragment) {
                            ((MessagesFragment)activeLandingFragment).setEditMode(true);
                        }
                    } else if (currentFragment instanceof RecentCallsFragment
                            || currentFragment instanceof AttachmentPreviewFragment) {
                        // The call log is reset and returned to edit mode before the recent-calls
                        // or preview screen is popped.
                        if (activeLandingFragment instanceof CallLogFragment) {
                            CallLogFragment clf = (CallLogFragment) activeLandingFragment;
                            clf.reset();
                            clf.setEditMode(true);
                        }

                    } else if (currentFragment instanceof ShellFragment) {
                        // The shell fragment handles back itself, so the default pop is skipped.
                        ShellFragment shellFragment = (ShellFragment) currentFragment;
                        shellFragment.handleBack();
                        return;
                    }
                }
            }

            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Consumed and cleared by the next resume that follows a pause.
     */
    private Intent missedCallIntent;

    @Override
    protected void onResume() {
        super.onResume();

        // A resume from the voice-call notification action marks the launch and skips syncIfStale
        // below.
        if ("action_voice_call".equalsIgnoreCase(getIntent().getAction())) {
            isLaunchedFromNotification = true;
            com.belrito.android.log.Logger.debug("AutomaticUpdateCheck", "From - onResume()");
        }

        // onPause sets this flag, so this branch runs only on resumes that follow a pause. The
        // first resume after creation takes the else branch, which defers startup work with
        // handler.post.
        if (missedCallsDeferred) {
            missedCallsDeferred = false;

            if(!"action_voice_call".equalsIgnoreCase(getIntent().getAction())) {
                syncIfStale();
                com.belrito.android.log.Logger.debug("AutomaticUpdateCheck", "From - onResume()");
            }

            if (isContentFrameEmpty()) {
                setHomeNavigation(true, null, -1);
            }

            org.belrito.iris.core.AppController.getInstance().refreshCallState();

            if (org.belrito.iris.core.AppController.isInitialized()) {
                if (org.belrito.iris.core.AppController.getInstance().isOutgoingCallEnabled()) {
                    CallSettings.getInstance().getOutgoingCallOption();
                }
                org.belrito.iris.core.AppController.getInstance().getCallService().start();
            }

            // Refreshes the cache 20 000 ms (20 s) after each resume that follows a pause.
            postCacheRefresh(cacheRefreshTask, 20000l);

            org.belrito.iris.manager.RefreshManager.getInstance().refresh();

            // A visible shell screen with no signed-in user is popped instead of being left on
            // screen.
            Fragment shell = getSupportFragmentManager().findFragmentByTag(ShellFragment.TAG);
            if (shell != null && shell.isVisible() && !org.belrito.iris.core.AppController.getInstance().isSignedIn())
                navigateBack(false);

            if (getSyncState().isStale()) {
                resetToLandingPage();
            }

            if (AppUtils.hasPendingRequests()) {
                cancelPendingRequests(false);
            }

            // The pending missed-call intent is handled at most once, then cleared.
            if (missedCallIntent != null) {
                com.belrito.android.log.Logger.debug("HomeScreenActivity", "Process mMissedCallIntent");
                org.belrito.iris.core.AppController.getInstance().handleMissedCallIntent(missedCallIntent);
                missedCallIntent = null;
            }
        } else {
            // Posted rather than run inline so onResume returns before the call service starts and
            // UI tasks are scheduled. The runnable bails out if the activity is finishing by the
            // time it runs.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (HomeScreenActivity.this == null || (HomeScreenActivity.this != null && HomeScreenActivity.this.isFinishing()))
                        return;

                    if (org.belrito.iris.core.AppController.isInitialized()) {
                        if (org.belrito.iris.core.AppController.getInstance().isOutgoingCallEnabled()) {
                            CallSettings.getInstance().getOutgoingCallOption();
                        }

                        org.belrito.iris.core.AppController.getInstance().getCallService().start();
                    }
                    org.belrito.iris.core.AppController.getInstance().resumeServices();

                    scheduleUiLoadTasks();
                }
            });
        }

        // Banner visibility is re-evaluated on every resume, because connectivity may have changed
        // while paused.
        if (NetworkMonitor.getInstance().isConnected(this)) {
            offlineBanner.setVisibility(View.GONE);
        } else {
            offlineBanner.setVisibility(View.VISIBLE);
        }
    }

    private void scheduleUiLoadTasks() {
        // View.post runs after the content view is attached, so these tasks see a loaded UI.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                com.belrito.android.log.Logger.debug("HomeScreenActivity", "After UI get loaded");

                if (AppUtils.hasPendingRequests()) {
                    cancelPendingRequests(false);
                }

                handlePullCall(true);
                updateCallWidget(HomeScreenActivity.this);

                new LaunchHelper(HomeScreenActivity.this).start();

                // First cache refresh, 20 000 ms (20 s) after the UI has loaded. onDestroy cancels
                // it.
                handler.postDelayed(cacheRefreshTask, 20000l);
            }
        });
    }


    @Override
    protected void onPause() {
        // The call service is stopped before the framework pause, while the controller state is
        // still current.
        if (org.belrito.iris.core.AppController.isInitialized()) {
            org.belrito.iris.core.AppController.getInstance().getCallService().stop();
        }

        super.onPause();
        ActivityTracker.getInstance().pause();

        // Tells the next onResume to run its full refresh branch.
        missedCallsDeferred = true;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // This is queued after any runnable that onResume posted to the same handler. On a first
        // resume, the call service therefore starts and is then paused by this runnable.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (HomeScreenActivity.this == null || (HomeScreenActivity.this != null && HomeScreenActivity.this.isFinishing()))
                    return;

                if (org.belrito.iris.core.AppController.isInitialized()) {
                    org.belrito.iris.core.AppController.getInstance().getCallService().pause();
                }

                Call911Manager.checkEmergencyCalling(HomeScreenActivity.this);

                checkTokenExpiry();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // unregisterReceiver throws if the receiver is not currently registered. That failure is
        // logged and stop continues.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception ex) {
            com.belrito.android.log.Logger.error("HomeScreenActivity", ex.getMessage(), ex);
        }

        AppUtils.clearTransientState();


        PreferenceStore.flush();
        // Wall-clock time in milliseconds at which the app went to the background.
        PreferenceStore.put("BACKGROUND_START_TIME", System.currentTimeMillis());
    }

    @Override
    protected void onDestroy() {
        com.belrito.android.log.Logger.debug("HomeScreenActivity", "HomeScreenActivity onDestroy Started");
        if (org.belrito.iris.core.AppController.isInitialized()) {
            // The pending-login flag decides how the controller shuts down.
            org.belrito.iris.core.AppController.getInstance().shutdown(loginTokenPending);
        }
        super.onDestroy();
        // Removes the delayed refresh so it cannot run after the activity is gone.
        cancelCacheRefresh(cacheRefreshTask);
        com.belrito.android.log.Logger.debug("HomeScreenActivity", "HomeScreenActivity onDestroy Completed");
        // Either unregister call may throw if the observer was never registered. The failure is
        // logged so destroy continues.
        try {
            if (PlatformUtils.isObserverSupported())
                getContentResolver().unregisterContentObserver(contentObserver);
            ObserverRegistry.getInstance().unregisterObserver(contentObserver);
        } catch (Exception ex) {
            com.belrito.android.log.Logger.error("HomeScreenActivity", "Error while unregister observer", ex);
        }

        // Only a listener that was actually created is removed from the clipboard.
        if (clipChangeListener != null) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.removePrimaryClipChangedListener(clipChangeListener);
        }
    }


}
