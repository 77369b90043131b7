// Stand-in for the maker's common library (com.kasitskyi.common): logging over android.util.Log, tag "HdrCamera".
package com.kasitskyi.common;

import android.util.Log;

public final class Logger {
    private static final String TAG = "HdrCamera";

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void exception(Throwable e) {
        Log.e(TAG, "exception", e);
    }
}
