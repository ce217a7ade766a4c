// Stand-in for the maker's call controller (com.belrito.android.common.calls.controller): calling (device + SIP server) is not
// rebuilt; each call placed is recorded (number, voice/video) so a test can read it, and the UC configuration is kept.
package com.belrito.android.common.calls.controller;

import com.belrito.android.common.calls.Call;
import com.belrito.android.common.config.UCConfiguration;
import com.belrito.android.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class CallController {
    private static CallController instance;
    private final UCConfiguration ucConfiguration = new UCConfiguration();
    private final List<Call> placedCalls = new ArrayList<>();

    public static synchronized CallController getInstance() {
        if (instance == null) instance = new CallController();
        return instance;
    }

    public UCConfiguration getUCConfiguration() { return ucConfiguration; }

    public synchronized Call placeCall(String number, boolean video) {
        Call call = new Call(number, video);
        Logger.info("CallController", "placeCall " + call);
        placedCalls.add(call);
        return call;
    }

    public synchronized List<Call> getPlacedCalls() { return new ArrayList<>(placedCalls); }
}
