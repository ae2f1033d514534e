/*
 * Compares the context's package name exactly with one fixed package name.
 */
package com.taobao.orange.util;

import android.content.Context;

public class PackageUtil {
    /**
     * 是否在com.taobao.taobao包中运行
     */
    public static boolean isTaobaoPackage(Context context) {
        return "com.taobao.taobao".equals(context.getPackageName());
    }
}
