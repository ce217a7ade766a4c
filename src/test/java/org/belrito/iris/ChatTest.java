/*
 * Drives the conversation screen end to end, opened through the home activity, against the
 * `server` fixture that AppTest provides. Each test seeds users, messages, settings or features on
 * `server`, signs in, opens a message through the activity, and then works the chat fragment's
 * views, toolbar and menu. The helpers at the bottom find the ConversationFragment by tag, then
 * its child ChatFragment, and keep that child in the `chat` field, so `open` or `awaitChat` must
 * run before `list`, `view`, `row` or `errorIcon`. Waiting goes through `run`, which moves the
 * main looper's clock on by 100 ms on each poll so that posts the fragment delays still get to
 * run.
 */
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
import org.belrito.iris.chat.ChatFragment;
import org.belrito.iris.chat.ConversationFragment;
import org.belrito.iris.database.DatabaseHelper;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.managers.ConversationStore;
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
    /**
     * Null at the start of every test, because JUnit 4 builds a fresh instance for each test
     * method. It is set by `launch`, `signIn`, or the first `incoming`/`outgoing` call, and is
     * reused after that.
     */
    protected HomeScreenActivity activity;
    /**
     * Replaced each time `awaitChat` finds the current chat fragment, so a test that compares
     * fragments must read it before and after a navigation.
     */
    protected ChatFragment chat;

    @Before
    public void freshStores() throws Exception {
        // Every test can count on this peer account existing on the server; other users are added
        // only by the tests that need them.
        server.addUser("bob", "pw", "Bob Jones");
        // `sCache` is a private static field, so it is made accessible and read with a null
        // receiver; the map is emptied so that cached roots are not reused.
        Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear(); // roots of an earlier test's data folder
    }

    @Test
    public void c1LaunchIntentOpensTheThreadWithTitleAndPresence() {
        // The presence is set before sign-in, and the last assertion expects it rendered as the
        // subtitle "Away - lunch".
        server.setPresence("bob", "away", "lunch");
        // The id of the first message is kept so the thread can later be opened from an intent
        // extra, the way a notification tap would open it.
        String first = server.deliver("bob", "alice", "chat", "m0");
        // Together with m0 this gives 30 messages in the thread.
        for (int i = 1; i < 30; i++) {
            server.deliver("bob", "alice", "chat", "m" + i);
        }
        // This message goes to a different recipient, so it must not appear; that is why the
        // expected count stays at 30 and not 31.
        server.deliver("bob", "carol", "chat", "not alice's");
        // The account is stored before launch, so the activity signs in on its own without
        // `signIn`.
        storeAccount("alice", "secret");
        ActivityController<HomeScreenActivity> controller = launch();
        activity = controller.get();
        // The intent is sent only once the session is ready, so that the message it names can
        // already be found.
        waitFor(() -> ApiService().isSessionReady());
        controller.newIntent(new Intent().putExtra("msgId", first));
        awaitChat();
        run(() -> list().getAdapter().getItemCount() == 30);
        // Position 29 is the newest of the 30 rows, so the list must be scrolled to the bottom
        // when it opens.
        run(() -> ((LinearLayoutManager) list().getLayoutManager()).findLastVisibleItemPosition() == 29);
        assertEquals("Bob Jones", title().getText().toString());
        // The presence text may arrive after the title, so it is polled while the title is checked
        // at once.
        run(() -> "Away - lunch".equals(subtitle().getText().toString()));
    }

    @Test
    public void c2SendButtonSendsStoresAndShows() {
        open(incoming("hi"));
        TextView send = view(R.id.sendMessage);
        EditText box = view(R.id.messageComposeEdtText);
        // The send button stays disabled while the box is empty and is enabled by typing.
        assertFalse(send.isEnabled());
        box.setText("hello bob");
        assertTrue(send.isEnabled());
        send.performClick();
        // A successful send clears the box, which disables the button again.
        assertEquals("", box.getText().toString());
        assertFalse(send.isEnabled());
        // The two rows are the incoming "hi" and the new reply.
        run(() -> list().getAdapter().getItemCount() == 2);
        JsonObject sent = last(server.messages());
        assertEquals("hello bob", sent.get("body").getAsString());
        // Addresses go out as full ids on the server's domain, not as bare user names.
        assertEquals("bob@iris.test", sent.get("to").getAsString());
        assertEquals("alice@iris.test", sent.get("from").getAsString());
    }

    @Test
    public void c3RefusedMessageShowsErrorAndResendsUnderItsId() {
        // The recipient of this locally stored message is added to the server only after the send,
        // so the send below fails and row 1 shows its error icon.
        open(outgoing("carol@iris.test", "first"));
        ((EditText) view(R.id.messageComposeEdtText)).setText("are you there");
        view(R.id.sendMessage).performClick();
        run(() -> list().getAdapter().getItemCount() == 2 && errorIcon(1) != null && errorIcon(1).getVisibility() == View.VISIBLE);
        // The error icon's tag carries the failed MessageBean, whose id the resend must reuse.
        MessageBean failed = (MessageBean) errorIcon(1).getTag();
        server.addUser("carol", "pw", "Carol Diaz");
        // Tapping the icon opens a confirmation dialog, and its positive button resends the
        // message.
        errorIcon(1).performClick();
        idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the resend reaches `server.messages()`, so the refused attempt is not recorded
        // there, and the icon is hidden once the resend succeeds.
        run(() -> server.messages().size() == 1 && errorIcon(1).getVisibility() == View.GONE);
        assertEquals(failed.getMsgId(), last(server.messages()).get("msgId").getAsString());
        // Resending updates the existing row instead of adding a second one.
        assertEquals(2, list().getAdapter().getItemCount());
    }


    @Test
    public void c4CameraPhotoIsScaledRetriedAndUploadedWithProgress() throws Exception {
        open(incoming("send a photo"));
        // Collects the progress values of every upload broadcast, so the test can check that 100
        // was reached.
        List<Integer> progress = new java.util.ArrayList<>();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).registerReceiver(
                new android.content.BroadcastReceiver() {
                    @Override
                    public void onReceive(android.content.Context c, Intent i) {
                        // A value of -1 marks a broadcast that carried no progress extra.
                        progress.add(i.getIntExtra("progress", -1));
                    }
                }, new android.content.IntentFilter("download_upload_progress"));
        // The attach button opens a context menu, from which the camera entry is chosen.
        view(R.id.sendMediaLayout).performClick();
        pickContextItem(R.id.camera);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo is written at the path the app handed to the camera, just as a camera app
        // would do.
        java.io.File photo = new java.io.File(org.belrito.iris.crop.ImageCropper.getPhotoPath());
        writePng(photo, 2400, 1200);
        // Robolectric's bitmaps are not decoded: the image's size is told to it
        org.robolectric.shadows.ShadowBitmapFactory.provideWidthAndHeightHints(android.net.Uri.fromFile(photo), 2400, 1200);
        // A 10-byte limit makes the server refuse the first upload.
        server.setMaxUploadBytes(10);
        // Returning RESULT_OK with an empty intent is enough, because the app reads the photo from
        // its own path and not from the result.
        shadowOf(activity).receiveResult(camera, android.app.Activity.RESULT_OK, new Intent());
        // the refused upload is retried from the stored photo
        run(() -> list().getAdapter().getItemCount() == 2 && row(1) != null
                && row(1).findViewById(R.id.attachment_download_icon).getVisibility() == View.VISIBLE);
        // With the limit lifted, tapping the row's download icon retries the upload.
        server.setMaxUploadBytes(Integer.MAX_VALUE);
        row(1).findViewById(R.id.attachment_download_icon).performClick();
        // The two messages are the delivered "send a photo" and the attachment message.
        run(() -> server.messages().size() == 2);
        stubs.server.IrisServer.Attachment file = server.attachments().get(0);
        assertEquals(photo.getName(), file.name);
        assertTrue(file.recipients.containsAll(java.util.Arrays.asList("bob@iris.test", "alice@iris.test")));
        // The uploaded bytes match the scaled copy in the cache's "scaled" folder and differ from
        // the 2400x1200 original, which shows the photo was scaled before upload.
        assertEquals(new java.io.File(activity.getCacheDir(), "scaled/" + photo.getName()).length(), file.data.length);
        assertTrue(file.data.length != photo.length());
        JsonObject sent = last(server.messages());
        // The attachment and its chat message share one message id.
        assertEquals(file.msgId, sent.get("msgId").getAsString());
        assertEquals("[Attachment]", sent.get("body").getAsString());
        assertTrue(progress.contains(100));
        // Once uploaded, the row shows the attachment frame in place of the retry icon.
        run(() -> list().getAdapter().getItemCount() == 2 && row(1) != null
                && row(1).findViewById(R.id.attachment_frame).getVisibility() == View.VISIBLE);
    }

    @Test
    public void c5AttachmentDownloadsAndOpensThroughFileProvider() {
        byte[] data = "picture bytes".getBytes();
        // The returned id is both the message id and the key of the attachment in DatabaseHelper.
        String id = server.deliverAttachment("bob", "alice", "pic.png", "image/png", data);
        activity = signIn();
        open(ConversationStore.getInstance().getMessage(id));
        run(() -> row(0) != null && row(0).findViewById(R.id.attachment_download_icon).getVisibility() == View.VISIBLE);
        row(0).findViewById(R.id.attachment_download_icon).performClick();
        // The file location is filled in only when the download finishes.
        run(() -> DatabaseHelper.getInstance(activity).getAttachment(id).getFileLocation() != null);
        java.io.File file = new java.io.File(DatabaseHelper.getInstance(activity).getAttachment(id).getFileLocation());
        assertEquals(data.length, file.length());
        // Clears earlier started activities, so that the next one read is the viewer opened by the
        // image tap.
        shadowOf(activity).clearNextStartedActivities();
        row(0).findViewById(R.id.attachment_image).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is shared as a content URI through the FileProvider authority, with a generic
        // image type and a read grant, and not as a file path.
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.TDS.UC.mob.android.Prod.fileprovider", view.getData().getAuthority());
        assertEquals("image/*", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void c6DictationResultFillsTheBox() {
        open(incoming("say something"));
        view(R.id.voiceCommandMsg).performClick();
        // The microphone button starts speech recognition for a result.
        Intent speech = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        // the recognizer's most confident match comes first
        java.util.ArrayList<String> matches = new java.util.ArrayList<>(java.util.Arrays.asList("hello bob", "yellow bob"));
        shadowOf(activity).receiveResult(speech, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS, matches));
        // Only the first match is put in the box.
        assertEquals("hello bob", ((EditText) view(R.id.messageComposeEdtText)).getText().toString());
        // a recognizer that answers OK with no matches leaves the box as it was
        view(R.id.voiceCommandMsg).performClick();
        // This result has no EXTRA_RESULTS at all.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new Intent());
        assertEquals("hello bob", ((EditText) view(R.id.messageComposeEdtText)).getText().toString());
    }

    @Test
    public void c7ToolbarCallsGoThroughTheCallingStandIn() {
        // A phone number on the profile makes the call action visible in the toolbar.
        server.setProfile("bob", "phoneNumber", "5551234");
        MessageBean bean = incoming("call me");
        com.belrito.android.common.calls.CallSettings.getInstance().setOutgoingCallOption(3);
        open(bean);
        android.view.MenuItem call = menu().findItem(R.id.action_call);
        assertTrue(call.isVisible());
        // Both a tap and a long press on the call action view place a voice call, while the
        // separate menu item places a video call.
        call.getActionView().performClick();
        call.getActionView().performLongClick();
        shadowOf(activity).clickMenuItem(R.id.action_video_call);
        // Calls are recorded in the order they were placed, each as type and number.
        assertEquals("[voice:5551234, voice:5551234, video:5551234]", CallController.getInstance().getPlacedCalls().toString());
    }


    @Test
    public void c7c11AUserWhoJoinedAfterSignInIsCalledAndHisRoomStaysOpen() {
        // Both services are registered before sign-in, so the app sees them when it loads its
        // settings.
        server.addService("MyRoom", true);
        server.addService("VoIP", false);
        activity = signIn();
        server.addUser("zed", "pw", "Zed Young"); // not in the directory the app loaded at sign-in
        open(incoming("zed", "alice", "chat", "new here"));
        shadowOf(activity).clearNextStartedActivities();
        // The call action dials the user's full id, with '@' percent-encoded as %40 in the tel
        // URI.
        pick(R.id.action_mark);
        assertEquals("tel:zed%40iris.test", shadowOf(activity).getNextStartedActivity().getData().toString());

        // Pops back to the home list before the next conversation is opened.
        activity.getSupportFragmentManager().popBackStackImmediate();
        // A groupchat message a user sends to himself is that user's room.
        ChatFragment room = open(incoming("zed", "zed", "groupchat", "my room"));
        pick(R.id.menu_chat); // no contact to chat with: the room stays open
        idle();
        // The same fragment instance is still showing, so the menu action neither replaced nor
        // closed it.
        assertEquals(room, chat(activity));
    }

    @Test
    public void c8RoomJoinLeaveAndInvitationLinks() {
        // The guest link menu entries depend on this feature flag and URL parameter.
        server.setFeature("guestClientEnabled", true);
        server.addParameter("guestClientUrl", "https://guest.iris.test/join", "string");
        // A groupchat message sent to its own sender is that sender's room, and it opens titled
        // after the owner's display name.
        open(incoming("bob", "bob", "groupchat", "welcome to my room"));
        assertEquals("Bob Jones's Room", title().getText().toString());
        View join = view(R.id.joinRoomButton);
        // Before the user joins, the join panel is shown instead of the compose view.
        assertEquals(View.VISIBLE, view(R.id.joinRoomParent).getVisibility());
        join.performClick();
        // Joining must both add the user on the server and show the compose view.
        run(() -> server.roomMembers("bob").contains("alice@iris.test") && view(R.id.composeView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.joinRoomParent).getVisibility());
        assertTrue(menu().findItem(R.id.action_leave_room).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_leave_room);
        // Leaving empties the room's member list on the server and brings back the join panel.
        run(() -> server.roomMembers("bob").isEmpty() && view(R.id.joinRoomParent).getVisibility() == View.VISIBLE);

        activity.getSupportFragmentManager().popBackStackImmediate();
        // In the user's own room, the guest invitation entries are offered.
        open(incoming("alice", "alice", "groupchat", "my own room"));
        pick(R.id.action_copy_guest_join_link);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The link is the guest client URL with the room owner's id as the room query parameter.
        assertEquals("https://guest.iris.test/join?room=alice", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        pick(R.id.action_email_my_room_invitation);
        // The started activity is a chooser that wraps the mail intent in EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("https://guest.iris.test/join?room=alice", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void c9ParticipantsOfAListAndOfARoom() {
        // The list has four members, one of them the signed-in user.
        String id = server.deliverToMembers("bob", "team@iris.test", "groupalias", "hello team",
                "alice@iris.test", "bob@iris.test", "carol@iris.test", "dave@iris.test");
        activity = signIn();
        open(ConversationStore.getInstance().getMessage(id));
        // The subtitle covers the three other members: two are named, and "1 more" counts the
        // rest.
        assertEquals("Bob, carol and 1 more", subtitle().getText().toString());
        subtitle().performClick();
        idle();
        androidx.fragment.app.Fragment members = activity.getSupportFragmentManager().findFragmentByTag(org.belrito.iris.chat.GroupMemberFragment.TAG);
        // The member list shows three entries, so the signed-in user is left out.
        assertEquals(3, ((android.widget.ListView) members.getView().findViewById(R.id.fragment_list)).getAdapter().getCount());

        activity.getSupportFragmentManager().popBackStackImmediate();
        open(incoming("bob", "bob", "groupchat", "room talk"));
        view(R.id.joinRoomButton).performClick();
        run(() -> view(R.id.composeView).getVisibility() == View.VISIBLE);
        pick(R.id.action_view_participants);
        idle();
        // The participants dialog is a child of the chat fragment and receives the room's id as an
        // argument.
        androidx.fragment.app.Fragment dialog = chat.getChildFragmentManager().findFragmentByTag(org.belrito.iris.chat.ParticipantsFragment.TAG);
        assertEquals("bob", dialog.getArguments().getString("roomId"));
    }

    @Test
    public void c10TitleAvatarAndMenuOpenTheProfile() {
        open(incoming("hi"));
        // The title tap, the row avatar and the menu item each open the same contact profile;
        // `profileArgs` removes it after each one so the next lookup finds the new profile.
        title().performClick();
        assertEquals("bob@iris.test", profileArgs().getString("contactId"));
        row(0).findViewById(R.id.chatProfile).performClick();
        android.os.Bundle args = profileArgs();
        assertEquals("bob@iris.test", args.getString("contactId"));
        // Only the avatar path is checked for the message type argument.
        assertEquals("chat", args.getString("msgType"));
        shadowOf(activity).clickMenuItem(R.id.view_profile);
        assertEquals("bob@iris.test", profileArgs().getString("contactId"));
    }

    @Test
    public void c11ReplyToABroadcastStartsADirectChat() {
        // A broadcast to everyone offers a reply button labelled with the sender's display name.
        open(incoming("bob", "all@iris.test", "groupbroadcast", "office closed friday"));
        TextView reply = view(R.id.replyTo);
        assertEquals("Reply to Bob Jones", reply.getText().toString());
        reply.performClick();
        // The reply opens a new chat fragment, so the wait is for one that differs from the cached
        // `chat`.
        run(() -> chat(activity) != null && chat(activity) != chat);
        awaitChat();
        // The new conversation is a direct chat addressed to the broadcast's sender, and it can be
        // written in.
        MessageBean opened = ((ConversationFragment) chat.getParentFragment()).getMessageBean();
        assertEquals("chat", opened.getType());
        assertEquals("bob@iris.test", opened.getTo());
        assertEquals("Bob Jones", title().getText().toString());
        assertEquals(View.VISIBLE, view(R.id.composeView).getVisibility());
    }

    @Test
    public void c12FetchSharedContentReadOnlyAndDelete() {
        MessageBean bean = incoming("first");
        open(bean);
        // A plain chat hides the fetch action that announcement rooms show.
        assertFalse(menu().findItem(R.id.get_new_msg).isVisible());
        pick(R.id.shared_content);
        idle();
        // The shared content entry switches the conversation to tab 1.
        assertEquals(1, ((ConversationFragment) chat.getParentFragment()).getCurrentTab());
        ((ConversationFragment) chat.getParentFragment()).selectTab(0);
        idle();
        shadowOf(activity).clickMenuItem(R.id.delete_chat);
        idle();
        // Deleting removes every stored message of that window and closes the chat.
        assertEquals(0, ConversationStore.getInstance().getMessageCount(bean.getWindowId()));
        assertEquals(null, chat(activity));

        // A groupchatad message opens as a read-only announcement room.
        open(incoming("bob", "bob", "groupchatad", "room announcement"));
        view(R.id.readOnlyView).performClick();
        idle();
        TextView info = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.read_only_message), info.getText().toString());
        // The second announcement exists only on the server until the fetch action pulls it in,
        // which makes two rows.
        server.deliver("bob", "bob", "groupchatad", "second");
        pick(R.id.get_new_msg);
        run(() -> list().getAdapter().getItemCount() == 2);
    }

    @Test
    public void c13NewMessagesAndContactUpdatesReachTheOpenChat() {
        open(incoming("hi"));
        server.deliver("bob", "alice", "chat", "are you there?");
        // A push bundle of type NewText, sent on the app's push broadcast action, makes the open
        // chat fetch the waiting message.
        android.os.Bundle push = new android.os.Bundle();
        push.putString("type", "NewText");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent(activity.getString(R.string.gcm_broadcast_event_name)).putExtra("message", push));
        run(() -> list().getAdapter().getItemCount() == 2);
        assertEquals("Bob Jones", title().getText().toString());
        // The title picks up the contact's new last name after the drawer opens.
        server.setProfile("bob", "lastName", "Brown");
        HomeFeaturesTest.openDrawer(activity);
        run(() -> "Bob Brown".equals(title().getText().toString()));
    }


    // ---- the rules the jobs rest on ----

    @Test
    public void aRoomAndAChatWithItsOwnerAreTwoConversations() {
        // A room message from the owner and a direct chat from the same user are delivered to the
        // server.
        server.deliver("bob", "bob", "groupchat", "in my room");
        incoming("just us");
        android.widget.ListView rows = activity.findViewById(R.id.fragment_list);
        // The home list must show the two as separate rows.
        run(() -> rows.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            // Each row opens a conversation holding exactly one message, so the two are not
            // merged.
            rows.performItemClick(null, i, i);
            awaitChat();
            assertEquals(1, list().getAdapter().getItemCount());
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Test
    public void messagesCarryTheChatTypeAndMembers() {
        // The alias message carries two members, the signed-in user included.
        String id = server.deliverToMembers("alice", "team@iris.test", "groupalias", "hello team", "alice@iris.test", "bob@iris.test");
        activity = signIn();
        MessageBean alias = ConversationStore.getInstance().getMessage(id);
        open(alias);
        EditText box = view(R.id.messageComposeEdtText);
        // A box holding only spaces does not send, which the count of 2 below confirms: the
        // delivery plus "lunch?".
        box.setText("   ");
        view(R.id.sendMessage).performClick();
        box.setText("lunch?");
        view(R.id.sendMessage).performClick();
        run(() -> server.messages().size() == 2);
        // Index 1 is the reply, because index 0 is the delivered alias message.
        JsonObject sent = server.messages().get(1);
        assertEquals("groupalias", sent.get("type").getAsString());
        assertEquals("team@iris.test", sent.get("to").getAsString());
        assertEquals(alias.getWindowId(), sent.get("windowId").getAsString());
        // The reply keeps the alias's type, address, window id and member list.
        assertEquals(server.messages().get(0).get("members"), sent.get("members"));
        // The analytics event for an alias send includes its member count, while a plain chat's
        // event below has none.
        assertTrue(Analytics.getInstance().getEvents().contains("message_sent: groupalias members=2"));

        activity.getSupportFragmentManager().popBackStackImmediate();
        open(incoming("hi"));
        ((EditText) view(R.id.messageComposeEdtText)).setText("hi bob");
        view(R.id.sendMessage).performClick();
        // The count is 4: the delivery of "hi" made it 3, and the reply makes it 4.
        run(() -> server.messages().size() == 4);
        assertEquals("chat", last(server.messages()).get("type").getAsString());
        assertTrue(Analytics.getInstance().getEvents().contains("message_sent: chat"));
    }

    @Test
    public void thePanelFollowsTheChatType() {
        // An SMS thread is seeded locally by re-typing a stored outgoing message and saving it
        // again.
        MessageBean sms = outgoing("5551234", "text me");
        sms.setType("SMS");
        ConversationStore.getInstance().saveMessage(sms);
        open(sms);
        assertEquals(View.VISIBLE, view(R.id.composeView).getVisibility());
        assertEquals(activity.getString(R.string.new_sms_message_hint), ((EditText) view(R.id.messageComposeEdtText)).getHint().toString());
        // SMS shows the SMS hint and hides the attachment button.
        assertEquals(View.GONE, view(R.id.sendMediaLayout).getVisibility());

        activity.getSupportFragmentManager().popBackStackImmediate();
        open(incoming("bob", "all@iris.test", "groupalert", "fire drill"));
        // A group alert is one way: there is no compose view and no reply button, only the
        // read-only text.
        assertEquals(View.GONE, view(R.id.composeView).getVisibility());
        assertEquals(activity.getString(R.string.one_way), ((TextView) view(R.id.readOnlyMessage)).getText().toString());
        assertEquals(View.GONE, view(R.id.replyTo).getVisibility());

        activity.getSupportFragmentManager().popBackStackImmediate();
        MessageBean broadcast = outgoing("all@iris.test", "office news");
        broadcast.setType("groupbroadcast");
        ConversationStore.getInstance().saveMessage(broadcast);
        // The user's own broadcast shows the compose view together with the read-only and
        // broadcast markers, and it is titled with the broadcast string.
        open(broadcast);
        assertEquals(View.VISIBLE, view(R.id.composeView).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.readOnlyView).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.broadcast).getVisibility());
        assertEquals(activity.getString(R.string.broadcast), title().getText().toString());
    }

    @Test
    public void anExternalRoomOpensItsUrl() {
        // With a rooms URL set, a room opens through an external link and not through the in-app
        // join.
        server.addParameter("roomsUrl", "https://rooms.iris.test", "string");
        open(incoming("bob", "bob", "groupchat", "join my meeting"));
        assertEquals(View.VISIBLE, view(R.id.webexJoinRoomLayout).getVisibility());
        assertEquals(View.GONE, view(R.id.composeView).getVisibility());
        assertEquals(View.GONE, view(R.id.joinRoomButton).getVisibility());
        view(R.id.webexJoinRoomButton).performClick();
        Intent url = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The opened URL is the rooms URL, then '/', then the room owner's id.
        assertEquals("https://rooms.iris.test/bob", url.getDataString());
    }

    @Test
    public void aGalleryPickIsPreviewedAndARefusedUploadIsRetried() throws Exception {
        open(incoming("send a picture"));
        // a picture the app ships (Robolectric can't preview a file: ImageDecoder needs java.io opened)
        android.net.Uri picture = android.net.Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.drawable.logo_top);
        server.setMaxUploadBytes(10);
        // The pick result is handed straight to the fragment with the request code it expects.
        chat.onActivityResult(9162, android.app.Activity.RESULT_OK, new Intent().setData(picture));
        run(() -> chat.getChildFragmentManager().findFragmentByTag("AttachmentPreviewFragment") != null);
        androidx.fragment.app.DialogFragment preview = (androidx.fragment.app.DialogFragment)
                chat.getChildFragmentManager().findFragmentByTag("AttachmentPreviewFragment");
        ((android.app.AlertDialog) preview.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        run(() -> list().getAdapter().getItemCount() == 2 && row(1) != null
                && row(1).findViewById(R.id.attachment_download_icon).getVisibility() == View.VISIBLE);
        // The refused upload stores no attachment and adds no message, so only the delivered one
        // remains.
        assertTrue(server.messages().size() == 1 && server.attachments().isEmpty());
        String msgId = ((MessageBean) row(1).findViewById(R.id.attachment_download_icon).getTag()).getMsgId();
        server.setMaxUploadBytes(Integer.MAX_VALUE);
        row(1).findViewById(R.id.attachment_download_icon).performClick();
        run(() -> server.messages().size() == 2);
        // The retry keeps the message id of the first attempt for both the attachment and the chat
        // message.
        assertEquals(msgId, server.attachments().get(0).msgId);
        assertEquals(msgId, last(server.messages()).get("msgId").getAsString());
        // The uploaded bytes equal the picked resource's bytes exactly.
        assertTrue(java.util.Arrays.equals(org.belrito.iris.util.AppUtils.readBytes(
                activity.getContentResolver().openInputStream(picture)), server.attachments().get(0).data));
        // After a successful retry the row hides its retry icon.
        run(() -> list().getAdapter().getItemCount() == 2
                && row(1).findViewById(R.id.attachment_download_icon).getVisibility() == View.GONE);
    }

    // ---- helpers ----

    /** Chooses a menu item, which must be shown. */
    protected void pick(int id) {
        // The test fails if the item is hidden, instead of clicking an entry the user could not
        // see.
        assertTrue(menu().findItem(id).isVisible());
        shadowOf(activity).clickMenuItem(id);
    }

    /** Picks an item of the context menu the last tap opened. */
    protected void pickContextItem(int id) {
        // Idles first so the tap's context menu dialog exists before it is read.
        idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView items = ((android.app.AlertDialog) dialog).getListView();
        android.view.MenuItem item = null;
        // Every entry whose id matches is clicked; if none matches, `item` stays null and the
        // assertion below fails.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            android.view.MenuItem candidate = (android.view.MenuItem) items.getAdapter().getItem(i);
            if (candidate.getItemId() == id) {
                items.performItemClick(null, i, id);
                item = candidate;
            }
        }
        assertNotNull(item);
        idle();
    }

    protected static void writePng(java.io.File file, int width, int height) throws java.io.IOException {
        // Creates the parent folders first, because ImageIO does not create them.
        file.getParentFile().mkdirs();
        // Writes an all-black RGB image of the given size through desktop Java's ImageIO, which
        // runs on the test JVM.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
    }

    /** The arguments of the contact profile the last tap opened. */
    protected android.os.Bundle profileArgs() {
        idle();
        // Throws a NullPointerException if the last tap opened no profile.
        androidx.fragment.app.Fragment profile = activity.getSupportFragmentManager().findFragmentByTag("ContactDetailDialogFragment");
        android.os.Bundle args = profile.getArguments();
        // The profile is removed with commitNow, so the next lookup by this tag cannot return this
        // instance.
        activity.getSupportFragmentManager().beginTransaction().remove(profile).commitNow();
        return args;
    }

    /**
     * A short accessor for the singleton, used in the wait lambdas.
     */
    static org.belrito.iris.http.ApiService ApiService() {
        return org.belrito.iris.http.ApiService.getInstance();
    }

    /** A message from bob, fetched by alice at sign-in. */
    protected MessageBean incoming(String body) {
        return incoming("bob", "alice", "chat", body);
    }

    /**
     * The first call signs in so the delivered message is fetched at sign-in. Later calls ask for
     * a refresh and wait until the store holds the message, then return the stored bean.
     */
    protected MessageBean incoming(String from, String to, String type, String body) {
        String id = server.deliver(from, to, type, body);
        if (activity == null) {
            activity = signIn();
        } else {
            ApiService().refreshMessages();
            run(() -> ConversationStore.getInstance().getMessage(id) != null);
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
        // Dated one second in the past, so it is older than anything the test sends after it.
        bean.setCreatedTs(System.currentTimeMillis() - 1000);
        ConversationStore.getInstance().saveMessage(bean);
        return bean;
    }

    protected ChatFragment open(MessageBean bean) {
        activity.openMessage(bean);
        return awaitChat();
    }

    protected ChatFragment awaitChat() {
        // The lambda assigns `chat` on each poll, so it always holds the fragment found last. The
        // wait also requires its view and the list adapter to exist.
        run(() -> (chat = chat(activity)) != null && chat.getView() != null && list().getAdapter() != null);
        // A conversation with no rows never passes this wait.
        run(() -> list().getAdapter().getItemCount() > 0);
        return chat;
    }

    protected RecyclerView list() {
        return chat.getView().findViewById(R.id.chat_listView);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        // Unchecked cast: a wrong type T fails with ClassCastException where the caller uses the
        // result.
        return (T) chat.getView().findViewById(id);
    }

    protected View row(int position) {
        // Null when that position has no bound holder yet, for example before layout or when the
        // row is off screen.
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
        // The menu is rebuilt and the looper idled, so item visibility matches the current state
        // of the chat.
        activity.invalidateOptionsMenu();
        idle();
        return toolbar().getMenu();
    }

    protected static JsonObject last(List<JsonObject> list) {
        // Throws on an empty list.
        return list.get(list.size() - 1);
    }

    /** waitFor, with the main looper's clock moving on (the fragment posts with delays). */
    protected static void run(BooleanSupplier condition) {
        // Each poll advances the main looper by 100 ms before checking, so a condition waiting on
        // a delayed post can become true.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    static ChatFragment chat(HomeScreenActivity a) {
        ConversationFragment c = (ConversationFragment) a.getSupportFragmentManager().findFragmentByTag(ConversationFragment.TAG);
        // Returns null when no conversation is open or its view is not yet created, and also when
        // it has no child chat fragment.
        return c == null || c.getView() == null ? null : (ChatFragment) c.getChildFragmentManager().findFragmentByTag(ChatFragment.TAG);
    }
}
