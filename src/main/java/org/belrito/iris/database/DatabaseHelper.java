/*
 * A single shared SQLiteOpenHelper over iris.db at version 1, with four tables: messages,
 * attachments linked by msg_id, contacts, and room_members keyed by room and address. A message is
 * saved together with its attachments in one transaction, and every message read also loads its
 * attachments and rebuilds its member list from a newline-joined column. A room is stored only as
 * member rows, so saveRoom replaces them all and findRoom treats no rows as no room. Any version
 * change drops all the tables and recreates them, losing the stored data.
 */
package org.belrito.iris.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.belrito.android.umslibrary.model.JID;

import org.belrito.iris.datamodel.db.AttachmentBean;
import org.belrito.iris.datamodel.db.AttachmentOriginal;
import org.belrito.iris.datamodel.db.ChatRoom;
import org.belrito.iris.datamodel.db.GroupMember;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.datamodel.db.RoomMember;

import java.util.ArrayList;
import java.util.List;

/** The app's local store: messages, their attachments, directory records and room members. */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;

    /**
     * The helper is built on the application context so it does not hold on to an activity. The
     * method is synchronized so two threads cannot each create a helper.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        // Raising this version number makes SQLiteOpenHelper run onUpgrade, which drops
        // everything.
        super(context, "iris.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE messages (msg_id TEXT PRIMARY KEY, window_id TEXT, type TEXT, custom_type TEXT,"
                + " domain TEXT, to_jid TEXT, from_jid TEXT, contact_id TEXT, body TEXT, lang TEXT, participant TEXT,"
                + " guest_first TEXT, guest_last TEXT, is_sender INTEGER, send_failed INTEGER, created_ts INTEGER,"
                + " members TEXT)");
        // This index serves the per-conversation lookups, which filter on window_id and sort by
        // created_ts.
        db.execSQL("CREATE INDEX messages_window ON messages (window_id, created_ts)");
        db.execSQL("CREATE TABLE attachments (attachment_id TEXT PRIMARY KEY, msg_id TEXT, state INTEGER,"
                + " file_location TEXT, url TEXT, title TEXT, thumbnail BLOB, ratio REAL)");
        db.execSQL("CREATE TABLE contacts (id TEXT PRIMARY KEY, work TEXT, mobile TEXT, extension TEXT)");
        // The composite key allows one row per address within a room.
        db.execSQL("CREATE TABLE room_members (room_id TEXT, address TEXT, role INTEGER, PRIMARY KEY (room_id, address))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All four tables are dropped and recreated empty, so any upgrade discards the stored
        // messages, attachments and members.
        for (String table : new String[]{"messages", "attachments", "contacts", "room_members"}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    /** Inserts the message, or replaces the stored one with the same msgId, with its attachments. */
    public void saveMessage(MessageBean bean) {
        ContentValues v = new ContentValues();
        v.put("msg_id", bean.getMsgId());
        v.put("window_id", bean.getWindowId());
        v.put("type", bean.getType());
        v.put("custom_type", bean.getCustomType());
        v.put("domain", bean.getDomain());
        v.put("to_jid", bean.getTo());
        v.put("from_jid", bean.getFrom());
        v.put("contact_id", bean.getContactId());
        v.put("body", bean.getBody());
        v.put("lang", bean.getLang());
        v.put("participant", bean.getParticipant());
        v.put("guest_first", bean.getGuestFirst());
        v.put("guest_last", bean.getGuestLast());
        v.put("is_sender", bean.isSender() ? 1 : 0);
        v.put("send_failed", bean.isSendFailed() ? 1 : 0);
        v.put("created_ts", bean.getCreatedTs());
        // memberList wins over members when both are set, and only the JID strings are kept. With
        // no members the column is stored as null rather than an empty string, and queryMessages
        // reads that back as no member list.
        List<String> jids = new ArrayList<>();
        if (bean.getMemberList() != null) {
            for (GroupMember member : bean.getMemberList()) {
                jids.add(member.getJid());
            }
        } else if (bean.getMembers() != null) {
            for (JID jid : bean.getMembers()) {
                jids.add(jid.toString());
            }
        }
        // Example: the members a@x and b@x are stored as "a@x\nb@x" and come back from
        // queryMessages as two GroupMembers.
        v.put("members", jids.isEmpty() ? null : TextUtils.join("\n", jids));
        SQLiteDatabase db = getWritableDatabase();
        // The message row and its attachment rows commit together. saveAttachment asks for the
        // writable database again, and SQLiteOpenHelper returns the same open connection, so its
        // inserts join this transaction.
        db.beginTransaction();
        try {
            // CONFLICT_REPLACE deletes the row with the same msg_id and inserts this one, so every
            // column is overwritten, not merged.
            db.insertWithOnConflict("messages", null, v, SQLiteDatabase.CONFLICT_REPLACE);
            if (bean.getAttachments() != null) {
                for (AttachmentBean attachment : bean.getAttachments()) {
                    saveAttachment(attachment);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public MessageBean findMessage(String msgId) {
        // msg_id is the primary key, so at most one row can match, and no order or limit is
        // needed.
        List<MessageBean> list = queryMessages("msg_id = ?", new String[]{msgId}, null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The messages of one conversation, oldest first; limit 0 = all, type null = any type. */
    public ArrayList<MessageBean> findMessagesByThread(String threadId, int limit, String type) {
        // A limit of 0 or less reaches queryMessages as no LIMIT clause.
        if (type == null) {
            return queryMessages("window_id = ?", new String[]{threadId}, "created_ts ASC", limit);
        }
        return queryMessages("window_id = ? AND type = ?", new String[]{threadId, type}, "created_ts ASC", limit);
    }

    /** The messages of a room (window id equal to or starting with the room id, or kept for the room's user), newest first. */
    public ArrayList<MessageBean> getMessages(String roomId, String user, int limit) {
        // The prefix test compares the first length(roomId) characters of window_id with roomId,
        // so roomId "r1" matches the window ids "r1" and "r1-x". A null user is bound as an empty
        // string because Android query arguments cannot be null.
        return queryMessages("substr(window_id, 1, length(?)) = ? OR contact_id = ?",
                new String[]{roomId, roomId, user == null ? "" : user}, "created_ts DESC", limit);
    }

    /** Removes a conversation and its attachments. */
    public void deleteThread(String windowId) {
        SQLiteDatabase db = getWritableDatabase();
        // Attachments are deleted first, because their subquery finds the msg_ids through the
        // messages rows, which are gone after the second delete.
        db.delete("attachments", "msg_id IN (SELECT msg_id FROM messages WHERE window_id = ?)", new String[]{windowId});
        db.delete("messages", "window_id = ?", new String[]{windowId});
    }

    /**
     * limit is an Integer so findMessage can pass null; null or a non-positive value means no
     * LIMIT. Each message row runs one more query for its attachments, so N messages cost N+1
     * queries.
     */
    private ArrayList<MessageBean> queryMessages(String where, String[] args, String order, Integer limit) {
        ArrayList<MessageBean> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("messages", null, where, args, null, null, order,
                limit != null && limit > 0 ? String.valueOf(limit) : null)) {
            while (c.moveToNext()) {
                MessageBean bean = new MessageBean();
                bean.setMsgId(str(c, "msg_id"));
                bean.setWindowId(str(c, "window_id"));
                bean.setType(str(c, "type"));
                bean.setCustomType(str(c, "custom_type"));
                bean.setDomain(str(c, "domain"));
                bean.setTo(str(c, "to_jid"));
                bean.setFrom(str(c, "from_jid"));
                bean.setContactId(str(c, "contact_id"));
                bean.setBody(str(c, "body"));
                bean.setLang(str(c, "lang"));
                bean.setParticipant(str(c, "participant"));
                bean.setGuestFirst(str(c, "guest_first"));
                bean.setGuestLast(str(c, "guest_last"));
                // Booleans are stored as 0 or 1, and only exactly 1 reads back as true.
                bean.setIsSender(c.getInt(c.getColumnIndexOrThrow("is_sender")) == 1);
                bean.setSendFailed(c.getInt(c.getColumnIndexOrThrow("send_failed")) == 1);
                bean.setCreatedTs(c.getLong(c.getColumnIndexOrThrow("created_ts")));
                String members = str(c, "members");
                if (members != null) {
                    List<GroupMember> memberList = new ArrayList<>();
                    // This reverses the newline join in saveMessage. A null column leaves the
                    // bean's member list unset.
                    for (String jid : members.split("\n")) {
                        memberList.add(new GroupMember(jid));
                    }
                    bean.setMemberList(memberList);
                }
                bean.setAttachments(queryAttachments(bean.getMsgId()));
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * Any stored attachment with the same attachment_id is replaced. Of the original, only its URL
     * is stored.
     */
    public void saveAttachment(AttachmentBean attachment) {
        ContentValues v = new ContentValues();
        v.put("attachment_id", attachment.getAttachmentId());
        v.put("msg_id", attachment.getMsgId());
        v.put("state", attachment.getState());
        v.put("file_location", attachment.getFileLocation());
        v.put("url", attachment.getOriginal() != null ? attachment.getOriginal().getUrl() : null);
        v.put("title", attachment.getTitle());
        v.put("thumbnail", attachment.getThumbnail());
        v.put("ratio", attachment.getImageRatio());
        getWritableDatabase().insertWithOnConflict("attachments", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The first attachment of a message, or null. */
    public AttachmentBean getAttachment(String msgId) {
        // "First" means lowest rowid, since queryAttachments orders by rowid.
        List<AttachmentBean> list = queryAttachments(msgId);
        return list.isEmpty() ? null : list.get(0);
    }

    private List<AttachmentBean> queryAttachments(String msgId) {
        List<AttachmentBean> list = new ArrayList<>();
        // Ordering by rowid returns the attachments in the order their rows were inserted.
        try (Cursor c = getReadableDatabase().query("attachments", null, "msg_id = ?", new String[]{msgId},
                null, null, "rowid")) {
            while (c.moveToNext()) {
                AttachmentBean a = new AttachmentBean();
                a.setAttachmentId(str(c, "attachment_id"));
                a.setMsgId(msgId);
                a.setState(c.getInt(c.getColumnIndexOrThrow("state")));
                a.setFileLocation(str(c, "file_location"));
                a.setTitle(str(c, "title"));
                a.setThumbnail(c.getBlob(c.getColumnIndexOrThrow("thumbnail")));
                a.setImageRatio(c.getFloat(c.getColumnIndexOrThrow("ratio")));
                // An original is rebuilt only when a URL was stored, so an attachment saved
                // without one comes back with no original.
                if (str(c, "url") != null) {
                    a.setOriginal(new AttachmentOriginal(str(c, "url")));
                }
                list.add(a);
            }
        }
        return list;
    }

    /** Replaces the stored members of the room. */
    public void saveRoom(ChatRoom room) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting first makes the save a full replacement, so members no longer in the room
            // disappear. Inside the transaction, a failure leaves the old members in place. A
            // duplicate address in the list fails its insert, which returns -1 without throwing,
            // so the first row for that address stays.
            db.delete("room_members", "room_id = ?", new String[]{room.getRoomId()});
            for (RoomMember member : room.getMembers()) {
                ContentValues v = new ContentValues();
                v.put("room_id", room.getRoomId());
                v.put("address", member.getAddress());
                v.put("role", member.getRole());
                db.insert("room_members", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The room with its members, or null when no member of it is stored. */
    public ChatRoom findRoom(String roomId) {
        List<RoomMember> members = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("room_members", null, "room_id = ?", new String[]{roomId},
                null, null, null)) {
            while (c.moveToNext()) {
                members.add(new RoomMember(roomId, str(c, "address"), c.getInt(c.getColumnIndexOrThrow("role"))));
            }
        }
        // A room saved with no members reads back as null, the same as a room that was never
        // saved.
        return members.isEmpty() ? null : new ChatRoom(roomId, members);
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException for a misspelled column instead of
     * passing a bad index to getString.
     */
    private static String str(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }
}
