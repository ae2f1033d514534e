package com.taobao.orange.util;

import android.content.Context;

public class a {
    /**
     * 是否在com.taobao.taobao包中运行
     */
    public static boolean b(Context context) {
        return "com.taobao.taobao".equals(context.getPackageName());
    }
}
