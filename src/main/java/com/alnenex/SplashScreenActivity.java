package com.alnenex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alnenex.activity.DrawerActivity;
import com.alnenex.common.Preferences;

/**
 * The launcher: a signed-in user goes straight to the home drawer, anyone else to the sign-in screen.
 */
public class SplashScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<?> next = Preferences.getIsLogin() ? DrawerActivity.class : LoginActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
