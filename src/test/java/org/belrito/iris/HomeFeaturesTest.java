/*
 * Covers home-screen features built on app-wide singletons: expiry warnings, the sliding
 * notification panel, web links with filled-in placeholders, pull call, the own room, and calls
 * placed through the calling library. The @Before method resets those singletons so no test
 * inherits another's notifications, routes or call state. The static helpers read dialog text,
 * open the drawer without animation, advance the main looper's clock, lay out the drawer list to
 * reach its header row, and take the next started activity. Other test classes reuse several of
 * them.
 */
package org.belrito.iris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.TDS.UC.mob.android.Prod.R;
import com.belrito.android.common.calls.Call;
import com.belrito.android.common.calls.CallSettings;
import com.belrito.android.common.calls.controller.CallController;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.activity.SystemNotificationsActivity;
import org.belrito.iris.adapter.MenuAdapter;
import org.belrito.iris.call.CallManager;
import org.belrito.iris.chat.ConversationFragment;
import org.belrito.iris.chat.UpdatePasswordFragment;
import org.belrito.iris.customviews.SlidingLayer;
import org.belrito.iris.manager.ModuleRouter;
import org.belrito.iris.manager.NotificationCenter;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.PreferenceStore;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** H11 expiry warnings, H12 notification panel, H13 web links, H14 pull call, H15 rooms, H16 calls. */
public class HomeFeaturesTest extends AppTest {

    @Before
    public void resetSingletons() {
        NotificationCenter.getInstance().clear();
        ModuleRouter.reset();
        CallSettings.clear();
        CallManager.getInstance().shutdown();
    }

    static String message(Dialog dialog) {
        // A null dialog, or one without the standard android.R.id.message view, yields "", so
        // dialogs with custom layouts never match a non-empty message.
        TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }

    static boolean shown(String message) {
        // Dialogs that were shown and later dismissed are skipped, so a match means the dialog is
        // still on screen.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && message.equals(message(d)));
    }

    static void openDrawer(HomeScreenActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.DrawerLayout);
        // Closing first without animation makes the open below a fresh transition even if the
        // drawer was left open. With animation off, one idle is enough for isDrawerOpen to report
        // true.
        drawer.closeDrawer(GravityCompat.START, false);
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    /** Lets time pass on the main looper (delayed posts, animations). */
    static void pass(long ms) {
        // Advances the looper's fake clock, so posts due within ms run without any real waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    static View header(HomeScreenActivity activity, int id) {
        RecyclerView list = activity.findViewById(R.id.RecyclerView);
        // The list is measured and laid out by hand at 600 x 2000 so that its first view holder,
        // the header row, exists; findViewHolderForAdapterPosition returns null for rows that were
        // never laid out.
        list.measure(0, 0);
        list.layout(0, 0, 600, 2000);
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    static Intent startedActivity(HomeScreenActivity activity) {
        // Consumes the entry, so each started activity can be read only once;
        // peekNextStartedActivity leaves it in place.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void passwordAndTokenExpiryWarn() {
        server.setProfile("alice", "passwordExpiresDays", "3");
        // The expiry is in epoch seconds, hence the division of the millisecond clock by 1000.
        server.setTokenExpiry("alice", System.currentTimeMillis() / 1000 + 50 * 3600);
        storeAccount("alice", "secret");
        ActivityController<HomeScreenActivity> controller = launch();
        HomeScreenActivity activity = controller.get();
        String password = activity.getString(R.string.password_expiry_message, 3L);
        waitFor(() -> shown(password));
        // back to the app: the stored sign-in expiry (50 h: 2 days) warns; the password not again the same day
        ShadowDialog.reset();
        // Runs the full pause, stop, start and resume cycle on the same activity. The reset above
        // ensures that only dialogs shown by this return are examined.
        controller.pause().stop().start().resume().postResume();
        idle();
        assertTrue(shown(activity.getString(R.string.token_expiry_message, 2)));
        assertFalse(shown(password));
    }

    @Test
    public void expiredPasswordOpensUpdatePassword() {
        server.setProfile("alice", "passwordExpiresDays", "0");
        HomeScreenActivity activity = signIn();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(UpdatePasswordFragment.TAG) != null);
    }

