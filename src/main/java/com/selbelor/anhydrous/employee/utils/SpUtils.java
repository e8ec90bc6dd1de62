/*
 * Thin static wrappers that read and write string entries of the default SharedPreferences for a
 * given context.
 */
package com.selbelor.anhydrous.employee.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The app's single preference store: the default SharedPreferences. */
public class SpUtils {

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key, String def) {
        return getDefaultSharedPreferences(context).getString(key, def);
    }

    public static void putData(Context context, String key, String value) {
        // apply() writes to disk in the background; a read right after already sees the new value
        // in memory.
        getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void clearData(Context context) {
        // Removes every key in the store, not only those this class wrote.
        getDefaultSharedPreferences(context).edit().clear().apply();
    }
}
