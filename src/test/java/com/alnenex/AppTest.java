package com.alnenex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.alnenex.Util.Utility;
import com.alnenex.common.Preferences;
import com.alnenex.services.utils.WSUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import webservice.WebServiceStandIn;

/** Starts the web-service stand-in on loopback with the test data and points the app at it over Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected WebServiceStandIn server;
    protected Application app;

    @Before
    public void startService() throws Exception {
        // UTC is set before any activity is built, so date arithmetic in the tests does not depend
        // on the machine's time zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        startService(Paths.get("src/test/resources/webservice-data.json"));
    }

    /** (Re)starts the stand-in on the data file and points the app at it. */
    protected void startService(Path data) throws Exception {
        if (server != null) {
            server.stop();
        }
        // Port 0 lets the system choose a free port; baseUrl() then holds the port actually used.
        server = WebServiceStandIn.start(0, data);
        app = RuntimeEnvironment.getApplication();
        Utility.writeSharedPreferences(app, WSUtils.PREFS_BASE_URL, server.baseUrl());
        WSUtils.isBaseURLChanged(app);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes code that asks for the active network find a connected Wi-Fi one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stopService() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (background requests finish on real threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        // Gives up after 15 s. The assert after the loop checks once more, so a condition that
        // became true at the deadline still passes.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // idle() runs the work queued on the main looper, such as callbacks posted by finished
            // background requests, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of letting the loop keep polling.
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits until no request's progress dialog shows any more. */
    protected static void waitForRequests() {
        // Requests count as finished once no ProgressDialog is showing, so a request that shows no
        // such dialog is not waited for.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Signs in through the login screen, as the user does; returns the intent it starts. */
    protected Intent signIn(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etUserName, user);
        type(login, R.id.etPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        // A one-element array, because the lambda can only assign through an effectively final
        // reference; it holds the intent found when the wait ends.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertTrue(Preferences.getIsLogin());
        return next[0];
    }
}
