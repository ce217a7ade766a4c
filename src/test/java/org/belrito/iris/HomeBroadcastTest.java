/*
 * Drives the signed-in home screen with local broadcasts and push payloads, then checks what each
 * one changes: preferences, drawer rows, the toolbar badge, header text, dialogs and the sign-out
 * state. Other tests share the static helpers. push wraps a type and an optional data bundle in
 * the "message" extra of the push action and hands it to send. send delivers it on the app-local
 * bus and then runs the main looper, so receivers have finished before any assertion runs.
 */
package org.belrito.iris;

import static org.belrito.iris.HomeNavigationTest.menu;
import static org.belrito.iris.HomeNavigationTest.settle;
import static org.belrito.iris.HomeNavigationTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TDS.UC.mob.android.Prod.R;
import com.belrito.android.common.launch.LoginLauncher;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.chat.WebViewFragment;
import org.belrito.iris.http.ApiService;
import org.belrito.iris.util.PreferenceStore;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** H7 broadcasts, H8 sign out. */
public class HomeBroadcastTest extends AppTest {

    /**
     * Only receivers registered with LocalBroadcastManager hear this. The 300 ms settle lets them,
     * and any work they post back to the main looper, complete before the caller asserts.
     */
    static void send(Context c, Intent intent) {
        LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
        settle(300);
    }

    /**
     * Data may be null, as in most calls here; the action name comes from the
     * gcm_broadcast_event_name string resource.
     */
    static void push(HomeScreenActivity a, String type, Bundle data) {
        Bundle message = new Bundle();
        message.putString("type", type);
        message.putBundle("data", data);
        send(a, new Intent(a.getString(R.string.gcm_broadcast_event_name)).putExtra("message", message));
    }

    static String latestDialogMessage() {
        // String.valueOf turns a missing message into the text "null", so a dialog without one
        // fails the contains checks instead of throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void pushAndSettingBroadcastsGiveTheirResults() {
        server.setLanding("WEB_VIEW", server.url() + "/page/landing");
        server.addUser("bob", "pw", "Bob Jones");
        HomeScreenActivity a = signIn();
        settle(500);
        send(a, new Intent(a.getString(R.string.call_fwd_donotdisturb)).putExtra("donotdisturb_value", true));
        assertTrue(PreferenceStore.getBoolean("donotdisturb", false));
        assertEquals(R.string.dnd_enabled, menu(a).getItemById(1013).getSubtitle());

        String msgId = server.deliver("bob", "alice", "chat", "are you there?");
        // The push carries no data, so the test passes only once the app has obtained the
        // delivered message and stored it under the server's id; the badged hamburger is a
        // LayerDrawable.
        push(a, "NewText", null);
        waitFor(() -> IrisApp.getInstance().getDataStore().findMessage(msgId) != null);
        assertTrue(a.<Toolbar>findViewById(R.id.menu_tool_bar).getNavigationIcon() instanceof LayerDrawable);

        // A one-element array lets the anonymous observer count. It is registered after the
        // earlier pushes, so it sees only the presence push, which must cause exactly one adapter
        // change.
        int[] changes = {0};
        menu(a).registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        server.setPresence("alice", "busy", "In a meeting");
        push(a, "SelfPresence", null);
        assertEquals(1, changes[0]);
        waitFor(() -> "Busy - In a meeting".equals(((android.widget.TextView) HomeFeaturesTest.header(a, R.id.header_presence_text)).getText().toString()));

        // Each group-chat push raises its own alert dialog and only the latest one is read, so
        // each push must stay right before its check.
        push(a, "MucInvite", null);
        assertTrue(latestDialogMessage().contains("invited"));
        push(a, "MUC_JOIN_REQUEST", null);
        assertTrue(latestDialogMessage().contains("asks to join"));
        Bundle room = new Bundle();
        room.putString("roomId", "bob");
        push(a, "MUC_JOIN_ACCEPTED", room);
        assertTrue(latestDialogMessage().contains("accepted"));
        push(a, "MUC_JOIN_REJECTED", null);
        assertTrue(latestDialogMessage().contains("rejected"));
    }

