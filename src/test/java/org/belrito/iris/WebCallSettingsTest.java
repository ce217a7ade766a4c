/*
 * Drives the call-settings page from the drawer: a tap on its row shows a fragment whose WebView
 * gets either the server's page through loadDataWithBaseURL or a local error page through
 * loadData. menuRow and tapMenu lay out the drawer list and send real touch events to it.
 * errorPage and page wait until the shadow WebView records the matching load, and posts counts the
 * requests the server logged. The tests cover the JSON body that is posted, a missing network, a
 * 401 retried once, failing statuses and redirects.
 */
package org.belrito.iris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.TDS.UC.mob.android.Prod.R;
import com.google.gson.JsonObject;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.adapter.MenuAdapter;
import org.belrito.iris.manager.NetworkMonitor;
import org.belrito.iris.util.AppUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** W1 the call-settings page from the server, W2 its error pages, retry and redirects. */
public class WebCallSettingsTest extends AppTest {

    @Before
    public void resetNetwork() {
        // NetworkMonitor is a singleton reached through getInstance, so each test starts with it
        // stopped whatever an earlier test left running.
        NetworkMonitor.getInstance().stop();
    }

    /** The drawer row of the menu item with this id (-1: the header), laid out as on a screen. */
    static View menuRow(HomeScreenActivity activity, int id) {
        RecyclerView list = activity.findViewById(R.id.RecyclerView);
        // An id of -1 maps to position 0, the header; any other id goes through the adapter's
        // id-to-position lookup.
        int pos = id < 0 ? 0 : ((MenuAdapter) list.getAdapter()).getPositionById(id);
        list.scrollToPosition(pos);
        // scrollToPosition takes effect only at layout, so the list is measured and laid out
        // afterwards at 600x4000 px; findViewByPosition returns null for a row that was not laid
        // out.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 4000);
        return list.getLayoutManager().findViewByPosition(pos);
    }

