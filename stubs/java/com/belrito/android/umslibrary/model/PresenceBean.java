// Stand-in for the maker's UMS library (com.belrito.android.umslibrary.model): one user's presence (JSON keys showValue, presenceText).
package com.belrito.android.umslibrary.model;

public class PresenceBean {
    public enum PresenceState { PRESENCE_PENDING, PRESENCE_OFFLINE }

    private String showValue;
    private String presenceText;

    public PresenceBean() {}

    public PresenceBean(String presenceText) { this.presenceText = presenceText; }

    public String getShowValue() { return showValue; }
    public String getPresenceText() { return presenceText; }
}
