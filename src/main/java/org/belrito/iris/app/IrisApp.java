package org.belrito.iris.app;

import android.app.Application;

import com.belrito.android.logging.Logger;

import org.belrito.iris.database.DatabaseHelper;
import org.belrito.iris.datamodel.db.ContactDao;

public class IrisApp extends Application {

    private static final String TAG = "IrisApp";
    private static IrisApp instance;

    private final AppState appState = new AppState();
    private ContactDao contactDao;
    private boolean loggedIn;
    private int state;

    public static IrisApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** Opens the local stores; a process started without them (e.g. after a kill) calls this. */
    public void initializeServices() {
        Logger.debug(TAG, "initializeServices");
        contactDao = new ContactDao(DatabaseHelper.getInstance(this));
    }

    /** The local database: rooms, messages and their attachments. */
    public DatabaseHelper getDataStore() {
        return DatabaseHelper.getInstance(this);
    }

    /** Null until initializeServices has run, and again after releaseResources. */
    public ContactDao getContactDao() {
        return contactDao;
    }

    public void releaseResources() {
        contactDao = null;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /** Sign-in state of the app, 0 = signed out. */
    public void setState(int state) {
        this.state = state;
    }

    public AppState getAppState() {
        return appState;
    }

    /** Transient app-wide values of the current sign-in. */
    public static class AppState {
        private String launchMessage;

        public void setLaunchMessage(String launchMessage) {
            this.launchMessage = launchMessage;
        }

        public void reset() {
            launchMessage = null;
        }
    }
}
