/*
 * Keeps a static reference to the Application, set in onCreate, so code without a Context can get
 * the application context. getAppContext returns null until onCreate has run.
 */
package com.alnenex;

import android.app.Application;
import android.content.Context;

public class HydrometApplication extends Application {

    private static HydrometApplication hydrometApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        hydrometApplication = this;
    }
    public static Context getAppContext() {
        if (hydrometApplication != null) {
            return hydrometApplication.getApplicationContext();
        }
        return null;
    }
}
