/*
 * Passes tag and message straight to Android's Log at info or error level.
 */
package com.syvorix.imusic.utils;

import android.util.Log;

public class XLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
