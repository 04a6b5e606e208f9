package com.belmenia.sdk;

/**
 * Lets tests outside the SDK's package point it at the push stand-in server (Global.setBaseURL is
 * package-private).
 */
public final class PushBaseUrl {

    private PushBaseUrl() {
    }

    /**
     * Stops the engine, dropping the device cached by an earlier test, and sets the base URL; the
     * caller starts the engine again.
     */
    public static void set(String url) {
        Carnival.stopEngine();
        Global.setBaseURL(url);
    }
}
