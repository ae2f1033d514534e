/*
 * Logs a throwable at error level under the commonutils tag, with an empty message.
 */
package com.xiaomi.channel.commonutils.logger;

import android.util.Log;

public class b {
    public static void a(Throwable e) {
        Log.e("commonutils", "", e);
    }
}
