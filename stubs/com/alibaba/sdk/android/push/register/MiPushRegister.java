// Stand-in for the cloud push SDK's Xiaomi channel, a service of the device that is not rebuilt
// here: registering only logs that the channel was registered, with its ids.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class MiPushRegister {

    public static void register(Context context, String appId, String appKey) {
        Log.i("MiPushRegister", "Xiaomi channel registered, appId " + appId + ", appKey " + appKey);
    }
}
