package org.belrito.iris.manager;

import org.belrito.iris.managers.ConversationStore;

/**
 * Message figures for the home screen.
 */
public class MessageManager {

    private static MessageManager instance;

    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    /** Unread messages over all conversations. */
    public int getUnreadCount() {
        return ConversationStore.getInstance().getTotalUnreadCount();
    }
}
