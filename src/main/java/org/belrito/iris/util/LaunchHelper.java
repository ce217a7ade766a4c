package org.belrito.iris.util;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.manager.ModuleRouter;

/** Launch-time work once the home screen is up: reopens the room the user joined last. */
public class LaunchHelper {

    private final HomeScreenActivity activity;

    public LaunchHelper(HomeScreenActivity activity) {
        this.activity = activity;
    }

    public void start() {
        if (!activity.isFinishing() && ModuleRouter.getInstance().getRecentRoomId() != null) {
            activity.launchRecentJoinedRoom();
        }
    }
}
