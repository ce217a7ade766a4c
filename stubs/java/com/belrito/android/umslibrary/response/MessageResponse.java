// Stands in for the maker's UMS library (umslibrary) bean: the server's answer to a message fetch or send.
package com.belrito.android.umslibrary.response;

import com.belrito.android.umslibrary.model.JID;

import java.util.ArrayList;
import java.util.List;

public class MessageResponse {
    private List<Message> messages;
    private String syncToken;

    public List<Message> getMessages() {
        return messages;
    }

    public String getSyncToken() {
        return syncToken;
    }

    public static class Message {
        private String msgId;
        private String from;
        private String to;
        private String type;
        private String body;
        private String windowId;
        private String domain;
        private String lang;
        private long createdTs;
        private Attachment attachment;
        private ArrayList<JID> members;

        /** The file sent with the message (id, url to fetch it, name), or null. */
        public Attachment getAttachment() {
            return attachment;
        }

        public String getMsgId() {
            return msgId;
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }

        public String getType() {
            return type;
        }

        public String getBody() {
            return body;
        }

        public String getWindowId() {
            return windowId;
        }

        public String getDomain() {
            return domain;
        }

        public String getLang() {
            return lang;
        }

        public long getCreatedTs() {
            return createdTs;
        }

        /** The members of a group list message (groupalias, groupbroadcast, groupalert), or null. */
        public ArrayList<JID> getMembers() {
            return members;
        }
    }

    public static class Attachment {
        private String id;
        private String url;
        private String name;

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public String getName() {
            return name;
        }
    }
}
