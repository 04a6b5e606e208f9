/*
 * Logging wrapper whose d, i, v, e and w methods discard their arguments, so only c writes
 * anything, at verbose level through android.util.Log.
 */
package com.meldatia.sahara.common;

import android.util.Log;

public class SaharaLogger {

    public static void d(String tag, String message) {
    }

    public static void i(String tag, String message) {
    }

    public static void v(String tag, String message) {
    }

    public static void e(String tag, String message) {
    }

    public static void w(String tag, String message) {
    }


    public static void c(String tag, String message) {

        Log.v(tag, message);
    }



}
