// Stands in for the maker's XSI library (xsilibrary) bean: the user's voicemail box.
package com.belrito.android.xsilibrary.core;

import java.util.List;

public class VoiceMailData {
    private List<Message> messages;

    public List<Message> getMessages() {
        return messages;
    }

    public static class Message {
        private boolean read;

        public boolean isRead() {
            return read;
        }
    }
}
