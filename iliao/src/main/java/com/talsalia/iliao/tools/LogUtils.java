/*
 * Thin wrappers over android.util.Log: d and e log under the fixed tag LogUtils, while i takes its
 * tag from the caller.
 */
package com.talsalia.iliao.tools;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
