// Stand-in for com.google.android.gms.iid.InstanceIDListenerService of play-services-iid (not
// served): a Service on which every start means "the token must be refreshed".
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    /**
     * Called when the token may have changed. The default does nothing; subclasses override it.
     */
    public void onTokenRefresh() {
    }

    /**
     * Calls onTokenRefresh on the calling (main) thread, then stops this start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
