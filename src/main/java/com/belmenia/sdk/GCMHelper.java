/*
 * Checks whether Google Play services are usable on the device and stores the GCM project ID in a
 * process-wide static.
 */
package com.belmenia.sdk;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

class GCMHelper {

    /**
     * Static and shared across the process; null until setGcmProjectId is called.
     */
    private static String GcmProjectId;

    public static boolean checkPlayServices(Context context) {
        // Any non-SUCCESS code returns false; whether the error is user-recoverable only changes
        // the log message.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context.getApplicationContext());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Carnival.getLogger().d("Carnival", "Error registering for GCM, Will try again");
            } else {
                Carnival.getLogger().d("Carnival", "This device does not support GCM.");
            }
            return false;
        }

        Carnival.getLogger().d("Carnival", "This device supports GCM.");
        return true;
    }

    public static String getGcmProjectId() {
        return GcmProjectId;
    }

    public static void setGcmProjectId(String gcmProjectId) {
        GcmProjectId = gcmProjectId;
    }

}
