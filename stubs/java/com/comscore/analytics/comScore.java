// Stand-in for com.comscore.analytics.comScore of the comScore analytics library (the served 6.x
// library lacks this class): it sends nothing and keeps what it is given, readable through the getters.
package com.comscore.analytics;

import android.content.Context;

public class comScore {

    private static Context appContext;
    private static String customerC2;
    private static String publisherSecret;
    private static int autoUpdateInterval;
    private static boolean autoUpdateForegroundOnly;
    private static boolean autoUpdateEnabled;

    private comScore() {
    }

    public static synchronized void setAppContext(Context context) {
        appContext = context;
    }

    public static synchronized Context getAppContext() {
        return appContext;
    }

    /**
     * Turns on the periodic update.
     *
     * @param intervalSeconds time between updates, in seconds
     * @param foregroundOnly  true to update only while the app is in the foreground
     */
    public static synchronized void enableAutoUpdate(int intervalSeconds, boolean foregroundOnly) {
        autoUpdateEnabled = true;
        autoUpdateInterval = intervalSeconds;
        autoUpdateForegroundOnly = foregroundOnly;
    }

    public static synchronized boolean isAutoUpdateEnabled() {
        return autoUpdateEnabled;
    }

    public static synchronized int getAutoUpdateInterval() {
        return autoUpdateInterval;
    }

    public static synchronized boolean isAutoUpdateForegroundOnly() {
        return autoUpdateForegroundOnly;
    }

    public static synchronized void setCustomerC2(String c2) {
        customerC2 = c2;
    }

    public static synchronized String getCustomerC2() {
        return customerC2;
    }

    public static synchronized void setPublisherSecret(String secret) {
        publisherSecret = secret;
    }

    public static synchronized String getPublisherSecret() {
        return publisherSecret;
    }
}
