// Stands in for the maker's UMS library (umslibrary) bean: the body of a message send.
package com.belrito.android.umslibrary.request;

import com.belrito.android.umslibrary.model.JID;

import org.belrito.iris.datamodel.db.MessageBean;

import java.util.ArrayList;

public class SendMessageRequest {
    // Kept for the sender, who stores the bean once the server answers; not sent.
    private transient MessageBean message;
    private String msgId;
    private String from;
    private String to;
    private String type;
    private String body;
    private String windowId;
    private String domain;
    private String contactId;
    private ArrayList<JID> members;

    public void setMessage(MessageBean message) {
        this.message = message;
        msgId = message.getMsgId();
        from = message.getFrom();
        to = message.getTo();
        type = message.getType();
        body = message.getBody();
        windowId = message.getWindowId();
        domain = message.getDomain();
        contactId = message.getContactId();
        members = message.getMembers();
    }

    public MessageBean getMessage() {
        return message;
    }
}
