/*
 * Logs success points at info level and failures at warn level under the OrangeMonitor tag, as
 * key=value pairs that tests match word for word.
 */
package com.taobao.orange.util;

/**
 * 监控埋点：本程序没有监控服务，成功与失败都写入日志
 */
public class OrangeMonitor {
    public static void commitSuccess(String module, String point, String arg) {
        OLog.i("OrangeMonitor", "success", "module", module, "point", point, "arg", arg);
    }

    public static void commitFail(String module, String point, String arg, String errorCode, String errorMessage) {
        OLog.w("OrangeMonitor", "fail", "module", module, "point", point, "arg", arg,
                "errorCode", errorCode, "errorMessage", errorMessage);
    }
}
