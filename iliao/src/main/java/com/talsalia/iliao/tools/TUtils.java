/*
 * Shows a toast at once, long with showToast and short with showShort; callers need a thread with
 * a Looper, usually the main one.
 */
package com.talsalia.iliao.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * 吐司工具
 */
public class TUtils {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
