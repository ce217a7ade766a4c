/*
 * Binds a conversation's MessageBean rows into a RecyclerView and tracks attachment transfers. The
 * caller's list backs the adapter directly. The receiver from getReceiver stores each transfer's
 * percentage by message id in the progress map and re-binds that message's rows; bindAttachment
 * then reads the map back. Click listeners are attached once per created row, while long-clicks,
 * tags and texts are set on every bind because holders are recycled. At most one message menu is
 * open at a time: opening another or any scroll change closes it.
 */
package org.belrito.iris.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.TDS.UC.mob.android.Prod.R;

import org.belrito.iris.attachments.AttachmentCache;
import org.belrito.iris.attachments.AttachmentConstants;
import org.belrito.iris.datamodel.db.AttachmentBean;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.items.ChatItem;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.DynamicBranding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The messages of a conversation (rows chat_item_incoming / chat_item_outgoing): a date line where
 * the day changes, the sender's avatar and, in rooms, name for incoming messages, the balloon with
 * text (search hits marked) or attachment, the time and the send-error mark. Taps go to the given
 * listener (the chat screen); the views it acts on carry their message as tag, the attachment
 * frame its message id.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.Holder> {
    private final Context context;
    private final ArrayList<ChatItem> items;
    private final String queryString;
    private final View.OnClickListener listener;
    /**
     * Percentage done per message id, only for transfers still running; finished ones are removed.
     */
    private final Map<String, Integer> progress = new HashMap<>();
    /**
     * The one open message menu, or null when none is open.
     */
    private PopupMenu openMenu;

    // "download_upload_progress": extras msgId and progress (0-100; 100 = finished)
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msgId = intent.getStringExtra("msgId");
            // A missing progress extra defaults to 100, so such a broadcast counts as finished and
            // clears the entry.
            int percent = intent.getIntExtra("progress", 100);
            if (percent >= 100) {
                progress.remove(msgId);
            } else {
                progress.put(msgId, percent);
            }
            // Every row with that message id is redrawn, so its progress bar and download icon
            // follow the new state.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof MessageBean && TextUtils.equals(msgId, ((MessageBean) items.get(i)).getMsgId())) {
                    notifyItemChanged(i);
                }
            }
        }
    };

    /** The list is the caller's: clearItems / setItems change it. mode is 0 (plain conversation). */
    public ChatAdapter(Context context, int mode, ArrayList<ChatItem> items, String queryString,
                       View.OnClickListener listener, RecyclerView recyclerView) {
        this.context = context;
        this.items = items;
        this.queryString = queryString;
        this.listener = listener;
        // Any scroll state change, including the start of a drag, closes the open menu.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                dismissMenus();
            }
        });
    }

    public BroadcastReceiver getReceiver() {
        return receiver;
    }

    public void clearItems() {
        // This also empties the caller's list, since it is the same object.
        items.clear();
        notifyDataSetChanged();
    }

    public void setItems(List<ChatItem> list) {
        // Appends to the current items without notifying the RecyclerView itself.
        items.addAll(list);
    }

    /** Closes the message menu if one is open. */
    public void dismissMenus() {
        if (openMenu != null) {
            openMenu.dismiss();
            openMenu = null;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for outgoing and 0 for incoming; every item is cast to MessageBean, so a
        // non-message item fails here.
        return AppUtils.isOutgoing((MessageBean) items.get(position)) ? 1 : 0;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType == 1 ? R.layout.chat_item_outgoing
                : R.layout.chat_item_incoming, parent, false);
        // The whole row and each listed part forward taps to the same listener, which receives the
        // tapped view with its tag.
        view.setOnClickListener(listener);
        for (int id : new int[]{R.id.timeGap, R.id.roomInfoView, R.id.baloonRootItem, R.id.chatProfile,
                R.id.attachment_download_icon, R.id.msgSendErrorImg}) {
            View child = view.findViewById(id);
            // An id missing from the inflated layout is skipped.
            if (child != null) {
                child.setOnClickListener(listener);
            }
        }
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int position) {
        final MessageBean message = (MessageBean) items.get(position);

        // Compares this message's date text with the previous row's. The date line shows at
        // position 0 and wherever the two differ, such as the first message of a new day.
        String day = DateUtils.formatDateTime(context, message.getCreatedTs(), DateUtils.FORMAT_SHOW_DATE);
        boolean newDay = position == 0 || !day.equals(DateUtils.formatDateTime(context,
                items.get(position - 1).getCreatedTs(), DateUtils.FORMAT_SHOW_DATE));
        h.timeGap.setVisibility(newDay ? View.VISIBLE : View.GONE);
        h.timeGap.setText(day);

        // Runs only for rows whose layout has a chatProfile view, the incoming ones.
        if (h.avatar != null) {
            // incoming: the sender's avatar, and in rooms the sender's name
            String sender = !TextUtils.isEmpty(message.getParticipant()) ? message.getParticipant() : message.getFrom();
            boolean group = "groupchat".equalsIgnoreCase(message.getType()) || "groupchatad".equalsIgnoreCase(message.getType());
            h.avatar.setTag(message);
            // The name shows only for the types "groupchat" and "groupchatad", and only when the
            // sender is known.
            h.senderName.setVisibility(group && sender != null ? View.VISIBLE : View.GONE);
            h.senderName.setText(sender);
            DynamicBranding.setViewBackgroundColor(context, h.balloon, R.color.IncomingChatBalloonBackground);
        }
        // A fresh listener on each bind captures this position's message, because the holder is
        // reused for other messages.
        h.balloon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMenu(v, message);
                return true;
            }
        });

        // Only the first attachment of a message is shown.
        AttachmentBean attachment = message.getAttachments() != null && !message.getAttachments().isEmpty()
                ? message.getAttachments().get(0) : null;
        h.attachmentFrame.setVisibility(attachment != null ? View.VISIBLE : View.GONE);
        String body = message.getBody() != null ? message.getBody() : "";
        if (attachment != null) {
            bindAttachment(h, message, attachment);
            // The default attachment body is replaced by the attachment's title, or by empty text
            // when there is no title.
            if (AttachmentConstants.DEFAULT_BODY.equals(body)) {
                body = attachment.getTitle() != null ? attachment.getTitle() : "";
            }
        }
        // Empty text hides the text view, as for an attachment without a caption or title.
        h.body.setVisibility(body.isEmpty() ? View.GONE : View.VISIBLE);
        h.body.setText(highlight(body));
        h.time.setText(DateUtils.formatDateTime(context, message.getCreatedTs(), DateUtils.FORMAT_SHOW_TIME));

        if (h.sendError != null) {
            h.sendError.setVisibility(message.isSendFailed() ? View.VISIBLE : View.GONE);
            // Only rows with a send-error view show the mark; the tag hands the listener the
            // message it refers to.
            h.sendError.setTag(message);
        }
    }

    private void bindAttachment(Holder h, MessageBean message, AttachmentBean attachment) {
        int state = attachment.getState();
        // A file counts as local when it has a location and is not being downloaded.
        boolean local = attachment.getFileLocation() != null
                && state != AttachmentConstants.UploadState.STATE_DOWNLOADING.ordinal();
        h.attachmentFrame.setTag(message.getMsgId());
        Bitmap preview = AttachmentCache.getInstance().getPreview(attachment);
        h.image.setImageBitmap(preview);
        // Tapping the image does nothing until the file is local.
        h.image.setOnClickListener(local ? listener : null);
        boolean retry = state == AttachmentConstants.UploadState.STATE_UPLOAD_ERROR.ordinal();
        // The download icon shows after an upload error, as a retry, or for a remote original that
        // is neither local nor downloading.
        h.download.setVisibility(retry || (!local && attachment.getOriginal() != null
                && state != AttachmentConstants.UploadState.STATE_DOWNLOADING.ordinal()) ? View.VISIBLE : View.GONE);
        h.download.setTag(message);
        Integer percent = progress.get(message.getMsgId());
        // Either a broadcast percentage or an upload or download state marks the row as busy; when
        // only the state is known, the bar shows 0.
        boolean busy = percent != null || state == AttachmentConstants.UploadState.STATE_UPLOAD_INPROGRESS.ordinal()
                || state == AttachmentConstants.UploadState.STATE_DOWNLOADING.ordinal();
        if (h.progress != null) {
            h.progress.setVisibility(busy ? View.VISIBLE : View.GONE);
            h.progress.setProgress(percent != null ? percent : 0);
        }
    }

    private CharSequence highlight(String body) {
        SpannableString text = new SpannableString(body);
        if (!TextUtils.isEmpty(queryString)) {
            // Both strings are lower-cased in the default locale, so matching ignores case.
            String lower = body.toLowerCase(Locale.getDefault());
            String query = queryString.toLowerCase(Locale.getDefault());
            // Each search resumes after the previous hit, so hits never overlap: body "abab" with
            // query "ab" marks 0–2 and 2–4, while "aaa" with "aa" marks only 0–2.
            for (int i = lower.indexOf(query); i >= 0; i = lower.indexOf(query, i + query.length())) {
                // A new span is made for each hit, because one span object covers only one range.
                text.setSpan(new BackgroundColorSpan(DynamicBranding.resolveColor(context, R.color.CellSelectedBackground)),
                        i, i + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    private void showMenu(View anchor, final MessageBean message) {
        // Closes any previous menu first, so only one menu is open.
        dismissMenus();
        openMenu = new PopupMenu(context, anchor);
        openMenu.getMenu().add(android.R.string.copy);
        // The menu has a single Copy entry, which copies the message body.
        openMenu.setOnMenuItemClickListener(item -> {
            AppUtils.copyToClipboard(context, message.getBody());
            return true;
        });
        openMenu.show();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        /**
         * Lookups return null for views the inflated layout lacks; avatar, progress and sendError
         * are checked before use.
         */
        final TextView timeGap;
        final View avatar;
        final TextView senderName;
        final View balloon;
        final View attachmentFrame;
        final ImageView image;
        final ImageView download;
        final ProgressBar progress;
        final TextView body;
        final TextView time;
        final View sendError;

        Holder(View view) {
            super(view);
            timeGap = view.findViewById(R.id.timeGap);
            avatar = view.findViewById(R.id.chatProfile);
            senderName = view.findViewById(R.id.chat_sender_name);
            balloon = view.findViewById(R.id.baloonRootItem);
            attachmentFrame = view.findViewById(R.id.attachment_frame);
            image = view.findViewById(R.id.attachment_image);
            download = view.findViewById(R.id.attachment_download_icon);
            progress = view.findViewById(R.id.attachment_progress);
            body = view.findViewById(R.id.chat_message_text);
            time = view.findViewById(R.id.chat_message_time);
            sendError = view.findViewById(R.id.msgSendErrorImg);
        }
    }
}
