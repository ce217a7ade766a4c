package org.belrito.iris.manager;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.TDS.UC.mob.android.Prod.R;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.datamodel.NotificationModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The notifications of the home screen's notification panel. Updates are scheduled by type and
 * turned into notifications by processUpdates(); the attached home screen shows the newest one.
 */
public class NotificationCenter {

    /** Notification id of the "update call option" notice (opens the default screen). */
    static final int ID_UPDATE_CALL_OPTION = 1012;

    private static NotificationCenter instance;

    private final List<NotificationEntry> entries = new ArrayList<>();
    private final Set<String> scheduled = new LinkedHashSet<>();
    private WeakReference<HomeScreenActivity> screen = new WeakReference<>(null);

    public static class NotificationEntry extends NotificationModel {
        final String type;

        NotificationEntry(int id, String type, String text) {
            super(id, text);
            this.type = type;
        }
    }

    public static synchronized NotificationCenter getInstance() {
        if (instance == null) {
            instance = new NotificationCenter();
        }
        return instance;
    }

    public void attach(HomeScreenActivity activity) {
        screen = new WeakReference<>(activity);
        show();
    }

    public synchronized int getCount() {
        return entries.size();
    }

    /** The notifications, newest last. */
    public synchronized List<NotificationEntry> getNotifications() {
        return new ArrayList<>(entries);
    }

    public synchronized boolean isUpdateScheduled() {
        return !scheduled.isEmpty();
    }

    public synchronized void scheduleUpdate(String type) {
        scheduled.add(type);
    }

    /** Turns every scheduled update into a notification (one per type). */
    public void processUpdates() {
        synchronized (this) {
            for (String type : scheduled) {
                if (findByType(type) == null && "update_call_option".equals(type)) {
                    entries.add(new NotificationEntry(ID_UPDATE_CALL_OPTION, type, IrisApp.getInstance().getString(R.string.call_settings)));
                }
            }
            scheduled.clear();
        }
        show();
    }

    public synchronized NotificationEntry findNotification(int id) {
        for (NotificationEntry entry : entries) {
            if (entry.getId() == id) {
                return entry;
            }
        }
        return null;
    }

    /** Removes the notification from the panel and from the status bar. */
    public void cancelNotification(NotificationEntry entry) {
        synchronized (this) {
            entries.remove(entry);
        }
        ((NotificationManager) IrisApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(entry.getId());
        show();
    }

    public synchronized void clear() {
        entries.clear();
        scheduled.clear();
        screen.clear();
    }

    private NotificationEntry findByType(String type) {
        for (NotificationEntry entry : entries) {
            if (entry.type.equals(type)) {
                return entry;
            }
        }
        return null;
    }

    /** Opens the panel with the newest notification on the attached home screen (none left: closes it). */
    private void show() {
        final HomeScreenActivity activity = screen.get();
        final NotificationEntry newest;
        synchronized (this) {
            newest = entries.isEmpty() ? null : entries.get(entries.size() - 1);
        }
        if (activity != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!activity.isFinishing()) {
                    activity.openNotification(newest);
                }
            });
        }
    }
}
