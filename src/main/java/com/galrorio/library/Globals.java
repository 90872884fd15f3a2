package com.galrorio.library;

import android.content.Context;

/**
 * Process-wide mutable state. context is the application, set when it starts.
 */
public class Globals {

    public static boolean isTest = false;
    public static Context context = null;
}
