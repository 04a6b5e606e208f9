// Stand-in for com.google.android.gms.gcm.GcmListenerService of play-services-gcm (not served):
// a Service that hands each start Intent's extras to onMessageReceived as one downstream message.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /**
     * Called for each message. The default does nothing; subclasses override it.
     *
     * @param from the sender id, taken from the "from" extra
     * @param data the remaining extras of the start Intent
     */
    public void onMessageReceived(String from, Bundle data) {
    }

    /**
     * Delivers the message on the calling (main) thread, then stops this start. The Intent's extras
     * are the message; the "from" extra is the sender and is taken out of the data.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            String from = data.getString("from");
            data.remove("from");
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
