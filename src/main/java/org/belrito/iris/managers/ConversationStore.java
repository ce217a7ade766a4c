package org.belrito.iris.managers;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.TDS.UC.mob.android.Prod.R;

import org.belrito.iris.app.IrisApp;
import org.belrito.iris.database.DatabaseHelper;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The signed-in user's conversations: messages (kept in the local database) by window id, the
 * unread count of each conversation, and the observers (keyed by their owner) that hear
 * "messageupdate/<windowId>" on every change.
 */
public class ConversationStore {

    private static ConversationStore instance;

    private final Map<String, Integer> unread = new HashMap<>();
    private final Map<String, ContentObserver> observers = new LinkedHashMap<>();

    public static synchronized ConversationStore getInstance() {
        if (instance == null) {
            instance = new ConversationStore();
        }
        return instance;
    }

    public synchronized void addObserver(String key, ContentObserver observer) {
        observers.put(key, observer);
    }

    public synchronized void removeObserver(String key) {
        observers.remove(key);
    }

    public MessageBean getMessage(String msgId) {
        return msgId == null ? null : db().findMessage(msgId);
    }

    /** The newest message of each conversation, newest conversation first. */
    public List<MessageBean> getConversations() {
        List<MessageBean> list = new ArrayList<>();
        for (String windowId : windowIds()) {
            List<MessageBean> thread = db().findMessagesByThread(windowId, 0, null);
            if (!thread.isEmpty()) {
                list.add(thread.get(thread.size() - 1));
            }
        }
        return list;
    }

    public int getMessageCount(String windowId) {
        return windowId == null ? 0 : db().findMessagesByThread(windowId, 0, null).size();
    }

    public boolean hasConversation(String windowId) {
        return getMessageCount(windowId) > 0;
    }

    public synchronized void setUnreadCount(String windowId, int count) {
        unread.put(windowId, count);
    }

    public synchronized int getUnreadCount(String windowId) {
        Integer count = unread.get(windowId);
        return count == null ? 0 : count;
    }

    public synchronized int getTotalUnreadCount() {
        int total = 0;
        for (int count : unread.values()) {
            total += count;
        }
        return total;
    }

    /**
     * Stores the message, replacing one with the same id; a new incoming message counts as unread
     * and asks for the receive sound. A message without id, window id or contact id gets one (the
     * window and the contact are the other party).
     */
    public void saveMessage(MessageBean bean) {
        if (TextUtils.isEmpty(bean.getMsgId())) {
            bean.setMsgId(UUID.randomUUID().toString());
        }
        if (TextUtils.isEmpty(bean.getWindowId())) {
            bean.setWindowId(bean.isSender() ? bean.getTo() : bean.getFrom());
        }
        if (TextUtils.isEmpty(bean.getContactId())) {
            bean.setContactId(bean.isSender() ? bean.getTo() : bean.getFrom());
        }
        boolean isNew = db().findMessage(bean.getMsgId()) == null;
        db().saveMessage(bean);
        if (isNew && !bean.isSender()) {
            synchronized (this) {
                unread.put(bean.getWindowId(), getUnreadCount(bean.getWindowId()) + 1);
            }
            AppUtils.playReceiveSoundPending = true;
        }
        notifyObservers(bean.getWindowId());
    }

    /** Deletes the conversation's messages and unread count. */
    public void removeConversation(String windowId) {
        db().deleteThread(windowId);
        synchronized (this) {
            unread.remove(windowId);
        }
        notifyObservers(windowId);
    }

    /** Forgets every conversation (sign-out). */
    public void clear() {
        for (String windowId : windowIds()) {
            db().deleteThread(windowId);
        }
        synchronized (this) {
            unread.clear();
        }
    }

    private void notifyObservers(String windowId) {
        List<ContentObserver> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(observers.values());
        }
        Uri uri = Uri.parse(IrisApp.getInstance().getString(R.string.messageupdate) + "/" + Uri.encode(windowId));
        for (ContentObserver observer : listeners) {
            observer.dispatchChange(false, uri);
        }
    }

    /** The window ids of the stored messages, most recently active first. */
    private List<String> windowIds() {
        List<String> ids = new ArrayList<>();
        try (Cursor c = db().getReadableDatabase().rawQuery(
                "SELECT window_id FROM messages WHERE window_id IS NOT NULL GROUP BY window_id ORDER BY MAX(created_ts) DESC", null)) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        }
        return ids;
    }

    private static DatabaseHelper db() {
        return DatabaseHelper.getInstance(IrisApp.getInstance());
    }
}
