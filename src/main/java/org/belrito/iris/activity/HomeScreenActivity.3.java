package org.belrito.iris.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView.OnQueryTextListener;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.drawerlayout.widget.DrawerLayout.DrawerListener;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.LayoutManager;

import com.TDS.UC.mob.android.Prod.R;
import com.belrito.android.common.activity.ActivityCallback;
import com.belrito.android.logging.Logger;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel.TargetType;
import com.belrito.android.umslibrary.model.LinkBean;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.belrito.iris.adapter.MenuAdapter;
import org.belrito.iris.call.CallManager;
import org.belrito.iris.customviews.SlidingLayer;
import org.belrito.iris.datamodel.MenuItemModel;
import org.belrito.iris.datamodel.NotificationModel;
import org.belrito.iris.fragment.CallHistoryFragment;
import org.belrito.iris.chat.ConversationFragment;
import org.belrito.iris.chat.DialpadFragment;
import org.belrito.iris.chat.RecentCallsFragment;
import org.belrito.iris.chat.WebViewFragment;
import org.belrito.iris.http.ApiService;
import org.belrito.iris.interfaces.ActivityLaunchGate;
import org.belrito.iris.manager.AppSession;
import org.belrito.iris.manager.ModuleRouter;
import org.belrito.iris.manager.NotificationCenter;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.DynamicBranding;
import org.belrito.iris.util.SessionUtils;

import retrofit2.Callback;

