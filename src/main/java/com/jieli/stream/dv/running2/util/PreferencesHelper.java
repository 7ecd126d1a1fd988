/*
 * Opens the one private preferences file these screens share and writes booleans into it; apply
 * saves in the background without waiting.
 */
package com.jieli.stream.dv.running2.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The V2 screens' shared preferences.
 */
public class PreferencesHelper {
    private static final String NAME = "running2_preferences";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putBooleanValue(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
