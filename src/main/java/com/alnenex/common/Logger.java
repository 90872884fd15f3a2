package com.alnenex.common;

import android.util.Log;

/**
 * The app's log: messages and exceptions go to the Android log under the app's tag.
 */
public class Logger {
    private static final String TAG = "GalroRio";

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