    /** Taps the drawer row as a finger does (a second apart, so no two taps make a double tap). */
    static void tapMenu(HomeScreenActivity activity, int id) {
        // Moving the main looper clock forward a second before each tap keeps back-to-back taps
        // apart in time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = menuRow(activity, id);
        RecyclerView list = activity.findViewById(R.id.RecyclerView);
        // The touch lands 5 px inside the row's left edge at its vertical middle; for example, a
        // row at top 200 with height 96 gives y = 248.
        float x = row.getLeft() + 5, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN and then UP 50 ms later at the same point make a short tap, and idle() lets the
        // work it queues run.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Opens Call settings from the drawer; the shown fragment's WebView. */
    private static WebView open(HomeScreenActivity activity) {
        tapMenu(activity, 1034);
        // The WebView is looked up in whatever fragment holds content_frame after the tap.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.webview);
    }

    /** The error page as the WebView shows it: loadData's data is a data: URL, where '#' ends the page. */
    private static String errorPage(WebView webView) {
        ShadowWebView shadow = shadowOf(webView);
        waitFor(() -> shadow.getLastLoadData() != null);
        ShadowWebView.LoadData page = shadow.getLastLoadData();
        // Base64 data is decoded as UTF-8; other data loses everything after the first '#'.
        return "base64".equals(page.encoding) ? new String(Base64.decode(page.data, Base64.DEFAULT), StandardCharsets.UTF_8)
                : page.data.split("#")[0];
    }

    private static String page(WebView webView) {
        ShadowWebView shadow = shadowOf(webView);
        // Server pages arrive through loadDataWithBaseURL, so waiting on that record keeps them
        // apart from error pages.
        waitFor(() -> shadow.getLastLoadDataWithBaseURL() != null);
        return shadow.getLastLoadDataWithBaseURL().data;
    }

    private static String message(HomeScreenActivity activity, int format) {
        // The error strings are format strings, filled here with the localized call-settings
        // title.
        return activity.getString(format, activity.getString(R.string.call_settings));
    }

    private long posts() {
        // startsWith also matches sub-paths such as /callsettings/moved, so redirected posts are
        // counted too.
        return server.requests().stream().filter(r -> r.startsWith("POST /callsettings")).count();
    }

    @Test
    public void menuPostsTheSettingsAndShowsTheServersPage() {
        server.addService("Voicemail", true);
        server.addService("Fax", false);
        // The type names vary in case, and "other" is not a known type.
        server.addParameter("maxCalls", "30", "Integer");
        server.addParameter("ratio", "1.5", "decimal");
        server.addParameter("dnd", "yes", "BOOLEAN");
        server.addParameter("mode", "quiet", "other");
        server.addParameter("unset", null, "string");
        HomeScreenActivity activity = signIn();
        WebView webView = open(activity);

        String html = page(webView);
        assertTrue(html.contains("<h1>Call settings for alice</h1><ul><li>Voicemail</li></ul>"));
        // The server's URL as baseUrl lets relative links in the page resolve against the server,
        // and the absence of any loadData shows that no error page was drawn.
        assertEquals(server.url() + "/callsettings", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
        assertNull(shadowOf(webView).getLastLoadData());
        JsonObject body = server.lastCallSettingsRequest();
        assertEquals("alice", body.get("userId").getAsString());
        assertTrue(body.get("authorization").getAsString().matches("BroadWorksSSO \\S+"));
        assertEquals(activity.getString(R.string.internal_app_name), body.get("appName").getAsString());
        assertEquals("android_Mob", body.get("platform").getAsString());
        JsonObject branding = body.getAsJsonObject("branding");
        assertEquals(AppUtils.getColor(R.color.SymbolicRed), branding.getAsJsonObject("color").get("SymbolicRed").getAsInt());
        assertEquals(3, branding.getAsJsonObject("fontSize").size());
        // parameters typed by their type, whatever its case; unknown types stay text, no value is left out
        assertEquals(30, body.get("maxCalls").getAsJsonPrimitive().getAsNumber().intValue());
        assertEquals(1.5, body.get("ratio").getAsJsonPrimitive().getAsNumber().doubleValue(), 0);
        // A "yes" under BOOLEAN arrives as a JSON boolean whose value is false.
        assertTrue(body.get("dnd").getAsJsonPrimitive().isBoolean() && !body.get("dnd").getAsBoolean());
        assertTrue(body.get("mode").getAsJsonPrimitive().isString());
        // A parameter whose value is null does not appear in the body.
        assertFalse(body.has("unset"));
    }

    @Test
    public void withoutNetworkTheNotReachablePageShows() {
        HomeScreenActivity activity = signIn();
        // Clearing the active network makes the app see no connection; zero posts shows the server
        // was never contacted.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WebView webView = open(activity);
        assertTrue(errorPage(webView).contains(message(activity, R.string.hub_not_reachable_error)));
        assertEquals(0, posts());
    }

    @Test
    public void unauthorizedRetriesOnceThenFails() {
        HomeScreenActivity activity = signIn();
        // With one 401 queued, the page still shows after exactly two POSTs.
        server.failCallSettings(401, 1);
        WebView webView = open(activity);
        assertTrue(page(webView).contains("Call settings for alice"));
        assertEquals(2, posts());
        assertNull("no error page beside the retried one", shadowOf(webView).getLastLoadData());

        // the one retry is used: the page's next authentication request fails at once
        shadowOf(webView).getWebViewClient().onReceivedHttpAuthRequest(webView, null, "127.0.0.1", "iris");
        assertTrue(errorPage(webView).contains(message(activity, R.string.hub_authentication_failed)));

        // Two 401s use up the single retry, so the server's own Unauthorized text shows and the
        // post count goes from 2 to 4.
        server.failCallSettings(401, 2);
        WebView second = open(activity);
        assertTrue(errorPage(second).contains("Unauthorized"));
        assertEquals(4, posts());
    }

    @Test
    public void missingAndFailingServersShowNotReachableAndRedirectsAreFollowed() {
        HomeScreenActivity activity = signIn();
        // 599 is the top of the 5xx range, checked along with 404 and 500.
        for (int status : new int[]{404, 500, 599}) {
            server.failCallSettings(status, 1);
            assertTrue(errorPage(open(activity)).contains(message(activity, R.string.hub_not_reachable_error)));
        }
        for (int status : new int[]{301, 302, 307}) {
            server.failCallSettings(status, 1);
            // Counting before and after each open shows that every redirect status adds exactly
            // one POST to the moved location, so the method stays POST.
            long moved = server.requests().stream().filter(r -> r.startsWith("POST /callsettings/moved")).count();
            WebView webView = open(activity);
            assertTrue(page(webView).contains("Call settings for alice"));
            assertEquals(moved + 1, server.requests().stream().filter(r -> r.startsWith("POST /callsettings/moved")).count());
            // The base URL follows the redirect, so the page resolves against its new location.
            assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl.contains("/callsettings/moved"));
        }
    }
}
