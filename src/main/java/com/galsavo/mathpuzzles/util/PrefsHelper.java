/*
 * Static getters and setters for long, int and string values, where every call opens the
 * preferences file by the name held in prefsName. Each put method uses commit, which writes
 * synchronously and returns only after the write finishes.
 */
package com.galsavo.mathpuzzles.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Thin wrappers over the "game_perf" SharedPreferences file, opened in private mode.
 */
public class PrefsHelper {

    /**
     * Public and not final, and RateDialog reads it directly, so giving it a new value would send
     * all later reads and writes from both classes to a different file.
     */
    public static String prefsName = "game_perf";

    /**
     * The default is unboxed when it is passed to SharedPreferences, so a null def throws
     * NullPointerException; the same holds for getInteger.
     */
    public static Long getLong(Context context, String key, Long def) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(key, def);
    }

    public static Integer getInteger(Context context, String key, Integer def) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, def);
    }

    public static String getString(Context context, String key, String def) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void putLong(Context context, String key, Long value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        edit.putLong(key, value);
        // commit writes synchronously, unlike apply, so the value is on disk before the method
        // returns.
        edit.commit();
    }

    public static void putInteger(Context context, String key, Integer value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        edit.commit();
    }
}
