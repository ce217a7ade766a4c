package org.belrito.iris.items;

/** An entry of a conversation list, placed in time by its creation time. */
public interface ChatItem {
    long getCreatedTs();
}
