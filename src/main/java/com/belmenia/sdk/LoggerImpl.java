package com.belmenia.sdk;

import android.util.Log;

/**
 * The default logger, writing to the Android log.
 */
class LoggerImpl implements Logger {

    @Override
    public void d(String tag, String message) {
        Log.d(tag, message);
    }

    @Override
    public void e(String tag, String message) {
        Log.e(tag, message);
    }
}
