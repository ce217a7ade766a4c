package org.belrito.iris.manager;

import com.belrito.android.common.calls.CallSettings;
import com.belrito.android.logging.Logger;

import org.belrito.iris.http.ApiService;

/**
 * The user's outgoing call option on the server (how calls are placed; 3 is VoIP): builds and
 * sends option requests. Its methods block; callers run them off the main thread.
 */
public class CallOptionsManager {

    private static final String TAG = "CallOptionsManager";
    /** Calls go out through the device's own phone unless the user chose otherwise. */
    private static final int OPTION_NATIVE = 1;
    private static CallOptionsManager instance;

    public static class CallOptionRequest {
        final int requestCode;
        final int option;

        CallOptionRequest(int requestCode, int option) {
            this.requestCode = requestCode;
            this.option = option;
        }
    }

    public static synchronized CallOptionsManager getInstance() {
        if (instance == null) {
            instance = new CallOptionsManager();
        }
        return instance;
    }

    public int getDefaultOutgoingCallOption() {
        return OPTION_NATIVE;
    }

    /** A request carrying the current outgoing call option. */
    public CallOptionRequest createRequest(int requestCode) {
        return new CallOptionRequest(requestCode, CallSettings.getInstance().getOutgoingCallOption());
    }

    public void sendRequest(CallOptionRequest request) {
        try {
            ApiService.getInstance().updateCallOption(request.requestCode, request.option);
        } catch (Exception e) {
            Logger.error(TAG, "Call option request " + request.requestCode + " failed", e);
        }
    }

    /** Reloads the server's settings so the given option shows its current state. */
    public void updateCallOption(int option) {
        Logger.debug(TAG, "Refreshing call option " + option);
        ApiService.getInstance().refreshData();
    }
}
