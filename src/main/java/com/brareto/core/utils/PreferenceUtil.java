/*
 * Typed getters and setters over one private SharedPreferences file, each of which looks the file
 * up by name through the given context.
 */
package com.brareto.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own settings, kept in one private preference file. Absent keys read as false, 0 and
 * "".
 */
public class PreferenceUtil {

    private static final String PREFERENCE_NAME = "brareto_sdk_preference";

    private static SharedPreferences getPreferences(Context context) {
        // The framework caches preferences by file name, so looking the file up on every access
        // returns the same object.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a get
        // right afterwards already sees the value.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * Reading a key that was stored with a different type makes the getter throw
     * ClassCastException.
     */
    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }
}
