package com.alnenex.languages;

import android.content.Context;

import com.alnenex.application.GalroRioApplication;

/**
 * The language the user chose (a code such as "en" or "de"), kept in the app's preferences.
 */
public class LanguageSetting {
    private static final String PREFS = "GALRORIO_APPLICATION";
    private static final String KEY = "language";

    public static String getLanguage() {
        return GalroRioApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "en");
    }

    static void setLanguage(String language) {
        GalroRioApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, language).commit();
    }
}
