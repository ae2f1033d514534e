// Stand-in for the cloud push SDK's Google channel, a service of the device that is not rebuilt
// here: registering only logs that the channel was registered, with its ids.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class GcmRegister {

    public static void register(Context context, String sendId, String applicationId) {
        Log.i("GcmRegister", "Google channel registered, sendId " + sendId + ", applicationId " + applicationId);
    }
}
