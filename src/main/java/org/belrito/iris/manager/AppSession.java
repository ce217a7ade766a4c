package org.belrito.iris.manager;

import android.text.TextUtils;

import com.belrito.android.xsilibrary.core.PullCallResponse;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.belrito.android.xsilibrary.model.ContactRef;

import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.http.ApiService;
import org.belrito.iris.managers.ContactStore;
import org.belrito.iris.util.DynamicBranding;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The signed-in session as the screens see it: the user and profile, the XSP (the user's
 * services server), the sign-in state, and what is asked of the server for this session
 * (login tokens, the call that can be pulled).
 */
public class AppSession {

    /** Sign-in states: signed in, signing or signed out (setLoginState(1) at sign-out). */
    private static final int STATE_SIGNED_IN = 0;
    private static final int STATE_SIGNED_OUT = 1;

    private static AppSession instance;

    private XspConfig xspConfig;
    private int loginState = STATE_SIGNED_IN;
    // The profile of the session that was signed out; a sign-in loads a new one.
    private UserProfileData endedSession;

    /** Where the user's XSI services are reached. */
    public static class XspConfig {
        private final String xsp;

        XspConfig(String xsp) {
            this.xsp = xsp;
        }

        public String getXsp() {
            return xsp;
        }
    }

    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    /** A room bridge's dialable address: the member address without its "sip:" / "tel:" scheme. */
    public static String getBridgeAddress(String address) {
        return address == null ? null : address.replaceFirst("(?i)^(sip|tel):", "");
    }

    /** The signed-in user's id, null when nobody is signed in. */
    public String getSessionInfo() {
        return ApiService.getInstance().isLoggedIn() ? ApiService.getInstance().getUserId() : null;
    }

    /** The session while one is open (signed in and not signed out since), else null. */
    public synchronized Object getActiveSession() {
        return signedIn() ? getSessionInfo() : null;
    }

    public UserProfileData getUserProfile() {
        return SessionManager.getInstance().getUserData();
    }

    public String getBwUserId() {
        UserProfileData profile = getUserProfile();
        return profile != null ? profile.getUserId() : ApiService.getInstance().getUserId();
    }

    /** A contact the app knows by JID, number or user part; null when unknown. */
    public ContactRef findContact(String recipient) {
        ContactBean contact = ContactStore.getInstance().findContactById(recipient);
        return contact == null ? null : ContactStore.getInstance().toContactRef(contact);
    }

    /** Busy while signing out or while the session data is not loaded. */
    public synchronized boolean isBusy() {
        return !signedIn() || !ApiService.getInstance().isSessionReady();
    }

    /** Takes the XSP from the server address the app signed in with. */
    public synchronized void prepareLogin() {
        String server = DynamicBranding.getServerUrl();
        xspConfig = TextUtils.isEmpty(server) ? null : new XspConfig(server);
    }

    public synchronized XspConfig getXspConfig() {
        return xspConfig;
    }

    public Observable<String> requestLoginToken() {
        return SessionManager.getInstance().fetchLoginToken().observeOn(AndroidSchedulers.mainThread());
    }

    /** Signed in unless signed out since; a newer session (a new profile) counts as signed in again. */
    private synchronized boolean signedIn() {
        UserProfileData profile = getUserProfile();
        if (loginState != STATE_SIGNED_IN && profile != null && profile != endedSession) {
            loginState = STATE_SIGNED_IN;
        }
        return loginState == STATE_SIGNED_IN;
    }

    public Observable<PullCallResponse> getPullCallInfo() {
        return ApiService.getInstance().getPullCallInfo();
    }

    public synchronized void setLoginState(int state) {
        loginState = state;
        if (state != STATE_SIGNED_IN) {
            endedSession = getUserProfile();
        }
    }

    /** Signed out: the session's XSP and user data are dropped. */
    public synchronized void setLoggedOut(boolean loggedOut) {
        setLoginState(loggedOut ? STATE_SIGNED_OUT : STATE_SIGNED_IN);
        if (loggedOut) {
            xspConfig = null;
            SessionManager.getInstance().clear();
        }
    }
}
