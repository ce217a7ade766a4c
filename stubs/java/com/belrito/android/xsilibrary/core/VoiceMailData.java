// Stands in for the maker's XSI library (xsilibrary) bean: the user's voicemail box.
package com.belrito.android.xsilibrary.core;

import java.util.List;

public class VoiceMailData {
    private List<Message> messages;

    public List<Message> getMessages() {
        return messages;
    }

    public static class Message {
        private String from;
        private long time;
        private int duration;
        private boolean read;

        public String getFrom() {
            return from;
        }

        public boolean isRead() {
            return read;
        }
    }
}
