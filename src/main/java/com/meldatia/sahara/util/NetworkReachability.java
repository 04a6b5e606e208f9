/*
 * Reports whether the device has an active, available and connected network, returning false
 * instead of throwing when the context or ConnectivityManager is null or the query fails.
 */
package com.meldatia.sahara.util;

import android.content.Context;
import android.net.ConnectivityManager;

import com.meldatia.sahara.common.SaharaLogger;

public class NetworkReachability {

    public static final String TAG = NetworkReachability.class.getSimpleName();

    public static boolean checkInternetConnectivity(Context context) {
        boolean isConnected = false;

        if (context != null) {
            ConnectivityManager connec
                    = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connec != null) {

                try {
                    // The null check comes first so that having no active network yields false
                    // instead of a NullPointerException.
                    if (connec.getActiveNetworkInfo() != null && connec.getActiveNetworkInfo().isAvailable() && connec.getActiveNetworkInfo().isConnected()) {
                        isConnected = true;
                    }
                } catch (Exception e) {
                    SaharaLogger.e(TAG, "error in checking for internet availability");
                }
            }
        }
        return isConnected;
    }
}
