// Stand-in for the maker's common library (com.belrito.android.common.activity): what the library's calling and session parts call back on the home activity.
package com.belrito.android.common.activity;

import com.belrito.android.common.calls.Call;

public interface ActivityCallback {
    void onCallStateChanged(Call call, boolean isHOBO);
    void showXsiCall();
    void showChatTab();
    void showDialpadTab();
    void showVoiceMailTab();
    void showCallLogTab();
    void updateCurrentCalls();
    void onLogout();
    void onLoadComplete();
}
