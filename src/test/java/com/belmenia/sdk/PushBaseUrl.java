package com.belmenia.sdk;

/**
 * The one way tests point the SDK at the push stand-in server and back (Global.setBaseURL and
 * Carnival.stopEngine are package-private).
 */
public final class PushBaseUrl {

    /** The endpoint a fresh process has; read on the first app start, before any test changes it. */
    private static final String DEFAULT = Global.getBaseURL();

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

    /** Stops the engine and sets the default endpoint again, as a new process starts. */
    public static void restore() {
        set(DEFAULT);
    }
}
