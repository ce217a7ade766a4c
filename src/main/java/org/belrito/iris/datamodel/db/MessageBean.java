/*
 * A mutable, serializable message record that also acts as a ChatItem. ApiService builds one for
 * each message received from the server and one for each send, then hands it to the conversation
 * store. Addressing has three layers: from and to as sent, contactId for the party the message is
 * attributed to, and windowId for the conversation it is filed under.
 */
package org.belrito.iris.datamodel.db;

import com.belrito.android.umslibrary.model.JID;

import org.belrito.iris.items.ChatItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One chat message as stored in the local database (table messages) and shown in a conversation. */
public class MessageBean implements ChatItem, Serializable {
    private String msgId;
    private String customType;
    private String type;
    /**
     * The conversation key is the room id for a groupchat and the peer's JID otherwise. The
     * sender's own copy keeps the window id it was sent with when the server returns one.
     */
    private String windowId;
    private String domain;
    private String to;
    private String from;
    /**
     * Usually the peer, which is the group's JID for group types. For an incoming group broadcast
     * or alert, it is the sender instead.
     */
    private String contactId;
    private String body;
    private String lang;
    private String participant;
    private String guestFirst;
    private String guestLast;
    /**
     * True when the message came from the signed-in user. toMessageBean compares the from JID
     * case-insensitively, and sendMessage forces this on before sending.
     */
    private boolean sender;
    /**
     * Set after a send whose request failed or got a non-success HTTP answer. Messages fetched
     * from the server always start as false.
     */
    private boolean sendFailed;
    /**
     * For an outgoing message, this is replaced by the server's createdTs only when the send
     * succeeds.
     */
    private long createdTs;
    /**
     * These are two separate lists: memberList holds GroupMember entries, and members holds the
     * JIDs the server sends with a message.
     */
    private List<GroupMember> memberList;
    private ArrayList<JID> members;
    /**
     * Set only for incoming messages that carry a file, as a mutable ArrayList with one entry.
     */
    private List<AttachmentBean> attachments;

    public MessageBean() {
    }

    /**
     * This is a shallow copy. Strings and primitives are copied, but the three lists are shared,
     * so adding to or removing from a list through the copy also changes the original's.
     */
    public MessageBean(MessageBean other) {
        msgId = other.msgId;
        customType = other.customType;
        type = other.type;
        windowId = other.windowId;
        domain = other.domain;
        to = other.to;
        from = other.from;
        contactId = other.contactId;
        body = other.body;
        lang = other.lang;
        participant = other.participant;
        guestFirst = other.guestFirst;
        guestLast = other.guestLast;
        sender = other.sender;
        sendFailed = other.sendFailed;
        createdTs = other.createdTs;
        memberList = other.memberList;
        members = other.members;
        attachments = other.attachments;
    }

    public String getMsgId() { return msgId; }
    public void setMsgId(String msgId) { this.msgId = msgId; }
    public String getCustomType() { return customType; }
    public void setCustomType(String customType) { this.customType = customType; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getWindowId() { return windowId; }
    public void setWindowId(String windowId) { this.windowId = windowId; }
    public String getDomain() { return domain; }
    public void setDomain(String domain) { this.domain = domain; }
    public String getTo() { return to; }
    public void setTo(String to) { this.to = to; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public String getContactId() { return contactId; }
    public void setContactId(String contactId) { this.contactId = contactId; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    public String getLang() { return lang; }
    public void setLang(String lang) { this.lang = lang; }
    public String getParticipant() { return participant; }
    public void setParticipant(String participant) { this.participant = participant; }
    public String getGuestFirst() { return guestFirst; }
    public void setGuestFirst(String guestFirst) { this.guestFirst = guestFirst; }
    public String getGuestLast() { return guestLast; }
    public void setGuestLast(String guestLast) { this.guestLast = guestLast; }
    public boolean isSender() { return sender; }
    /**
     * The setter's name differs from the isSender getter, so callers use setIsSender.
     */
    public void setIsSender(boolean sender) { this.sender = sender; }
    public boolean isSendFailed() { return sendFailed; }
    public void setSendFailed(boolean sendFailed) { this.sendFailed = sendFailed; }
    @Override
    public long getCreatedTs() { return createdTs; }
    public void setCreatedTs(long createdTs) { this.createdTs = createdTs; }
    public List<GroupMember> getMemberList() { return memberList; }
    public void setMemberList(List<GroupMember> memberList) { this.memberList = memberList; }
    public ArrayList<JID> getMembers() { return members; }
    public void setMembers(ArrayList<JID> members) { this.members = members; }
    public List<AttachmentBean> getAttachments() { return attachments; }
    public void setAttachments(List<AttachmentBean> attachments) { this.attachments = attachments; }
}
