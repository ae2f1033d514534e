package com.taobao.orange;

import android.content.Context;

/**
 * 全局变量，由调用方设置
 */
public class f {
    // 应用上下文
    public static volatile Context b;
    // 应用的appKey
    public static volatile String c;
    // 检查更新的地址，返回UpdateInfo的JSON
    public static volatile String d;
}