    @Test
    public void notificationPanelShowsAndOpensList() {
        HomeScreenActivity activity = signIn();
        SlidingLayer layer = activity.findViewById(R.id.slidingLayer);
        pass(600);
        // The "update_call_option" update yields a single notification, so the count reads the
        // notification_count text formatted with 1 and the panel title is the call_settings text.
        NotificationCenter.getInstance().scheduleUpdate("update_call_option");
        NotificationCenter.getInstance().processUpdates();
        waitFor(layer::isOpened);
        assertEquals(activity.getString(R.string.call_settings), ((TextView) activity.findViewById(R.id.notification)).getText().toString());
        TextView count = activity.findViewById(R.id.notificationCount);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals(String.format(activity.getString(R.string.notification_count), 1), count.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cancel).getVisibility());

        // more must close the panel and start the list activity; after cancel, the panel is
        // expected to be open again.
        activity.findViewById(R.id.more).performClick();
        idle();
        assertFalse(layer.isOpened());
        Intent list = startedActivity(activity);
        assertEquals(SystemNotificationsActivity.class.getName(), list.getComponent().getClassName());
        activity.findViewById(R.id.cancel).performClick();
        idle();
        assertTrue(layer.isOpened());
        // the last notification cancelled closes the panel
        NotificationCenter.getInstance().cancelNotification(NotificationCenter.getInstance().findNotification(1012));
        waitFor(() -> !layer.isOpened());
    }

    @Test
    public void webLinkFilledAndTokenFetched() {
        // The URL template holds %(...) placeholders. The checks require the first name and JID to
        // be filled in from the signed-in profile, and a token fetched with GET /logintoken to
        // replace %(BWToken), with no placeholder left behind.
        server.addLink("Portal", server.url() + "/page/portal?u=%(Username)&f=%(FirstName)&j=%(JID)&t=%(BWToken)", "ext", "portal");
        HomeScreenActivity activity = signIn();
        MenuAdapter menu = (MenuAdapter) ((RecyclerView) activity.findViewById(R.id.RecyclerView)).getAdapter();
        // navigateFromMenu is called directly with the row position and id 1018 instead of a tap,
        // so no layout is needed.
        activity.navigateFromMenu(menu.getPositionById(1018), 1018, null, null);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = startedActivity(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        Uri uri = view.getData();
        assertEquals("Alice", uri.getQueryParameter("f"));
        assertEquals("alice@iris.test", uri.getQueryParameter("j"));
        assertTrue(server.requests().contains("GET /logintoken"));
        assertFalse(uri.getQueryParameter("t").isEmpty() || uri.getQueryParameter("t").contains("%("));
    }

    @Test
    public void optionalTokenIsMandatoryForExternalLinks() {
        server.addLink("Ext", server.url() + "/page/ext?t=%(OptionalBWToken)", "ext", "ext");
        HomeScreenActivity activity = signIn();
        MenuAdapter menu = (MenuAdapter) ((RecyclerView) activity.findViewById(R.id.RecyclerView)).getAdapter();
        activity.navigateFromMenu(menu.getPositionById(1018), 1018, null, null);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        String token = startedActivity(activity).getData().getQueryParameter("t");
        // The only check is length greater than 1, with the token itself as the failure message.
        assertTrue(token, token.length() > 1);
    }

    @Test
    public void pullCallDialsTheActiveCall() {
        server.setActiveCall("alice", "555-1234");
        HomeScreenActivity activity = signIn();
        // The pull-call row must become visible once the active call is known. The dial intent
        // carries the number with its dash removed: 555-1234 becomes tel:5551234.
        waitFor(() -> header(activity, R.id.shortcut_pull_call_layout).getVisibility() == View.VISIBLE);
        header(activity, R.id.shortcut_pull_call_layout).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent dial = startedActivity(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getData().toString());
    }

    @Test
    public void noActiveCallHidesPullCallAndShowsError() {
        HomeScreenActivity activity = signIn();
        // Waiting for GET /pullcall and then idling lets its answer arrive, so the hidden row
        // reflects the server's reply and not the initial layout.
        waitFor(() -> server.requests().contains("GET /pullcall"));
        idle();
        assertEquals(View.GONE, header(activity, R.id.shortcut_pull_call_layout).getVisibility());
        // Position 0 with id 1029 invokes pull call even though its row is hidden, and it must
        // show the pull_call_error dialog.
        activity.navigateFromMenu(0, 1029, null, null);
        waitFor(() -> shown(activity.getString(R.string.pull_call_error)));
    }

    @Test
    public void roomBannerJoinsAndLeavesOwnRoom() {
        HomeScreenActivity activity = signIn();
        openDrawer(activity);
        TextView join = activity.findViewById(R.id.joinRoomId);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rooms_layout_root).getVisibility());
        assertEquals(activity.getString(R.string.join_room), join.getText().toString());
        join.performClick(); // no stored conversation of the room: it opens empty and joins
        pass(300);
        waitFor(() -> ModuleRouter.getInstance().isRoomActive("alice"));
        assertTrue(server.roomMembers("alice").contains("alice@iris.test"));
        ConversationFragment room = (ConversationFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals("alice", room.getMessageBean().getWindowId());
        // The drawer is opened again before the label is read, and the label must now be the leave
        // text. The second click leaves through DELETE /rooms/alice/members.
        openDrawer(activity);
        assertEquals(activity.getString(R.string.menu_leave_room), join.getText().toString());
        join.performClick();
        waitFor(() -> !ModuleRouter.getInstance().isRoomActive("alice"));
        assertTrue(server.requests().contains("DELETE /rooms/alice/members"));
    }

    @Test
    public void voipSwitchAndCallsGoThroughTheCallingModule() {
        HomeScreenActivity activity = signIn();
        RecyclerView list = activity.findViewById(R.id.RecyclerView);
        MenuAdapter menu = (MenuAdapter) list.getAdapter();
        // The VoIP row's id comes from the menu_use_voip integer resource. Laying the list out
        // 4000 px tall keeps that row attached, so its view holder exists.
        int voip = menu.getPositionById(activity.getResources().getInteger(R.integer.menu_use_voip));
        list.measure(0, 0);
        list.layout(0, 0, 600, 4000);
        CompoundButton toggle = list.findViewHolderForAdapterPosition(voip).itemView.findViewById(R.id.slideswitch);
        // Checking the switch must set outgoing option 3 in both CallSettings and the preference,
        // check item 1022, and report the change to the server with POST /calloption.
        toggle.setChecked(true);
        waitFor(() -> CallSettings.getInstance().getOutgoingCallOption() == 3 && menu.getItemById(1022).isChecked());
        assertEquals(3, PreferenceStore.getInt(AppUtils.OUTGOING_CALL_OPTION, -1));
        waitFor(() -> server.requests().contains("POST /calloption"));

        // before indexes the call that this long press adds, so calls already held by the shared
        // controller do not shift the checks.
        int before = CallController.getInstance().getPlacedCalls().size();
        // A long press on the call-room shortcut places a voice call, not a video call, to the own
        // JID.
        header(activity, R.id.shortcut_call_room_layout).performLongClick();
        idle();
        List<Call> calls = CallController.getInstance().getPlacedCalls();
        assertEquals(before + 1, calls.size());
        assertEquals("alice@iris.test", calls.get(before).getNumber());
        assertFalse(calls.get(before).isVideo());
        assertTrue(CallManager.getInstance().hasActiveCall());
        assertEquals("alice@iris.test", ((TextView) activity.findViewById(R.id.callProgressText)).getText().toString());
        assertTrue(CallManager.getInstance().isCallScreenShown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.call_progress_bar).getVisibility());

        // the far end hangs up: the calling library ends the call
        int presence = (int) server.requests().stream().filter(r -> r.startsWith("GET /presence")).count();
        CallController.getInstance().endCall();
        idle();
        assertFalse(CallManager.getInstance().hasActiveCall() || CallManager.getInstance().isCallScreenShown());
        assertEquals(View.GONE, activity.findViewById(R.id.call_progress_bar).getVisibility());
        pass(1500);
        waitFor(() -> server.requests().stream().filter(r -> r.startsWith("GET /presence")).count() > presence);
    }
}
