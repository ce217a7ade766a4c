package org.belrito.iris.activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.TDS.UC.mob.android.Prod.R;
import com.belrito.android.common.activity.ActivityListener;
import com.belrito.android.common.calls.CallSettings;
import com.belrito.android.logging.Logger;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.xsilibrary.model.ContactRef;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.belrito.iris.analytics.Analytics;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.attachments.AttachmentCache;
import org.belrito.iris.attachments.AttachmentStore;
import org.belrito.iris.calls.CallManager;
import org.belrito.iris.chat.CallLogFragment;
import org.belrito.iris.chat.ChatCreateFragment;
import org.belrito.iris.chat.CommonDialogFragment;
import org.belrito.iris.chat.ConversationFragment;
import org.belrito.iris.chat.DialPadFragment;
import org.belrito.iris.chat.MessagesFragment;
import org.belrito.iris.chat.OptionalFragment;
import org.belrito.iris.chat.PanelFragment;
import org.belrito.iris.chat.SplitViewFragment;
import org.belrito.iris.chat.UserProfileFragment;
import org.belrito.iris.chat.WebViewFragment;
import org.belrito.iris.database.DatabaseHelper;
import org.belrito.iris.datamodel.MenuItemModel;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.http.ApiService;
import org.belrito.iris.http.HttpManager;
import org.belrito.iris.listeners.ActivityLaunchGate;
import org.belrito.iris.managers.AppSession;
import org.belrito.iris.managers.ChannelManager;
import org.belrito.iris.managers.ContactManager;
import org.belrito.iris.managers.ConversationNavigator;
import org.belrito.iris.managers.DataSync;
import org.belrito.iris.managers.MessageSync;
import org.belrito.iris.managers.ModuleRouter;
import org.belrito.iris.managers.NetworkMonitor;
import org.belrito.iris.managers.NotificationCenter;
import org.belrito.iris.managers.PresenceManager;
import org.belrito.iris.managers.SessionWatcher;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.CacheManager;
import org.belrito.iris.util.FileCleaner;
import org.belrito.iris.util.PasswordNavigator;
import org.belrito.iris.util.PreferenceStore;
import org.belrito.iris.util.SessionUtils;

