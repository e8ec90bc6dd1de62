/*
 * Static helpers for toasts, debug logging, two-decimal money strings, dp conversion, date parsing
 * and formatting, the version code and a manufacturer check. Both showToast overloads go through
 * show, which moves the call to the main thread when needed. The date helpers build a new
 * SimpleDateFormat on each call instead of sharing one.
 */
package com.selbelor.anhydrous.employee.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.selbelor.anhydrous.employee.framework.BaseApplication;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** General helpers: toasts, logging, money formatting, dates, version and keyboard. */
public class MyUtils {
    private static final String TAG = "MyUtils";
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static void showToast(Context context, String msg) {
        show(context, msg, false, 0);
    }

    public static void showToast(Context context, String msg, int gravity) {
        show(context, msg, true, gravity);
    }

    /** Toasts may be requested from worker threads (UpdateManager); they are shown on the main looper. */
    private static void show(final Context context, final String msg, final boolean withGravity, final int gravity) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> show(context, msg, withGravity, gravity));
            return;
        }
        // Using the application context means the toast does not reference the calling Activity.
        Toast toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        if (withGravity) {
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    /** Two decimals, e.g. "50" → "50.00"; "" or non-numeric input gives "0.00". */
    public static String get2Point(String value) {
        try {
            // Non-numeric text makes parseDouble throw and returns "0.00". So does "NaN", which
            // parses but cannot become a BigDecimal.
            return get2Point(Double.parseDouble(value));
        } catch (Exception e) {
            return "0.00";
        }
    }

    public static String get2Point(double value) {
        // valueOf goes through the double's shortest decimal form, so 2.675 rounds HALF_UP to
        // "2.68", and toPlainString never gives exponent notation.
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 10 dp at density
        // 2.75 gives 27.5 + 0.5, so 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static Context getContext() {
        return BaseApplication.mApplication;
    }

    /** Parses date with pattern (null → "yyyy-MM-dd HH:mm:ss") and returns epoch seconds. */
    public static long getTodayDateTime(String date, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern, Locale.getDefault());
        // The text is read in the default time zone and the division drops milliseconds; an
        // unparseable string throws ParseException rather than returning 0.
        return format.parse(date).getTime() / 1000;
    }

    /** Now, formatted as "yyyy-MM-dd HH:mm:ss". */
    public static String getTodayDateTime() {
        return new SimpleDateFormat(DEFAULT_PATTERN, Locale.getDefault()).format(new Date());
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static void hindKeyboard(Activity activity) {
        AtyUtils.closeSoftInput(activity);
    }

    public static boolean isMIUI() {
        // Only the manufacturer is compared, so any Xiaomi device counts, whatever system it runs.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
