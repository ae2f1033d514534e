// Replacement for the cloud push SDK, which no registry serves: its string check.
package com.alibaba.sdk.android.ams.common.util;

public class StringUtil {

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }
}