public class HomeScreenActivity extends BaseActivity
		implements
			MenuItem.OnMenuItemClickListener,
			View.OnClickListener,
			View.OnLongClickListener,
			SearchView.OnQueryTextListener,
			ActivityListener, GoogleApiClient.ConnectionCallbacks,
			GoogleApiClient.OnConnectionFailedListener, ActivityLaunchGate {
	private static final String TAG = "HomeScreenActivity";
	

	MenuItem menuItem;
	
	private DrawerLayout drawerLayout;

	private Toolbar toolbar;
	private boolean loginTokenPending;

	private String launchAction;
	private VoipSwitchListener activityHelper;

	private LocationRequest locationRequest = null;
	private Status connectionStatus;

	private Runnable sessionTask = new Runnable() {
		@Override
		public void run() {
			// Session info is read when the task runs, not when it is created, so each run applies
			// the current session.
			SessionUtils.apply(AppSession.getInstance().getSessionInfo());
		}
	};

	public void cleanUpData() {
		Logger.debug(TAG, "HomeScreenActivity cleanUpData Started");
		// One try wraps every step, so a throw skips all later teardown and is only logged.
		try {

			MessagesFragment mFrag = (MessagesFragment) getSupportFragmentManager().findFragmentByTag(MessagesFragment.TAG);
			if (mFrag != null)
				mFrag.onStop();
			// A WebView must be created on the UI thread, so the cache clear is posted there even
			// when cleanUpData runs elsewhere.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new WebView(HomeScreenActivity.this).clearCache(true);
				}
			});

			CacheManager.getInstance().clear();
			AttachmentStore.getInstance().cancelAll();

			clearCookies();

			AppUtils.clearSessionData();
			AppUtils.clearAppData(this);
			AppSession.getInstance().setLoggedOut(true);

			LocalBroadcastManager.getInstance(this).unregisterReceiver(gcmReceiver);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					dndReceiver);

			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					configCompleteReceiver);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					errorReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    signOutReceiver);
            unregisterReceiver(restrictBackgroundReceiver);
			HttpManager.cancelAll();
			ContactManager.getInstance().clear();
			ConversationNavigator.getInstance().clear();
			DataSync.getInstance().stop();

			ChannelManager.getInstance().disconnect();
			NetworkMonitor.getInstance().stop();
			SessionWatcher.getInstance().stop();

			PresenceManager.getInstance().clear();

			NotificationCenter.getInstance().clear();
			ApiService.getInstance().clearSession();
			DatabaseHelper.getInstance(this).close();

			AttachmentStore.getInstance().clear();
			AttachmentCache.getInstance().clear();
			FileCleaner.clean();
			MessageSync.getInstance().stop();
			ModuleRouter.reset();
			IrisApp application = (IrisApp) getApplicationContext();
			application.setLoggedIn(false);
			application.getAppState().reset();
			application.releaseResources();
			PreferenceStore.putBoolean("app_loggedout", true);
			HttpManager.reset();
			CallSettings.clear();
			PasswordNavigator.inProgress.set(false);


		} catch (Exception e) {
			Logger.error(TAG, e.getMessage(), e);
		}
		Logger.debug(TAG, "HomeScreenActivity cleanUpData Completed");

	}

	private void clearCookies() {
		try {
			// From API 22 the framework CookieManager calls are used directly. The null callback
			// means completion is not reported. flush persists the removal to storage.
			if (Build.VERSION.SDK_INT >= 22) {
				Logger.debug(TAG, "clear cookies above lollipop");
				CookieManager.getInstance().removeAllCookies(null);
				CookieManager.getInstance().flush();
			} else {
				Logger.debug(TAG, "clear cookies below lollipop");
				// On older releases CookieSyncManager is created before CookieManager is used. The
				// removal is synced explicitly after stopSync.
				CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
				cookieSyncMngr.startSync();
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();
				cookieManager.removeSessionCookie();
				cookieSyncMngr.stopSync();
				cookieSyncMngr.sync();
			}
		} catch (Exception e) {
			Logger.error(TAG, "Error while clearing cookies", e);
		}
	}

	private void resetIrisAppState() {
		IrisApp application = (IrisApp) getApplication();
		application.setState(0);
	}

	public boolean isSigningOut() {
		return loginTokenPending;
	}

	private void cancelNotifications() {
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
				.cancelAll();
	}

	public void signOut(boolean keepSession) {
		// Set first so isSigningOut reports true during the whole sign-out. Nothing shown here
		// resets it.
		loginTokenPending = true;
		Logger.debug(TAG, "Signing out...");

		AppSession.getInstance().setLoginState(1);

		PreferenceStore.removeString("landing_page_url");
		PreferenceStore.removeString("landing_page_url_params");
		PreferenceStore.removeKey("RECOMENDED_UPDATE_IGNORED");

		cancelNotifications();

		// Reset Autologin
		PreferenceStore.putBoolean("autoLogin", false);

		Analytics.getInstance().reset();
		resetIrisAppState();

		PreferenceStore.putString("KEY_GCM_TOKEN", null);

		// Stored credentials survive only when keepSession is true or the user chose to remember
		// the password.
		if (!keepSession && !PreferenceStore.getBoolean("rememberPwd", false)) {
			PreferenceStore.getInstance().clearCredentials();
		}

		// The call stack is shut down only if it was initialized, which avoids creating it just to
		// stop it.
		if (CallManager.isInitialized()) {
			CallManager.getInstance().shutdown();
		}

		ApiService.getInstance().logout(this);

		// The sign-out broadcast goes out before the login screen is launched.
		AppUtils.sendLocalBroadcast(this, "notification_signout");
		AppUtils.launchLogin(this, true);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Intent intent = item.getIntent();
		String num = null;
		// A callingNumber extra on the item's intent selects the number to dial. Without one, the
		// call goes to the user's own contact.
		if(intent != null && intent.hasExtra("callingNumber")) {
			num = intent.getStringExtra("callingNumber");
		}
		
		switch (item.getItemId()) {
			case R.id.voice_call:
				Logger.debug(TAG, "Establishing voice call");
				if (!TextUtils.isEmpty(num)) {
					ConversationNavigator.getInstance().callNumber(this, num, 1);
				} else {
					ContactRef myContact = ContactManager.getInstance().getMyContact();
					ConversationNavigator.getInstance().callContact(this, myContact, 1);
				}
				break;
			case R.id.video_call:
				Logger.debug(TAG, "Establishing video call");
				if (!TextUtils.isEmpty(num)) {
					ConversationNavigator.getInstance().callNumber(this, num, 2);
				} else {
					ContactRef myContact = ContactManager.getInstance().getMyContact();
					ConversationNavigator.getInstance().callContact(this, myContact, 2);
				}
				break;
			case R.id.copyGuestJoinLink:
				Logger.debug(TAG, "Onclick of Copy Guest Join Link");
				String guestMeetingUrl = ModuleRouter.getInstance().getGuestJoinLink();
				if(!TextUtils.isEmpty(guestMeetingUrl))
				AppUtils.copyToClipboard(this, guestMeetingUrl);
				else
					Toast.makeText(this,getString(R.string.unable_to_process),Toast.LENGTH_SHORT).show();
				break;
			case R.id.copyMyRoomInvitation:
				Logger.debug(TAG, "Onclick of Copy My Room Invitation");
				String myroomMeetingUrl = ModuleRouter.getInstance().getMyRoomInvitation();
				if(!TextUtils.isEmpty(myroomMeetingUrl))
				AppUtils.copyToClipboard(this,myroomMeetingUrl);
				else
					Toast.makeText(this,getString(R.string.unable_to_process),Toast.LENGTH_SHORT).show();
				break;
			case R.id.emailMyRoomInvitation:
				Logger.debug(TAG, "Onclick of Email My Room Invitation");
				String roomMeetingUrl = ModuleRouter.getInstance().getMyRoomInvitation();
				if(!TextUtils.isEmpty(roomMeetingUrl))
				AppUtils.sendEmail(this,String.format(getString(R.string.myroom_invitation_subject),getString(R.string.app_full_name)),roomMeetingUrl,null,
						null);
				else
					Toast.makeText(this,getString(R.string.unable_to_process),Toast.LENGTH_SHORT).show();
				break;
		}
		// Every click is reported as handled, including ids not matched above.
		return true;
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {

			case R.id.shortcut_call_room_layout :
				drawerLayout.closeDrawers();
				final ContactRef contact = ContactManager.getInstance().getMyContact();
				ConversationNavigator.getInstance().callContact(this, contact, 4097);
				return true;

		}
		// Only the room shortcut consumes a long press. Other views fall back to default handling.
		return false;
	}

	private ArrayList<MenuItemModel> buildSliderItems(Context context,
			int resId) {
		Resources res = context.getResources();
		TypedArray slider = res.obtainTypedArray(resId);
		ArrayList<MenuItemModel> sliderList = new ArrayList<MenuItemModel>();
		try {
			MenuItemModel sliderItem;
			TypedValue sliderValue;
			HashMap<Integer, ArrayList<MenuItemModel>> subItems = new HashMap<Integer, ArrayList<MenuItemModel>>();

			for (int index = 0; index < slider.length(); index++) {
				sliderValue = new TypedValue();
				slider.getValue(index, sliderValue);
				sliderItem = buildSliderItem(context, sliderValue.resourceId);
				// In restricted menu mode only items past the threshold, the
				// directory, the dialpad and the second divider are shown
				if (AppUtils.isRestrictedMenu()) {
					int menuIdToCompare = 0;

					if (getLandingTarget() == DeploymentModel.TargetType.WEB_VIEW)
						menuIdToCompare = res
								.getInteger(R.integer.menu_divider_id_2);
					else
						menuIdToCompare = res
								.getInteger(R.integer.menu_call_history_id);

					// Items with action ids up to the threshold are dropped, except the directory,
					// dialpad and second divider. The threshold is divider 2's id for a web view
					// landing page and the call history id otherwise.
					if (sliderItem.getActionId() <= menuIdToCompare
							&& sliderItem.getActionId() != res
									.getInteger(R.integer.menu_directory_id)
							&& sliderItem.getActionId() != res
									.getInteger(R.integer.menu_dialpad_id)
							&& sliderItem.getActionId() != res
									.getInteger(R.integer.menu_divider_id_2))
						continue;
				}
				sliderList.add(sliderItem);

				if (sliderItem.getActionId() == getResources()
						.getInteger(R.integer.menu_use_voip)) {
					if (!AppUtils.isVoipEnabled()) {
						Logger.debug(TAG,
								"VOIP not enabled, removing VOIP option from side menu");
						sliderList.remove(sliderItem);

					} else {
						boolean useVoIp = false;
						// The VoIP toggle is selected only when VoIP is available and the outgoing
						// call option equals 3.
						if (CallManager.getInstance().isVoipAvailable()) {
							useVoIp = CallSettings.getInstance()
									.getOutgoingCallOption() == 3;
						}
						Logger.debug(TAG, "Outgoing Call Option :" + useVoIp);
						sliderItem.setSelected(useVoIp);
					}

					// Check if Dial Pad is disabled in Side Panel
				} else if (sliderItem.getActionId() == getResources()
						.getInteger(R.integer.menu_dialpad_id)) {
					// The dialpad entry is hidden when CallManager hides it, when it is disabled,
					// or when the dialpad is already the landing page.
					if (CallManager.getInstance().isDialpadHidden()
							|| !isDialpadEnabled()
							|| getLandingTarget() == DeploymentModel.TargetType.DIAL_PAD) {
						sliderList.remove(sliderItem);
					}
					// Hide voicemail when it is not available
				} else if (sliderItem.getActionId() == getResources()
						.getInteger(R.integer.menu_voicemail)) {
					// Voicemail is hidden only if it is disabled and either the resource flag
					// disables it or no voicemail number is set.
					if (!CallManager.getInstance().isVoicemailEnabled()
							&& (getResources().getBoolean(
									R.bool.callvoicemaildisabled) || TextUtils
									.isEmpty(CallManager.getInstance().getVoicemailNumber()))) {
						sliderList.remove(sliderItem);
					}
				} else if (sliderItem.getActionId() == getResources()
						.getInteger(R.integer.menu_message_id)
						|| sliderItem.getActionId() == getResources()
								.getInteger(R.integer.menu_divider_id_1)) {
					// Messaging and its divider are removed together when messaging is off or is
					// the landing page.
					if (!AppUtils.isMessagingEnabled()
							|| getLandingTarget() == DeploymentModel.TargetType.MESSAGING) {
						sliderList.remove(sliderItem);
					}
				} else if (sliderItem.getActionId() == res
						.getInteger(R.integer.menu_call_history_id)) {
					if (getLandingTarget() == DeploymentModel.TargetType.RECENT_CALLS || !AppUtils.isCallHistoryEnabled()) {
						sliderList.remove(sliderItem);
					}
				} else if (sliderItem.getActionId() == res
						.getInteger(R.integer.menu_help_id)) {
					// Help is shown only when a help URL is configured.
					if (TextUtils.isEmpty(getString(R.string.helpURL))) {
						sliderList.remove(sliderItem);
					}
				}

				// Membership is checked against sliderList because an item may have been added
				// above and removed again. Only items still shown count toward keeping their group
				// header.
				if (sliderItem.getGroupId() != 0) {
					ArrayList<MenuItemModel> items = subItems.get(sliderItem
							.getGroupId());
					if (items == null) {
						items = new ArrayList<MenuItemModel>();
						if (sliderList.contains(sliderItem)) {
							items.add(sliderItem);
						}
						subItems.put(sliderItem.getGroupId(), items);
					} else {
						if (sliderList.contains(sliderItem)) {
							items.add(sliderItem);
						}
					}
				}

			}

			// Drop group headers that have no visible items
			Set<Entry<Integer, ArrayList<MenuItemModel>>> entries = subItems
					.entrySet();

			// Group ids double as header action ids, since the first constructor argument is the
			// action id. A group with no surviving item loses its header, matched by a model built
			// from the group id.
			for (Entry<Integer, ArrayList<MenuItemModel>> entry : entries) {
				ArrayList<MenuItemModel> items = entry.getValue();

				if (items != null && items.size() != 0) {
					continue;
				}

				sliderList.remove(new MenuItemModel(entry.getKey(), 0, 0));

			}

			// Entry 0 is prepended only after filtering. If anything above throws, the partly
			// built list is returned without it.
			MenuItemModel app = new MenuItemModel(0, 0, 0);
			sliderList.add(0, app);

		} catch (Exception e) {
			Logger.error(TAG, "Exception while getting slider items", e);
		} finally {
			// The TypedArray is recycled in finally so it is released even when building fails.
			if (slider != null) {
				slider.recycle();
			}
		}

		return sliderList;
	}

	private MenuItemModel buildSliderItem(Context context, int resId) {
		Resources res = context.getResources();
		TypedArray item = res.obtainTypedArray(resId);

		MenuItemModel itemModel = new MenuItemModel(item.getInt(
				res.getInteger(R.integer.actionId), 0), item.getResourceId(
				res.getInteger(R.integer.string), 0), item.getResourceId(
				res.getInteger(R.integer.drawable), 0));

		// Action hint and group id are optional trailing entries. They are read only when the item
		// array is longer than 3 or 4 entries.
		if (item.length() > 3) {
			itemModel.setActionHint(item.getResourceId(
					res.getInteger(R.integer.actionHint), 0));
		}

		if (item.length() > 4) {
			// The group slot holds a reference to an integer resource, so it is resolved twice:
			// first to the resource id, then to the integer it names.
			itemModel.setGroupId(res.getInteger(item.getResourceId(
					res.getInteger(R.integer.groupId), 0)));
		}
		// Each item's TypedArray is recycled before returning. Only plain values taken from it are
		// kept.
		item.recycle();
		return itemModel;
	}

	public void showMainFragment(Bundle bundle, FragmentManager fManager) {
		if (getResources().getBoolean(R.bool.isTablet) && getLandingTarget() != DeploymentModel.TargetType.MESSAGING) {
			SplitViewFragment splitVFragment = (SplitViewFragment) getSupportFragmentManager().findFragmentByTag("SplitViewFragment");
			// On tablets not landing on messaging, the bundle is rerouted through openBundle. If
			// there is no split view, or it is showing messages, the bundle is wrapped under
			// "details" with fragmentId 2008. A bundle with no fragmentId gets 2009. Either way no
			// fragment is added here.
			if (splitVFragment == null || splitVFragment.hasFragment(MessagesFragment.TAG)) {
				final Bundle reloadBundle = new Bundle();
				reloadBundle.putBundle("details", bundle);
				reloadBundle.putInt("fragmentId", 2008);
				openBundle(reloadBundle);
				return;
			}
			if (bundle.getInt("fragmentId", -1) == -1) {
				bundle.putInt("fragmentId", 2009);
				openBundle(bundle);
				return;
			}
		}

		if (fManager == null) {
			fManager = getSupportFragmentManager();
		}
		MessagesFragment mFrag = (MessagesFragment) fManager.findFragmentByTag(MessagesFragment.TAG);
		if (mFrag != null) {
			mFrag.setOverlaid(true);
		}
		// Flag 1 is POP_BACK_STACK_INCLUSIVE, so the earlier conversation entry is removed too.
		// Only one conversation stays on the stack.
		fManager.popBackStack(ConversationFragment.TAG, 1);
		if (menuItem != null && menuItem.isActionViewExpanded()) {
			menuItem.collapseActionView();
		}
		FragmentTransaction ft = fManager.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		ConversationFragment chatFragment = new ConversationFragment();
		chatFragment.setArguments(bundle);

		// Only phones trim the back stack down to the landing fragment and messages.
		if (!getResources().getBoolean(R.bool.isTablet)) {
			clearBackStackExceptTarget();
		}
		ft.replace(R.id.content_frame, chatFragment, ConversationFragment.TAG);
		/**
		 * Added the matching frag's tag in the Backstack so as to manage fragment back stack properly.
		 */
		ft.addToBackStack(ConversationFragment.TAG);
		// State loss is allowed so the switch still happens after onSaveInstanceState. Such a
		// transaction may be missing when the activity is restored.
		ft.commitAllowingStateLoss();

		// remove_view is set from isTablet in openMessage. On tablets the open
		// CommonDialogFragment is dismissed once the conversation is shown.
		if (getResources().getBoolean(R.bool.isTablet) && bundle.getBoolean("remove_view", false)) {
			CommonDialogFragment mergeFragment = (CommonDialogFragment) getSupportFragmentManager().findFragmentByTag("CommonDialogFragment");
			if (mergeFragment != null) {
				mergeFragment.dismiss();
			}
		}
	}

	public void clearBackStackExceptTarget() {
		String tag = null;
		DeploymentModel.TargetType targetType = getLandingTarget();
		switch (targetType) {

			case MESSAGING :
				tag = MessagesFragment.TAG;
				break;

			case RECENT_CALLS :
				tag = CallLogFragment.TAG;
				break;

			case DIAL_PAD :
				tag = DialPadFragment.TAG;
				break;

			case WEB_VIEW :
				tag = WebViewFragment.TAG;
				break;
		}
		// popBackStack is asynchronous, so the entry count does not shrink while this loop runs.
		// Every entry is visited once.
		for (int index = 0; index < getSupportFragmentManager().getBackStackEntryCount(); index++) {
			FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(index);
			// For landing targets without a case above, tag stays null. equalsIgnoreCase(null) is
			// false, so every entry but messages is popped.
			if (!entry.getName().equalsIgnoreCase(tag) && !entry.getName().equalsIgnoreCase(MessagesFragment.TAG)) {
				getSupportFragmentManager().popBackStack(entry.getName(), 1);
			}
		}

	}

	public void openMessage(MessageBean messageBean) {
		openMessage(messageBean, false, 0);
	}

	public void openMessage(MessageBean messageBean, int messageToLaunch) {
		openMessage(messageBean, false, messageToLaunch);
	}

	public void openMessage(MessageBean messageBean, boolean autoJoin,
			int messageToLaunch) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("message", messageBean);
		bundle.putString("queryString", launchAction);
		bundle.putBoolean("remove_view", getResources().getBoolean(
				R.bool.isTablet));
		bundle.putInt("launch_mode", messageToLaunch);
		if (autoJoin) {
			bundle.putString("actionString", "join");
		}

		showMainFragment(bundle, null);
	}

	public void startChat(boolean fab, List<?> teamMembers, int chatType,
			String text) {
		ChatCreateFragment chatCreateFragment = new ChatCreateFragment();
		Bundle args = new Bundle();
		if (fab) {
			// The FAB flag is keyed by a string resource. chat_type is stored only for non-FAB
			// launches.
			args.putBoolean(getString(R.string.from_fab), fab);
		} else {
			args.putInt("chat_type", chatType);
		}
		// Members are put in only when non-empty. The list object itself must be Serializable at
		// runtime, or the cast throws.
		if (teamMembers != null && teamMembers.size() > 0) {
			args.putSerializable("members",
					(Serializable) teamMembers);
		}
		// The shared text may be null, as in the overload without text.
		args.putString("shared_text", text);
		chatCreateFragment.setArguments(args);
		fragmentManager().showFragment(chatCreateFragment,
				ChatCreateFragment.TAG);
	}

	public void startChat(boolean fab, List<?> teamMembers, int chatType) {
		Logger.info(TAG, "Launching new chat window without share text");
		// Any expanded toolbar action view, such as search, is collapsed before the new chat
		// opens.
		toolbar.collapseActionView();
		startChat(fab, teamMembers, chatType, null);
	}

	public void openUserProfile() {
		// No profile opens when the session has no user.
		if (AppSession.getInstance().getUser() != null) {
			Logger.info(TAG, "Launching User Profile Screen");
			UserProfileFragment userProfileFragment = new UserProfileFragment();
			Bundle args = new Bundle();
			String contactId = AppSession.getInstance().getUser().getImpId();
			args.putString("contactId",
					TextUtils.isEmpty(contactId) ? AppSession.getInstance().getUser().getUserId() : contactId);
			userProfileFragment.setArguments(args);
			fragmentManager().showFragment(userProfileFragment,
					UserProfileFragment.TAG);
		}
	}

	private void showOptionalFragment() {
		if (AppUtils.isOptionalEnabled()) {
			OptionalFragment optionalFragment = new OptionalFragment();
			fragmentManager().showFragment(
					optionalFragment, OptionalFragment.TAG);
		}
	}

	private void showPanelFragment() {
		PanelFragment panelFragment = new PanelFragment();
		fragmentManager().showFragment(panelFragment,
				PanelFragment.TAG);
	}

	public void routeBundle(Bundle bundle) {
		if (bundle != null) {
			// The caller's bundle is modified in place. nativeContact is forced to false before
			// routing.
			bundle.putBoolean("nativeContact", false);
			if (bundle.getBoolean("contentView", false)) {
				// Content views open as a common dialog with fragmentId 2010, except on a
				// recent-calls landing page, where contact details are shown instead.
				if (getLandingTarget() != DeploymentModel.TargetType.RECENT_CALLS) {
					bundle.putInt("fragmentId",
							2010);
					showCommonDialog(bundle);
				} else {
					showContactDetails(bundle, null);
				}
			} else {
				showContactProfileDialog(bundle);
			}
		}
	}

}
