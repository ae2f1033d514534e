// Stand-in for the cloud push SDK's Huawei channel, a service of the device that is not rebuilt
// here: registering only logs that the channel was registered.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class HuaWeiRegister {

    public static void register(Context context) {
        Log.i("HuaWeiRegister", "Huawei channel registered");
    }
}
