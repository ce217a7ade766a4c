/*
 * Exercises navigation in the home activity: the drawer's items and filters, the screens that each
 * item, deep link and launch intent opens, a tablet layout, search, and the back rules. Other
 * tests import its static helpers. menu returns the drawer adapter, tap delivers a real touch to a
 * row, and settle advances the main looper while giving worker threads real time to post back.
 * Screens are identified by the fragment in the content frame or by tag. start lets a test sign in
 * with a particular launch intent instead of the plain sign-in.
 */
package org.belrito.iris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.TDS.UC.mob.android.Prod.R;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.adapter.MenuAdapter;
import org.belrito.iris.chat.*;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.fragments.WebLinkFragment;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** H3 drawer, H4 drawer navigation, H5 deep links, H6 launch intents, H9 search, H10 back. */
public class HomeNavigationTest extends AppTest {

    static MenuAdapter menu(HomeScreenActivity a) {
        // The cast assumes the drawer list's adapter is a MenuAdapter.
        return (MenuAdapter) ((RecyclerView) a.findViewById(R.id.RecyclerView)).getAdapter();
    }

    /**
     * A static counter shared by every tap in the run. It only grows, so each tap's timestamp lies
     * further ahead than the one before.
     */
    private static long taps;

    /** Taps the drawer row of the item with this id as a finger does (taps 10 s apart: no double tap). */
    static void tap(HomeScreenActivity a, int id) {
        RecyclerView list = a.findViewById(R.id.RecyclerView);
        int pos = menu(a).getPositionById(id);
        // Scrolling first and then measuring exactly 600 x 4000 lays the target row out, so
        // findViewByPosition can return it.
        list.scrollToPosition(pos);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 4000);
        View row = list.getLayoutManager().findViewByPosition(pos);
        // The touch lands at x 5 in the row's vertical centre; for example, a row with top 200 and
        // height 100 gives y 250.
        float y = row.getTop() + row.getHeight() / 2f;
        // When taps reaches 3, the down event is 30,000 ms past the current uptime. The up event
        // follows 50 ms later, a short press rather than a long one.
        long t = SystemClock.uptimeMillis() + 10000 * ++taps;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y, 0));
        settle(200);
    }

    /** Runs the main looper for ms of clock time, letting worker threads post back. */
    static void settle(long ms) {
        // Rounds up to 100 ms steps, so settle(300) and settle(250) both run three rounds. Each
        // round advances looper time by 100 ms and sleeps 10 ms of real time so background threads
        // can post results.
        for (long done = 0; done < ms; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being ignored, so the wait is never
                // silently cut short.
                throw new AssertionError(e);
            }
        }
    }

    static Fragment content(HomeScreenActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static Fragment tagged(HomeScreenActivity a, String tag) {
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * setClass points the given intent at HomeScreenActivity, and setup runs create through resume
     * with it. The account is stored first so the launch can sign in, and the wait requires login
     * status 100 before a settling second.
     */
    ActivityController<HomeScreenActivity> start(Intent intent) {
        storeAccount("alice", "secret");
        ActivityController<HomeScreenActivity> c = Robolectric.buildActivity(HomeScreenActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), HomeScreenActivity.class)).setup();
        waitFor(() -> org.belrito.iris.util.PreferenceStore.getInt("LOGIN_STATUS", -1) == 100);
        settle(1000);
        return c;
    }

    /**
     * putStringArrayListExtra needs an ArrayList, which Arrays.asList does not return, so the list
     * is copied.
     */
    static ArrayList<String> list(String... s) {
        return new ArrayList<>(Arrays.asList(s));
    }

    @Test
    public void drawerHoldsTheItemsOfTheConfiguration() {
        server.setLinkType("direct");
        server.addLink("Portal", server.url() + "/page/portal", "main", "portal");
        server.addVoicemail("alice", "bob", 30);
        server.setActiveCall("alice", "555-1234"); // else the pull-call check removes item 1029 when it answers
        HomeScreenActivity a = signIn();
        settle(500);
        MenuAdapter m = menu(a);
        // With messages as the landing screen, item 1001 has no drawer row.
        assertEquals("messages are the landing screen", -1, m.getPositionById(1001));
        for (int id : new int[] {1002, 1005, 1006, 1007, 1009, 1010, 1013, 1020, 1021, 1022, 1025, 1029}) {
            // Position 0 belongs to the header row that HomeFeaturesTest.header reads, so a real
            // item sits at position 1 or later.
            assertTrue("item " + id, m.getPositionById(id) > 0);
        }
        assertEquals(server.url() + "/page/portal", m.getItemById(1018).getLink().getUrl());
        // The configured main link must come before item 1013 in the drawer.
        assertTrue(m.getPositionById(1018) < m.getPositionById(1013));
        // voicemail waiting: the hamburger carries the badge
        assertTrue(a.<Toolbar>findViewById(R.id.menu_tool_bar).getNavigationIcon()
                instanceof android.graphics.drawable.LayerDrawable);
    }

    @Test
    public void drawerFiltersFollowTheCallServicesAndLanding() {
        // Disabling the three call services and pull call must remove items 1010, 1022, 1025 and
        // 1029. A web landing page brings item 1001 back, and link type list folds the links into
        // one support-links row.
        server.setLanding("WEB_VIEW", server.url() + "/page/landing");
        server.addService("CallHistory", false);
        server.addService("VoIP", false);
        server.addService("Voicemail", false);
        server.setLinkType("list");
        server.addLink("Help desk", server.url() + "/page/help", "ext", "help");
        server.setFeature("callPullEnabled", false);
        HomeScreenActivity a = signIn();
        settle(500);
        MenuAdapter m = menu(a);
        assertTrue("messages are not the landing screen", m.getPositionById(1001) > 0);
        assertEquals(-1, m.getPositionById(1010));
        assertEquals(-1, m.getPositionById(1022));
        assertEquals(-1, m.getPositionById(1025));
        assertEquals(-1, m.getPositionById(1029));
        assertEquals("one support-links row", R.string.support_links, m.getItemById(1018).getTitle());
        tap(a, 1018);
        assertTrue(content(a) instanceof SupportLinksFragment);
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        HomeScreenActivity a = signIn();
        Object[][] screens = {{1005, FavoritesFragment.class}, {1006, GroupsFragment.class},
                {1007, DetailFragment.class}, {1009, DialPadFragment.class}, {1010, CallLogFragment.class},
                {1013, CallForwardFragment.class}, {1014, PersonalAssistantFragment.class},
                {1015, PreferencesFragment.class}, {1025, VoiceMailFragment.class}, {1031, OptionalFragment.class},
                {1032, UserProfileFragment.class}, {1033, AddLocationFragment.class},
                {1034, WebCallSettingsFragment.class}};
        // Each tap replaces the content fragment, so every entry is checked right after its own
        // tap.
        for (Object[] s : screens) {
            tap(a, (Integer) s[0]);
            assertEquals("menu " + s[0], s[1], content(a).getClass());
        }
        tap(a, 1005);
        Toolbar bar = a.findViewById(R.id.content_tool_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(a.getString(R.string.menu_title_favorites), ((TextView) bar.findViewById(R.id.toolbar_title)).getText().toString());
        assertNotNull("back arrow", bar.getNavigationIcon());

        // About and update-password are looked up by tag, not in the content frame; item 1020
        // instead starts an activity on the helpURL string.
        tap(a, 1019);
        assertNotNull(tagged(a, AboutFragment.TAG));
        tap(a, 1017);
        assertNotNull(tagged(a, UpdatePasswordFragment.TAG));
        tap(a, 1020);
        assertEquals(a.getString(R.string.helpURL), shadowOf(a).getNextStartedActivity().getDataString());
        tap(a, 1002);   // VoIP on: the voice / video menu, then a voice call to the own room
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals("alice@iris.test", dial.getData().getSchemeSpecificPart());
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp")
    public void tabletOpensMenuScreensInTheCommonDialog() {
        HomeScreenActivity a = signIn();
        tap(a, 1006);
        CommonDialogFragment d = (CommonDialogFragment) tagged(a, "CommonDialogFragment");
        assertEquals(1006, d.getArguments().getInt("fragmentId"));
        assertTrue(d.getChildFragmentManager().findFragmentById(R.id.content_frame) instanceof GroupsFragment);
        assertTrue(a.handleDeepLink(Uri.parse("iris://favorites"), null));
        settle(300);
        d = (CommonDialogFragment) tagged(a, "CommonDialogFragment");
        assertTrue(d.getChildFragmentManager().findFragmentById(R.id.content_frame) instanceof FavoritesFragment);
    }

    @Test
    public void deepLinksOpenTheirScreens() {
        server.setLinkType("direct");
        server.addLink("Portal", server.url() + "/page/portal", "main", "portal");
        ActivityController<HomeScreenActivity> c = start(new Intent(Intent.ACTION_VIEW, Uri.parse("iris://directory")));
        HomeScreenActivity a = c.get();
        assertTrue(content(a) instanceof DetailFragment);
        String[][] links = {{"groups", "GroupsFragment"}, {"dialpad", "DialPadFragment"}, {"settings", "PreferencesFragment"},
                {"callsettings", "WebCallSettingsFragment"}, {"voicemail", "VoiceMailFragment"}, {"location", "AddLocationFragment"}};
        // Each new intent comes a settled second after the last one, and the opened screen is
        // compared by its class's simple name.
        for (String[] l : links) {
            settle(1000);
            c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("iris://" + l[0])));
            settle(300);
            assertEquals(l[0], l[1], content(a).getClass().getSimpleName());
        }
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("iris://weblink?ref=portal")));
        settle(500);
        WebLinkFragment web = (WebLinkFragment) tagged(a, WebLinkFragment.TAG);
        assertNotNull(web);
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("iris://close")));
        settle(500);
        assertNull(tagged(a, WebLinkFragment.TAG));
        // An unknown host is refused with false.
        assertFalse(a.handleDeepLink(Uri.parse("iris://nowhere"), null));
    }

    @Test
    public void launchIntentsReachTheirScreens() {
        server.addUser("bob", "pw", "Bob Jones");
        String msgId = server.deliver("bob", "alice", "chat", "hello alice");
        // A msgId extra opens that conversation, with the stored message passed under the
        // "message" argument.
        ActivityController<HomeScreenActivity> c = start(new Intent(Intent.ACTION_MAIN).putExtra("msgId", msgId));
        HomeScreenActivity a = c.get();
        assertEquals(msgId, ((MessageBean) content(a).getArguments().getSerializable("message")).getMsgId());
        assertTrue(content(a) instanceof ConversationFragment);

        c.newIntent(new Intent().putExtra("launch-action", "message").putExtra("threadId", "new@iris.test")
                .putExtra("launch-type", "chat").putStringArrayListExtra("recipients", list("carol@iris.test")));
        settle(500);
        assertTrue(content(a) instanceof ChatCreateFragment);
        assertEquals(2, content(a).getArguments().getInt("chat_type"));

        c.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared words"));
        settle(500);
        assertEquals("shared words", content(a).getArguments().getString("shared_text"));

        // The number's menu dials the recipient with its space removed: 555 123 becomes
        // tel:555123.
        c.newIntent(new Intent().putExtra("launch-type", "number").putStringArrayListExtra("recipients", list("555 123")));
        settle(500);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals("tel:555123", shadowOf(a).getNextStartedActivity().getDataString());

        // An unknown contact shows a progress dialog during the lookup, and it must be dismissed,
        // not left showing, afterwards.
        c.newIntent(new Intent().putExtra("launch-type", "contact").putStringArrayListExtra("recipients", list("nobody@iris.test")));
        settle(500);
        assertTrue("the lookup's spinner is gone", ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing());

        // Plain action intents, each paired with the screen it must open.
        String[][] actions = {{"action_voicemail", "VoiceMailFragment"}, {"action_missed_calls", "CallLogFragment"},
                {"notification_settings", "CallSettingsFragment"}};
        for (String[] s : actions) {
            settle(1000);
            c.newIntent(new Intent(s[0]));
            settle(500);
            assertEquals(s[0], s[1], content(a).getClass().getSimpleName());
        }
    }

    @Test
    public void launchRulesForDialPadPreviewAndDeferredMissedCalls() {
        // With the preview feature on, a number launch fills the dial pad instead of dialing,
        // again with the space removed.
        server.setFeature("previewUrlSchemeNumberToDialInDialPad", true);
        ActivityController<HomeScreenActivity> c = start(new Intent().putExtra("launch-type", "number")
                .putStringArrayListExtra("recipients", list("555 123")));
        HomeScreenActivity a = c.get();
        assertTrue(content(a) instanceof DialPadFragment);
        assertEquals("555123", content(a).getArguments().getString("NUMBER_TO_DIAL"));
        a.onBackPressed();
        settle(300);
        // A missed-calls intent that arrives while paused must leave the content frame empty; it
        // takes effect on resume and opens the call log.
        c.pause();
        c.newIntent(new Intent("action_missed_calls"));
        settle(300);
        assertNull("kept while paused", content(a));
        c.resume();
        settle(500);
        assertTrue(content(a) instanceof CallLogFragment);
    }

    @Test
    public void searchFiltersTheShownList() {
        server.addUser("bob", "pw", "Bob Jones");
        server.addUser("carol", "pw", "Carol King");
        server.deliver("bob", "alice", "chat", "hi from bob");
        server.deliver("carol", "alice", "chat", "hi from carol");
        HomeScreenActivity a = signIn();
        settle(500);
        // The menu frame's list holds the two conversations. A "carol" query must leave one row,
        // and back must then collapse the search.
        ListView list = a.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView().findViewById(R.id.fragment_list);
        assertEquals(2, list.getAdapter().getCount());
        MenuItem search = a.<Toolbar>findViewById(R.id.content_tool_bar).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("carol", false);
        settle(300);
        assertEquals(1, list.getAdapter().getCount());
        a.onBackPressed();
        settle(300);
        assertFalse(search.isActionViewExpanded());
    }

    @Test
    public void backFollowsTheScreenRules() {
        server.addUser("bob", "pw", "Bob Jones");
        String msgId = server.deliver("bob", "alice", "chat", "hello alice");
        HomeScreenActivity a = signIn();
        androidx.drawerlayout.widget.DrawerLayout drawer = a.findViewById(R.id.DrawerLayout);
        drawer.openDrawer(android.view.Gravity.START, false);
        a.onBackPressed();
        // Ten rounds of 100 ms, each followed by computeScroll, step the drawer's closing
        // animation.
        for (int i = 0; i < 10; i++) {
            settle(100);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(android.view.Gravity.START));
        tap(a, 1005);
        a.onBackPressed();
        settle(300);
        // Back from a drawer screen clears the content frame without leaving the app.
        assertNull(content(a));
        assertFalse(shadowOf(a).isTaskMovedToBack());
        a.openMessage(org.belrito.iris.app.IrisApp.getInstance().getDataStore().findMessage(msgId));
        settle(300);
        a.onBackPressed();
        settle(300);
        assertNull(content(a));
        // Back with nothing open, on the landing screen, moves the task to the background instead
        // of finishing the activity.
        a.onBackPressed();
        assertTrue("landing screen: task to back", shadowOf(a).isTaskMovedToBack());
        assertFalse(a.isFinishing());
    }
}
