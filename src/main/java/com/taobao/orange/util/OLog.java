/*
 * Thin wrappers over android.util.Log at five levels; all share one formatter and pass along the
 * first Throwable found among the arguments.
 */
package com.taobao.orange.util;

import android.util.Log;

/**
 * 日志：args 为 key, value 成对，Throwable 单独输出
 */
public class OLog {
    public static void d(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args), throwable(args));
    }

    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args), throwable(args));
    }

    public static void v(String tag, String msg, Object... args) {
        Log.v(tag, format(msg, args), throwable(args));
    }

    public static void w(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args), throwable(args));
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args), throwable(args));
    }

    /**
     * Throwables are skipped without counting, so pairs stay aligned: ("expected", "ab", e,
     * "actual", "cd") appends " expected=ab actual=cd" to msg. An odd trailing key is appended
     * after a space, with no =.
     */
    private static String format(String msg, Object... args) {
        StringBuilder sb = new StringBuilder(msg);
        int n = 0;
        for (Object arg : args) {
            if (!(arg instanceof Throwable)) {
                sb.append(n++ % 2 == 0 ? " " : "=").append(arg);
            }
        }
        return sb.toString();
    }

    private static Throwable throwable(Object... args) {
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                return (Throwable) arg;
            }
        }
        return null;
    }
}
