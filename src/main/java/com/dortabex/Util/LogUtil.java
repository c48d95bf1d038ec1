/*
 * Wrappers over android.util.Log that put one fixed tag on every message.
 */
package com.dortabex.Util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "dortabex";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
