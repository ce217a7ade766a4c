/*
 * Shows one conversation's messages in a RecyclerView, filled by a MessageLoader keyed on the
 * conversation's window id, and lets the user compose text, dictate by voice, send attachments,
 * place calls, join or leave rooms, and open profiles and participant lists. onViewCreated matches
 * the MessageBean from the arguments against ConversationStore and derives chatType, contactJid
 * and windowId from it. It resolves the call contact on a background thread, then after a short
 * delay binds the views and starts the loader; most later methods read these fields. The chat type
 * decides which of the compose box, read-only banner and join-room panels show and which toolbar
 * menu items are visible. A ContentObserver registered in onStart and removed in onStop reloads
 * the list or refreshes the header, subtitle or menu when the stores report a change, while
 * outgoing text goes to ApiService.sendMessage and attachments go to AttachmentManager.upload,
 * each wrapped in a SendMessageRequest.
 */
package org.belrito.iris.chat;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.TDS.UC.mob.android.Prod.R;
import com.belrito.android.logging.Logger;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.umslibrary.model.JID;
import com.belrito.android.umslibrary.model.MUCParticipant;
import com.belrito.android.umslibrary.model.PresenceBean;
import com.belrito.android.umslibrary.request.SendMessageRequest;
import com.belrito.android.umslibrary.response.PresenceInfoResponse;
import com.belrito.android.xsilibrary.model.ContactRef;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.belrito.iris.activity.BaseActivity;
import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.adapters.ChatAdapter;
import org.belrito.iris.analytics.Analytics;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.attachments.AttachmentConstants;
import org.belrito.iris.attachments.AttachmentDownloader;
import org.belrito.iris.attachments.AttachmentManager;
import org.belrito.iris.attachments.ImageScaler;
import org.belrito.iris.attachments.MimeUtils;
import org.belrito.iris.call.dialog.CallDialogFragment;
import org.belrito.iris.crop.ImageCropper;
import org.belrito.iris.customviews.DividerDecoration;
import org.belrito.iris.datamodel.db.AttachmentBean;
import org.belrito.iris.datamodel.db.AttachmentOriginal;
import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.datamodel.db.GroupMember;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.fragment.AttachmentPreviewFragment;
import org.belrito.iris.http.ApiService;
import org.belrito.iris.items.ChatItem;
import org.belrito.iris.loaders.MessageLoader;
import org.belrito.iris.managers.ContactStore;
import org.belrito.iris.manager.ConversationNavigator;
import org.belrito.iris.managers.ConversationStore;
import org.belrito.iris.managers.FeatureToggles;
import org.belrito.iris.managers.HubStore;
import org.belrito.iris.manager.ModuleRouter;
import org.belrito.iris.manager.NetworkMonitor;
import org.belrito.iris.managers.PresenceManager;
import org.belrito.iris.manager.RoomManager;
import org.belrito.iris.manager.UiDispatcher;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.AuthorityUtils;
import org.belrito.iris.util.DynamicBranding;
import org.belrito.iris.util.FeatureConfig;
import org.belrito.iris.util.PreferenceStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as click listener for context-menu items and for most views in the layout, as
 * LoaderCallbacks for the message list, and as the Retrofit callback that
 * PresenceManager.fetchPresence receives for presence lookups.
 */
