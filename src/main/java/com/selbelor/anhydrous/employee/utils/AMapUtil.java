package com.selbelor.anhydrous.employee.utils;

import java.util.Locale;

/**
 * Human-readable route duration and distance for the map screens.
 */
public class AMapUtil {

    /** "x小时y分钟", or "y分钟" under an hour. */
    public static String getFriendlyTime(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        return hours > 0 ? hours + "小时" + minutes + "分钟" : minutes + "分钟";
    }

    /** "z公里" with one decimal from 1000 m on, else "z米". */
    public static String getFriendlyLength(int meters) {
        return meters >= 1000 ? String.format(Locale.US, "%.1f公里", meters / 1000.0) : meters + "米";
    }
}
