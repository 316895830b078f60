/*
 * Keeps the two SharedPreferences files in static fields that getInstance reopens on each call.
 * Other classes read tokenPrefs and defaultPrefs directly, which is only valid after some
 * getInstance call. Every write here goes to the token file through apply, which saves in the
 * background.
 */
package com.belnovex.android;

import android.content.Context;
import android.content.SharedPreferences;

/** The push client's two files: the token file, and the default file. */
public class FPPreferences {
    public static SharedPreferences tokenPrefs;
    public static SharedPreferences defaultPrefs;
    private static final FPPreferences instance = new FPPreferences();

    public static FPPreferences getInstance(Context context) {
        Context app = context.getApplicationContext();
        tokenPrefs = app.getSharedPreferences("belnovex_token", Context.MODE_PRIVATE);
        defaultPrefs = app.getSharedPreferences("belnovex", Context.MODE_PRIVATE);
        return instance;
    }

    public void setStringWithTokenFileName(String key, String value) {
        tokenPrefs.edit().putString(key, value).apply();
    }

    public void setStringWithTokenFileName(String key, int value) {
        tokenPrefs.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        tokenPrefs.edit().remove(key).apply();
    }

    public static int getInt(String key) {
        // A missing key reads as 0, so isPushEnabled checks contains first to keep that case from
        // meaning off.
        return tokenPrefs.getInt(key, 0);
    }

    public static String getString(String key) {
        return tokenPrefs.getString(key, null);
    }
}
