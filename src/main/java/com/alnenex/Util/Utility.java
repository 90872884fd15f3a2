/*
 * Reads, writes and removes entries in the private "hydra_pref" SharedPreferences file. Every
 * method opens that same file by name, so keys are shared across all of them.
 */
package com.alnenex.Util;

import android.content.Context;
import android.content.SharedPreferences;

public class Utility {

    public static void writeSharedPreferences(Context cntx, String key, String value) {
        SharedPreferences pref = cntx.getSharedPreferences(
                "hydra_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        // apply queues an asynchronous write, and commit then writes synchronously on the calling
        // thread, so this call blocks until the value is stored.
        editor.apply();
        editor.commit();
    }

    public static void writeSharedPreferencesBool(Context cntx, String key, boolean value) {
        SharedPreferences pref = cntx.getSharedPreferences(
                "hydra_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static String getAppPrefString(Context context, String key) {
        try {
            SharedPreferences appPref = context.getSharedPreferences("hydra_pref", Context.MODE_PRIVATE);
            // A missing key returns the built-in web service base URL as the default, and any
            // exception returns an empty string.
            return appPref.getString(key, "https://www.service-host.example/WebService/resources/");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    public static boolean getAppPrefBool(Context context, String key, boolean isUIUpdate) {
        try {
            SharedPreferences appPref = context.getSharedPreferences("hydra_pref", Context.MODE_PRIVATE);
            // isUIUpdate is only the default for a missing key; an exception returns true whatever
            // it holds.
            return appPref.getBoolean(key, isUIUpdate);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public static void deleteSharedPreferences(Context context, String key) {
        // commit removes the key synchronously; removing a key that is not there changes nothing.
        context.getSharedPreferences("hydra_pref", Context.MODE_PRIVATE).edit().remove(key).commit();
    }
}
