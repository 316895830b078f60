/*
 * Writes debug lines under one BelnoVex tag, each prefixed with the caller's tag.
 */
package com.belnovex.android;

import android.util.Log;

public class FPLogger {
    public static void d(String tag, String message) {
        Log.d("BelnoVex", tag + " : " + message);
    }
}
