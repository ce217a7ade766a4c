// Stand-in for the maker's calling library (com.belrito.android.common.calls): the user's call settings, kept in memory until clear() (sign out).
package com.belrito.android.common.calls;

public class CallSettings {
    private static CallSettings instance;
    private int outgoingCallOption;
    private String ownPhoneNumber;

    public static synchronized CallSettings getInstance() {
        if (instance == null) instance = new CallSettings();
        return instance;
    }

    public static synchronized void clear() { instance = null; }

    /** 3 means VoIP. */
    public synchronized int getOutgoingCallOption() { return outgoingCallOption; }
    public synchronized void setOutgoingCallOption(int option) { outgoingCallOption = option; }

    public synchronized void setOwnPhoneNumber(String number) { ownPhoneNumber = number; }
}
