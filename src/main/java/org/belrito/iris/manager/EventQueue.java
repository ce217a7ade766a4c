package org.belrito.iris.manager;

import android.database.ContentObserver;
import android.net.Uri;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the app's change notices (URIs such as vcardupdate, mucroomlistupdate or
 * observer:callsettingsCompleted) to every registered observer, on the observer's own handler.
 */
public class EventQueue {

    private static EventQueue instance;

    private final CopyOnWriteArrayList<ContentObserver> observers = new CopyOnWriteArrayList<>();

    public static synchronized EventQueue getInstance() {
        if (instance == null) {
            instance = new EventQueue();
        }
        return instance;
    }

    public void registerObserver(ContentObserver observer) {
        observers.addIfAbsent(observer);
    }

    public void unregisterObserver(ContentObserver observer) {
        observers.remove(observer);
    }

    public void notifyChange(String uri) {
        Uri changed = Uri.parse(uri);
        for (ContentObserver observer : observers) {
            observer.dispatchChange(false, changed);
        }
    }
}
