package com.selbelor.anhydrous.employee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.selbelor.anhydrous.employee.framework.BaseApplication;
import com.selbelor.anhydrous.employee.utils.SpUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;

/**
 * Starts the backend stand-in before the app's classes load (net.Api reads its address from the
 * "employee.api.ip" property) and gives the tests a way to wait for answers on the main thread.
 */
public abstract class AppTestSupport {

    static {
        BackendServer.ensureStarted();
    }

    /**
     * Robolectric never destroys the screens a test leaves open, and EventBus is one for the JVM:
     * take them off the bus so a later test's events don't reach them.
     */
    @After
    public void unsubscribeLeftScreens() {
        for (Activity activity : BaseApplication.mApplication.list_activities) {
            unsubscribe(activity);
            if (activity instanceof FragmentActivity) {
                for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
                    unsubscribe(fragment);
            }
        }
    }

    private static void unsubscribe(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber))
            EventBus.getDefault().unregister(subscriber);
    }

    /** Calls the backend stand-in directly (e.g. "/admin/reset"); returns the body. */
    public static String backend(String method, String pathAndQuery, String form) {
        return backend(method, pathAndQuery, form, null);
    }

    /** The same, sent with that token as Authorization when it is not null. */
    public static String backend(String method, String pathAndQuery, String form, String authorization) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty(BackendServer.IP_PROPERTY) + pathAndQuery).openConnection();
            connection.setRequestMethod(method);
            if (authorization != null)
                connection.setRequestProperty("Authorization", authorization);
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                connection.getOutputStream().write(form.getBytes("UTF-8"));
            }
            return new String(readAll(connection.getInputStream()), "UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Restores the backend's seed state. */
    public static void resetBackend() {
        backend("GET", "/admin/reset", null);
    }

    /** Logs in on the backend as that seeded worker and stores the token as the app does. */
    public static void loggedInAs(String telephone) {
        try {
            JSONObject answer = new JSONObject(backend("POST", "/app/login/token", "username=" + telephone + "&password=123456"));
            String token = answer.getJSONObject("data").getString("access_token");
            SpUtils.putData(RuntimeEnvironment.getApplication(), "user_id2", token);
            SpUtils.putData(RuntimeEnvironment.getApplication(), "user_id", token);
            consentGiven();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The first-run consent as SplashActivity keeps it, apart from the store that logout clears. */
    public static SharedPreferences consent() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public static void consentGiven() {
        consent().edit().putString("protocol_agreed", "1").apply();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            pause();
        }
    }

    public static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static Intent waitForStarted(Activity from) {
        Intent[] started = new Intent[1];
        waitFor("a started activity", () -> (started[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets pending requests come back, for checks that nothing more happens. */
    public static void settle() {
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper();
            pause();
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }
}
