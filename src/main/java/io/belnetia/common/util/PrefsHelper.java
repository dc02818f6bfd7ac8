/*
 * Saves and reads single string, int and boolean values in one private SharedPreferences file
 * named by PREFS_NAME, opening it through the context on every call.
 */
package io.belnetia.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    /**
     * Not final, and each method reads it at call time, so changing it moves all later reads and
     * writes to a different preferences file.
     */
    public static String PREFS_NAME = com.a_2.a(new byte[]{}, "");

    /**
     * Writes with apply, which updates the in-memory values at once and saves to disk in the
     * background; a following get sees the new value before the disk write finishes.
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        androidx.core.content.SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getString(Context context, String key) {
        return getStringWithDefault(context, key, null);
    }

    public static String getStringWithDefault(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        androidx.core.content.SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    public static int getIntWithDefault(Context context, String key, int defaultValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        androidx.core.content.SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    /**
     * Returns false when the key is absent.
     */
    public static boolean getBoolean(Context context, String key) {
        return getBooleanWithDefault(context, key, false);
    }

    public static boolean getBooleanWithDefault(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }
}
