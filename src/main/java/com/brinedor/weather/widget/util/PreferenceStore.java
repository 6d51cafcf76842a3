/*
 * Static get and put overloads for strings and longs over one private SharedPreferences file named
 * widget, looked up through the given Context on every call.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The widget's settings, in one SharedPreferences file.
 */
public class PreferenceStore {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("widget", Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static long get(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static void put(Context context, String key, String value) {
        // apply writes to disk in the background, but the next get in this process already sees
        // the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void put(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
