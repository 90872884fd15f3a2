package com.galrorio.library;

import android.content.Context;

/**
 * Process-wide mutable state. context stays null until some code assigns it.
 */
public class Globals {

    public static boolean isTest = false;
    public static Context context = null;
}
