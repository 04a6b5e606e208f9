/*
 * Holds SDK-wide constants (log tag, version strings, preferences key, broadcast actions, the
 * notification-ID extra key) and the mutable base URL for device requests.
 */
package com.belmenia.sdk;

class Global {
    
    // ******* Debug Flag ********
    public static final boolean DEBUG = false;
    // ***************************
    
    public static final String LOG_TAG = "Carnival";

    public static final String SDK_VERSION = "3.7.0";
    public static final String API_VERSION = "7";
    public static final String PREFS_KEY = "CorePushPrefs";
    public static final String PLATFORM = "Android";

    public static final String CARNIVAL_IN_APP_TAPPED = "com.carnivalmobile.DISPLAY_STREAM";
    /**
     * GcmIntentService broadcasts this action, with the message ID as an extra, after handling a
     * regular push.
     */
    public static final String CARNIVAL_MESSAGE_RECEIVED = "com.belmenia.MessageIntent";

    @Deprecated
    public static final String EXTRA_MESSAGE_URI = "EXTRA_MESSAGE_URI";

    /**
     * Name of extra parameter in notification intent.
     */
    public static final String EXTRA_NOTIFICATION_ID = "_nid";

    private static String BASE_URL = "https://devices.carnivalmobile.com";

    // Changing the base URL stops the running engine
    protected static void setBaseURL(String url) {
        // The comparison ignores case, so a URL differing only in case leaves the engine running;
        // a null URL is never equal and stops it.
        if (!BASE_URL.equalsIgnoreCase(url)) {
            Carnival.stopEngine();
        }
        BASE_URL = url;
    }

    protected static String getBaseURL() {
        return BASE_URL;
    }

}
