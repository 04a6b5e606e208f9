/*
 * Refreshes the GCM token by running the refresh runnable directly on the callback's thread.
 */
package com.belmenia.sdk;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GcmInstanceIdService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Runnable runnable = new RequestRunnable.RefreshGcmTokenRunnable(this);
        runnable.run();
    }
}
