package com.galrorio.library;

import android.util.Log;

/**
 * Log wrapper of the network classes: errors go to the Android log.
 */
public class AndroidLog {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void printStackTrace(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }
}
