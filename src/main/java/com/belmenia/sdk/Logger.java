package com.belmenia.sdk;

/**
 * The SDK's log output. Carnival.setLogger replaces the default {@link LoggerImpl}.
 */
public interface Logger {
    void d(String tag, String message);

    void e(String tag, String message);
}