public class HomeScreenActivity extends BaseActivity implements OnMenuItemClickListener, OnClickListener,
		OnLongClickListener, OnQueryTextListener, ActivityCallback,
		ConnectionCallbacks, OnConnectionFailedListener, ActivityLaunchGate
{
	private ChangeObserver contentObserver;

	private ViewGroup contentContainer;
	private View contentView;
	private RelativeLayout offlineBanner;

	private TextView callProgressText, joinRoomLabel;
	private TextView statusText;
	private RelativeLayout bannerLayout;
	private TextView footerView;
	private ImageView iconView;
	private Intent pendingIntent;

	MenuItem menuItem;

	private Toolbar toolbar, mainToolbar;
	private RecyclerView menuList;
	private MenuAdapter menuAdapter;
	private LayoutManager layoutManager;

	private DrawerLayout drawerLayout;

	//Holds the items shown by the MenuAdapter
	private ArrayList<MenuItemModel> menuItems;

	private GoogleApiClient apiClient;

	private SlidingLayer slidingLayer;
	private View menuToggleView;
	private ImageView avatarView;
	private TextView nameText;
	private TextView notificationCount;

	private OnClickListener clickListener;
	private VoipSwitchListener voipSwitchListener;
	private boolean missedCallsDeferred;
	private Drawable defaultNavIcon;

	private LocationRequest locationRequest = null;
	private Handler handler = new Handler();
	private long lastTimestamp = 0L;

	/**
	 * Pushes the current AppSession state to SessionUtils whenever posted.
	 */
	private Runnable sessionRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			SessionUtils.update(AppSession.getInstance().getState());
		}
	};

	@Override
	protected void onNewIntent(Intent intent)
	{
		Logger.d("HomeScreenActivity", "onNewIntent called");
		handleIntent(intent);
		ModuleRouter.getInstance().handleIntent(this, intent);
		
		handleCallModuleIntent(intent);
	}

	private void handleCallModuleIntent(Intent intent)
	{
		Logger.d("HomeScreenActivity", "Handel calling module intent");
		if (intent != null)
		{
			if ("action_voicemail".equalsIgnoreCase(intent.getAction())
					&& CallManager.getInstance().isCallSettingsEnabled())
			{
				if (AppSession.getInstance().getActiveSession() != null)
				{
					// Voicemail opens only with an active session, and only once runWhenReady
					// allows it. Without a session the intent is dropped, though
					// handleSettingsIntent still runs.
					runWhenReady(this::onVoicemailRequested);
				}
			}
			else if (CallManager.isCallingEnabled())
			{
				// While missed-call handling is deferred, the intent is kept for later and the
				// method returns early, so neither CallManager nor handleSettingsIntent sees it
				// now.
				if ("action_missed_calls".equalsIgnoreCase(intent.getAction()) && missedCallsDeferred)
				{
					pendingIntent = intent;
					return;
				}
				CallManager.getInstance().handleIntent(intent);
			}
		}
		handleSettingsIntent(intent);
	}

	private void onVoicemailRequested()
	{
		showVoiceMail();
	}

	/**
	 * For google play service location api
	 */
	protected synchronized void buildGoogleApiClient()
	{
		// Built at most once, and synchronized so concurrent callers cannot create two clients.
		if (apiClient == null)
		{
			Logger.e("HomeScreenActivity", "Building Google API Client for GCM");
			apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
		}
	}


	public void updateSliderMenu()
	{
		Logger.d("HomeScreenActivity", "update slider menu");
		if (menuItems == null)
		{
			menuItems = new ArrayList<>();
		}
		else
		{
			menuItems.clear();
		}

		// The list is rebuilt from the array resource on every call. Clearing it, rather than
		// making a new one, keeps the same list object that was passed to the MenuAdapter
		// constructor.
		menuItems.addAll(buildSliderItems(this, R.array.leftslidemenu));

		createWebLinks();
		updateVoicemailMenu(false);
		updatePullCallMenu(false);

		if (menuAdapter == null)
		{
			menuAdapter = new MenuAdapter(this, menuItems);
			menuAdapter.setOnClickListener((OnClickListener) this);
			if (!AppUtils.isLongClickDisabled())
			{
				menuAdapter.setOnLongClickListener((OnLongClickListener) this);
			}
			voipSwitchListener = new VoipSwitchListener();
			menuAdapter.setVoipSwitchListener(voipSwitchListener);
		}
		else
		{
			// Later rebuilds only notify the existing adapter. The notify is posted on contentView
			// so it runs on that view's message queue.
			contentView.post(new Runnable()
			{
				@Override
				public void run()
				{
					menuAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	public void updateDialpadMenuItem()
	{
		// Dialpad show/hide is skipped when the dial pad is the landing target, and before the
		// adapter exists.
		if (isDialpadEnabled() && menuAdapter != null && getLandingTarget() != TargetType.DIAL_PAD)
		{
			if(CallManager.getInstance().isDialpadHidden())
			{
				removeMenuItem(R.array.menu_dialpad, true);
			}
			else
			{
				insertMenuItem(R.array.menu_dialpad, R.array.menu_divider_3, false);
			}
		}
	}

	public boolean isDialpadEnabled()
	{
		ConfigDetailsBean configDetailsBean = getConfigDetails();
		if (configDetailsBean != null)
		{
			return configDetailsBean.isDialpadDisplayEnabled();
		}
		// With no config, the dialpad counts as enabled.
		return true;
	}

	private void removeMenuItem(int menuId, boolean isDividerItem)
	{
		MenuItemModel removeItem = buildSliderItem(this, menuId);
		// Matching relies on MenuItemModel equality between a freshly built item and the stored
		// one. A missing item is a no-op with no adapter notify.
		if (menuItems != null && menuItems.contains(removeItem))
		{
			int index = menuItems.indexOf(removeItem);
			menuItems.remove(index);
			if (menuAdapter != null)
			{
				menuAdapter.notifyDataSetChanged();
			}
		}
	}

	private void insertMenuItem(int addMenuId, int afterDividerMenuId, boolean isChecked)
	{
		MenuItemModel addItem = buildSliderItem(this, addMenuId);
		// Adding an item already present does nothing, so repeated calls cannot duplicate it.
		if (menuItems.contains(addItem))
		{
			return;
		}
		if (addMenuId == R.array.menu_usevoip)
		{
			addItem.setChecked(isChecked);
		}
		MenuItemModel searchItem = buildSliderItem(this, afterDividerMenuId);
		int index = menuItems.indexOf(searchItem);
		// The item goes just before its anchor divider. If the divider is absent the item is not
		// added, but the adapter is still notified.
		if (index != -1)
		{
			menuItems.add(index, addItem);
		}

		if (menuAdapter != null)
		{
			menuAdapter.notifyDataSetChanged();
		}
	}

	public void refreshDialpadFragment()
	{
		DialpadFragment dialpadFragment = (DialpadFragment) getSupportFragmentManager().findFragmentByTag(DialpadFragment.TAG);
		if(dialpadFragment != null)
		{
			dialpadFragment.refresh();
		}
	}

	@Override
	public void getUiControls(View view)
	{
		mainToolbar = (Toolbar) findViewById(R.id.menu_tool_bar);
		toolbar = (Toolbar) findViewById(R.id.content_tool_bar);

		drawerLayout = (DrawerLayout) findViewById(R.id.DrawerLayout);

		offlineBanner = (RelativeLayout) findViewById(R.id.network_error_bar);

		contentView = findViewById(R.id.slider);
		menuList = (RecyclerView) findViewById(R.id.RecyclerView);
		contentContainer = (ViewGroup) findViewById(R.id.call_progress_bar);

		defaultNavIcon = ContextCompat.getDrawable(this, R.drawable.action_menu);
		AppUtils.tintDrawable(defaultNavIcon, R.color.PrimaryText);

		mainToolbar.setBackgroundColor(DynamicBranding.getColor(this, R.color.PrimaryBackground));
		mainToolbar.setNavigationIcon(defaultNavIcon);

		toolbar.setBackgroundColor(DynamicBranding.getColor(this, R.color.PrimaryBackground));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		callProgressText = (TextView) findViewById(R.id.callRoomId);
		callProgressText.setOnClickListener(this);
		joinRoomLabel = (TextView) findViewById(R.id.joinRoomId);
		joinRoomLabel.setOnClickListener(this);

		bannerLayout = (RelativeLayout) findViewById(R.id.rooms_layout_root);

		statusText = (TextView) (findViewById(R.id.no_item_selected));
		statusText.setTextColor(DynamicBranding.getColor(this, R.color.DimmedText));
		statusText.setBackgroundColor(DynamicBranding.getColor(this, R.color.ContentBackground));

		// The landing-target content is shown only on a fresh build, when no view is passed in.
		if(view == null)
		{
			if (getLandingTarget() == TargetType.WEB_VIEW)
			{
				showWebView(false);
			}
			else if (getLandingTarget() == TargetType.RECENT_CALLS)
			{
				showRecentCalls(null, null);
			}
			else if (getLandingTarget() == TargetType.DIAL_PAD)
			{
				showDialPad(null,null);
			}
			else
			{
				showDefaultContent();
			}
		}

		updateEmptyText();

		//Size the slider menu relative to the screen width in case of tablet
		if (getResources().getBoolean(R.bool.isTablet))
		{
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();

			if (AppUtils.isWideLayout()) 
			{
				layoutParams.width = metrics.widthPixels / 3;
			}
			else
			{
				if(metrics.widthPixels < 600)
				{
					layoutParams.width = (int) (0.6 * metrics.widthPixels);
				}
				else if(metrics.widthPixels <= 800)
				{
					layoutParams.width = (int) (0.5 * metrics.widthPixels);
				}
				else
				{
					layoutParams.width = (int) (0.43 * metrics.widthPixels);
				}
			}

			contentView.setLayoutParams(layoutParams);
		}
		// Navigation setup is posted, so it runs after getUiControls has returned and the views
		// above are assigned.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				initNavigation();
			}
		});
	}


	private void initNavigation()
	{
		menuList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

		updateSliderMenu();

		menuList.setAdapter(menuAdapter);
		layoutManager = new LinearLayoutManager(this);
		menuList.setLayoutManager(layoutManager);
		contentContainer.setOnClickListener(this);

		drawerLayout.addDrawerListener(new DrawerListener()
		{
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {}

			@Override
			public void onDrawerOpened(View drawerView)
			{
				try
				{
					// Poll every 360000 ms, which is 6 minutes, while the drawer is open.
					// setupSlidingLayer schedules one hour.
					CallManager.getInstance().schedulePolling(360000L);
					hideKeyboard();
					doNothing();
					if (NotificationCenter.getInstance().getCount() > 0)
					{
						menuAdapter.getHeader().setNotificationVisibility(View.VISIBLE);
					}
					else
					{
						menuAdapter.getHeader().setNotificationVisibility(View.GONE);
					}

					menuAdapter.getHeader().refresh(getApplicationContext());
					// Presence fetch uses a 10000 ms, or 10 s, value.
					fetchPresence(10000L, false);

					if (!AppUtils.isServerRefreshDisabled())
					{
						refreshServerData();
					}
					clearNotification();
					
					updateRoomButtons();

					//Notify the menu to refresh the menu.
					menuAdapter.notifyDataSetChanged();
				}
				catch (Exception e)
				{
					// Any failure while refreshing drawer contents is logged and swallowed, so
					// opening the drawer is never interrupted.
					Logger.logException("HomeScreenActivity", e.getMessage(), e);
				}
			}

			@Override
			public void onDrawerClosed(View drawerView)
			{
				// When nothing is in the content frame and the landing target is the web view,
				// closing the drawer refreshes that web view if it exists.
				if(isContentFrameEmpty())
				{
					if(getLandingTarget() == TargetType.WEB_VIEW)
					{
						Fragment webViewFragment = getSupportFragmentManager().findFragmentByTag(WebViewFragment.TAG);
						if(webViewFragment != null)
						{
							((WebViewFragment)webViewFragment).refresh();
						}
					}
				}

				//Scroll to top
				if(menuList.getLayoutManager() != null)
				{
					// The drawer always reopens scrolled to the first item.
					menuList.getLayoutManager().scrollToPosition(0);
				}
			}

			@Override
			public void onDrawerStateChanged(int newState) {}
		});

		//Set the navigation bar
		updateNavigationIcon(true, null, -1);

		if (clickListener == null)
		{
			clickListener = new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(drawerLayout.isDrawerOpen(Gravity.START))
					{
						drawerLayout.closeDrawer(Gravity.START);
					}
					else
					{
						drawerLayout.openDrawer(Gravity.START);
					}
				}
			};
		}

		mainToolbar.setNavigationOnClickListener(clickListener);

		// onSingleTapUp returns true, so the detector reports true for taps, and the touch
		// listener below intercepts only those.
		final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onSingleTapUp(MotionEvent e)
			{
				return true;
			}
		});

		tintOverflowButton();

		menuList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener()
		{
			@Override
			public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent)
			{
				View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
				if (child != null && gestureDetector.onTouchEvent(motionEvent))
				{
					int position = recyclerView.getChildAdapterPosition(child);
					// Position 0 is never intercepted and keeps its own touch handling.
					if (position == 0)
					{
						return false;
					}

					if (position != RecyclerView.NO_POSITION)
					{
						// Adapter positions index menuItems directly.
						final MenuItemModel menuItemModel = menuItems.get(position);
						//Use voip switch listener
						if (menuItems.get(position).getId() == getResources().getInteger(R.integer.menu_use_voip))
						{
							if (voipSwitchListener != null)
							{
								voipSwitchListener.onSwitchChanged(menuItemModel, !menuItemModel.isChecked());
								return true;
							}
							else
							{
								View view = child.findViewById(R.id.slideswitch);
								if (view != null)
								{
									Rect rect = new Rect();
									view.getHitRect(rect);
									return false;
								}
							}
						}
						// Divider rows are not actionable.
						if (menuItems.get(position).getId() == getResources().getInteger(R.integer.menu_divider_apps_id))
						{
							return false;
						}

						drawerLayout.closeDrawers();

						if (position < 0 || position >= menuItems.size())
						{
							return false;
						}

						int menuItemId = menuItems.get(position).getId();
						// On tablets, fragment-backed items open in a dialog that receives the
						// item id and position. Everything else opens in place.
						if (getResources().getBoolean(R.bool.isTablet) && HomeScreenActivity.this.isFragmentMenuItem(menuItemId))
						{
							Bundle bundle = new Bundle();
							bundle.putInt("fragmentId", menuItemId);
							bundle.putInt("position", position);
							showCommonDialog(bundle);
						}
						else
						{
							openMenuItem(position, menuItemId, null, null);
						}
					}
					return true;
				}
				return false;
			}

			@Override
			public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {}

			@Override
			public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
		});

		//Setup the sliding layer
		setupSlidingLayer();
	}
	
	private boolean isFragmentMenuItem(int menuId)
	{
		// These ids always count as fragment items. 1025 counts only when call settings are
		// enabled. 1018 counts only when config exists and its link type is not "direct".
		if (menuId == 1005
				|| menuId == 1006
				|| menuId == 1007
				|| menuId == 1009
				|| menuId == 1013
				|| menuId == 1014
				|| menuId == 1015
				|| menuId == 1034)
		{
			return true;
		}
		else if (menuId == 1025 && CallManager.getInstance().isCallSettingsEnabled())
		{
			return true;
		}
		else
		{
			ConfigDetailsBean configDetailsBean = getConfigDetails();
			if (configDetailsBean != null)
			{
				LinkBean linkBean = configDetailsBean.getLinkBean();
				if ((menuId == 1018)
						&& (linkBean != null)
						&& (!linkBean.getType().equals("direct")))
				{
					return true;
				}
			}
		}
		return false;
	}


	private void refreshServerData()
	{
		ApiService.getInstance().refreshData();
	}

	public void cancelPendingRequests(boolean forceCancel)
	{
		ApiService.getInstance().setCallback((Callback) null);
	}


	/**
	 * Initialize the slider
	 */
	private void setupSlidingLayer()
	{
		slidingLayer = (SlidingLayer) findViewById(R.id.slidingLayer);
		slidingLayer.setStickTo(-5);

		RelativeLayout.LayoutParams slidingLayerLayoutParams = (RelativeLayout.LayoutParams) slidingLayer.getLayoutParams();
		slidingLayerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		slidingLayerLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.layer_height);
		slidingLayerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		slidingLayer.setLayoutParams(slidingLayerLayoutParams);

		avatarView = (ImageView) findViewById(R.id.cancel);
		Drawable drawable = avatarView.getDrawable();
		if (drawable != null)
		{
			// mutate() gives this drawable its own state, so tinting it does not change other
			// drawables loaded from the same resource.
			drawable=drawable.mutate();
			AppUtils.tintDrawable(drawable, R.color.TertiaryContentText);
		}
		avatarView.setOnClickListener(this);

		menuToggleView = findViewById(R.id.notificationPanel);
		menuToggleView.setOnClickListener(this);

		nameText = (TextView) findViewById(R.id.notification);
		notificationCount = (TextView) findViewById(R.id.notificationCount);
		footerView = (TextView) findViewById(R.id.more);
		footerView.setOnClickListener(this);
		footerView.getPaint().setUnderlineText(true);
		iconView = (ImageView) findViewById(R.id.cancel);

		// Attaching to NotificationCenter and scheduling the one-hour poll are delayed by 500 ms.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				NotificationCenter.getInstance().attach(HomeScreenActivity.this);
				CallManager.getInstance().schedulePolling(TimeUnit.HOURS.toMillis(1));
			}
		}, 500);
	}

	public void updateNotificationBar(NotificationModel model)
	{
		nameText.setText(model.getText());
		if (NotificationCenter.getInstance().getCount() > 0)
		{
			notificationCount.setVisibility(View.VISIBLE);
			// The count line shows only when NotificationCenter holds at least one notification.
			notificationCount.setText(String.format(getString(R.string.notification_count), NotificationCenter.getInstance().getCount()));
		}
		else
		{
			notificationCount.setVisibility(View.GONE);
		}

		// The cancel icon shows only for ids 1012 and 1018.
		if (model.getId() == 1012 || model.getId() == 1018)
		{
			iconView.setVisibility(View.VISIBLE);
		}
		else
		{
			iconView.setVisibility(View.GONE);
		}

		dispatchDataEvent(model);
		updateNavigationIcon();
	}

	/**
	 * Counts only non-null entries, and returns 0 if the fragment list is null.
	 */
	private int countFragments()
	{
		int count = 0;
		List<Fragment> list = getSupportFragmentManager().getFragments();
		if (list != null)
		{
			for (Fragment fragment : list)
			{
				if (fragment != null)
				{
					count++;
				}
			}
		}
		return count;
	}

	private boolean isRootContentShown()
	{
		TargetType fragType = getLandingTarget();
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// The root is taken as shown when there is one back-stack entry, one fragment, or an empty
		// content frame. Otherwise it also counts when the frame holds the landing target's own
		// fragment: ConversationFragment for messaging, RecentCallsFragment or CallHistoryFragment
		// for recent calls.
		if (getSupportFragmentManager().getBackStackEntryCount() == 1 || countFragments() == 1 || isContentFrameEmpty())
		{
			return true;
		}
		else if (fragment != null)
		{
			if (fragType == TargetType.MESSAGING && fragment instanceof ConversationFragment)
			{
				return true;
			}
			else if (fragType == TargetType.RECENT_CALLS)
			{
				if(fragment instanceof RecentCallsFragment || fragment instanceof CallHistoryFragment)
				{
					return true;
				}
			}
		}
		return false;
	}
}
