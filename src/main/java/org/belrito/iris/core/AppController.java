package org.belrito.iris.core;

import android.content.Intent;

import com.belrito.android.common.calls.CallSettings;
import com.belrito.android.logging.Logger;
import com.belrito.android.xsilibrary.core.VoiceMailData;

import org.belrito.iris.call.CallManager;
import org.belrito.iris.http.ApiService;
import org.belrito.iris.manager.SessionManager;

/**
 * The app's controller for the calling side the home screen drives: voicemail counts, the call
 * service's run state, missed-call intents and shutdown.
 */
public class AppController {
    private static final String TAG = "AppController";
    private static AppController instance;
    private final CallService callService = new CallService();

    public static synchronized AppController getInstance() {
        if (instance == null) {
            instance = new AppController();
        }
        return instance;
    }

    public static boolean isInitialized() {
        return CallManager.isInitialized();
    }

    public int getVoiceMailCount() {
        VoiceMailData data = SessionManager.getInstance().getVoiceMailData();
        return data == null || data.getMessages() == null ? 0 : data.getMessages().size();
    }

    public int getUnreadVoiceMailCount() {
        VoiceMailData data = SessionManager.getInstance().getVoiceMailData();
        int count = 0;
        if (data != null && data.getMessages() != null) {
            for (VoiceMailData.Message message : data.getMessages()) {
                if (!message.isRead()) count++;
            }
        }
        return count;
    }

    public void refreshCallState() {
        if (isInitialized()) CallManager.getInstance().refreshCallSettings();
    }

    public boolean isOutgoingCallEnabled() {
        return CallManager.getInstance().isVoipAvailable();
    }

    public CallService getCallService() {
        return callService;
    }

    public boolean isSignedIn() {
        return ApiService.getInstance().isLoggedIn();
    }

    /** A missed-call notification opens the call history. */
    public void handleMissedCallIntent(Intent intent) {
        Logger.debug(TAG, "missed call intent " + intent.getAction());
        CallManager.getInstance().handleIntent(intent);
    }

    public void resumeServices() {
        if (isSignedIn() && !callService.isRunning() && isInitialized()) callService.start();
    }

    /** Stops the call service; without a pending login token the call module is shut down too. */
    public void shutdown(boolean keepSession) {
        callService.stop();
        if (!keepSession) {
            CallManager.getInstance().shutdown();
            CallSettings.clear();
        }
    }

    /** Run state of the calling service: started while the home screen is in front. */
    public static class CallService {
        private boolean running;
        private boolean paused;

        public void start() {
            running = true;
            paused = false;
        }

        public void pause() {
            paused = true;
        }

        public void stop() {
            running = false;
        }

        public boolean isRunning() {
            return running && !paused;
        }
    }
}
