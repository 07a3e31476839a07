/*
 * Static helpers that read and write boolean, int and string values in the app's default
 * SharedPreferences, under keys such as those declared below. Each put method opens its own editor
 * and calls apply, so later get calls see the value at once while the disk write happens in the
 * background. Each get method returns the caller's default when the key has never been written.
 */
package com.eltetor.zhitian.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesLoader {
    public static final String HITOKOTO = "hitokoto";
    public static final String HITOKOTO_DATE = "hitokoto_date";
    public static final String MING_YANG_DATE = "ming_yang_day_date";
    public static final String ARTAND = "artand";
    public static final String ARTAND_DATE = "artand_date";
    public static final String FIRSTTIME_MANAGEMENT = "firsttime to open the management activity";

    public static final String IS_FIRST = "is_first";
    public static final String CUSTOM_IMAGE_PATH = "custom_image_path";
    public static final String SATELLITE_ACTIVITY = "satellite_image";
    public static final String CUSTOM_FLAG = "custom_flag";
    public static final String QUOTE = "quote";
    public static final String IMPORT_DATA = "import_data";

    public static void putBoolean(Context context, String key, boolean value){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Boxes the primitive result, so the returned Boolean is never null.
     */
    public static Boolean getBoolean(Context context, String key, boolean defaultValue){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * Stores a plain int; TimerHelper.isTheSameDay uses it to remember the last day number seen
     * for a key.
     */
    public static void putDay(Context context, String key, int value){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Returns defaultValue when the key is absent; getInt throws ClassCastException if the key
     * holds a non-int.
     */
    public static int getDay(Context context, String key, int defaultValue){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(key, defaultValue);
    }

    public static void putData(Context context, String key, String value){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getData(Context context, String key, String defaultValue){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when the key is absent and defaultValue is null, so callers passing null
        // must check the result.
        return sp.getString(key, defaultValue);
    }
}