public class ChatFragment extends BaseFragment implements MenuItem.OnMenuItemClickListener, View.OnClickListener, LoaderManager.LoaderCallbacks<List<ChatItem>>,
        Callback<PresenceInfoResponse> {
    /**
     * Tag passed to every Logger call in this class.
     */
    public static final String TAG = "t";

    private View rootView;
    private RecyclerView recyclerView;
    private View joinRoomParent;
    private TextView joinRoomButton;
    private RelativeLayout webexJoinRoomLayout;
    private Button webexJoinRoomButton;
    private Toolbar toolbar;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView sendMediaIcon;
    private ImageView broadcastIcon;
    private EditText messageEditText;
    private TextView readOnlyMessageView;
    private TextView sendButton;
    private ImageView helpIcon;
    private View composeView;
    private View readOnlyView;
    private TextView replyToView;
    private TextView webexMeetingView;

    /**
     * Assigned in onCreateView, so it is already set when onViewCreated reads the stored message
     * from it; onStart and onStop still null-check it.
     */
    private ConversationStore conversationStore;
    private LinearLayoutManager layoutManager;
    /**
     * A fresh list is created on every bindViews and handed to the new ChatAdapter; loader results
     * then reach the adapter through clearItems and setItems.
     */
    private ArrayList<ChatItem> items;
    private ChatAdapter adapter;
    /**
     * The conversation's reference message. After onViewCreated it is the stored copy when
     * ConversationStore has one, otherwise a new bean built from the argument, and most methods
     * read its type, sender flag, to and from fields.
     */
    private MessageBean messageBean;
    /**
     * Copied from the message type and compared case-insensitively against "chat", "SMS",
     * "groupchat", "groupchatad", "groupalias", "groupbroadcast" and "groupalert"; bindViews gives
     * any other value the read-only banner.
     */
    private String chatType;
    private String domain;
    /**
     * The other party's address. For groupchat it is replaced by the room id from RoomManager, or
     * by the window id when there is none, and it is then the recipient of sends, the presence key
     * and the room key for ModuleRouter.
     */
    private String contactJid;
    /**
     * Rebuilt by updateSubtitle for the non-groupchat group types and left out of date otherwise;
     * the user's own jid is excluded, and it is what showParticipants and action_user display.
     */
    private ArrayList<ContactBean> participants;
    /**
     * Set only for groupalias, groupalert and groupbroadcast conversations. When it is non-null,
     * sendMessage and sendAttachment attach its jids as the message members.
     */
    private List<GroupMember> memberList;
    /**
     * Set only when a search query came in with the arguments; scrollToMessage uses it once and
     * clears it, so later reloads scroll to the bottom.
     */
    private String scrollToMsgId;
    /**
     * Derived in updateTitle from the resolved contact and used for number-based calls in onClick,
     * onMenuItemClick and the call icon's long press.
     */
    private String phoneNumber;
    private PresenceBean presenceBean;
    /**
     * Conversation id: the loader's "conversationId" argument and the window id stamped on every
     * outgoing message.
     */
    private String windowId;
    /**
     * Passed to ChatAdapter. When it is non-empty, onViewCreated makes the opening message the
     * scroll target.
     */
    private String queryString;
    /**
     * When it equals "join" ignoring case, the delayed bind in onViewCreated calls clickJoinRoom
     * once the views exist.
     */
    private String actionString;
    /**
     * Name-info text of the contact found in updateTitle; incoming broadcasts and alerts show it
     * as the subtitle.
     */
    private String displayName;
    private ContentObserver observer = null;
    /**
     * Read from the "pagingEnabled" argument; when it is true, updateTitle leaves the title and
     * subtitle text alone.
     */
    private boolean pagingEnabled = false;
    /**
     * Runs the delayed bind, the list reloads, the observer callbacks and the posted attachment
     * sends; onDestroyView removes everything still pending on it.
     */
    private Handler handler = new Handler();
    /**
     * Built once on the first setBackNavigation call and reused on later calls.
     */
    private View.OnClickListener clickListener;
    /**
     * Written by the background thread started in onViewCreated; calls, callable and video-capable
     * checks, and action_mark read it.
     */
    private ContactRef callContact;
    /**
     * Display name of the resolved contact, falling back to the message's contact id; used in
     * titles and in the reply-to label.
     */
    private String replyName;
    /**
     * Starts true, and bindViews can only turn it false (meeting disabled or not allowed); the
     * send button enables only while it is true and the box has text.
     */
    private boolean composeEnabled=true;
    /**
     * Contact found by the background lookup in onViewCreated; action_mark copies its jid onto
     * callContact.
     */
    private ContactBean contact;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Routes the host's options menu to onPrepareOptionsMenu and onOptionsItemSelected;
        // bindViews switches this off again in single-pane mode, where it drives the parent's
        // toolbar menu directly.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and not attached; the fragment framework attaches the returned
        // view itself.
        rootView = inflater.inflate(R.layout.chat_layout, null, false);

        // Built with handler, so onChange is delivered on the handler's thread, the one that
        // created the fragment.
        observer = new ConversationObserver(handler);
        conversationStore = ConversationStore.getInstance();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (conversationStore != null) {
            // Registered under the class's simple name, which is the same key onStop removes it
            // by.
            conversationStore.addObserver(ChatFragment.class.getSimpleName(), observer);
        }
        ModuleRouter.getInstance().registerObserver(observer);

        // joinRoomButton is non-null only after bindViews has run, so a returning fragment
        // refreshes its room panels here; the first start relies on bindViews instead.
        if (joinRoomButton != null) {
            updateGroupChatUi();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (conversationStore != null) {
            conversationStore.removeObserver(ChatFragment.class.getSimpleName());
        }

        // The ModuleRouter registration is dropped only while the host activity is neither
        // finishing nor signing out.
        if (getActivity() != null && !getActivity().isFinishing() && !((HomeScreenActivity) getActivity()).isSigningOut()) {
            ModuleRouter.getInstance().unregisterObserver(observer);
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // Records the screen view before any argument is read.
        Analytics.getInstance().trackScreen("Conversation Details");
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        Bundle chatWindowBundle = null;

        if (arguments != null) {
            pagingEnabled = arguments.getBoolean("pagingEnabled", false);

            // A "messageBean" argument is required whenever arguments exist, because its message
            // id is read straight away.
            messageBean = (MessageBean) arguments.getSerializable("messageBean");

            // The stored copy wins when present. If the argument's custom type is "SMS", that type
            // is written onto the stored copy, so chatType below becomes "SMS" even when the
            // stored type differs.
            MessageBean bean = conversationStore.getMessage(messageBean.getMsgId());

            if (bean != null) {
                if("SMS".equalsIgnoreCase(messageBean.getCustomType())) {
                    bean.setType(messageBean.getCustomType());
                }

                messageBean = bean;
            } else {
                messageBean = new MessageBean(messageBean);
            }

            windowId = messageBean.getWindowId();
            domain = messageBean.getDomain();
            chatType = messageBean.getType();

            // The other party is the recipient for outgoing messages and the sender for incoming
            // ones; AppUtils.isOutgoing decides which.
            if (AppUtils.isOutgoing(messageBean)) {
                contactJid = messageBean.getTo();
            } else {
                contactJid = messageBean.getFrom();
            }

            // Group chats address the room rather than a person. For example, if RoomManager maps
            // the peer to a room id, that id becomes contactJid; if it maps to nothing, the window
            // id is used.
            if ("groupchat".equalsIgnoreCase(chatType)) {
                String roomId = RoomManager.getInstance().getRoomId(null, contactJid);
                if (roomId != null) {
                    contactJid = roomId;
                } else {
                    contactJid = messageBean.getWindowId();
                }
            }

            // The "chatwindowBundle" argument must be present, because its values are read without
            // a null check.
            chatWindowBundle = arguments.getBundle("chatwindowBundle");
            queryString = (String) chatWindowBundle.get("queryString");
            actionString = (String) chatWindowBundle.get("actionString");
            if (!TextUtils.isEmpty(queryString)) {
                scrollToMsgId = messageBean.getMsgId();
            }

            // Only these three broadcast-style types carry a member list that sends must include.
            if (!TextUtils.isEmpty(chatType) &&
                    ("groupalias".equalsIgnoreCase(chatType)
                            || "groupalert".equalsIgnoreCase(chatType)
                            || "groupbroadcast".equalsIgnoreCase(chatType))) {
                memberList = messageBean.getMemberList();
            }
        }

        if (messageBean != null) {
            // Contact lookup runs off the main thread. For groupchat the target is chosen by
            // isSender rather than isOutgoing, and for all other types it is the contact id; a
            // found ContactBean is converted to a ContactRef, otherwise a ref is built from the
            // id, and the result is cached.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String to;
                    if ("groupchat".equalsIgnoreCase(chatType)) {
                        if (messageBean.isSender()) {
                            to = messageBean.getTo();
                        } else {
                            to = messageBean.getFrom();
                        }
                    } else {
                        to = messageBean.getContactId();
                    }

                    contact = ContactStore.getInstance().findContactById(to);

                    if (contact == null) {
                        callContact = ContactStore.getInstance().getContactRef(to);
                    } else {
                        callContact = ContactStore.getInstance().toContactRef(contact);
                    }

                    AppUtils.cacheContact(callContact);
                }
            }).start();
        }

        // Views are bound and the loader started 210 ms later on the handler. The argument and
        // activity check skips this when the fragment was detached in the meantime, and
        // onDestroyView also drops the post.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (getArguments() == null || getActivity() == null) {
                    return;
                }

                bindViews(view);
                startLoader();

                if(!TextUtils.isEmpty(actionString) && actionString.equalsIgnoreCase("join")){
                    clickJoinRoom();
                }
            }
        }, 210);

        checkPaging();
        // Runs right away, before the delayed bind, so an active room is asked for its state
        // without waiting for the views.
        subscribeToPresence();
    }

    private void subscribeToPresence() {
        // Asks ModuleRouter for the room state only when it already reports the room as active.
        if (ModuleRouter.getInstance().isRoomActive(contactJid)) {
            ModuleRouter.getInstance().requestRoomState(contactJid, null);
        }
    }

    /**
     * The toolbar belongs to the parent ConversationFragment, so there is nothing to configure
     * here.
     */
    @Override
    protected void configureToolbar(Toolbar toolbar, BaseDialogFragment dialog, Toolbar.OnMenuItemClickListener listener) {
    }

    @Override
    protected boolean handleMenuItem(MenuItem item) {
        // Returns false so this base-class hook handles no item; menu actions go through
        // onOptionsItemSelected.
        return false;
    }

    public void bindViews(final View parent) {
        boolean singlePaneBundle = false;
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A fragmentId of 2009 in the chat window bundle selects single-pane mode; any other
            // value, or -1 when the key is absent, keeps the host options menu.
            singlePaneBundle = arguments.getBundle("chatwindowBundle").getInt("fragmentId", -1) == 2009;
        }

        // The parent fragment must be a ConversationFragment; its toolbar hosts this chat's title,
        // subtitle and menu.
        toolbar = ((ConversationFragment) getParentFragment()).getToolbar();
        if (singlePaneBundle) {
            setHasOptionsMenu(false);

            // The action view is collapsed and the menu cleared before inflating, so repeated
            // binds don't stack duplicate items. onPrepareOptionsMenu is then run by hand, because
            // the host menu callbacks are off in this mode.
            toolbar.collapseActionView();
            if (toolbar.getMenu() != null) {
                toolbar.getMenu().clear();
            }

            toolbar.inflateMenu(R.menu.main_menu);
            onPrepareOptionsMenu(toolbar.getMenu());

            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return onOptionsItemSelected(item);
                }
            });
        }

        // Taps on the title open the other party's profile, and taps on the subtitle show
        // participants (see onClick).
        titleView = toolbar.findViewById(R.id.toolbar_title);
        titleView.setOnClickListener(this);
        subtitleView = toolbar.findViewById(R.id.toolbar_subtitle);
        subtitleView.setOnClickListener(this);
        subtitleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        sendButton = parent.findViewById(R.id.sendMessage);
        sendButton.setOnClickListener(this);
        // Disabled until the text watcher sees text.
        sendButton.setEnabled(false);

        // The media picker appears only with the feature toggle on and outside SMS chats; the send
        // button is made visible here, but the text watcher hides it again while the box is empty.
        if(FeatureToggles.getInstance().isEnabled() && !"SMS".equalsIgnoreCase(chatType)) {
            sendMediaIcon = rootView.findViewById(R.id.sendMedia);
            AppUtils.tintIcon(sendMediaIcon, R.color.PrimaryBackground);
            sendMediaIcon.setOnClickListener(this);
            rootView.findViewById(R.id.sendMediaLayout).setOnClickListener(this);

            rootView.findViewById(R.id.sendMediaLayout).setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
        }

        rootView.setBackgroundColor(DynamicBranding.resolveColor(getAppContext(), R.color.ChatBackground));

        composeView = parent.findViewById(R.id.composeView);
        readOnlyView = parent.findViewById(R.id.readOnlyView);
        readOnlyView.setOnClickListener(this);

        DynamicBranding.setViewBackgroundColor(getContext(), readOnlyView, R.color.IncomingChatBalloonBackground);

        helpIcon = parent.findViewById(R.id.help);
        AppUtils.tintIcon(helpIcon, R.color.PrimaryBackground);
        readOnlyMessageView = parent.findViewById(R.id.readOnlyMessage);
        messageEditText = parent.findViewById(R.id.messageComposeEdtText);
        // Single-line text input that capitalises the start of sentences.
        messageEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        parent.findViewById(R.id.voiceCommandMsg).setOnClickListener(this);

        joinRoomParent = parent.findViewById(R.id.joinRoomParent);
        joinRoomButton = parent.findViewById(R.id.joinRoomButton);
        joinRoomButton.setTextColor(DynamicBranding.resolveColor(getContext(), R.color.TertiaryBackground));
        joinRoomButton.setText(R.string.join_room);
        joinRoomButton.setOnClickListener(this);
        webexJoinRoomLayout = parent.findViewById(R.id.webexJoinRoomLayout);
        webexJoinRoomButton = parent.findViewById(R.id.webexJoinRoomButton);
        webexJoinRoomButton.setTextColor(DynamicBranding.resolveColor(getContext(), R.color.PrimaryButtonReverse));
        webexJoinRoomButton.setOnClickListener(this);
        webexMeetingView = parent.findViewById(R.id.webex_meeting);

        DynamicBranding.applyLoginButtonDisabledStyle(getActivity(), webexJoinRoomButton);

        // Only ever narrows: once the meeting checks have made it false, later binds leave it
        // false.
        if (composeEnabled) {
            composeEnabled = FeatureConfig.getInstance().isMeetingEnabled() && AppUtils.isMeetingAllowed();
        }

        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs on every edit. Typing "a" with composeEnabled true enables the send button;
            // clearing the box disables it, and with the media toggle on it also hides it, leaving
            // the media icon in its place.
            @Override
            public void afterTextChanged(Editable s) {

                String msg = s.toString();

                boolean isMediaEnabled = FeatureToggles.getInstance().isEnabled();
                if (!TextUtils.isEmpty(msg) && composeEnabled) {
                    sendButton.setEnabled(true);

                    if(isMediaEnabled) {
                        sendButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    sendButton.setEnabled(false);

                    if(isMediaEnabled) {
                        sendButton.setVisibility(View.GONE);
                    }
                }
            }
        });

        parent.findViewById(R.id.list_content_view).setOnClickListener(this);
        recyclerView = parent.findViewById(R.id.chat_listView);
        recyclerView.setBackgroundColor(DynamicBranding.resolveColor(getAppContext(), R.color.ChatBackground));

        broadcastIcon = rootView.findViewById(R.id.broadcast);

        items = new ArrayList<>();

        if (adapter != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(adapter.getReceiver());
        }
        // Built with the current query string and this fragment as click listener, so taps inside
        // rows come back to onClick.
        adapter = new ChatAdapter(getActivity(), 0, items, queryString, this, recyclerView);
        layoutManager = new LinearLayoutManager(getAppContext());
        // The list starts from the top; scrollToMessage does the positioning after each load.
        layoutManager.setStackFromEnd(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The receiver is registered per bind, the previous bind's is unregistered first, and the
        // last one is unregistered in onDestroy, where adapter is also nulled.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(adapter.getReceiver(),
                new IntentFilter("download_upload_progress"));

        recyclerView.addItemDecoration(new DividerDecoration(getContext(), R.drawable.chat_list_divider));
        recyclerView.setAdapter(adapter);

        // Change and move animations are off, so per-row updates redraw in place without a
        // crossfade or movement.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            ((SimpleItemAnimator) animator).setChangeDuration(0);
            ((SimpleItemAnimator) animator).setMoveDuration(0);
        }

        replyToView = parent.findViewById(R.id.replyTo);
        replyToView.setTextColor(DynamicBranding.resolveColor(getContext(), R.color.PrimaryButton));

        checkPaging();

        // The title runs before the chat-type block below, which can overwrite what updateTitle
        // set; SMS, for example, replaces the title with the raw contactJid.
        updateTitle(messageBean);

        AppUtils.tintIcon(broadcastIcon, R.color.DimmedText);

        // Picks the bottom panel by chat type. SMS gets the SMS hint and label; chat and
        // groupalias get the compose box; broadcast and alert show compose when outgoing and a
        // one-way banner when incoming, unless disableBroadcast is set; groupchat defers to
        // updateGroupChatUi; anything else is read-only.
        if (!TextUtils.isEmpty(chatType)) {
            Logger.info(TAG, "Chat Type " + chatType);
            if ("SMS".equalsIgnoreCase(chatType)) {
                if(sendMediaIcon != null) {
                    sendMediaIcon.setVisibility(View.GONE);
                }
                messageEditText.setHint(R.string.new_sms_message_hint);
                titleView.setText(contactJid);
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(getString(R.string.sms_message));
            } else if (chatType.equalsIgnoreCase("chat") ||
                    chatType.equalsIgnoreCase("groupalias")) {
                readOnlyView.setVisibility(View.GONE);
                composeView.setVisibility(View.VISIBLE);
                messageEditText.setHint(getString(R.string.chat_hint));
                broadcastIcon.setVisibility(View.GONE);
            } else if (chatType.equalsIgnoreCase("groupbroadcast") && !getResources().getBoolean(R.bool.disableBroadcast)) {
                // Outgoing broadcasts show both compose and the banner, with the broadcast icon
                // marking the message as a broadcast.
                if (AppUtils.isOutgoing(messageBean)) {
                    readOnlyView.setVisibility(View.VISIBLE);
                    composeView.setVisibility(View.VISIBLE);
                    messageEditText.setHint(getString(R.string.broadcast_hint));
                    broadcastIcon.setVisibility(View.VISIBLE);
                } else {
                    composeView.setVisibility(View.GONE);
                    readOnlyView.setVisibility(View.VISIBLE);
                    readOnlyView.setOnClickListener(null);
                    readOnlyMessageView.setText(getString(R.string.one_way));
                    readOnlyMessageView.setTextColor(DynamicBranding.resolveColor(readOnlyMessageView.getContext(), R.color.DimmedText));
                    helpIcon.setVisibility(View.GONE);

                    // Incoming broadcasts with a sender get a reply-to link that opens a direct
                    // chat; the label uses replyName, or the raw sender jid when replyName is
                    // empty.
                    if (messageBean != null && !TextUtils.isEmpty(messageBean.getFrom())) {
                        replyToView.setText(String.format(getString(R.string.reply_to), !TextUtils.isEmpty(replyName) ? replyName : messageBean.getFrom()));
                        replyToView.setVisibility(View.VISIBLE);
                        replyToView.setOnClickListener(this);
                    }
                }
            } else if (chatType.equalsIgnoreCase("groupalert") && !getResources().getBoolean(R.bool.disableBroadcast)) {
                if (AppUtils.isOutgoing(messageBean)) {
                    readOnlyView.setVisibility(View.GONE);
                    composeView.setVisibility(View.VISIBLE);
                    messageEditText.setHint(getString(R.string.broadcast_hint));
                    broadcastIcon.setVisibility(View.VISIBLE);
                } else {
                    composeView.setVisibility(View.GONE);
                    readOnlyView.setVisibility(View.VISIBLE);
                    readOnlyMessageView.setText(R.string.one_way);
                    readOnlyView.setOnClickListener(null);
                    readOnlyMessageView.setTextColor(DynamicBranding.resolveColor(readOnlyMessageView.getContext(), R.color.DimmedText));
                    helpIcon.setVisibility(View.GONE);
                }
            } else if (chatType.equalsIgnoreCase("groupchat")) {
                updateGroupChatUi();
            } else {
                composeView.setVisibility(View.GONE);
                readOnlyView.setVisibility(View.VISIBLE);
                // Broadcast and alert types land here only when disableBroadcast is true. They
                // then get no tap handler and no help icon, while every other type gets the
                // read-only info dialog on tap.
                readOnlyView.setOnClickListener("groupbroadcast".equalsIgnoreCase(chatType) || "groupalert".equalsIgnoreCase(chatType) ? null : this);
                readOnlyMessageView.setText(getString(R.string.read_only));
                readOnlyMessageView.setTextColor(DynamicBranding.resolveColor(readOnlyMessageView.getContext(), R.color.DimmedText));
                helpIcon.setVisibility("groupbroadcast".equalsIgnoreCase(chatType) || "groupalert".equalsIgnoreCase(chatType)
                        ? View.GONE
                        : View.VISIBLE);
            }
        }

        // With a hardware keyboard, Enter sends when the send button is enabled and otherwise
        // falls through to normal key handling.
        if(AppUtils.hasHardwareKeyboard()) {
            messageEditText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if(sendButton.isEnabled() && keyCode == KeyEvent.KEYCODE_ENTER) {
                        sendButton.performClick();
                        return true;
                    }

                    return false;
                }
            });

            messageEditText.setOnEditorActionListener(AppUtils.createEditorActionListener(messageEditText));
        }
    }

    private void updatePresence() {
        // Presence applies only to one-to-one "chat" conversations; when offline the subtitle is
        // hidden instead of queried.
        if (getActivity() != null && !TextUtils.isEmpty(chatType) && "chat".equalsIgnoreCase(chatType)) {
            if (NetworkMonitor.getInstance().isConnected(getActivity())) {
                requestPresence();
            } else {
                subtitleView.setVisibility(View.GONE);
            }
        }
    }

    private void startLoader() {
        Bundle args = new Bundle();
        args.putString("conversationId", windowId);
        // Loader id 9002 is the same id the observer looks up to force a reload; initLoader reuses
        // an existing loader with that id rather than creating a new one.
        getLoaderManager().initLoader(9002, args, this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        Bundle bundle = null;
        MenuInflater inflater = getActivity().getMenuInflater();

        // The media button's menu reuses the profile menu with its clear item hidden.
        if (v.getId() == R.id.sendMedia) {
            menu.setHeaderTitle(getString(R.string.send_media));
            inflater.inflate(R.menu.user_profile_menu, menu);

            menu.findItem(R.id.clear).setVisible(false);
        }

        // The dial-picker menu takes its Bundle from the anchor view's R.id.data tag, and that
        // bundle carries the dialRoom flag.
        if (v == rootView || v.getId() == R.id.action_call) {
            inflater.inflate(R.menu.dialing_service_menu, menu);
            bundle = (Bundle) v.getTag(R.id.data);
        }

        // The bundle is copied into each item's Intent under "menuItemView", so onMenuItemClick
        // can tell room dialing from number dialing; every item is routed to this class's
        // onMenuItemClick.
        int n = menu.size();
        for (int i = 0; i < n; i++) {
            if (bundle != null) {
                Intent intent = new Intent();
                intent.putExtra("menuItemView", bundle);
                menu.getItem(i).setIntent(intent);
            }
            menu.getItem(i).setOnMenuItemClickListener(this);
        }
    }

    private void checkPaging() {
        if (pagingEnabled) {
        }
    }

    private void updateTitle(MessageBean bean) {
        // Skips work while the fragment is detached or being removed, since it reads resources and
        // sets views.
        if (getActivity() == null) {
            return;
        }

        if (isRemoving()) {
            return;
        }

        if (!TextUtils.isEmpty(chatType)) {
            String jid;
            // Group chats are titled from the sender field and all other types from the contact
            // id.
            if ("groupchat".equalsIgnoreCase(chatType)) {
                jid = bean.getFrom();
            } else {
                jid = bean.getContactId();
            }

            ContactBean contact = null;

            if (!TextUtils.isEmpty(jid)) {
                contact = ContactStore.getInstance().findContact(jid);
            }

            // When the first lookup fails, SMS chats try an SMS-contact lookup; displayName is set
            // only when the first lookup succeeds.
            if (contact == null) {
                if (chatType.equalsIgnoreCase("SMS")) {
                    contact = ContactStore.getInstance().findSmsContact(bean.getContactId());
                }
            } else {
                displayName = contact.getNameInfo() != null ? contact.getNameInfo().getText() : null;
            }

            if (contact != null) {
                // The number comes from AppUtils.formatContactName with arguments 2 and true,
                // falling back to the contact's fallback name when that is empty.
                phoneNumber = AppUtils.formatContactName(contact, 2, true);
                if (TextUtils.isEmpty(phoneNumber)) {
                    phoneNumber = AppUtils.fallbackName(contact);
                }
                replyName = AppUtils.displayName(contact);
            }

            // Without a resolved contact name, the raw contact id is shown instead.
            if (TextUtils.isEmpty(replyName)) {
                replyName = bean.getContactId();
            }

            // In paging mode the title and subtitle text are left alone, though updateSubtitle
            // below still runs.
            if (!pagingEnabled) {
                subtitleView.setVisibility(View.GONE);

                if (chatType.equalsIgnoreCase("groupalias")) {
                    titleView.setText(getString(R.string.group_messaging));
                    subtitleView.setVisibility(View.GONE);
                } else if (chatType.equalsIgnoreCase("groupbroadcast") || chatType.equalsIgnoreCase("groupalert")) {

                    // Outgoing broadcasts are titled company or plain broadcast by recipient, and
                    // the subtitle says whether replies are allowed (groupbroadcast) or the
                    // message is one-way (groupalert). Incoming ones show the sender's name, with
                    // displayName as the subtitle when present.
                    if (AppUtils.isOutgoing(bean)) {
                        if (AppUtils.isCompanyBroadcast(bean.getTo())) {
                            titleView.setText(getString(R.string.company_broadcast));
                        } else {
                            titleView.setText(getString(R.string.broadcast));
                        }
                        subtitleView.setVisibility(View.VISIBLE);
                        if (bean != null && bean.getType().equalsIgnoreCase("groupbroadcast")) {
                            subtitleView.setText(R.string.broadcast_with_reply);
                        } else {
                            subtitleView.setText(R.string.broadcast_one_way_message);
                        }
                    } else {
                        titleView.setText(replyName);
                        if (!TextUtils.isEmpty(displayName)) {
                            subtitleView.setText(displayName);
                            subtitleView.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (bean.getType().equalsIgnoreCase("groupchatad")) {
                    titleView.setText(getString(R.string.group_chat));
                    subtitleView.setVisibility(View.GONE);

                } else if ("groupchat".equalsIgnoreCase(chatType)) {
                    // A room whose owner jid is the user's own is titled "my room", and any other
                    // gets the owner's name formatted into the others-room string.
                    if (jid.equalsIgnoreCase(ApiService.getInstance().getUserJid())) {
                        titleView.setText(getString(R.string.my_room));
                    } else {
                        titleView.setText(String.format(getString(R.string.others_room), replyName));
                    }
                } else {
                    // One-to-one and other types show the name, put up a pending presence state,
                    // then request the real presence, which replaces it when it arrives.
                    titleView.setText(replyName);
                    showPresenceState(PresenceBean.PresenceState.PRESENCE_PENDING);

                    requestPresence();
                }
            }
        }

        updateSubtitle(bean);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        String jid;
        // Same target rule as elsewhere: group chats use to or from by isSender, and other types
        // use the contact id.
        if ("groupchat".equalsIgnoreCase(messageBean.getType())) {
             if (messageBean.isSender()) {
                jid = messageBean.getTo();
            } else {
                jid = messageBean.getFrom();
            }
        } else {
            jid = messageBean.getContactId();
        }

        // Room type from RoomManager; the branches below treat 1 and 2 differently and hide room
        // items for any other value.
        int roomType = RoomManager.getInstance().getRoomType(jid);

        MenuItem menuCall = menu.findItem(R.id.action_call);
        MenuItemCompat.setContentDescription(menuCall, getString(R.string.call));

        // In group chats the call item becomes a room-call icon with matching accessibility text.
        if (!TextUtils.isEmpty(chatType) && chatType.equalsIgnoreCase("groupchat")) {
            menuCall.setIcon(R.drawable.action_top_nav_call_room_icon);
            MenuItemCompat.setContentDescription(menuCall, getString(R.string.call_room));
        }

        super.onPrepareOptionsMenu(menu);

        // The delete item's title is tinted red through a span over its whole length.
        MenuItem deleteMenuItem = menu.findItem(R.id.delete_chat);
        SpannableString spanString = new SpannableString(this.getString(R.string.delete));
        int deleteTitleColor = DynamicBranding.resolveColor(getContext(), R.color.SymbolicRed);
        spanString.setSpan(new ForegroundColorSpan(deleteTitleColor), 0, spanString.length(), 0);
        deleteMenuItem.setTitle(spanString);
        deleteMenuItem.setVisible(true);
        // Shown unless the chat type hides them below.
        menu.findItem(R.id.get_new_msg).setVisible(true);
        menu.findItem(R.id.action_copy_my_room_invitation).setVisible(true);
        menu.findItem(R.id.action_email_my_room_invitation).setVisible(true);

        MenuItem menuViewParticipants = menu.findItem(R.id.action_view_participants);
        MenuItemCompat.setContentDescription(menuViewParticipants, getString(R.string.view_participants));

        MenuItem menuProfile = menu.findItem(R.id.action_profile);
        menuProfile.setVisible(false);
        MenuItemCompat.setContentDescription(menuProfile, getString(R.string.profile));

        String userJid = ApiService.getInstance().getUserJid();
        if (!TextUtils.isEmpty(chatType)) {
            // Ad-hoc group chats offer a call only when the sender is unknown or isn't the user.
            // In MyRoom mode this also needs room type 1; otherwise the contact must also be
            // video-capable.
            if (chatType.equalsIgnoreCase("groupchatad") &&
                    (messageBean.getFrom() == null || (messageBean.getFrom() != null && !messageBean.getFrom().equalsIgnoreCase(userJid)))) {
                if (AppUtils.isMyRoomMode()) {
                    menuCall.setVisible(RoomManager.getInstance().isCallable(callContact) && roomType == 1);
                } else {
                    menuCall.setVisible(RoomManager.getInstance().isCallable(callContact) && RoomManager.getInstance().isVideoCapable(callContact));
                }
            } else if (chatType.equalsIgnoreCase("chat")) {
                // action_mark is labelled join or call depending on AppUtils.isJoinRoomPreferred,
                // and shown only for a type 1 room in MyRoom mode or a video-capable contact
                // otherwise.
                MenuItem actionMark = menu.findItem(R.id.action_mark);
                actionMark.setTitle(AppUtils.isJoinRoomPreferred() ? this.getString(R.string.join_room) : this.getString(R.string.call_room));

                if ((AppUtils.isMyRoomMode() && roomType == 1) || (!AppUtils.isMyRoomMode() && (RoomManager.getInstance().isVideoCapable(callContact)))) {
                    actionMark.setVisible(true);
                } else {
                    actionMark.setVisible(false);
                }

                if (ConversationNavigator.getInstance().canCall()) {
                    MenuItem actionVideoCall = menu.findItem(R.id.action_video_call);
                    actionVideoCall.setVisible(true);
                } else {
                    menu.findItem(R.id.action_video_call).setVisible(false);

                }
                MenuItem menuItemProfile = menu.findItem(R.id.view_profile);
                menuItemProfile.setVisible(true);

                menu.findItem(R.id.get_new_msg).setVisible(false);
                menu.findItem(R.id.cancel).setVisible(false);

                menuCall.setVisible(true);

                // Shared content needs hub support, the hub enabled, the parent on its first tab,
                // and the HUB_ENABLED preference, which counts as on when unset.
                if (AppUtils.isHubSupported() && HubStore.getInstance().isEnabled() &&
                        ((ConversationFragment) getParentFragment()).getCurrentTab() == 0
                        && PreferenceStore.getBoolean("HUB_ENABLED", true)) {
                    MenuItem shareItem = menu.findItem(R.id.shared_content);
                    shareItem.setVisible(true);
                }

                // action_new_broadcast is reused as the room join/leave item. Type 2 reads join;
                // type 1 reads leave while the room is active and join otherwise; any other type
                // hides it.
                MenuItem menuJoinRoom = menu.findItem(R.id.action_new_broadcast);
                menuJoinRoom.setVisible(true);
                if (roomType == 2) {
                    menuJoinRoom.setTitle(getString(R.string.join_room));
                } else if (roomType == 1) {
                    Logger.debug(TAG, "MyRoom is enabled showing Join Room option");
                    String roomJid = messageBean.isSender() ? messageBean.getTo() : messageBean.getFrom();

                    String roomId = RoomManager.getInstance().getRoomId(null, roomJid);

                    if (ModuleRouter.getInstance().isRoomActive(roomId)) {
                        Logger.debug(TAG, "Room is Active setting menu item name to - Leave Room");
                        menuJoinRoom.setTitle(getString(R.string.menu_leave_room));
                    } else {
                        Logger.debug(TAG, "Room is not Active setting menu item name to - Join Room");
                        menuJoinRoom.setTitle(getString(R.string.join_room));
                    }
                } else {
                    Logger.debug(TAG, "MyRoom is disabled hiding Join Room option");

                    menuJoinRoom.setVisible(false);
                }
            } else if (chatType.equalsIgnoreCase("groupbroadcast") || chatType.equalsIgnoreCase("groupalert")) {
                // Participants are shown only for outgoing, non-company broadcasts, and the
                // sender's profile only for incoming ones; calls are always hidden here.
                if (!AppUtils.isCompanyBroadcast(contactJid) && AppUtils.isOutgoing(messageBean)) {
                    menuViewParticipants.setVisible(true);
                }

                if(!AppUtils.isOutgoing(messageBean)) {
                    MenuItem itemProfile = menu.findItem(R.id.view_profile);
                    itemProfile.setVisible(true);
                }

                menuCall.setVisible(false);
            } else if (chatType.equalsIgnoreCase("groupchat")) {
                menuCall.setVisible(RoomManager.getInstance().isCallable(callContact) && roomType == 1);
            } else {
                menuCall.setVisible(true);
            }

            // Second pass that adds to the visibility set by the type branches above.
            if (chatType.equalsIgnoreCase("groupalias")) {
                menuViewParticipants.setVisible(true);
                menuCall.setVisible(false);
            } else if (chatType.equalsIgnoreCase("groupchat")) {
                menu.findItem(R.id.get_new_msg).setVisible(false);

                // The guest join link is offered only in the user's own room, and only when rooms
                // are enabled, guest clients are allowed, a link exists and the room type is 1.
                if(!TextUtils.isEmpty(jid) && jid.equalsIgnoreCase(ApiService.getInstance().getUserJid())) {
                    String guestJoinLink = ModuleRouter.getInstance().getGuestJoinLink();

                    MenuItem item = menu.findItem(R.id.action_copy_guest_join_link);
                    ConfigDetailsBean config = AppUtils.getConfigDetails();
                    if(RoomManager.getInstance().isRoomsEnabled() && config.isGuestClientEnabled() && !TextUtils.isEmpty(guestJoinLink) && 1 == roomType) {
                        Logger.debug(TAG, "Rooms support is enabled");
                        item.setVisible(true);
                    } else {
                        item.setVisible(false);
                    }
                } else {
                    // In someone else's room the owner is looked up twice, first by findContact
                    // and then by lookupContact, and the call and chat items name them. With first
                    // name "F" and last name "L" the call title is the menu_call string plus " F
                    // L"; a missing part leaves the plain label.
                    ContactBean contact = jid != null ? ContactStore.getInstance().findContact(jid) : null;
                    if (contact == null) {
                        contact = jid != null ? ContactStore.getInstance().lookupContact(jid) : null;
                    }

                    MenuItem item = menu.findItem(R.id.view_profile);
                    item.setVisible(true);

                    item = menu.findItem(R.id.menu_call);

                    //call contact name
                    if (contact != null && !TextUtils.isEmpty(contact.getFirstName()) && !TextUtils.isEmpty(contact.getLastName())) {
                        item.setTitle(getString(R.string.menu_call) + " " + contact.getFirstName() + " " + contact.getLastName());
                    } else {
                        item.setTitle(getString(R.string.menu_call));
                    }

                    item.setVisible(true);

                    item = menu.findItem(R.id.menu_chat);
                    if (contact != null && !TextUtils.isEmpty(contact.getFirstName()) && !TextUtils.isEmpty(contact.getLastName())) {
                        item.setTitle(getString(R.string.chat) + " " + contact.getFirstName() + " " + contact.getLastName());
                    } else {
                        item.setTitle(getString(R.string.chat));
                    }

                    item.setVisible(true);
                }

                // Inside an active type 1 room, the participants and leave items replace delete.
                if (ModuleRouter.getInstance().isRoomActive(contactJid) && roomType == 1) {
                    menuViewParticipants.setVisible(true);
                    menu.findItem(R.id.action_leave_room).setVisible(true);
                    deleteMenuItem.setVisible(false);
                }
            }

            if (chatType.equalsIgnoreCase("SMS")) {
                menu.findItem(R.id.menu_sms_action_profile).setVisible(true);
            }

            // A custom action view replaces the plain icon so the call item supports a long press.
            // The view takes the item's id, so a plain tap reaches onClick's action_call case; a
            // long press calls the number outside group chats, or the contact in a group chat when
            // MyRoom mode is off.
            if (menuCall.isVisible() && menuCall.getIcon() != null) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setId(menuCall.getItemId());
                imageView.setImageDrawable(menuCall.getIcon());
                imageView.setContentDescription(getString(R.string.call));
                if (!TextUtils.isEmpty(chatType) && chatType.equalsIgnoreCase("groupchat")) {
                    imageView.setContentDescription(getString(R.string.call_room));
                }
                menuCall.setActionView(imageView);
                menuCall.getActionView().setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        if (!chatType.equalsIgnoreCase("groupchat")) {
                            ConversationNavigator.getInstance().callNumber(getActivity(), phoneNumber, 4097);
                        } else if (!AppUtils.isMyRoomMode()) {
                            ConversationNavigator.getInstance().callContact(getActivity(), callContact, 4097);
                        }
                        return true;
                    }
                });

                menuCall.getActionView().setOnClickListener(this);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intent intent = item.getIntent();
        boolean dialRoom = false;
        // dialRoom comes from the bundle onCreateContextMenu attached to the item's Intent;
        // without a bundle it stays false.
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("menuItemView");
            if (bundle != null) {
                dialRoom = bundle.getBoolean("dialRoom");
            }
        }
        // The voice item maps to call type 1 and the video item to 2. Room dialing calls
        // callContact; otherwise group chats still call callContact and other types call
        // phoneNumber.
        if (dialRoom) {
            if (item.getItemId() == R.id.video_call || item.getItemId() == R.id.voice_call) {
                Logger.debug(TAG, "Establishing voice call");
                int callType = item.getItemId() == R.id.voice_call ? 1 : 2;
                ConversationNavigator.getInstance().callContact(getActivity(), callContact, callType);
            }
        } else {
            if (item.getItemId() == R.id.video_call || item.getItemId() == R.id.voice_call) {
                Logger.debug(TAG, "Launching voice or video call");
                int callType = item.getItemId() == R.id.voice_call ? 1 : 2;
                if (chatType.equalsIgnoreCase("groupchat")) {
                    ConversationNavigator.getInstance().callContact(getActivity(), callContact, callType);
                } else {
                    ConversationNavigator.getInstance().callNumber(getActivity(), phoneNumber, callType);
                }
            }
        }

        switch (item.getItemId()) {
            case R.id.camera:
                ImageCropper.takePhoto(this);
                break;
            case R.id.gallery:
                ImageCropper.pickFromGallery(this);
                break;
        }
        // Every item also goes on to this class's onOptionsItemSelected, so items such as menu_call
        // are handled there after the camera and gallery cases.
        return onOptionsItemSelected(item);
    }

    private class ConversationObserver extends ContentObserver {

        public ConversationObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            // Changes can arrive after the fragment has detached; they are dropped then.
            if (getActivity() == null) {
                return;
            }

            boolean reload = true;

            if (uri != null) {
                // A participant list change only refreshes the subtitle and skips the reload and
                // the sound flag reset below.
                if (uri.toString().equalsIgnoreCase(getString(R.string.mucparticipantlistupdate))) {

                    if (subtitleView != null) {
                        updateSubtitle(messageBean);
                    }
                    return;
                }

                // The receive sound plays only when a sound is pending, the fragment is visible
                // and the URI is a message update; the pending flag is cleared further down for
                // every change that reaches that point.
                if (AppUtils.playReceiveSoundPending) {
                    if (!isHidden() && uri.toString().startsWith(getString(R.string.messageupdate))) {
                        AppUtils.playSound(R.raw.receive_sound);
                    }
                }

                // Contact updates whose first path segment matches refresh the header only for the
                // other party. For example, a contactId equal to messageBean's to (outgoing) or
                // from (incoming) refreshes it, and any other id doesn't; the list isn't reloaded
                // either way.
                List<String> paths = uri.getPathSegments();
                if (paths != null && paths.size() > 0 && paths.get(0).equalsIgnoreCase(getString(R.string.contactsupdate))) {
                    reload = false;

                    String jid = uri.getQueryParameter("contactId");

                    if (messageBean != null &&
                            jid.equalsIgnoreCase((AppUtils.isOutgoing(messageBean)
                            ? messageBean.getTo() : messageBean.getFrom()))) {
                        if (getParentFragment() != null && getParentFragment() instanceof ConversationFragment) {
                            ConversationFragment parent = ((ConversationFragment) getParentFragment());
                            parent.refreshChatHeader(messageBean);
                        }
                    }
                } else if (uri.toString().startsWith(getString(R.string.contactsupdate))) {
                    reload = false;
                    if (messageBean != null) {
                        ConversationFragment parent = ((ConversationFragment) getParentFragment());
                        parent.refreshChatHeader(messageBean);
                    }
                } else if (uri.toString().equals(getString(R.string.vcardupdate))) {
                    reload = false;
                    refreshMenu();
                }
            }

            AppUtils.playReceiveSoundPending = false;

            // Reloads run 500 ms later through the loader's forceLoad. getLoaderManager can throw
            // once the fragment is detached, so it is caught and the reload skipped; room list
            // updates also redraw the group chat panels.
            if (reload) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        LoaderManager loaderManager = null;
                        try {
                            loaderManager = getLoaderManager();
                        } catch (Exception e) {
                            Logger.error(TAG, e.getMessage(), e);
                        }

                        if (loaderManager != null) {
                            Loader loader = loaderManager.getLoader(9002);
                            if (loader != null) {
                                loader.forceLoad();
                            }
                        }

                        if (uri != null && uri.toString().equalsIgnoreCase(getString(R.string.mucroomlistupdate))) {
                            updateGroupChatUi();
                        }
                    }
                }, 500);
            } else {
                // Without a reload, the adapter still redraws its rows so they pick up changed
                // contact data.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    private void updatePresenceView(final PresenceBean presenceBean) {
        // Posted to the UI thread because Retrofit callbacks can run elsewhere; the check inside
        // skips the update when the fragment is detached or the views aren't bound yet.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if ((getActivity() == null) || (subtitleView == null)) {
                    return;
                }

                if (AppUtils.isPresenceEnabled() && NetworkMonitor.getInstance().isConnected(getActivity())) {
                    // A missing bean or an empty show value counts as offline; presence disabled
                    // or no network hides the subtitle altogether.
                    if (presenceBean == null || TextUtils.isEmpty(presenceBean.getShowValue())) {
                        showPresenceState(PresenceBean.PresenceState.PRESENCE_OFFLINE);
                    } else {
                        subtitleView.setVisibility(View.VISIBLE);
                        PresenceManager.getInstance().renderPresence(subtitleView, presenceBean, true);
                    }
                } else {
                    subtitleView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void requestPresence() {
        // fetchPresence returns a value right away and also takes this fragment as the Retrofit
        // callback, so the subtitle is drawn now and again in onResponse or onFailure.
        presenceBean = PresenceManager.getInstance().fetchPresence(contactJid, this);
        updatePresenceView(presenceBean);
    }

    private void showPresenceState(PresenceBean.PresenceState state) {
        // Renders the state's text through a bean built from it, passing false where real presence
        // passes true; offline hides the subtitle.
        if (NetworkMonitor.getInstance().isConnected(getActivity())) {
            subtitleView.setVisibility(View.VISIBLE);
            String title = PresenceManager.getInstance().getPresenceText(state);
            PresenceBean bean = new PresenceBean(title);
            PresenceManager.getInstance().renderPresence(subtitleView, bean, false);
        } else {
            subtitleView.setVisibility(View.GONE);
        }
    }

    public void updateSubtitle(MessageBean bean) {
        if (!TextUtils.isEmpty(chatType)) {
            String message = new String();
            boolean titleVisibility = false;

            // The subtitle lists names for groupalias, for an active group chat room, and for
            // outgoing non-company broadcasts and alerts. An incoming groupbroadcast, for example,
            // is first marked visible and then turned off by the outgoing check.
            if (chatType.equalsIgnoreCase("groupalias")) {
                titleVisibility = true;
            } else if (chatType.equalsIgnoreCase("groupchat") && ModuleRouter.getInstance().isRoomActive(contactJid)) {
                titleVisibility = true;
            }

            if (!titleVisibility) {
                if (chatType.equalsIgnoreCase("groupbroadcast") || chatType.equalsIgnoreCase("groupalert")) {
                    titleVisibility = !AppUtils.isCompanyBroadcast(bean.getTo());
                }
                if (titleVisibility && !AppUtils.isOutgoing(bean)) {
                    titleVisibility = false;
                }
            }

            if (titleVisibility) {
                if (chatType.equalsIgnoreCase("groupchat")) {
                    List<MUCParticipant> roomParticipants = ModuleRouter.getInstance().getRoomParticipants(contactJid);
                    // Lists up to two named participants, using first name, then last name, then
                    // nickname, with commas stripped so the separator stays unambiguous. At the
                    // third non-null participant, with five in the room and names A and B, it
                    // becomes the more-users format of "A, B" and "3", then stops.
                    if (roomParticipants != null && roomParticipants.size() > 0) {
                        int ctr = 0;
                        for (MUCParticipant participant : roomParticipants) {
                            if (participant != null) {
                                String name = participant.getFirstName();

                                if(TextUtils.isEmpty(name)) {
                                    name = participant.getLastName();
                                }

                                if(TextUtils.isEmpty(name)) {
                                    name = participant.getNickname();
                                }

                                if (!TextUtils.isEmpty(name) && name.contains(",")) {
                                    name = name.replace(",", "");
                                }

                                if (ctr < 2) {
                                    if (!TextUtils.isEmpty(name)) {
                                        if (ctr > 0) {
                                            message += ", ";
                                        }
                                        message += name;
                                        ctr++;

                                    }
                                } else {
                                    message = String.format(getString(R.string.group_name_more_user),
                                            message, String.valueOf(roomParticipants.size() - 2));

                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // Rebuilds participants from the bean's member list and skips the user's own
                    // jid. An unknown member becomes a placeholder ContactBean whose jid and phone
                    // number are both the member jid, so it can still be listed.
                    List<GroupMember> memberList = bean.getMemberList();
                    if (participants == null) {
                        participants = new ArrayList<ContactBean>();
                    } else {
                        participants.clear();
                    }

                    if (memberList != null) {
                        int ctr = 0;
                        for (int i = 0; i < memberList.size(); i++) {
                            String memberJid = memberList.get(i).getJid();

                            if (!memberJid.equalsIgnoreCase(ApiService.getInstance().getUserJid())) {
                                ContactBean memberContact = ContactStore.getInstance().findContact(memberJid);
                                if (memberContact == null) {
                                    memberContact = ContactStore.getInstance().lookupContact(memberJid);
                                }

                                if (memberContact == null) {
                                    memberContact = new ContactBean();
                                    memberContact.setJid(memberJid);
                                    memberContact.setPhoneNumber(memberJid);
                                }

                                String name = memberContact.getFirstName();

                                if (TextUtils.isEmpty(name)) {
                                    name = memberContact.getLastName();
                                }

                                if (TextUtils.isEmpty(name)) {
                                    name = AppUtils.contactFallbackName(memberContact, true);
                                }

                                // Only the first two names go into the text, falling back to the
                                // jid when a name is empty, but every member is added to
                                // participants. Four other members named A, B, C and D give the
                                // more-users format of "A, B" and "2".
                                if (ctr < 2) {
                                    if (ctr > 0) {
                                        message += ", ";
                                    }

                                    if (!TextUtils.isEmpty(name)) {
                                        message += name;
                                    } else {
                                        message += memberJid;
                                    }

                                    ctr++;
                                }

                                participants.add(memberContact);
                            }
                        }

                        if (participants.size() - 2 > 0) {
                            message = String.format(getString(R.string.group_name_more_user),
                                    message, String.valueOf(participants.size() - 2));
                        }
                    }
                }
            }

            // An empty result leaves the subtitle as it was.
            if ((subtitleView != null) && !TextUtils.isEmpty(message)) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(message);
                ((HomeScreenActivity) getActivity()).applyTextSize(subtitleView, titleView);
            }
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // A connectivity change re-runs the presence query or hides the subtitle.
        updatePresence();
    }

    @Override
    public Loader<List<ChatItem>> onCreateLoader(int id, Bundle args) {
        MessageLoader loader = new MessageLoader(getActivity());
        // The window id placed in the args by startLoader selects which conversation is loaded.
        loader.setConversationId(args.getString("conversationId"));
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<ChatItem>> loader, List<ChatItem> messages) {
        if (adapter != null) {
            adapter.getItemCount();
            // Existing rows are cleared before the new result is applied.
            adapter.clearItems();

            if (messages != null && messages.size() > 0) {
                resetParticipants();
                adapter.setItems(messages);
                adapter.notifyDataSetChanged();

                // Posted so the scroll runs after the RecyclerView has laid out the new items.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollToMessage(messages);
                    }
                });

                // When a call dialog fragment exists but isn't showing and the conversation has
                // messages, the unread count for this window is set to 2 in both the store and the
                // messages list.
                CallDialogFragment fragment =
                        (CallDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("calldialogfragment");
                if (getActivity() != null && !getActivity().isFinishing()
                        && fragment != null && fragment.getDialog() != null && !fragment.getDialog().isShowing()) {
                    int messageCount = ConversationStore.getInstance().getMessageCount(messageBean.getWindowId());
                    if (messageBean != null && messageCount > 0) {
                        conversationStore.setUnreadCount(messageBean.getWindowId(), 2);

                        MessagesFragment fragm = (MessagesFragment)
                                getActivity().getSupportFragmentManager().findFragmentByTag(MessagesFragment.TAG);
                        if (fragm != null) {
                            fragm.setUnreadCount(messageBean.getWindowId(), 2);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<ChatItem>> loader) {
        // Drops rows that referenced the reset loader's data.
        if (adapter != null) {
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        }
    }

    private void scrollToMessage(final List<ChatItem> messages) {
        if (messages.size() > 0) {
            // Scrolls once to the search hit, then clears the target. With no target it goes to
            // the last item, for example position 9 of 10.
            if (scrollToMsgId != null) {
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i) instanceof MessageBean) {
                        if (((MessageBean) messages.get(i)).getMsgId().equals(scrollToMsgId)) {
                            recyclerView.scrollToPosition(i);
                            break;
                        }
                    }
                }
                scrollToMsgId = null;
            } else {
                recyclerView.scrollToPosition(messages.size() - 1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_call:
                // Direct taps on the call icon place a type 1 call: to the room contact in group
                // chats, and to phoneNumber otherwise.
                if (chatType.equalsIgnoreCase("groupchat")) {
                    ConversationNavigator.getInstance().callContact(getActivity(), callContact, 1);
                } else {
                    ConversationNavigator.getInstance().callNumber(getActivity(), phoneNumber, 1);
                }
                break;
            case R.id.sendMessage:
                String text = messageEditText.getText().toString();
                // Whitespace-only text such as "   " is not sent.
                if(text != null && text.trim().length() > 0) {
                    sendMessage(text, null);
                } else {
                    Logger.debug(TAG, "Empty chat messages are ignored.");
                }

                break;
            case R.id.attachment_image:
                // The row's parent view carries the message id as its tag, and the attachment's
                // stored location is looked up by it.
                String msgId = (String) ((View) v.getParent()).getTag();
                IrisApp app = (IrisApp) getActivity().getApplicationContext();
                String filePath = app.getDataStore().getAttachment(msgId).getFileLocation();
                try {
                    // Paths with encoded spaces are decoded first, so the file can be found and
                    // its extension read.
                    if (filePath.contains("%20")) {
                        filePath = AppUtils.decodePath(filePath);
                    }
                    String mimeType = getMimeType(filePath);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (filePath.startsWith("content")) {
                        if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("image")) {
                            intent.setDataAndType(Uri.parse(filePath), "image/*");

                        } else {
                            intent.setData(Uri.parse(filePath));

                        }
                    } else {
                        File file = new File(filePath);
                        Uri uri = FileProvider.getUriForFile(getContext(), AuthorityUtils.getAuthority(getContext()), file);

                        if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("image")) {
                            intent.setDataAndType(uri, "image/*");
                        } else {
                            intent.setData(uri);
                        }
                    }

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    Logger.error(TAG, e.getMessage(), e);
                }
                break;
            case R.id.attachment_download_icon:
                MessageBean bean = (MessageBean) v.getTag();

                // Only the first attachment is handled. A failed upload is resent under the same
                // message id; otherwise the original is opened or downloaded through UiDispatcher.
                if (bean.getAttachments() != null && bean.getAttachments().size() > 0) {
                    AttachmentBean attachment = bean.getAttachments().get(0);

                    if (attachment.getState().intValue() == AttachmentConstants.UploadState.STATE_UPLOAD_ERROR.ordinal()) {
                        sendAttachment(Uri.parse(attachment.getFileLocation()), bean.getMsgId());
                    } else {
                        final AttachmentOriginal original = attachment.getOriginal();

                        if (original != null) {
                            UiDispatcher.dispatch(getActivity(), () -> downloadAttachment(v, attachment, original), null);
                        }
                    }
                }
                break;
            case R.id.chatProfile:
                MessageBean chatMessageBean = (MessageBean) v.getTag();
                openParticipant(chatMessageBean);
                break;

            case R.id.toolbar_title:
                // The title opens the other party's profile, chosen by isSender.
                String to = messageBean.isSender() ? messageBean.getTo() : messageBean.getFrom();
                openProfile(to);
                break;
            case R.id.toolbar_subtitle:
                Logger.debug(TAG, "Onclick of toolbar Subtitle to show Participants");
                showParticipants();
                break;
            case R.id.joinRoomButton:
                Logger.debug(TAG, "Onclick of Join Room");

                String roomJid;
                if (messageBean.isSender()) {
                    roomJid = messageBean.getTo();
                } else {
                    roomJid = messageBean.getFrom();
                }

                // Type 1 rooms join through ModuleRouter, with a progress indicator and a
                // "joining" label until onJoinSuccess or onJoinError runs; other room types open
                // the room URL, or show a toast when none exists.
                if (RoomManager.getInstance().getRoomType(roomJid) == 1) {
                    joinRoomButton.setVisibility(View.VISIBLE);
                    joinRoomButton.setText(R.string.joining_room);
                    io.reactivex.Observable observable = ModuleRouter.getInstance().joinRoom(getActivity(), roomJid, contactJid, null);
                    AppUtils.showProgress(getActivity(),"");

                    observable.subscribe((Object result) -> onJoinSuccess(result),(Object error) -> onJoinError(error));
                } else {
                    String webexUrl = RoomManager.getInstance().getRoomUrl(null, roomJid);

                    if(!TextUtils.isEmpty(webexUrl)){
                        AppUtils.openUrl(webexUrl);
                    } else {
                        Logger.debug(TAG, "Webex url is empty");
                            Toast.makeText(getActivity(), getString(R.string.room_info_not_available) , Toast.LENGTH_LONG).show();
                    }
                }
                break;

            // Taps on these row and background views close any open message menus in the adapter.
            case R.id.roomInfoView:
            case R.id.incoming_root:
            case R.id.list_content_view:
            case R.id.timeGap:
            case R.id.baloonRootItem:
                if (adapter != null) {
                    adapter.dismissMenus();
                }
                break;
            case R.id.webexJoinRoomButton:
                Logger.debug(TAG, "Onclick of Webex Metting Room");

                String jid;
                if (messageBean.isSender()) {
                    jid = messageBean.getTo();
                } else {
                    jid = messageBean.getFrom();
                }

                String webexUrl = RoomManager.getInstance().getRoomUrl(null, jid);

                if(!TextUtils.isEmpty(webexUrl)){
                    AppUtils.openUrl(webexUrl);
                } else {
                    Logger.debug(TAG, "Webex url is empty");
                    Toast.makeText(getActivity(), getString(R.string.room_info_not_available) , Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.msgSendErrorImg:
                showSendError(v);
                break;
            case R.id.sendMedia:
                Logger.debug(TAG, "Onclick of Camera Icon");

                AppUtils.showMediaPicker(this, v);

                break;
            case R.id.voiceCommandMsg:
                Logger.debug(TAG, "Onclick of Voice Icon");

                // Speech input returns under request code 1234 with up to five free-form matches
                // in US English.
                Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                voiceIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speak_now));
                voiceIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
                voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
                startActivityForResult(voiceIntent, 1234);
                break;
            case R.id.sendMediaLayout:
                // The media picker is anchored to the icon inside the tapped layout.
                AppUtils.showMediaPicker(this, v.findViewById(R.id.sendMedia));
                break;
            case R.id.readOnlyView:
                BaseActivity baseActivity = (BaseActivity) getActivity();
                baseActivity.showInfoDialog(getString(R.string.read_only_chat), getString(R.string.read_only_message));
                break;
            case R.id.replyTo:
                startDirectChat();
                break;
        }
    }

    private void downloadAttachment(View view, AttachmentBean attachment, AttachmentOriginal original) {
        // An attachment already on the device is opened; only otherwise is a download of the
        // original URL started.
        if (!AppUtils.openDownloadedAttachment(this, view, attachment)) {
            AttachmentDownloader.getInstance().download(attachment, original.getUrl(), false);
        }
    }

    private static void onJoinSuccess(Object result) throws Exception {
       // Only the progress indicator is cleared here; updateGroupChatUi switches the panels, for
       // example when the observer sees a room list update.
       AppUtils.hideProgress();
    }

    private void onJoinError(Object error) throws Exception {
        Toast.makeText(getActivity(),getString(R.string.unable_to_process), Toast.LENGTH_LONG).show();
        AppUtils.hideProgress();
        // If the room still isn't active, the join panel returns and the "joining" label is reset.
        if (!ModuleRouter.getInstance().isRoomActive(contactJid)) {
            composeView.setVisibility(View.GONE);
            setJoinVisibility(View.VISIBLE);
            joinRoomButton.setText(R.string.join_room);
        }
    }

    @Override
    public int[] getActionIds() {
        // Only the call item is declared as an action id.
        return new int[]{R.id.action_call};
    }

    @Override
    protected void setBackNavigation(boolean isHomeEnabled, int iconRes, View.OnClickListener listener) {
        // On tablets, going back also reopens the messages panel. Phone layouts pass -1 for the
        // icon, and others pass the arrow drawable.
        if (clickListener == null) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getResources().getBoolean(R.bool.isTablet)) {
                        MessagesFragment fragment = (MessagesFragment) getActivity().getSupportFragmentManager().findFragmentByTag(MessagesFragment.TAG);
                        if (fragment != null) {
                            fragment.setPanelOpen(true);
                        }
                    }

                    ((HomeScreenActivity) getActivity()).navigateBack(false);
                }
            };
        }

        if (AppUtils.isPhoneLayout()) {
            ((HomeScreenActivity) getActivity()).setBackNavigation(isHomeEnabled, clickListener, -1);
        } else {
            ((HomeScreenActivity) getActivity()).setBackNavigation(isHomeEnabled, clickListener, R.drawable.action_top_nav_arrow);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ContactBean contact = null;
        String jid;

        switch (item.getItemId()) {
            case R.id.action_copy_guest_join_link:
                Logger.debug(TAG, "Onclick of copy guest join link");
                String guestJoinUrl = ModuleRouter.getInstance().getGuestJoinLink();

                // Copies the guest link, or shows a toast when there is none.
                if(!TextUtils.isEmpty(guestJoinUrl)) {
                    AppUtils.copyToClipboard(getContext(), guestJoinUrl);
                } else {
                    Toast.makeText(getContext(), getString(R.string.unable_to_process), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_copy_my_room_invitation:
                Logger.debug(TAG, "Onclick of copy my room invitation");
                String roomUrl = ModuleRouter.getInstance().getMyRoomInvitation();

                if(!TextUtils.isEmpty(roomUrl)) {
                    AppUtils.copyToClipboard(getContext(), roomUrl);
                } else {
                    Toast.makeText(getContext(), getString(R.string.unable_to_process), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.action_email_my_room_invitation:
                Logger.debug(TAG, "Onclick of email my room invitation");
                String personalRoomUrl = ModuleRouter.getInstance().getMyRoomInvitation();

                if(!TextUtils.isEmpty(personalRoomUrl)) {
                    // The email subject is the invitation string with the app's full name
                    // formatted in.
                    String emailSubject = String.format(getString(R.string.myroom_invitation_subject), getString(R.string.app_full_name));
                    AppUtils.sendEmail(getContext(), emailSubject, personalRoomUrl, null, null);
                } else {
                    Toast.makeText(getContext(), getString(R.string.unable_to_process), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_profile:
                openProfile(messageBean.isSender() ? messageBean.getTo() : messageBean.getFrom());
                break;
            case R.id.get_new_msg:
                // Asks the server for new messages.
                ApiService.getInstance().refreshMessages();
                break;
            case R.id.delete_chat:
                // Records the delete with the current unread count, removes the conversation
                // through the messages list only if the store has it, then navigates back in every
                // case.
                if (messageBean != null) {
                    int unreadCount = conversationStore.getUnreadCount(messageBean.getWindowId());
                    Analytics.getInstance().getTracker().recordDelete(messageBean.getType(), unreadCount);

                    if (ConversationStore.getInstance().hasConversation(messageBean.getWindowId())) {
                        MessagesFragment messagesFragm = (MessagesFragment)
                                getActivity().getSupportFragmentManager().findFragmentByTag(MessagesFragment.TAG);
                        if (messagesFragm != null) {
                            messagesFragm.removeConversation(messageBean.getWindowId());
                        }
                    }
                }
                ((HomeScreenActivity) getActivity()).navigateBack(false);
                break;
            case R.id.menu_chat:
                Logger.debug(TAG, "Onclick of Chat");

                if (chatType.equalsIgnoreCase("groupchat")) {
                    if (messageBean.isSender()) {
                        jid = messageBean.getTo();
                    } else {
                        jid = messageBean.getFrom();
                    }
                } else {
                    jid = messageBean.getContactId();
                }
                if (jid != null) {
                    contact = ContactStore.getInstance().findContact(jid);
                    if (contact == null) {
                        contact = ContactStore.getInstance().lookupContact(jid);
                    }
                }

                // A chat starts with the contact's phone number when there is one, otherwise with
                // its display name. As with menu_call, nothing happens when no contact is found.
                if (contact == null) {
                    break;
                } else if (TextUtils.isEmpty(contact.getPhoneNumber())) {
                    startChat(AppUtils.displayName(contact));
                } else {
                    startChat(contact.getPhoneNumber());
                }
                break;
            case R.id.view_profile:
                openProfile(messageBean.isSender() ? messageBean.getTo() : messageBean.getFrom());
                break;
            case R.id.action_user:
                // Tablets show the participant list in the common dialog with fragmentId 2001, and
                // phones show the member list screen.
                if (getResources().getBoolean(R.bool.isTablet)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("fragmentId", 2001);
                    bundle.putSerializable("participantList", participants);
                    ((HomeScreenActivity) getActivity()).showCommonDialog(bundle);
                } else {
                    ((HomeScreenActivity) getActivity()).showGroupMemberList(participants,null);
                }
                break;
            case R.id.menu_call:
                Logger.debug(TAG, "Onclick of Call");

                if (chatType.equalsIgnoreCase("groupchat")) {
                    if (messageBean.isSender()) {
                        jid = messageBean.getTo();
                    } else {
                        jid = messageBean.getFrom();
                    }
                } else {
                    jid = messageBean.getContactId();
                }

                if (jid != null) {
                    contact = ContactStore.getInstance().findContact(jid);
                    if (contact == null) {
                        contact = ContactStore.getInstance().lookupContact(jid);
                    }
                }

                // Nothing happens without a contact. When calls are possible, the dial picker
                // opens with dialRoom false, so onMenuItemClick dials by number; otherwise the
                // contact is called with type 1.
                if(contact != null) {
                    if (ConversationNavigator.getInstance().canCall()) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("dialRoom",false);
                        AppUtils.showDialPicker(this, rootView, bundle);
                    } else
                        ConversationNavigator.getInstance().placeContactCall(getActivity(), contact, 1);
                }
                   break;
            case R.id.action_view_participants:
                Logger.debug(TAG, "Onclick of View Room Participants");
                showParticipants();
                break;
            case R.id.action_leave_room:
                Logger.debug(TAG, "Onclick of Leave Room");

                // The progress shown here is cleared by updateGroupChatUi or by the
                // room-participants dismiss listener.
                String roomJid = messageBean.isSender() ? messageBean.getTo() : messageBean.getFrom();
                String roomId = RoomManager.getInstance().getRoomId(null, roomJid);
                AppUtils.showProgress(getActivity(), "");
                ModuleRouter.getInstance().leaveRoom(roomId, false);
                break;
            case R.id.action_mark:
                // The room dial picker sets dialRoom true. Without it, the resolved contact's jid,
                // when a contact was found, is copied onto callContact before a type 1 call.
                if (ConversationNavigator.getInstance().hasDialingOptions()) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("dialRoom",true);
                    AppUtils.showDialPicker(this, rootView, bundle);
                } else {
                    if (this.contact != null && !TextUtils.isEmpty(this.contact.getJid())) {
                        callContact.setJid(this.contact.getJid());
                    }
                    ConversationNavigator.getInstance().callContact(getActivity(), callContact, 1);
                }
                break;
            case R.id.shared_content:
                if (getParentFragment() != null && getParentFragment() instanceof ConversationFragment) {
                    ((ConversationFragment) getParentFragment()).selectTab(1);
                }
                break;
            case R.id.action_new_broadcast:
                roomJid = messageBean.isSender() ? messageBean.getTo() : messageBean.getFrom();

                // Mirrors the titles set in onPrepareOptionsMenu: type 2 opens the room URL, an
                // active room is left, and an inactive one is joined. A null room id gives a toast
                // instead.
                if(RoomManager.getInstance().getRoomType(roomJid) == 2) {
                    String webexUrl = RoomManager.getInstance().getRoomUrl(null, roomJid);

                    if(!TextUtils.isEmpty(webexUrl)){
                        AppUtils.openUrl(webexUrl);
                    } else {
                        Logger.debug(TAG, "Webex url is empty");
                            Toast.makeText(getActivity(), getString(R.string.room_info_not_available) , Toast.LENGTH_LONG).show();
                    }
                } else {
                    roomId = RoomManager.getInstance().getRoomId(null, roomJid);

                    if (ModuleRouter.getInstance().isRoomActive(roomId)) {
                        Logger.debug(TAG, "Onclick of Leave Room from option menu");
                            ModuleRouter.getInstance().leaveRoom(roomId, false);
                    } else {
                        if (roomId != null) {
                            Logger.debug(TAG, "Onclick of Join Room from option menu");
                            io.reactivex.Observable observable = ModuleRouter.getInstance().joinRoom(getActivity(), roomJid, roomId, null);
                            AppUtils.showProgress(getActivity(), "");
                            observable.subscribe((Object result) -> onMenuJoinSuccess(result), (Object error) -> onMenuJoinFailure(error));

                        } else {
                            Logger.debug(TAG, "RoomId is null failed to Join Room");
                            Toast.makeText(getActivity(), getString(R.string.room_info_not_available) , Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case R.id.action_video_call:
                // Type 2 is the video call type also used by onMenuItemClick.
                ConversationNavigator.getInstance().callContact(getActivity(), callContact, 2);
                break;
            case R.id.menu_sms_action_profile:
                Logger.debug(TAG, "Onclick of menu SMS profile");
                // SMS profiles are keyed by the contact id rather than to or from.
                openProfile(messageBean.getContactId());
                break;
            default:
                // Handled items return true, and unknown ones go to the base class.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    private static void onMenuJoinSuccess(Object result) throws Exception {
        // Only clears the progress indicator.
        AppUtils.hideProgress();
    }

    private void onMenuJoinFailure(Object error) throws Exception {
        // The menu join is offered only in a one-to-one chat, whose compose box stays; the join
        // panel belongs to group chats (onJoinError).
        Toast.makeText(getActivity(),getString(R.string.unable_to_process), Toast.LENGTH_LONG).show();
        AppUtils.hideProgress();
    }

    private void showSendError(View view) {
        // The failed message is read from the error icon's tag. "Try again" resends its body under
        // the same message id.
        final MessageBean message = (MessageBean) view.getTag();
        AppUtils.showDialog(getActivity(), getActivity().getString(R.string.error),
                getActivity().getString(R.string.unable_to_deliver_message),
                getActivity().getString(R.string.try_again),
                getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (message != null) {
                            sendMessage(message.getBody(), message.getMsgId());
                        }
                    }
                });
    }

    private void updateGroupChatUi() {
        // Does nothing outside group chats. It clears any join or leave progress first, because
        // the observer calls it after room list changes.
        if (chatType.equalsIgnoreCase("groupchat")) {
            AppUtils.hideProgress();
            String jid;
            if ("groupchat".equalsIgnoreCase(messageBean.getType())) {
                if (messageBean.isSender()) {
                    jid = messageBean.getTo();
                } else {
                    jid = messageBean.getFrom();
                }
            } else {
                jid = messageBean.getContactId();
            }

            int roomType = RoomManager.getInstance().getRoomType(jid);
            String webexUrl = RoomManager.getInstance().getRoomUrl(null, jid);

            // Type 1: an active room shows the compose box and re-requests room state; an inactive
            // one shows the join panel with its label reset.
            if (roomType == 1){
                webexJoinRoomLayout.setVisibility(View.GONE);
                if (ModuleRouter.getInstance().isRoomActive(contactJid)) {
                    setJoinVisibility(View.GONE);
                    composeView.setVisibility(View.VISIBLE);
                    joinRoomButton.setText(R.string.join_room);
                    subscribeToPresence();
                    readOnlyView.setVisibility(View.GONE);
                } else {
                    composeView.setVisibility(View.GONE);
                    setJoinVisibility(View.VISIBLE);
                    joinRoomButton.setVisibility(View.VISIBLE);
                        joinRoomButton.setText(R.string.join_room);
                    readOnlyView.setVisibility(View.GONE);
                }
            } else if (roomType == 2) {
                String linkString = "";
                if (!TextUtils.isEmpty(webexUrl)) {
                    linkString = "<a href='" + webexUrl + "'> " + getString(R.string.webex_my_personal_room) + "</a>";
                }
                composeView.setVisibility(View.GONE);
                setJoinVisibility(View.VISIBLE);
                joinRoomButton.setVisibility(View.GONE);
                webexJoinRoomLayout.setVisibility(View.VISIBLE);
                webexJoinRoomButton.setVisibility(View.VISIBLE);
                webexMeetingView.setVisibility(View.VISIBLE);
                readOnlyView.setVisibility(View.GONE);
            } else {
                webexJoinRoomLayout.setVisibility(View.GONE);
                composeView.setVisibility(View.GONE);
                setJoinVisibility(View.GONE);
                readOnlyView.setVisibility(View.VISIBLE);
                readOnlyMessageView.setText(getString(R.string.read_only));
                readOnlyMessageView.setTextColor(DynamicBranding.resolveColor(readOnlyMessageView.getContext(), R.color.DimmedText));
                helpIcon.setVisibility(View.VISIBLE);
            }

            if (roomType == -1) {
                readOnlyView.setVisibility(View.VISIBLE);
            }

            // Join and leave titles depend on the room state, so the menu is refreshed afterwards.
            refreshMenu();
        }
    }

    private void refreshMenu() {
        if (getActivity() != null) {
            boolean isMessagingTarget = ((HomeScreenActivity) getActivity()).getLandingTarget() == DeploymentModel.TargetType.MESSAGING;

            // On phones landing on messaging, the activity rebuilds the options menu; in the other
            // cases the parent toolbar's menu is prepared directly.
            if (isMessagingTarget && !getResources().getBoolean(R.bool.isTablet)) {
                getActivity().invalidateOptionsMenu();
            } else {
                if (toolbar != null) {
                    onPrepareOptionsMenu(toolbar.getMenu());
                }
            }
        }
    }

    @Override
    public void onResponse(Call<PresenceInfoResponse> call, Response<PresenceInfoResponse> response) {
        PresenceInfoResponse resp = response.body();

        // Only the first user in the response is used; an empty or missing body is shown as
        // offline.
        if ((resp != null) && (resp.getUsers() != null) && (resp.getUsers().size() > 0)) {
            this.presenceBean = resp.getUsers().get(0);

            if (presenceBean != null) {
                updatePresenceView(presenceBean);
            } else {
                updatePresenceView(null);
            }
        } else {
            updatePresenceView(null);
        }
    }

    @Override
    public void onFailure(Call<PresenceInfoResponse> call, Throwable t) {
        // A failed lookup is shown as offline.
        updatePresenceView(null);
    }

    private void sendAttachment(Uri uri, String msgId) {
        // Special URIs are handled by AppUtils, and nothing is sent for them.
        if(AppUtils.handleSpecialUri(getActivity(), uri)) {
            return;
        }

        MessageBean bean = new MessageBean();
        bean.setTo(contactJid);
        bean.setType(chatType);
        bean.setLang(AppUtils.currentLanguage());
        bean.setBody(AttachmentConstants.DEFAULT_BODY);

        // A resend reuses the failed message's id, and a new send gets a random UUID.
        if (msgId != null) {
            bean.setMsgId(msgId);
        } else {
            bean.setMsgId(UUID.randomUUID().toString());
        }

        bean.setWindowId(windowId);

        ArrayList<String> contacts = new ArrayList<String>();
        ArrayList<JID> cacheMembers;

        // Recipients for the upload are the group members when there is a member list, otherwise
        // the message's contact id, and the user's own jid is added in both cases.
        if (memberList != null) {
            cacheMembers = new ArrayList<JID>();

            for (GroupMember member : memberList) {
                cacheMembers.add(new JID(member.getJid()));
                contacts.add(member.getJid());
            }

            bean.setMembers(cacheMembers);
        } else {
            contacts.add(messageBean.getContactId());
        }
        contacts.add(ApiService.getInstance().getUserJid());

        bean.setDomain(domain);
        bean.setFrom(ApiService.getInstance().getUserJid());
        bean.setContactId(contactJid);
        bean.setCreatedTs(System.currentTimeMillis());

        SendMessageRequest message = new SendMessageRequest();
        message.setMessage(bean);

        logMessageSent(bean);

        AttachmentBean attachment;
        if (msgId == null) {
            attachment = new AttachmentBean();
            String id = UUID.randomUUID().toString();
            attachment.setState(AttachmentConstants.UploadState.STATE_UPLOAD_INPROGRESS.ordinal());
            attachment.setMsgId(bean.getMsgId());
            attachment.setAttachmentId(id);
            String fileLocation = uri.toString();
            if (fileLocation != null && fileLocation.startsWith("file://")) {
                fileLocation = fileLocation.substring(7);
            }
            attachment.setFileLocation(fileLocation);

            AttachmentConstants.ImageInfo imageInfo = AttachmentManager.getInstance().getImageInfo(uri);
            if (imageInfo != null) {
                attachment.setThumbnail(imageInfo.getThumbnail());
                attachment.setImageRatio(imageInfo.getRatio());
            }
        } else {
            attachment = AttachmentManager.getInstance().getAttachment(msgId);
            if (attachment != null) {
                // A file URI is stored without its "file://" prefix, which is put back here.
                String location = attachment.getFileLocation();
                uri = Uri.parse(location.startsWith("/") ? "file://" + location : location);
            }
        }

        String fileName = null;
        String mimeType = null;

        // For content URIs the name and type come from the content resolver, and the cursor is
        // closed in every case; for file URIs they come from the last path segment and MimeUtils.
        if (uri.toString().startsWith("content:")) {
            Cursor cr = null;
            try {
                ContentResolver resolver = getActivity().getContentResolver();
                cr = resolver.query(uri, null, null, null, null);

                if (cr != null && cr.moveToFirst()) {
                    fileName = cr.getString(cr.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }

                mimeType = resolver.getType(uri);
            } finally {
                if (cr != null) {
                    cr.close();
                }
            }
        } else {
            fileName = uri.getLastPathSegment();
            mimeType = MimeUtils.getMimeType(uri);
        }

        attachment.setTitle(fileName);

        try {
            // The upload is reached only when the URI decodes to a Bitmap; an IOException is
            // logged and nothing is uploaded.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri);

            if(bitmap != null) {
                Uri scaledResourceUri = uri;

                // images larger than 1920 in either direction are scaled down before upload
                if(bitmap.getWidth() > 1920
                        || bitmap.getHeight() > 1920) {
                    scaledResourceUri = scaleAttachment(bitmap, fileName, uri);
                }

                AttachmentManager.getInstance().upload(attachment, message, fileName, scaledResourceUri, contacts, mimeType);
            }
        } catch (IOException e) {
            Logger.error(TAG, e.getMessage(), e);
        }

        // The compose box is cleared whether or not the upload started.
        messageEditText.setText("");
    }

    public Uri scaleAttachment(Bitmap bitmap, String fileName, Uri uri) {
        // Falls back to the unscaled URI when the scaler returns null, so the upload still goes
        // ahead.
        Uri resultUri = ImageScaler.scaleImage(bitmap, fileName);

        if(resultUri == null) {
            resultUri = uri;
        }

        return resultUri;
    }

    private void sendMessage(String messageText, String msgId) {
        // This local messageBean is the outgoing message and shadows the conversation field.
        MessageBean messageBean = new MessageBean();
        messageBean.setTo(contactJid);
        messageBean.setType(chatType);
        messageBean.setLang(AppUtils.currentLanguage());
        messageBean.setBody(messageText);

        // A resend from showSendError passes the old id, so the retry keeps the failed message's
        // identity.
        if (msgId != null) {
            messageBean.setMsgId(msgId);
        } else {
            messageBean.setMsgId(UUID.randomUUID().toString());
        }

        messageBean.setWindowId(windowId);

        if(memberList != null) {
            ArrayList<JID> cacheMembers = new ArrayList<>();

            for (GroupMember member : memberList) {
                cacheMembers.add(new JID(member.getJid()));
            }

            messageBean.setMembers(cacheMembers);
        }

        messageBean.setDomain(domain);
        messageBean.setFrom(ApiService.getInstance().getUserJid());
        messageBean.setContactId(contactJid);
        messageBean.setCreatedTs(System.currentTimeMillis());

        SendMessageRequest message = new SendMessageRequest();
        message.setMessage(messageBean);

        logMessageSent(messageBean);

        // Hands the request to ApiService, then clears the compose box.
        ApiService.getInstance().sendMessage(message);

        messageEditText.setText("");
    }

    private void logMessageSent(MessageBean messageBean) {
        String type = messageBean.getType();
        // Integer.MIN_VALUE marks a message without a member list in the analytics call.
        int size = messageBean.getMembers() != null ? messageBean.getMembers().size() : Integer.MIN_VALUE;
        Analytics.getInstance().logMessageSent(type, size);
    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            // Drops pending delayed binds, reloads and attachment sends so none runs against a
            // destroyed view.
            handler.removeCallbacksAndMessages(null);
        }

        hideKeyboard();

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            // Unregisters the last adapter's progress receiver; the activity cast after super
            // re-enables accessibility on the messages list.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(adapter.getReceiver());
            adapter = null;
        }

        super.onDestroy();

        ((HomeScreenActivity) getActivity()).enableMessagesAccessibility();
    }

    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getAppContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Errors are logged, for example when the view is destroyed within the 210 ms before
            // bindViews has set messageEditText.
            imm.hideSoftInputFromWindow(messageEditText.getApplicationWindowToken(), 0);
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
        }
    }

    private void openProfile(String jid) {
        // An empty jid opens nothing; the bundle carries the conversation's message type.
        if (!TextUtils.isEmpty(jid)) {
            Bundle bundle = new Bundle();
            bundle.putString("contactId", jid);
            bundle.putString("msgType", messageBean.getType());
            ((HomeScreenActivity) getBaseActivity()).routeBundle(bundle);
        }
    }

    private void openParticipant(MessageBean messageBean) {
        String messageType = messageBean.getType();
        String jid;
        // In group chats the participant field names the author, with from used when it is empty.
        // The bundle's msgType is the conversation's type, not the tapped message's.
        if (messageType.equalsIgnoreCase("groupchat") || messageType.equalsIgnoreCase("groupchatad")) {
            if (!TextUtils.isEmpty(messageBean.getParticipant())) {
                jid = messageBean.getParticipant();
            } else {
                jid = messageBean.getFrom();
            }
        } else {
            jid = messageBean.getFrom();
        }

        if (!TextUtils.isEmpty(jid)) {
            Bundle bundle = new Bundle();
            bundle.putString("msgType", this.messageBean.getType());
            bundle.putString("contactId", jid);

            if (messageType.equalsIgnoreCase("groupchat") || messageType.equalsIgnoreCase("groupchatad")) {
                MUCParticipant mucParticipant = new MUCParticipant();
                mucParticipant.setNickname(messageBean.getParticipant());
                // When the participant's nickname marks a guest, the guest's first and last names
                // are joined and passed as the display name.
                if(mucParticipant.isGuest()) {
                    String guestName = AppUtils.joinGuestName(messageBean.getGuestFirst(), messageBean.getGuestLast());

                    bundle.putString("guestDisplayName", guestName);
                }
            }

            ((HomeScreenActivity) getBaseActivity()).routeBundle(bundle);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void resetParticipants() {
    }

    private void startDirectChat() {
        // Creates an empty outgoing "chat" message to the broadcast's sender, saves it, and opens
        // that conversation.
        MessageBean chatMessageBean = new MessageBean();
        chatMessageBean.setBody("");
        chatMessageBean.setFrom(ApiService.getInstance().getUserJid());
        chatMessageBean.setTo(messageBean.getFrom());
        chatMessageBean.setType("chat");
        chatMessageBean.setLang(AppUtils.currentLanguage());
        chatMessageBean.setCreatedTs(System.currentTimeMillis());
        chatMessageBean.setIsSender(true);

        ConversationStore.getInstance().saveMessage(chatMessageBean);

        ((HomeScreenActivity) getActivity()).openMessage(chatMessageBean);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // request codes coming back through nested fragments carry extra high bits
        if (requestCode > 65536) {
            // For example, a code of 66770 reduces to 66770 % 65536 = 1234.
            requestCode = requestCode % 65536;
        }

        // 1234 must match the code passed to startActivityForResult for speech input. The first
        // of the returned matches, the recognizer's most confident one, fills the edit box.
        if (requestCode == 1234) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                if (matches != null && matches.size() > 0) {
                    messageEditText.setText(matches.get(0));
                } else if (matches != null) {
                    matches.clear();
                }
            }
        }

        // The remaining request codes act only on a successful result.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1200:
                    // Camera result: the photo taken by ImageCropper is sent as a file URI 300 ms
                    // later.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Uri uri = Uri.fromFile(new File(ImageCropper.getPhotoPath()));
                            sendAttachment(uri, null);
                        }
                    }, 300);
                    break;

                case 9163:
                case 9162:
                    // Picker results come either as a "uris" list or as a single data URI. Code
                    // 9163 also takes persistable read permission, and each URI opens in the
                    // preview 300 ms later, where closing the preview sends it.
                    if (data != null) {
                        List<Uri> uris = data.getParcelableArrayListExtra("uris");

                        if(uris == null) {
                            Uri uri = data.getData();
                            if (uri != null) {
                                uris = new ArrayList<>();
                                uris.add(uri);
                            }
                        }

                        if(uris != null) {
                            for (Uri uri : uris) {
                                if (uri != null) {
                                    try {
                                        if (requestCode == 9163) {
                                            getContext().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        }
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                openAttachment(uri.toString(), null);
                                            }
                                        }, 300);
                                    } catch (Exception e) {
                                        Logger.error(TAG, e.getMessage(), e);
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    public static String getMimeType(String url) {
        String type = null;
        // Uses the URL's extension, lower-cased: "photo.JPG" gives "jpg" and so "image/jpeg",
        // while an unknown or missing extension gives null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }
        return type;
    }

    public void openAttachment(String attachmentImagePath, String title) {
        if (!TextUtils.isEmpty(attachmentImagePath)) {
            // Special URIs are handed to AppUtils instead of being previewed.
            if (AppUtils.handleSpecialUri(getActivity(), Uri.parse(attachmentImagePath))) {
                return;
            }

            Logger.debug(TAG, "Launching Attachment Preview Fragment");
            AttachmentPreviewFragment attachmentPreviewFragment = new AttachmentPreviewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("attachment_image_path", attachmentImagePath);
            attachmentPreviewFragment.setArguments(bundle);
            // Closing the preview sends the attachment unless the preview reports it was
            // cancelled.
            attachmentPreviewFragment.setDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (attachmentPreviewFragment.isCancelled()) {
                        return;
                    }

                    sendAttachment(Uri.parse(attachmentImagePath), null);
                }
            });
            BaseActivity activity = getBaseActivity();

            if (activity != null) {
                activity.getDialogHelper().showDialog(
                        attachmentPreviewFragment, getChildFragmentManager(), AttachmentPreviewFragment.TAG);
            }
        }
    }

    public void openParticipantsFragment() {
        Logger.debug(TAG, "Launching Participants Fragment");
        ParticipantsFragment participantsFragment = new ParticipantsFragment();
        Bundle bundle = new Bundle();
        // The room id passed is contactJid, which onViewCreated resolved to the room; closing the
        // dialog clears any progress still shown.
        bundle.putString("roomId", contactJid);
        participantsFragment.setArguments(bundle);
        participantsFragment.setDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                AppUtils.hideProgress();
            }
        });
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.getDialogHelper().showDialog(
                    participantsFragment, getChildFragmentManager(), ParticipantsFragment.TAG);
        }
    }

    private void startChat(String number) {
        // Starts a one-to-one chat with the given number or name: an empty outgoing message is
        // saved, then opened.
        MessageBean chatMessageBean = new MessageBean();
        chatMessageBean.setBody("");
        chatMessageBean.setFrom(ApiService.getInstance().getUserJid());
        chatMessageBean.setTo(number);
        chatMessageBean.setType("chat");
        chatMessageBean.setLang(AppUtils.currentLanguage());
        chatMessageBean.setCreatedTs(System.currentTimeMillis());
        chatMessageBean.setIsSender(true);

        ConversationStore.getInstance().saveMessage(chatMessageBean);

        ((HomeScreenActivity) getActivity()).openMessage(chatMessageBean);
    }

    public void clickJoinRoom() {
        // Has an effect only when the join panel is visible, which happens for inactive type 1 and
        // for type 2 rooms.
        if(joinRoomParent.getVisibility() == View.VISIBLE){
            joinRoomButton.callOnClick();
        }
    }

    private void setJoinVisibility(int visibility) {
        joinRoomParent.setVisibility(visibility);
    }

    private void showParticipants() {
        // Broadcast-style types list the participants that updateSubtitle built; group chat rooms
        // open the room participants dialog.
        if (chatType.equalsIgnoreCase("groupalias") ||
                chatType.equalsIgnoreCase("groupbroadcast") ||
                chatType.equalsIgnoreCase("groupalert")) {
            if (getResources().getBoolean(R.bool.isTablet)) {
                Bundle bundle = new Bundle();
                bundle.putInt("fragmentId", 2001);
                bundle.putSerializable("participantList", participants);
                ((HomeScreenActivity) getActivity()).showCommonDialog(bundle);
            } else {
                ((HomeScreenActivity) getActivity()).showGroupMemberList(participants, null);
            }
        } else {
            openParticipantsFragment();
        }
    }
}
