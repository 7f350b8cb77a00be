/*
 * Reads one value of any stored type from the private preferences file named FILE_NAME.
 */
package com.talsalia.iliao.tools;

import android.content.Context;

/**
 * SharedPreferences 工具
 */
public class SPUtils {
    public static final String FILE_NAME = "share_data";

    /**
     * 取出保存的值, 没有时返回默认值
     */
    public static Object get(Context context, String key, Object defaultObject) {
        // Reading through getAll returns the stored type as is; a value whose type differs from
        // defaultObject is returned, not replaced.
        Object value = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getAll().get(key);
        return value == null ? defaultObject : value;
    }
}
