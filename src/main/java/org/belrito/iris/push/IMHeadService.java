package org.belrito.iris.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The chat-head service of the background; the home screen stops it when it comes to the front. */
public class IMHeadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