    @Test
    public void configCompleteRebuildsTheMenuAndReloadsTheLandingPage() {
        server.setLanding("WEB_VIEW", server.url() + "/page/first");
        HomeScreenActivity a = signIn();
        settle(500);
        assertEquals(-1, menu(a).getPositionById(1018));
        server.setLanding("WEB_VIEW", server.url() + "/page/second");
        server.addLink("Portal", server.url() + "/page/portal", "main", "portal");
        // After refreshData, the new link must appear as item 1018 past the header at position 0,
        // and the landing page must move from the first page to the second.
        ApiService.getInstance().refreshData();
        waitFor(() -> menu(a).getPositionById(1018) > 0);
        // The fragment is captured once, so the wait passes only if this same instance loads the
        // new URL rather than being replaced.
        WebViewFragment web = (WebViewFragment) a.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        waitFor(() -> (server.url() + "/page/second").equals(web.getUrl()));
    }

    @Test
    public void serverErrorDialogOkSignsOut() {
        HomeScreenActivity a = signIn();
        send(a, new Intent(a.getString(R.string.ucaas_error)).putExtra("error_message", "Session lost"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Session lost", latestDialogMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !server.isSignedIn("alice"));
        // Reading with a default of true means the flag must have been written as false, not
        // merely left unset.
        assertFalse(PreferenceStore.getBoolean("autoLogin", true));
    }

    @Test
    public void connectivityShowsTheOfflineBannerAndRetriesAPendingFastLogin() {
        HomeScreenActivity a = signIn();
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow makes the active network a disconnected Wi-Fi one. CONNECTIVITY_ACTION is
        // then sent as a global broadcast through the activity, unlike send, which uses the local
        // bus.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(300);
        assertEquals(View.VISIBLE, a.findViewById(R.id.network_error_bar).getVisibility());

        // 101 is stored before reconnecting. The connected broadcast must turn it into 100 with
        // exactly one POST /login beyond the count taken here.
        PreferenceStore.putInt("LOGIN_STATUS", 101);
        long logins = server.requests().stream().filter(r -> r.startsWith("POST /login")).count();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> PreferenceStore.getInt("LOGIN_STATUS", -1) == 100);
        assertEquals(logins + 1, server.requests().stream().filter(r -> r.startsWith("POST /login")).count());
        assertEquals(View.GONE, a.findViewById(R.id.network_error_bar).getVisibility());
    }

    @Test
    public void signOutFromTheDrawerClearsTheSession() {
        server.addUser("bob", "pw", "Bob Jones");
        String msgId = server.deliver("bob", "alice", "chat", "see you");
        HomeScreenActivity a = signIn();
        // The cookie, notification, stored message and counting receiver set up what sign-out must
        // clear or announce. launches is read before the tap, so only the launch that the sign-out
        // causes is counted.
        CookieManager.getInstance().setCookie("http://web.iris.test", "seen=1");
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(7, new Notification.Builder(a, "iris").setSmallIcon(R.drawable.action_menu).build());
        int[] signouts = {0};
        LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                signouts[0]++;
            }
        }, new IntentFilter("notification_signout"));
        int launches = LoginLauncher.getInstance().getLaunchCount();

        // Drawer item 1021 signs out. The checks separate what is wiped (the password,
        // notifications, cookies and stored messages) from what survives (the user name "alice").
        tap(a, 1021);
        waitFor(() -> !server.isSignedIn("alice"));
        assertEquals(1, signouts[0]);
        assertEquals(launches + 1, LoginLauncher.getInstance().getLaunchCount());
        assertTrue(a.isFinishing());
        assertTrue(PreferenceStore.getPassword() == null || PreferenceStore.getPassword().isEmpty());
        assertEquals("alice", PreferenceStore.getString("uName", null));
        assertTrue(PreferenceStore.getBoolean("app_loggedout", false));
        assertEquals(0, shadowOf(nm).size());
        assertNull(CookieManager.getInstance().getCookie("http://web.iris.test"));
        assertNull(IrisApp.getInstance().getDataStore().findMessage(msgId));
    }

    @Test
    public void signOutBroadcastKeepsARememberedPassword() {
        // With rememberPwd set before sign-in, the SIGN_OUT broadcast still ends the session and
        // finishes the activity, but the password "secret" must remain readable.
        PreferenceStore.putBoolean("rememberPwd", true);
        HomeScreenActivity a = signIn();
        send(a, new Intent("connect.app.SIGN_OUT"));
        waitFor(() -> !server.isSignedIn("alice"));
        assertTrue(LoginLauncher.getInstance().isSignedOut());
        assertTrue(a.isFinishing());
        assertEquals("secret", PreferenceStore.getPassword());
    }
}
