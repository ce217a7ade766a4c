package org.belrito.iris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TDS.UC.mob.android.Prod.R;
import com.belrito.android.common.calls.controller.CallController;
import com.google.gson.JsonObject;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.analytics.Analytics;
import org.belrito.iris.attachments.AttachmentDownloader;
import org.belrito.iris.attachments.AttachmentManager;
import org.belrito.iris.attachments.AttachmentStore;
import org.belrito.iris.chat.ChatFragment;
import org.belrito.iris.chat.ConversationFragment;
import org.belrito.iris.database.DatabaseHelper;
import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.manager.EventQueue;
import org.belrito.iris.manager.ModuleRouter;
import org.belrito.iris.managers.ContactStore;
import org.belrito.iris.managers.ConversationStore;
import org.belrito.iris.managers.PresenceManager;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** C1 ... C13: the conversation screen opened the way the home screen opens it. */
public class ChatTest extends AppTest {
    protected HomeScreenActivity activity;
    protected ChatFragment chat;

    @Before
    public void freshStores() throws Exception {
        for (Class<?> c : new Class<?>[]{DatabaseHelper.class, ConversationStore.class, ContactStore.class,
                PresenceManager.class, ModuleRouter.class, EventQueue.class, Analytics.class, CallController.class,
                AttachmentManager.class, AttachmentDownloader.class, AttachmentStore.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        server.addUser("bob", "pw", "Bob Jones");
    }

    @Test
    public void c1LaunchIntentOpensTheThreadWithTitleAndPresence() {
        server.setPresence("bob", "away", "lunch");
        String first = server.deliver("bob", "alice", "chat", "m0");
        for (int i = 1; i < 30; i++) {
            server.deliver("bob", "alice", "chat", "m" + i);
        }
        server.deliver("bob", "carol", "chat", "not alice's");
        storeAccount("alice", "secret");
        ActivityController<HomeScreenActivity> controller = launch();
        activity = controller.get();
        waitFor(() -> ApiService().isSessionReady());
        ContactStore.getInstance().saveContact(contact("bob@iris.test", "Bob", "Jones", "5551234"));
        controller.newIntent(new Intent().putExtra("msgId", first));
        awaitChat();
        run(() -> list().getAdapter().getItemCount() == 30);
        run(() -> ((LinearLayoutManager) list().getLayoutManager()).findLastVisibleItemPosition() == 29);
        assertEquals("Bob Jones", title().getText().toString());
        run(() -> "Away - lunch".equals(subtitle().getText().toString()));
    }

    @Test
    public void c2SendButtonSendsStoresAndShows() {
        open(incoming("hi"));
        TextView send = view(R.id.sendMessage);
        EditText box = view(R.id.messageComposeEdtText);
        assertFalse(send.isEnabled());
        box.setText("hello bob");
        assertTrue(send.isEnabled());
        send.performClick();
        assertEquals("", box.getText().toString());
        assertFalse(send.isEnabled());
        run(() -> list().getAdapter().getItemCount() == 2);
        JsonObject sent = last(server.messages());
        assertEquals("hello bob", sent.get("body").getAsString());
        assertEquals("bob@iris.test", sent.get("to").getAsString());
        assertEquals("alice@iris.test", sent.get("from").getAsString());
    }

    @Test
    public void c3RefusedMessageShowsErrorAndResendsUnderItsId() {
        open(outgoing("carol@iris.test", "first"));
        ((EditText) view(R.id.messageComposeEdtText)).setText("are you there");
        view(R.id.sendMessage).performClick();
        run(() -> list().getAdapter().getItemCount() == 2 && errorIcon(1) != null && errorIcon(1).getVisibility() == View.VISIBLE);
        MessageBean failed = (MessageBean) errorIcon(1).getTag();
        server.addUser("carol", "pw", "Carol Diaz");
        errorIcon(1).performClick();
        idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        run(() -> server.messages().size() == 1 && errorIcon(1).getVisibility() == View.GONE);
        assertEquals(failed.getMsgId(), last(server.messages()).get("msgId").getAsString());
        assertEquals(2, list().getAdapter().getItemCount());
    }

    // ---- helpers ----

    static org.belrito.iris.http.ApiService ApiService() {
        return org.belrito.iris.http.ApiService.getInstance();
    }

    protected static ContactBean contact(String jid, String first, String last, String phone) {
        ContactBean c = new ContactBean();
        c.setJid(jid);
        c.setFirstName(first);
        c.setLastName(last);
        c.setPhoneNumber(phone);
        return c;
    }

    /** A message from bob, fetched by alice at sign-in. */
    protected MessageBean incoming(String body) {
        return incoming("bob", "alice", "chat", body);
    }

    protected MessageBean incoming(String from, String to, String type, String body) {
        String id = server.deliver(from, to, type, body);
        if (activity == null) {
            activity = signIn();
        }
        return ConversationStore.getInstance().getMessage(id);
    }

    /** An earlier message of alice's, kept only in the local store. */
    protected MessageBean outgoing(String to, String body) {
        if (activity == null) {
            activity = signIn();
        }
        MessageBean bean = new MessageBean();
        bean.setFrom("alice@iris.test");
        bean.setTo(to);
        bean.setType("chat");
        bean.setBody(body);
        bean.setIsSender(true);
        bean.setContactId(to);
        bean.setCreatedTs(System.currentTimeMillis() - 1000);
        ConversationStore.getInstance().saveMessage(bean);
        return bean;
    }

    protected ChatFragment open(MessageBean bean) {
        activity.openMessage(bean);
        return awaitChat();
    }

    protected ChatFragment awaitChat() {
        run(() -> (chat = chat(activity)) != null && chat.getView() != null && list().getAdapter() != null);
        run(() -> list().getAdapter().getItemCount() > 0);
        return chat;
    }

    protected RecyclerView list() {
        return chat.getView().findViewById(R.id.chat_listView);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) chat.getView().findViewById(id);
    }

    protected View row(int position) {
        RecyclerView.ViewHolder holder = list().findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    protected View errorIcon(int position) {
        View row = row(position);
        return row == null ? null : row.findViewById(R.id.msgSendErrorImg);
    }

    protected Toolbar toolbar() {
        return activity.findViewById(R.id.content_tool_bar);
    }

    protected TextView title() {
        return toolbar().findViewById(R.id.toolbar_title);
    }

    protected TextView subtitle() {
        return toolbar().findViewById(R.id.toolbar_subtitle);
    }

    protected Menu menu() {
        activity.invalidateOptionsMenu();
        idle();
        return toolbar().getMenu();
    }

    protected static JsonObject last(List<JsonObject> list) {
        return list.get(list.size() - 1);
    }

    /** waitFor, with the main looper's clock moving on (the fragment posts with delays). */
    protected static void run(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    static ChatFragment chat(HomeScreenActivity a) {
        ConversationFragment c = (ConversationFragment) a.getSupportFragmentManager().findFragmentByTag(ConversationFragment.TAG);
        return c == null || c.getView() == null ? null : (ChatFragment) c.getChildFragmentManager().findFragmentByTag(ChatFragment.TAG);
    }
}
