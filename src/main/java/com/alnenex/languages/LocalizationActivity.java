package com.alnenex.languages;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Locale;

/**
 * Base of the screens that follow the language chosen in the settings: the stored language is
 * applied before the screen's layout is made, and setLanguage stores a new one and recreates the
 * screen in it.
 */
public class LocalizationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyLanguage(LanguageSetting.getLanguage());
        super.onCreate(savedInstanceState);
    }

    public String getLanguage() {
        return LanguageSetting.getLanguage();
    }

    public void setLanguage(String language) {
        if (language.equalsIgnoreCase(getLanguage())) {
            return;
        }
        LanguageSetting.setLanguage(language);
        applyLanguage(language);
        recreate();
    }

    private void applyLanguage(String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration(getResources().getConfiguration());
        config.setLocale(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        getApplicationContext().getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
}
