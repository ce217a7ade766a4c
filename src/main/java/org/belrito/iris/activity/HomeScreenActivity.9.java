package org.belrito.iris.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.TDS.UC.mob.android.Prod.R;
import com.belrito.android.common.activity.ActivityCallback;
import com.belrito.android.logging.Logger;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.umslibrary.model.LinkBean;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import org.belrito.iris.analytics.Analytics;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.callbacks.ActivityLaunchGate;
import org.belrito.iris.callbacks.FragmentCallback;
import org.belrito.iris.calls.CallManager;
import org.belrito.iris.datamodel.MenuItemModel;
import org.belrito.iris.datamodel.db.ContactDao;
import org.belrito.iris.datamodel.db.ContactRecord;
import org.belrito.iris.chat.ContactDetailDialogFragment;
import org.belrito.iris.chat.DialPadFragment;
import org.belrito.iris.fragments.NewCallFragment;
import org.belrito.iris.fragments.WebLinkFragment;
import org.belrito.iris.chat.WebViewFragment;
import org.belrito.iris.managers.AppSession;
import org.belrito.iris.managers.ContactLookup;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.PreferenceStore;
import org.belrito.iris.util.SessionUtils;

public class HomeScreenActivity extends BaseActivity implements MenuItem.OnMenuItemClickListener, View.OnClickListener,
		View.OnLongClickListener, SearchView.OnQueryTextListener, ActivityCallback, ActivityLaunchGate,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/** The current fragment being at the top of the stack. */
	private String currentFragmentTag = null;

	MenuItem menuItem;

	/** The loaded menu items. */
	private ArrayList<MenuItemModel> menuItems;

    /** The timer associate with login token. */
    private Timer loginTokenTimer;
	private boolean loginTokenPending;

    /** The toolbar. */
    private Toolbar toolbar;

    private ChangeObserver contentObserver;

    private boolean fragmentShown;

    private ViewGroup container;

    private View contentView;

    private RelativeLayout relativeLayout;

    private AccessibilityManager accessibilityManager;

    private Intent launchIntent;

    /**
     * The session state is read when the runnable runs, not when it is created.
     */
    private Runnable sessionStateRunnable = new Runnable() {
        @Override
        public void run() {
            SessionUtils.apply(AppSession.getInstance().getSessionState());
        }
    };

	private void createWebLinks() {
        Logger.d("HomeScreenActivity",  "create Web link");

        List<LinkBean.Link> links = null;
        LinkBean linkBean = null;

        MenuItemModel dividerMenuItem;
        ArrayList<MenuItemModel> tmpMenuItems;

        // keep only the first divider 3, drop previously added support links
        int dividerCount = 0;
        // Removes every support-link entry and every divider-3 entry after the first, so repeated
        // calls rebuild the links instead of stacking them. Example: [A, D3, L, L, D3, B] becomes
        // [A, D3, B].
        for(Iterator<MenuItemModel> iterator = menuItems.iterator(); iterator.hasNext(); ) {
            MenuItemModel menuItem = iterator.next();
            if ( menuItem.getId() == getResources().getInteger(R.integer.menu_support_link_id)) {
                iterator.remove();
            }

            if ( menuItem.getId() == getResources().getInteger(R.integer.menu_divider_id_3)) {
                if ( dividerCount != 0 ) {
                    iterator.remove();
                }
                ++dividerCount;
            }
        }

        if ( getConfigDetails() != null ) {
            linkBean = getConfigDetails().getLinkBean();

            /** Now add Support Links**/
            if (linkBean != null && linkBean.isEnabled() && linkBean.getLinkSize() > 0) {
                tmpMenuItems = null;
                links = linkBean.getLinks();
                Logger.d("HomeScreenActivity", "Link type: " + linkBean.getType());
                if ( linkBean.getType().equals("direct") ){
                    if ( links != null && links.size() > 0 ) {
                        tmpMenuItems = new ArrayList<MenuItemModel>();
                        int drawable[] = new int[]{R.drawable.weblink_1, R.drawable.weblink_2, R.drawable.weblink_3};
                        int numIcons = drawable.length;
                        int iconId = 0;

                        for( LinkBean.Link link: links){
                            if ( link.isEnabled()) {
                                // Icons cycle through the three weblink drawables by position in
                                // the full list. Disabled links still advance iconId. Example:
                                // five links with link 1 disabled give iconId 0, 2, 3, 4, so the
                                // icons are weblink_1, weblink_3, weblink_1, weblink_2.
                                int drawableId = drawable[iconId % numIcons];
                                MenuItemModel menu = new MenuItemModel(getResources().getInteger(R.integer.menu_support_link_id), 0, drawableId);
                                menu.setLink(link);
                                tmpMenuItems.add(menu);
							}

                            ++iconId;

						}
					}
				}
				else if(links != null && links.size() > 0) {
                    tmpMenuItems = new ArrayList<MenuItemModel>();
                    MenuItemModel menu = new MenuItemModel(getResources().getInteger(R.integer.menu_support_link_id), R.string.support_links,  R.drawable.link);
                    tmpMenuItems.add(menu);
				}

                if ( tmpMenuItems != null && tmpMenuItems.size() > 0 ) {
                    Logger.d("HomeScreenActivity", "web button links size: "+tmpMenuItems.size());

                    if (AppUtils.isPhoneLayout()) {
                        dividerMenuItem = new MenuItemModel(getResources().getInteger(R.integer.menu_divider_id_3), 0, 0);

                    } else {
                       dividerMenuItem = new MenuItemModel(getResources().getInteger(R.integer.menu_divider_id_3),  0, 0);
                    }

                    int index = menuItems.indexOf(dividerMenuItem);

                    // The divider is put first and the whole block is inserted at the kept
                    // divider's index, ahead of it. The result reads: new divider, links, old
                    // divider.
                    tmpMenuItems.add(0, dividerMenuItem);

                    // When indexOf finds no match (-1), no support links are added at all.
                    if (index != -1){
                        menuItems.addAll(index, tmpMenuItems);
                    }
                }
            }
        }
    }


    public void fetchContactAndOpenLink(final LinkBean.Link link, boolean showProgress, boolean isLanding) {

		Logger.d("HomeScreenActivity", "Fetch contact details ");
        if ( showProgress ){
            AppUtils.showProgress(this, "");
        }

        // Contact lookup order: the current contact from ContactLookup, then the DAO by IMP id,
        // then by user id. If all fail, contactRecord stays null and the phone placeholders
        // resolve to empty strings.
        String contactId = ContactLookup.getInstance().getCurrentContactId();

		ContactRecord contactRecord = ContactLookup.getInstance().findContact(contactId);
		if (contactRecord == null) {

			ContactDao contactDao = ((IrisApp)getApplicationContext()).getContactDao();

			if (contactDao != null) {

				UserProfileData userProfile = AppSession.getInstance().getUserProfile();
				if (userProfile != null) {
					String impId = userProfile.getImpId();
					if (!TextUtils.isEmpty(impId)) {
						contactRecord = contactDao.findContact(impId);
					}

					String userId = userProfile.getUserId();

					if (contactRecord == null) {
						if (!TextUtils.isEmpty(userId)) {
							contactRecord = contactDao.findContact(userId);
						}
					}
				}
			}
		}
        openWebLink(contactRecord,link, isLanding );
    }

    private void openWebLink(ContactRecord contact, LinkBean.Link link, boolean isLanding) {
        Logger.d("HomeScreenActivity",  "web link replace tag with value");
        AppSession session = AppSession.getInstance();

        // While the session is busy, the request is dropped with no retry.
        if ( session.isBusy() ){
            return;
        }

        // prepareLogin runs even when the URL checks below fail and nothing is launched.
        session.prepareLogin();

        if ( AppSession.getInstance().getXspConfig() != null && link != null && !TextUtils.isEmpty(link.getUrl())) {
			Logger.d("HomeScreenActivity", "login Details available");
			String url = link.getUrl();

			if (url.contains("OptionalBWToken")) {
				if ("ext".equalsIgnoreCase(link.getTarget())) {
					url.replaceAll("OptionalBWToken", "BWToken");
				}
			}

			String username = null;
            String workNo="", extension = "",mobileNo="";

            ConfigDetailsBean configDetailsBean = getConfigDetails();
            if ( configDetailsBean != null ){
                username = getConfigDetails().getSipUsername();
            }

            if (contact != null) {
                workNo = AppUtils.getContactField(contact, 2, false);
                mobileNo = AppUtils.getContactField(contact, 8,false);
                extension = AppUtils.getContactField(contact, 4,false);
            }

            boolean encode = link.isEncode();

			// The logged URL masks token query values rather than printing them.
			Logger.d("HomeScreenActivity", "Before replace url " + url.replaceAll("(?i)(\\s*BWToken|token\\s*)(\\s*=\\s*)(.*?)(.&)", "******&"));

            // Placeholders are written as %(Name) and the name match is case-insensitive. The
            // value is passed to String.replaceAll as a replacement, where "$" and "\" have
            // special meaning.
            url = url.replaceAll("%(\\((?i)BWUserID\\))",  encodeParam(AppSession.getInstance().getBwUserId(), encode));

            // The user profile must be non-null here because it is dereferenced directly.
            url = url.replaceAll("%(\\((?i)FirstName\\))",  encodeParam(AppSession.getInstance().getUserProfile().getFirstName(),encode));
            url = url.replaceAll("%(\\((?i)LastName\\))",  encodeParam(AppSession.getInstance().getUserProfile().getLastName(), encode));
            url = url.replaceAll("%(\\((?i)Username\\))",  encodeParam(username, encode));
            url = url.replaceAll("%(\\((?i)JID\\))", encodeParam(AppSession.getInstance().getUserProfile().getImpId(), encode));
			url = url.replaceAll("%(\\((?i)EMailAddress\\))", encodeParam(AppSession.getInstance().getUserProfile().getEmailAddress(), encode));
			url = url.replaceAll("%(\\((?i)WorkPhone\\))",  encodeParam(workNo,encode));
			url = url.replaceAll("%(\\((?i)MobilePhone\\))",  encodeParam(mobileNo,encode));
			url = url.replaceAll("%(\\((?i)Extension\\))",  encodeParam(extension, encode));
			url = url.replaceAll("%(\\((?i)Language\\))",  encodeParam(Locale.getDefault().getLanguage(),encode));
			url = url.replaceAll("%(\\((?i)XSP\\))",  encodeParam(AppSession.getInstance().getXspConfig().getXsp(),encode));

            // The optional token placeholder becomes "0", so only a mandatory %(BWToken) needs a
            // login token.
            url = url.replaceAll("%(\\((?i)OptionalBWToken\\))", "0");

			Logger.d("HomeScreenActivity", "After replace url " + url.replaceAll("(?i)(\\s*BWToken|token\\s*)(\\s*=\\s*)(.*?)(.&)", "******&"));

            // Only the exact-case form %(BWToken) triggers a token fetch.
            if ( url.contains("%(BWToken)")) {

                // Only one token request runs at a time. While the 20 s timer is live, a second
                // link that needs a token is dropped, not queued.
                if ( tryAwaitLoginToken()  ){
                    Logger.d("HomeScreenActivity", "Fetch LoginToken");

                    final String requestUrl = url;
                    final String pattern ="(?i)(\\s*BWToken|token\\s*)(\\s*=\\s*)(.*?)(.&)";

                    final boolean bLanding = isLanding;
                    final LinkBean.Link currentLink = link;

                    AppSession.getInstance().requestLoginToken()
                            .subscribe(rToken -> onLoginTokenReceived(requestUrl,pattern,currentLink,bLanding,rToken),
                                    err -> onLoginTokenError(err));
                }
                else {
                    Logger.d("HomeScreenActivity", "Fetching LoginToken in progress");
                }


            } else {
				launchLink(link, url, isLanding);
            }
        }
    }

    private void onLoginTokenReceived(String url,String pattern,LinkBean.Link link,boolean isLanding, String rToken) throws Exception {
        Logger.d("HomeScreenActivity", "After replace LoginToken " + url.replaceAll(pattern, "******&"));

        // The token is also used as a replaceAll replacement string, so "$" or "\" inside it is
        // read as replacement syntax.
        url = url.replaceAll("%(\\((?i)BWToken\\))", rToken);

        launchLink(link, url, isLanding);

        // Clearing the timer after launching lets the next link start a new token request.
        cancelAwaitLoginToken();
    }

    /**
     * Errors also clear the timer, so a failed request does not block the next one until timeout.
     */
    private void onLoginTokenError(Throwable throwable) throws Exception {
        AppUtils.clearTempState();
        Logger.error("HomeScreenActivity", throwable.getMessage(), throwable);
        cancelAwaitLoginToken();
    }


    /** Start timer waiting for the login token to arrive. If already waiting, abandons request and returns false. */
    private boolean tryAwaitLoginToken() {
        // True means this caller started the wait and must issue the token request itself.
        if ( loginTokenTimer == null ) {
            awaitLoginToken();
            return true;
        }
        return false;
    }

    /** Start timer waiting for the login token to arrive. */
    public void awaitLoginToken() {
        Logger.d("HomeScreenActivity", "awaitLoginToken...");
        // Any earlier timer is cancelled first, so at most one is live.
        cancelAwaitLoginToken();
        loginTokenTimer = new Timer();
        // The timer clears itself after 20000 ms (20 s), so a token response that never arrives
        // blocks new requests for at most 20 s. The task runs on the Timer's own thread.
        loginTokenTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.d("HomeScreenActivity", "LoginToken wait time out");
                loginTokenTimer = null;
            }
        }, 20000);
    }

    /** Clear timer after login token received a or retrieval is canceled/abandoned. */
    public void cancelAwaitLoginToken() {
        if (loginTokenTimer != null) {
            Logger.d("HomeScreenActivity", "cancelAwaitLoginToken...");
            loginTokenTimer.cancel();
            loginTokenTimer = null;
        }
    }

    /**
     * A null value becomes "", so absent profile fields vanish from the URL instead of reading
     * "null". On an exception, the raw value is returned.
     */
    private String encodeParam(String param, boolean doEncode) {

        try {
		if (param == null) {
			return "";
		}
            if ( doEncode ) {
                return  Uri.encode(param, "UTF-8");
            }
            else {
                return param;
            }
        }
        catch( Exception e) {
            Logger.error("HomeScreenActivity",  e.getMessage(), e);
        }
        return param;
    }


	/**
	 * Routing: if not landing and a WebViewFragment exists, the URL is reloaded there. If the
	 * target is "main", it goes to the WebLinkFragment. Otherwise it opens through an ACTION_VIEW
	 * intent. Any exception, such as no app to handle the intent, is only logged.
	 */
	private void launchLink(LinkBean.Link link, String resolvedUrl, boolean isLanding) {

		try {

			if ( loginTokenPending ){
				return;
			}

			AppUtils.clearTempState();

			Logger.d("HomeScreenActivity",  "encoded url: " + resolvedUrl.replaceAll("(?i)((?:BW)?token\\s*=\\s*)[^&]*", "$1******"));

			if (resolvedUrl != null) {

                final WebViewFragment webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag(WebViewFragment.TAG);

				if (!isLanding && webViewFragment != null) {

					String currentUrl = webViewFragment.getCurrentUrl();
					// When the link is the page already shown, the resolved URL is stored under
					// "landing_page_url_params".
					if (link.getUrl().equalsIgnoreCase(currentUrl)) {
						PreferenceStore.putString("landing_page_url_params", resolvedUrl);
					}

                    final String encodedUrl = resolvedUrl;
                    // runOnUiThread runs at once when already on the UI thread and otherwise posts
                    // the load.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webViewFragment.loadUrl(encodedUrl);
                        }
                    });

				} else if (link.getTarget() != null && link.getTarget().equalsIgnoreCase("main")) {

                    final String encodedUrl = resolvedUrl;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WebLinkFragment fragment = (WebLinkFragment)getSupportFragmentManager().findFragmentByTag(WebLinkFragment.TAG);
                            // If no WebLinkFragment is present, the URL is dropped.
                            if ( fragment != null) {
                                fragment.loadUrl(encodedUrl);
                            }
                        }
                    });

				} else {
					Analytics.getInstance().trackEvent("Web Link");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(resolvedUrl));
					startActivity(intent);
				}

			}
		} catch (Exception e) {
			Logger.error("HomeScreenActivity",  e.getMessage(), e);
		}
	}

    public void showWebLinkFragment(LinkBean.Link link) {
        Logger.e("HomeScreenActivity", "Launching Web Link View Fragment");
        WebLinkFragment fragment = new WebLinkFragment();
        fragment.setLink(link);
        fragment.setCallback((FragmentCallback) null);
        getNavigator().showDialog(fragment, WebLinkFragment.TAG);
    }

    public void dismissWebLinkFragment() {
        WebLinkFragment fragment = (WebLinkFragment) getSupportFragmentManager().findFragmentByTag(WebLinkFragment.TAG);
        if (fragment != null) {
            fragment.dismiss();
            restoreMainView(false);
        } else {
            closeCurrentView(false);
        }
    }

    public void showDialPad(Bundle fragmentArgs, FragmentManager fragmentManager) {
        // Any existing dial pad is popped before it is shown again.
        popFragmentByTag(DialPadFragment.TAG);
        dismissProgress();

        if(fragmentArgs == null) {
            fragmentArgs = new Bundle();
        }

        // on tablets the dial pad is shown as a dialog unless it is the landing page
        if ( getLandingTarget() != DeploymentModel.TargetType.DIAL_PAD &&
                getResources().getBoolean(R.bool.isTablet) && fragmentArgs.getInt("fragmentId", -1)==-1) {
            fragmentArgs.putInt("fragmentId", 2002);
            showCommonDialog(fragmentArgs);
            return;
        }
        else {
            if (fragmentManager == null) {
                fragmentManager = getSupportFragmentManager();
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            currentFragmentTag =  "DialPad";
            Analytics.getInstance().trackEvent(currentFragmentTag);

            int containerId = R.id.content_frame;
            // As the landing page, the dial pad goes into menu_frame with no transition.
            if (getLandingTarget() == DeploymentModel.TargetType.DIAL_PAD) {
                containerId = R.id.menu_frame;
                dismissProgress();
                transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            } else {
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                        R.anim.slide_in_left, R.anim.slide_out_right);
            }

            Fragment fragment = fragmentManager.findFragmentByTag(DialPadFragment.TAG);
            // Only a newly created fragment gets a back-stack entry. Reusing the existing one
            // replaces it without adding another.
            if( fragment == null){
                Logger.d("HomeScreenActivity",  "DialpadFragment not found");
                fragment = new DialPadFragment();
                fragment.setArguments(fragmentArgs);
                transaction.addToBackStack(DialPadFragment.TAG);
            }
            else {
                Logger.d("HomeScreenActivity",  "DialpadFragment found");
            }

            transaction.replace(containerId, fragment, DialPadFragment.TAG);
            // commitAllowingStateLoss lets this commit run after state is saved, at the cost of
            // the change being lost if that state is later restored.
            transaction.commitAllowingStateLoss();
        }

        invalidateOptionsMenu();
    }

    @Override
 	public void onConfigurationChanged (Configuration newConfig)
 	{
        super.onConfigurationChanged(newConfig);

        // Configuration changes that arrive before the navigator is ready are ignored.
        if (!getNavigator().isReady()) {
            return;
        }
        Logger.d("HomeScreenActivity", "{=} on configuration changed");

        if (getResources().getBoolean(R.bool.isTablet)) {
            if (getNavigator().isLandingUpdate()) { // check for landing screen
                Logger.d("HomeScreenActivity", "configuration changed & updating landing page");

                // The back stack is emptied synchronously before the layout is re-inflated. This
                // path returns early, so call settings are not told about the change.
                while(getSupportFragmentManager().getBackStackEntryCount()>0){
                    getSupportFragmentManager().popBackStackImmediate();
                }

                getNavigator().setLandingUpdate(false);
                setContentView(R.layout.activity_home);

                getUiControls(getWindow().getDecorView().getRootView());
                onInitialize();

                return;
            }

            // Save the active fragments while changing configuration
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            Fragment menuFragment = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
            Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

            // menu_frame must hold a fragment here, because it is detached unconditionally.
            // Detaching before setContentView tears fragment views down with the old layout, and
            // attaching recreates them in the new containers.
            transaction.detach(menuFragment);
            if (contentFragment != null) {
                transaction.detach(contentFragment);
            }

            transaction.commitAllowingStateLoss();
            // Detaches must finish before the layout is replaced.
            getSupportFragmentManager().executePendingTransactions();

            setContentView(R.layout.activity_home);
            getUiControls(getWindow().getDecorView().getRootView());

            onInitialize();

            FragmentTransaction attachTransaction = getSupportFragmentManager().beginTransaction();

            if (menuFragment != null) {
                attachTransaction.attach(menuFragment);
            }

            if (contentFragment != null) {
                attachTransaction.attach(contentFragment);
            }
            attachTransaction.commitAllowingStateLoss();
            // Attaches are forced through before the chrome update and visibility changes below.
            getSupportFragmentManager().executePendingTransactions();

            if (CallManager.getInstance().isConnected()) {
                updateChromeForFragment();
            }

        // In fullscreen web-view landing mode, the content frame and toolbar stay hidden after
        // re-inflation.
        if (getLandingTarget() == DeploymentModel.TargetType.WEB_VIEW && AppUtils.isWebViewFullscreen()) {
            findViewById(R.id.content_frame).setVisibility(View.GONE);
            findViewById(R.id.content_tool_bar).setVisibility(View.GONE);

        }
    } else {
            // On phones, the content refresh waits until the activity is ready.
            runWhenReady(new Runnable() {
                @Override
                public void run() {
                    refreshContentFragment();
                }
            });
        }

        if (CallManager.isActive()) {
        	CallManager.getInstance().getSettings().onConfigChanged(newConfig);
		}
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

    	if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The hardware menu key opens the toolbar overflow instead of an options menu.
            toolbar.showOverflowMenu();
    		return true;
    	}
    	return super.onKeyUp(keyCode,event);
    }

	/**
	 * Hides the soft keyboard
	 */
	public void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(
					INPUT_METHOD_SERVICE);
			// With no focused view, getCurrentFocus returns null, and the exception is caught and
			// logged, so nothing is hidden.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			Logger.error("HomeScreenActivity", e.getMessage(), e);
		}
	}

    public void showFragmentForType(int type) {
        Bundle argument = new Bundle();
        argument.putInt("type",type);

            // Tablets show this as a dialog. Phones reset call state before replacing the content.
            if ( getResources().getBoolean(R.bool.isTablet)) {
                argument.putInt("fragmentId", 2003);
                showCommonDialog(argument);
            }
            else {
                CallManager.getInstance().resetCallState();
                showNewCallFragment(argument, null);
            }
    }

    /**
     * Show new call fragment
     *
     * @param fragmentArgs
     * @param fragMgr
     */
    public void showNewCallFragment(Bundle fragmentArgs, FragmentManager fragMgr) {

        // An open contact detail dialog is dismissed and the search view collapsed before the new
        // call screen replaces the content.
        ContactDetailDialogFragment dialog =
                (ContactDetailDialogFragment)getSupportFragmentManager().findFragmentByTag("ContactDetailDialogFragment");

        if ( dialog != null) {
            dialog.dismiss();
        }

        Toolbar toolBar = toolbar;
        if (toolBar != null) {
            toolBar.collapseActionView();
        }

		Logger.e("HomeScreenActivity", "Launching New Call Fragment");
		NewCallFragment fragment =  new NewCallFragment();
        fragment.setArguments(fragmentArgs);

        FragmentTransaction transaction;
        if (fragMgr == null) {
            transaction = getSupportFragmentManager().beginTransaction();
        } else {
            transaction = fragMgr.beginTransaction();
        }
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                R.anim.slide_in_left, R.anim.slide_out_right);

         transaction.replace(R.id.content_frame, fragment, NewCallFragment.TAG);
         transaction.addToBackStack(NewCallFragment.TAG);
         transaction.commitAllowingStateLoss();
    }

    /**
     * Update the voicemail menu
     */
	private void updateVoicemailMenu(boolean isPermission) {
        // Voicemail is removed when restricted, or when it is unavailable and either disabled by
        // resource or lacking a number.
        if ((!CallManager.getInstance().isVoicemailAvailable() &&
				(getResources().getBoolean(R.bool.callvoicemaildisabled) ||
					 TextUtils.isEmpty(CallManager.getInstance().getVoicemailNumber()))) || AppUtils.isRestricted()) {
    		removeMenuItem(R.array.menu_voicemail, isPermission);
        }
    }

    /**
     * Update the pull call menu
     */
	private void updatePullCallMenu(boolean isPermission) {
        boolean bool = getResources().getBoolean(R.bool.callpulldisabled);
        ConfigDetailsBean configDetailsBean = AppUtils.getConfigDetails();
         // Pull call is removed when disabled by resource, by config, or by restriction. Otherwise
         // it goes to insertMenuItem with divider 2.
         if (bool || (configDetailsBean != null && !configDetailsBean.isCallPullEnabled()) || AppUtils.isRestricted()) {
            removeMenuItem(R.array.menu_pullcall, isPermission);
         } else {
            insertMenuItem(R.array.menu_pullcall, R.array.menu_divider_2, false);
         }
     }

}
