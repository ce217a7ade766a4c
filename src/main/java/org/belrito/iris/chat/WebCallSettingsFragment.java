/*
 * Shows a call-settings web page inside a WebView. After a connectivity check, it fetches a login
 * token, builds a JSON body from user, device, branding and configuration values, and POSTs it
 * with OkHttp on a background looper; the returned HTML is loaded into the WebView with the
 * request URL as its base. WebView callbacks watch for authentication and network failures on the
 * current page and either restart the whole token-and-POST cycle once or draw an inline error
 * page. One shared counter, authRetryCount, allows a single restart across every failure path and
 * is never reset here, so a later authentication failure always ends on the error page.
 */
package org.belrito.iris.chat;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;

import com.TDS.UC.mob.android.Prod.R;
import com.belrito.android.logging.Logger;
import com.belrito.android.umslibrary.model.CallSettingParameter;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.ServiceSettings;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.analytics.Analytics;
import org.belrito.iris.http.HttpManager;
import org.belrito.iris.manager.NetworkMonitor;
import org.belrito.iris.manager.SessionManager;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.DeviceUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebCallSettingsFragment extends BaseFragment {

	/**
	 * Tag passed to every Logger call in this class.
	 */
	public static final String LOG_TAG = "r";
	private View rootView;

	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * Set in onPageStarted. The error callbacks compare it, ignoring case, with the failing URL,
	 * so only failures of the page being loaded trigger a retry or error page; other failures go
	 * to the default handling.
	 */
	private String currentUrl;
	/**
	 * Zero means one retry is still allowed. It is read and bumped both from WebView callbacks on
	 * the main thread and from the HTTP call on the background looper.
	 */
	private AtomicInteger authRetryCount = new AtomicInteger();
	/**
	 * JSON built from the latest token and posted on every send, including retries and redirects,
	 * because each of those runs a new token fetch that rewrites it first.
	 */
	private String requestBody;


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.getInstance().trackScreen("Web Call Settings");
		// Phones request an options menu; when the isTablet resource is true, none is requested.
		setHasOptionsMenu(!getResources().getBoolean(R.bool.isTablet));
	}



	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_uc_one_hub, null, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// setupViews already starts the first load, so the three init hooks run after the request
		// is under way.
		setupViews(view);
		initState();
		initListeners();
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void setupViews(View view){
		prepareToolbar();
		setToolbarTitle(getString(R.string.call_settings), null, null, null, null);
		progressBar = view.findViewById(R.id.progressBar);
		webView = view.findViewById(R.id.webview);
		// Must follow the findViewById calls: both calls use webView and progressBar, and when
		// offline loadUrl writes the error page into the WebView at once.
		configureWebView();
		loadCallSettingsUrl();
	}

	private void configureWebView() {
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Pages cannot open file or content-provider URLs, while JavaScript and DOM storage below
		// stay on.
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		webView.getSettings().setAllowContentAccess(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		// With multiple windows on, window.open and target=_blank links are routed to
		// onCreateWindow below.
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setDomStorageEnabled(true);

		// A hardware layer from KitKat (API 19) onward, and a software layer before it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage  cmsg) {

				Logger.debug(LOG_TAG, "Webview->Console sourceId:" + cmsg.sourceId() + "\nmsg:" + cmsg.message()+"\n line:"+cmsg.lineNumber());
				// Returning true marks the message as handled, so it reaches only Logger, with its
				// source and line number.
				return true;
			}

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				// The popup WebView is added to the same parent as the main one and handed back
				// through the WebViewTransport in resultMsg. sendToTarget lets the engine load the
				// popup into it, and returning true reports that a window was created.
				ViewGroup parent = (ViewGroup)webView.getParent();
				WebView newWebView = new WebView(AppUtils.getAppContext());
				parent.addView(newWebView);
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(newWebView);
				resultMsg.sendToTarget();
				return true;
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Logger.debug(LOG_TAG, "onPageFinished, URL : " + url);
				// Hides the spinner for every finished page, error pages included.
				setProgressVisibility(View.GONE);

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Logger.debug(LOG_TAG, "onPageStarted : " +url);
				currentUrl = url;

				setProgressVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				Logger.debug(LOG_TAG, "onReceivedSslError");
				// Defers to the default WebViewClient handling, which cancels the load.
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				Logger.debug(LOG_TAG, "onReceivedHttpAuthRequest");
				String pageUrl = view.getUrl();

				// The first challenge for the current page restarts the full token-and-POST cycle
				// rather than supplying credentials. Any later challenge, or one for a different
				// page, shows the authentication-failed page.
				if(authRetryCount.get() == 0 && pageUrl != null && pageUrl.equalsIgnoreCase(currentUrl)) {
					authRetryCount.incrementAndGet();
					loadCallSettingsUrl();
				} else {

					// The call-settings title is substituted into the message template.
					String message = String.format(AppUtils.getAppContext().getString(R.string.hub_authentication_failed), AppUtils.getAppContext().getString(R.string.call_settings));
					showErrorPage(message);
				}
			}

			@Override
			public void onReceivedLoginRequest(WebView view, String realm, @Nullable String account, String args) {
				Logger.debug(LOG_TAG, "onReceivedLoginRequest");
				super.onReceivedLoginRequest(view, realm, account, args);
			}


			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Logger.debug(LOG_TAG, "onReceivedError");
				Logger.debug(LOG_TAG, "Error Code: " + errorCode + " Description: " + description);

				String pageUrl = view.getUrl();
				// Only failures of the current page are handled. Authentication errors retry once
				// and then show the authentication-failed page; timeout, connect and host-lookup
				// errors show the not-reachable page; any other code leaves the page unchanged.
				if(pageUrl !=  null && pageUrl.equalsIgnoreCase(currentUrl)) {
					String message = null;
					if (errorCode == ERROR_AUTHENTICATION || errorCode == ERROR_PROXY_AUTHENTICATION) {
						if (authRetryCount.get() == 0) {
							authRetryCount.incrementAndGet();
							loadCallSettingsUrl();
						} else {
							message = String.format(AppUtils.getAppContext().getString(R.string.hub_authentication_failed), AppUtils.getAppContext().getString(R.string.call_settings));
							showErrorPage(message);
						}
					} else if (errorCode == ERROR_TIMEOUT || errorCode == ERROR_CONNECT || errorCode == ERROR_HOST_LOOKUP) {
						message = String.format(AppUtils.getAppContext().getString(R.string.hub_not_reachable_error), AppUtils.getAppContext().getString(R.string.call_settings));
						showErrorPage(message);
					}
				} else {
					super.onReceivedError(view, errorCode, description, failingUrl);
				}

			}

			@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				Logger.debug(LOG_TAG, "onReceivedHttpError");
				if(errorResponse != null) {
					Logger.debug(LOG_TAG, "Error Code: " + errorResponse.getStatusCode() + " Description: " + errorResponse.getReasonPhrase());
				}

				Uri requestUrl = request.getUrl();
				// Unlike the other error callbacks, this one matches on the request's own URL,
				// falling back to the view URL only when the request has none.
				String pageUrl = requestUrl != null ?  requestUrl.toString() : view.getUrl();
				// A missing response maps to 0, which matches none of the branches below, so
				// nothing is shown.
				int errorCode = (errorResponse != null) ? errorResponse.getStatusCode() : 0;
				if(pageUrl != null && pageUrl.equalsIgnoreCase(currentUrl)) {
					String message = null;
					if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED || errorCode == HttpURLConnection.HTTP_FORBIDDEN) {
						if (authRetryCount.get() == 0) {
							authRetryCount.incrementAndGet();
							loadCallSettingsUrl();
						} else {
							message = String.format(AppUtils.getAppContext().getString(R.string.hub_authentication_failed), AppUtils.getAppContext().getString(R.string.call_settings));
							showErrorPage(message);
						}
					} else if ((errorCode >= HttpURLConnection.HTTP_INTERNAL_ERROR && errorCode <=599) || errorCode == HttpURLConnection.HTTP_NOT_FOUND) {
						message = String.format(AppUtils.getAppContext().getString(R.string.hub_not_reachable_error), AppUtils.getAppContext().getString(R.string.call_settings));
						showErrorPage(message);
					}
				} else {
					super.onReceivedHttpError(view, request, errorResponse);
				}
			}

			@RequiresApi(api = Build.VERSION_CODES.M)
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				Logger.debug(LOG_TAG, "onReceivedError M");
				if(error != null) {
					Logger.debug(LOG_TAG, "Error Code: " + error.getErrorCode() + " Description: " + error.getDescription());
				}

				String pageUrl = view.getUrl();
				// Same rules as the legacy overload above; a null error maps to 0, which matches
				// no branch.
				int errorCode = (error != null) ? error.getErrorCode(): 0;

				if(pageUrl != null && pageUrl.equalsIgnoreCase(currentUrl)) {

					String message = null;
					if (errorCode == ERROR_AUTHENTICATION || errorCode == ERROR_PROXY_AUTHENTICATION) {
						if (authRetryCount.get() == 0) {
							authRetryCount.incrementAndGet();
							loadCallSettingsUrl();
						} else {
							message = String.format(AppUtils.getAppContext().getString(R.string.hub_authentication_failed), AppUtils.getAppContext().getString(R.string.call_settings));
							showErrorPage(message);
						}
					} else if (errorCode == ERROR_TIMEOUT || errorCode == ERROR_CONNECT || errorCode == ERROR_HOST_LOOKUP) {
						message = String.format(AppUtils.getAppContext().getString(R.string.hub_not_reachable_error), AppUtils.getAppContext().getString(R.string.call_settings));
						showErrorPage(message);
					}
				} else {
					super.onReceivedError(view, request, error);
				}
			}
		});

	}

	public void showErrorPage(String errorMessage) {
		Logger.debug(LOG_TAG, "Hub::log Loading error view with errorMessage ("+errorMessage+" )");

		// A minimal white page whose only content is the message paragraph.
		String htmlPage = "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
				"\n" +
				"<head>\n" +
				"<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0\"/>\n" +
				"<style>\n" +
				"    body { background-color: #FFFFFF; font-family: sans-serif; color:black;}\n" +
				"</style>\n" +
				"</head>\n" +
				"<body><div style=\"text-align:center;margin-top:2px;text-align:left;\"><div><p>" + errorMessage + "</p></div>";
		// loadData reads its data as a data: URL, where '#' (as in the colour) would end the page,
		// so the page goes as base64 of its UTF-8 bytes.
		webView.loadData(Base64.encodeToString(htmlPage.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
	}

	private void setProgressVisibility(int visibility) {
		// The only place the spinner is toggled. It is shown when a fetch or page starts and
		// hidden when a page finishes or a fetch fails.
		progressBar.setVisibility(visibility);
	}

	@Override
	protected void setupToolbar(Toolbar toolbar, BaseDialogFragment fragment, Toolbar.OnMenuItemClickListener menuItemClickListener){
		// onPrepareOptionsMenu runs right after inflation, so the toolbar menu starts in its
		// prepared state.
		fragment.inflateMenu(toolbar, R.menu.main_menu, menuItemClickListener);
		onPrepareOptionsMenu(toolbar.getMenu());
		fragment.setNavigationIcon(toolbar, R.drawable.action_top_nav_arrow, null);
	}

	@Override
	protected boolean onMenuItemSelected(MenuItem menuItem){
		// Toolbar item clicks go to the standard options-menu handler.
		return onOptionsItemSelected(menuItem);

	}

	/**
	 * Assumes the host is HomeScreenActivity and always uses the arrow drawable; resourceId is not
	 * used.
	 */
	@Override
	protected void setNavigationButton(boolean enable, int resourceId, View.OnClickListener listener) {
		((HomeScreenActivity)getActivity()).setBackNavigation(enable, listener, R.drawable.action_top_nav_arrow);
	}

	// Hub methods

	private void loadCallSettingsUrl() {
		// With local config, the URL comes from a string resource; otherwise it comes from the
		// server config details.
		String url = AppUtils.useLocalConfig() ? getString(R.string.webCallSettingsUrl) : HttpManager.getInstance().getConfigDetails().getWebCallSettingsUrl();

		// Also the entry point for every retry, so a retry repeats the connectivity check, token
		// fetch and POST.
		loadUrl(url);
	}

	private void loadUrl(final String url) {

		// When offline, no token is fetched and the not-reachable page is shown at once.
		if(!NetworkMonitor.getInstance().isConnected(AppUtils.getAppContext())) {
			Logger.debug(LOG_TAG, "no internet connection");
			showErrorPage(String.format(AppUtils.getAppContext().getString(R.string.hub_not_reachable_error), AppUtils.getAppContext().getString(R.string.call_settings)));
			return;
		}

		Logger.debug(LOG_TAG, "fetch login token");
		setProgressVisibility(View.VISIBLE);

		// flatMap starts the HTTP call only after a token arrives. The inner Observable emits the
		// page HTML once and completes, or signals an error.
		Observable<String> observable = SessionManager.getInstance().fetchLoginToken().flatMap(new Function<String, Observable<? extends String>>() {
			@Override
			public Observable<String> apply(String token) throws Exception {

				// A null or empty token takes the error path below.
				if(!TextUtils.isEmpty(token)) {
					Logger.debug(LOG_TAG, "Hub::log authenticateHubUser token received");
					requestBody = buildCallSettingsJson(token);

					// create defers the blocking call until subscription, which happens on the
					// background looper.
					return Observable.create(emitter -> sendAuthenticationRequest(url, emitter));
				}
				// Without a token the user can't be authenticated.
				return Observable.error(new Exception(String.format(AppUtils.getAppContext().getString(R.string.hub_authentication_failed), AppUtils.getAppContext().getString(R.string.call_settings))));
			}

			private void sendAuthenticationRequest(String url, ObservableEmitter<String> emitter) throws Exception {

				// Each call builds a new jar over the same shared-preferences store, so cookies
				// saved from earlier responses are sent again.
				PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(webView.getContext()));

				// Redirects are not followed by OkHttp, so 301, 302 and 307 reach the code below,
				// which re-posts to the new location through loadUrl.
				OkHttpClient client = AppUtils.newHttpClientBuilder(HttpManager.getInstance().getHttpClientConfig())
						.cookieJar(cookieJar)
						.followRedirects(false)
						.build();

				// The POST carries the JSON body, the app's protocol-version header and its user
				// agent.
				Request request = new Request.Builder()
						.url(url)
						.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestBody))
						.header("X-BELRITO-PROTOCOL-VERSION", getString(R.string.x_belrito_protocol_version))
						.header("User-Agent", AppUtils.getUserAgent())
						.build();

				try {
					Response response = client.newCall(request).execute();
					if(!response.isSuccessful()) {
						String message = response.message();
						// Status, message and headers stay readable once the body is closed.
						response.close();

						// On the first 401, the counter is bumped and a whole new cycle starts.
						// This emitter then returns without a value or error, so its subscriber
						// never fires and the new subscription drives the page. A second 401
						// reports the status message.
						if(response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
							if(authRetryCount.get() == 0) {
								authRetryCount.incrementAndGet();
								loadCallSettingsUrl();
								return;
							} else {
								emitter.onError(new Exception(message));
								return;
							}
						} else if(response.code() == HttpURLConnection.HTTP_MOVED_PERM || response.code() == HttpURLConnection.HTTP_MOVED_TEMP
								|| response.code() == 307 /*HTTP_TEMP_REDIRECT*/) {

							// A redirect is followed only when Location is present and differs
							// from the requested URL. For example, POST to A with 302 to B calls
							// loadUrl(B); if B answers 302 to B, the target equals the URL and the
							// error below is emitted.
							String location = response.header("Location");
							Logger.debug(LOG_TAG, "URL Redirect " + response.code() + " new location "+location);
							if(location != null && !location.equalsIgnoreCase(url)) {
								loadUrl(location);
                                return;
							}
						} else if ((response.code() >= HttpURLConnection.HTTP_INTERNAL_ERROR && response.code() <=599) || response.code() == HttpURLConnection.HTTP_NOT_FOUND) {
							message = String.format(AppUtils.getAppContext().getString(R.string.hub_not_reachable_error), AppUtils.getAppContext().getString(R.string.call_settings));
						}
						// Reached by every other failing status and by a redirect without a usable
						// Location.
						emitter.onError(new Exception(message));
					} else {
						// get the html and display on the webview
						emitter.onNext(response.body().string());
						emitter.onComplete();
					}

				} catch (IOException e) {
					// Network failures, such as a timeout, surface as the error page through
					// showLoadError.
					Logger.error(LOG_TAG, e.getMessage(), e);
					emitter.onError(e);
				}
			}
		});
		// Work runs on the background looper, and the HTML or error is delivered on the main
		// thread to loadHtmlPage or showLoadError.
		observable.subscribeOn(AndroidSchedulers.from(AppUtils.getBackgroundLooper()))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe((html) -> loadHtmlPage(url, html), (error) -> showLoadError(error));
	}


	/**
	 * baseUrl serves as both base and history URL, so relative links and scripts in the returned
	 * HTML resolve against the URL that was posted to, which is the redirect target after a
	 * redirect.
	 */
	private void loadHtmlPage(String baseUrl, String html) throws Exception {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(requestBody != null) {
					webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", baseUrl);
				}
			}
		});
	}

	private void showLoadError(Throwable error) throws Exception {
		runOnUiThread(() -> handleLoadError(error));
	}

	/**
	 * Logs the failure, hides the spinner and shows the exception's message as the error page, for
	 * example an IOException message or the HTTP status message from a second 401.
	 */
	private void handleLoadError(Throwable error) {
		Logger.error(LOG_TAG, error.getMessage(), error);
		setProgressVisibility(View.GONE);
		showErrorPage(error.getMessage());
	}

	/**
	 * A JSONException stops the remaining puts but is only logged, so the text built up to that
	 * point is still returned.
	 */
	private String buildCallSettingsJson(String token) {

		JSONObject jsonObject = new JSONObject();

		try {

			jsonObject.put("userId",SessionManager.getInstance().getUserData().getUserId());
			// The token travels inside the body as an authorization value with a fixed scheme
			// prefix, not as an HTTP header.
			jsonObject.put("authorization","BroadWorksSSO "+token);
			jsonObject.put("appName", getString(R.string.internal_app_name));
			jsonObject.put("appVersion", getString(R.string.internal_app_version));
			jsonObject.put("deviceMobileNo", DeviceUtils.getMobileNumber(""));
			jsonObject.put("language", Locale.getDefault().toString());
			// The platform value is chosen by the same isTablet resource that controls the options
			// menu.
			jsonObject.put("platform", getResources().getBoolean(R.bool.isTablet) ? "android_Tab":"android_Mob");


			addServices(jsonObject);

			JSONObject jsonBranding = new JSONObject();

			// Reads the theme's font family. If the theme lacks it, getString returns null, and
			// putting null removes the key rather than storing a null.
			TypedArray ta = getActivity().obtainStyledAttributes(R.style.AppTheme,
					new int[]{android.R.attr.fontFamily});
			jsonBranding.put("fontStyle", ta.getString(0));
			ta.recycle();
			JSONObject jsonFontSize = new JSONObject();
			// Pixel dimensions are turned into sp by dividing by scaledDensity; for example, 48 px
			// at a scaledDensity of 3.0 gives 16.0.
			jsonFontSize.put("RestrictiveButtonStyle", getResources().getDimension(R.dimen.RestrictiveButtonStyle)/ getResources().getDisplayMetrics().scaledDensity );

			jsonFontSize.put("RestrictiveLabelStyle", getResources().getDimension(R.dimen.RestrictiveLabelStyle)/ getResources().getDisplayMetrics().scaledDensity );

			jsonFontSize.put("RestrictiveSmallLabelStyle", getResources().getDimension(R.dimen.RestrictiveSmallLabelStyle)/ getResources().getDisplayMetrics().scaledDensity );
			jsonBranding.put("fontSize", jsonFontSize);

			JSONObject jsonColor = new JSONObject();
			jsonColor.put("PrimaryButton", AppUtils.getColor(R.color.PrimaryButton));
			jsonColor.put("ContentBackground", AppUtils.getColor(R.color.ContentBackground));

			jsonColor.put("ControlBackground", AppUtils.getColor(R.color.ControlBackground));

			jsonColor.put("PrimaryBackground", AppUtils.getColor(R.color.PrimaryBackground));
			jsonColor.put("PrimaryText", AppUtils.getColor(R.color.PrimaryText));
			jsonColor.put("PrimaryContentText", AppUtils.getColor(R.color.PrimaryContentText));
			jsonColor.put("SecondaryContentText", AppUtils.getColor(R.color.SecondaryContentText));
			jsonColor.put("TertiaryContentText", AppUtils.getColor(R.color.TertiaryContentText));
			jsonColor.put("DimmedText", AppUtils.getColor(R.color.DimmedText));
			jsonColor.put("Separators", AppUtils.getColor(R.color.Separators));
			jsonColor.put("SymbolicGreen", AppUtils.getColor(R.color.SymbolicGreen));
			jsonColor.put("SymbolicRed", AppUtils.getColor(R.color.SymbolicRed));
			jsonBranding.put("color", jsonColor);

			jsonObject.put("branding", jsonBranding);
			// Parameters are added last, so a configured key equal to a built-in one, such as
			// language, overwrites it.
			addParameters(jsonObject);

		} catch (JSONException e) {
			Logger.error(LOG_TAG, "Error while create call settings param", e);
		}
		return jsonObject.toString();

	}


	/**
	 * Adds a "services" array with a name and visibility for each configured service. With no
	 * config or an empty list, the key is left out. An entry that fails is logged and skipped.
	 */
	private void addServices(JSONObject jsonObject) {

		ConfigDetailsBean configDetails = HttpManager.getInstance().getConfigDetails();

		if(null!=configDetails){
			List<ServiceSettings> services = configDetails.getServices();

			if (null != services && services.size() > 0) {

				try {
					JSONArray jsonArray = new JSONArray();
					for (ServiceSettings service : services) {
						try {
							String name = service.getName();
							boolean bVisible = service.isVisible();
							JSONObject jsonItem = new JSONObject();
							jsonItem.put("name", name);
							jsonItem.put("visible", bVisible);
							jsonArray.put(jsonItem);
						} catch (JSONException e) {
							Logger.error(LOG_TAG, e.getMessage(), e);
						}
					}
					jsonObject.put("services", jsonArray);
				} catch (JSONException e) {
					Logger.error(LOG_TAG, e.getMessage(), e);
				}

			}
		}

	}


	/**
	 * Each parameter becomes a top-level key typed by its type string, ignoring case. For example,
	 * "Integer" with "30" gives the number 30, and "boolean" with "yes" gives false. Unknown types
	 * keep the string, and a null value or type is skipped.
	 */
	private void addParameters(JSONObject jsonObject){
		ConfigDetailsBean configDetails = HttpManager.getInstance().getConfigDetails();

		if(null!=configDetails){
			List<CallSettingParameter> parameters = configDetails.getParameters();

			if (null != parameters&& parameters.size() > 0) {

				for (CallSettingParameter parameter : parameters) {
					try {

							String key = parameter.getKey();
							String value = parameter.getValue();
							String type = parameter.getType();
							if(null==value || null==type){
								continue;
							}
							switch (type.toLowerCase()){
								case "integer":
									jsonObject.put(key, Long.parseLong(value));
									break;
								case "decimal":
									jsonObject.put(key, Double.parseDouble(value));
									break;
								case "boolean":
									jsonObject
											.put(key, Boolean.parseBoolean(value));
									break;
								default:
									jsonObject.put(key, value);
									break;
							}


					} catch (JSONException ex) {
						// A failing put, for example with a null key, is logged, and the loop
						// continues with the next parameter.
						Logger.error(LOG_TAG, ex.getMessage(), ex);
					}
				}

			}
		}
	}

	/**
	 * These three hooks are called from onViewCreated after setupViews, and all three are
	 * currently empty.
	 */
	public void initState() {


	}

	public void initListeners() {

	}

	public void initData() {

	}

}
