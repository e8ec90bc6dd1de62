package com.selbelor.anhydrous.employee.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/** Dark status-bar icons (light status bar). */
public class StatusBarUtil {
    /** The Android M+ system flag. */
    private static final int TYPE_M = 3;

    /** Which light-mode method applies on this device: 3 (Android M+) or 0 (none). */
    public static int StatusBarLightMode(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? TYPE_M : 0;
    }

    /** Applies light mode with the given method, keeping the decor view's other flags. */
    public static void StatusBarLightMode(Activity activity, int type) {
        if (type == TYPE_M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
