// Stand-in for the maker's UC configuration (com.belrito.android.common.config): the calling service's settings, filled by whoever loads them.
package com.belrito.android.common.config;

public class UCConfiguration {
    private boolean chatAllowed;
    private String guestJoinLink;

    public boolean isChatAllowed() { return chatAllowed; }
    public void setChatAllowed(boolean chatAllowed) { this.chatAllowed = chatAllowed; }

    public String getGuestJoinLink() { return guestJoinLink; }
    public void setGuestJoinLink(String guestJoinLink) { this.guestJoinLink = guestJoinLink; }
}
