package org.belrito.iris.listener;

import org.belrito.iris.datamodel.NotificationModel;

/** Implemented by the home screen: decides whether it may start, and opens in-app notifications. */
public interface ActivityLaunchGate {

    boolean canLaunchActivity();

    /** A null model closes the notification panel. */
    void openNotification(NotificationModel model);
}
