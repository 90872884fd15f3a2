/* Stand-in for the GCM client's com.google.android.gcm.GCMRegistrar: written from this project's callers.
 * Google's push service can't be had, so register() sends nothing out: it asks the registration service for
 * the given sender ids by broadcast, which no device service answers here; the app stays unregistered. */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public final class GCMRegistrar {
    static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(ACTION_REGISTER);
        intent.setPackage("com.google.android.gsf");
        intent.putExtra("app", context.getPackageName());
        intent.putExtra("sender", TextUtils.join(",", senderIds));
        context.sendBroadcast(intent);
    }
}
