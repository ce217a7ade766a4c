/*
 * Signs Alice in with chat, guest-client and room parameters configured. It then checks how the
 * home activity handles location and activity results, context menus with clipboard sharing, the
 * menu key, a rotation during a call, and the background and foreground cycle through to
 * destruction. The @Before method builds the stub configuration before storing the account and
 * launching, so the sign-in reads it, and waits for login status 100 with the session ready. Each
 * test then works on the shared controller and activity fields.
 */
package org.belrito.iris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.TDS.UC.mob.android.Prod.R;
import com.belrito.android.common.calls.CallSettings;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.call.CallManager;
import org.belrito.iris.chat.AnyWhereWithArgsFragment;
import org.belrito.iris.manager.ModuleRouter;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.PreferenceStore;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/** H17 location and activity results, H18 clipboard, keys, configuration, context menus, H19 lifecycle. */
public class HomeLifecycleTest extends AppTest {

    /**
     * Kept so that tests can drive lifecycle steps, new intents and configuration changes on the
     * same activity.
     */
    private ActivityController<HomeScreenActivity> controller;
    private HomeScreenActivity activity;

    @Before
    public void signInAlice() {
        ModuleRouter.reset();
        CallSettings.clear();
        CallManager.getInstance().shutdown();
        server.setFeature("chatAllowed", true);
        server.setFeature("guestClientEnabled", true);
        server.addParameter("guestClientUrl", "https://guest.iris.test/join", "string");
        server.addParameter("roomsUrl", server.url() + "/page/rooms", "string");
        storeAccount("alice", "secret");
        controller = launch();
        activity = controller.get();
        waitFor(() -> PreferenceStore.getInt("LOGIN_STATUS", -1) == 100 && ApiService().isSessionReady());
    }

    /**
     * Fully qualified because ApiService is not imported here; it returns the shared instance.
     */
    private static org.belrito.iris.http.ApiService ApiService() {
        return org.belrito.iris.http.ApiService.getInstance();
    }

    /**
     * Counts logged requests by prefix; for example, "GET /presence" matches every presence query.
     */
    private long count(String prefix) {
        return server.requests().stream().filter(r -> r.startsWith(prefix)).count();
    }

    @Test
    public void locationRequestFailsQuietlyAndResultsRoute() {
        AtomicReference<Boolean> enabled = new AtomicReference<>();
        // The callback stores its answer in enabled, which stays null until a result arrives.
        activity.requestLocation(enabled::set);
        idle();
        // Play services cannot connect here: no answer, no crash
        assertEquals(null, enabled.get());
        // the resolution's answer (10010)
        activity.startActivityForResult(new Intent("resolve"), 10010);
        // receiveResult matches the earlier startActivityForResult by its intent and delivers
        // RESULT_OK for request 10010, which must set enabled to true.
        shadowOf(activity).receiveResult(new Intent("resolve"), Activity.RESULT_OK, null);
        assertEquals(Boolean.TRUE, enabled.get());
        // the notifications list returns the call-option notice (10020, id 1012)
        activity.startActivityForResult(new Intent("list"), 10020);
        shadowOf(activity).receiveResult(new Intent("list"), Activity.RESULT_OK, new Intent().putExtra("id", 1012));
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AnyWhereWithArgsFragment);
    }

    @Test
    public void contextMenusCallAndShareWithCopyToast() {
        // a dial deep link's menu: video to its number; Call My Room afterwards calls the own room
        controller.newIntent(new Intent().putExtra("launch-type", "number").putStringArrayListExtra("recipients", HomeNavigationTest.list("5550000")));
        HomeNavigationTest.settle(500);
        // Item indexes are positions in the dialog's list: 1 here, and 0 for the room call after
        // tapping 1002.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals("tel:5550000", dial.getDataString());
        assertEquals(2, dial.getIntExtra("callType", 0));
        HomeNavigationTest.tap(activity, 1002);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals("alice@iris.test", shadowOf(activity).getNextStartedActivity().getData().getSchemeSpecificPart());

        // the header's "more": the invitation menu, with the guest link the server's configuration gives
        HomeFeaturesTest.header(activity, R.id.shortcut_more_layout).performClick();
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        // Three share entries are expected. Entry 0 copies the guestClientUrl set in @Before with
        // the own room appended as ?room=alice, and a content_copied toast must follow.
        assertEquals(3, share.getListView().getAdapter().getCount());
        shadowOf(share).clickOnItem(0);
        idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://guest.iris.test/join?room=alice", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.content_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuKeyAndRotationDuringACall() {
        KeyEvent menuKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, menuKey));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, menuKey));
        // Option 3 is saved and refreshCallSettings is called before placeCall; this is the same
        // value the VoIP switch test expects the switch to set.
        AppUtils.saveOutgoingCallOption(3);
        CallManager.getInstance().refreshCallSettings();
        CallManager.getInstance().placeCall(activity, "5551111", 1);
        idle();
        assertTrue(CallManager.getInstance().isCallScreenShown());
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange applies the landscape configuration; the activity must neither
        // finish nor lose the call screen.
        controller.configurationChange(landscape);
        idle();
        assertFalse(activity.isFinishing());
        assertTrue(CallManager.getInstance().isCallScreenShown());
    }

    @Test
    public void lifecycleSyncsPresenceUpdatesAndCleansUp() {
        String token = PreferenceStore.getSyncToken();
        assertNotNull(token);
        // Both the request count and a stored check time are awaited, so the check is known to be
        // finished before backgrounding.
        waitFor(() -> count("GET /version") == 1 && PreferenceStore.getLastUpdateCheckTime() > 0); // the first, at sign-in
        controller.pause().stop();
        // Stopping stores the background start time; resuming must resync with the saved token and
        // reset that time to zero.
        assertTrue(PreferenceStore.getLong("BACKGROUND_START_TIME", 0) > 0);
        long syncs = count("GET /messages?syncToken=" + token);
        controller.start().resume().postResume();
        waitFor(() -> count("GET /messages?syncToken=" + token) > syncs);
        assertEquals(0, PreferenceStore.getLong("BACKGROUND_START_TIME", -1));
        HomeFeaturesTest.pass(24 * 3600 * 1000L); // the resume left the next check to SyncManager, a day on
        waitFor(() -> count("GET /version") == 2);

        long presence = count("GET /presence");
        long config = count("GET /config");
        HomeFeaturesTest.openDrawer(activity);
        // Opening the drawer must query both presence and configuration again.
        waitFor(() -> count("GET /presence") > presence && count("GET /config") > config);

        // After destroy, nothing may reach the user: copying must show no toast, and no
        // application-level receiver may remain for RESTRICT_BACKGROUND_CHANGED.
        controller.pause().stop().destroy();
        ShadowToast.reset();
        AppUtils.copyToClipboard(activity, "after");
        idle();
        assertEquals(0, ShadowToast.shownToastCount());
        // nor do its receivers hear broadcasts (a sign-out would finish it)
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("connect.app.SIGN_OUT"));
        idle();
        assertFalse(activity.isFinishing());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("android.net.conn.RESTRICT_BACKGROUND_CHANGED")));
    }
}
