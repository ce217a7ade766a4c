// Stand-in for the maker's call controller (com.belrito.android.common.calls.controller): calling (device + SIP server) is not
// rebuilt; each call placed is recorded (number, voice/video) so a test can read it, and the UC configuration is kept.
// endCall() ends the active call as the device does when the far end hangs up, and reports it to the registered activity.
package com.belrito.android.common.calls.controller;

import com.belrito.android.common.activity.ActivityCallback;
import com.belrito.android.common.calls.Call;
import com.belrito.android.common.config.UCConfiguration;
import com.belrito.android.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class CallController {
    private static CallController instance;
    private final UCConfiguration ucConfiguration = new UCConfiguration();
    private final List<Call> placedCalls = new ArrayList<>();
    private ActivityCallback activityCallback;
    private Call activeCall;

    public static synchronized CallController getInstance() {
        if (instance == null) instance = new CallController();
        return instance;
    }

    public UCConfiguration getUCConfiguration() { return ucConfiguration; }

    public void setActivityCallback(ActivityCallback activityCallback) { this.activityCallback = activityCallback; }

    public synchronized Call placeCall(String number, boolean video) {
        Call call = new Call(number, video);
        Logger.info("CallController", "placeCall " + call);
        placedCalls.add(call);
        activeCall = call;
        return call;
    }

    public void endCall() {
        Call call;
        synchronized (this) {
            call = activeCall;
            activeCall = null;
        }
        if (call == null) return;
        call.setEnded(true);
        Logger.info("CallController", "endCall " + call);
        if (activityCallback != null) activityCallback.onCallStateChanged(call, false);
    }

    public synchronized List<Call> getPlacedCalls() { return new ArrayList<>(placedCalls); }
}
