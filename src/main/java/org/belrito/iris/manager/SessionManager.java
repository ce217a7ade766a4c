package org.belrito.iris.manager;

import com.belrito.android.xsilibrary.core.UserProfileData;
import com.belrito.android.xsilibrary.core.VoiceMailData;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import org.belrito.iris.http.HttpManager;

/**
 * The signed-in user's data as the server sent it at sign-in (profile, voicemail box) and the
 * short-lived login tokens the server issues for single sign-on into its web pages.
 */
public class SessionManager {

    private static SessionManager instance;

    private volatile UserProfileData userData;
    private volatile VoiceMailData voiceMailData;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /** Asks the server for a new login token; runs on the I/O scheduler. */
    public Observable<String> fetchLoginToken() {
        return Observable.fromCallable(() -> HttpManager.getInstance().requestLoginToken())
                .subscribeOn(Schedulers.io());
    }

    public UserProfileData getUserData() {
        return userData;
    }

    public void setUserData(UserProfileData userData) {
        this.userData = userData;
    }

    public VoiceMailData getVoiceMailData() {
        return voiceMailData;
    }

    public void setVoiceMailData(VoiceMailData voiceMailData) {
        this.voiceMailData = voiceMailData;
    }

    public void clear() {
        userData = null;
        voiceMailData = null;
    }
}
