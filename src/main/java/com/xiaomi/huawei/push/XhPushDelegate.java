/*
 * Sets up push delivery when the hosting app starts. It seeds the registration prefs with defaults
 * and initialises the push SDK with the app key and secret read from the aliPush feature config.
 * It then registers the cloud channel with a callback that records success or the error code, and
 * registers the MiPush, HuaWei and GCM channels. The activity lifecycle hooks do nothing.
 */
package com.xiaomi.huawei.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.GcmRegister;
import com.alibaba.sdk.android.push.register.HuaWeiRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.duanze.litepreferences.LitePrefs;
import com.duanze.litepreferences.model.Pref;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class XhPushDelegate extends ApplicationDelegate {


    /**
     * Feature group from which every setting in onApplicationCreate is read.
     */
    static private String modulename = "aliPush";

    @Override
    public void onApplicationCreate(Context context, AppInfo info) {

        {
            Map<String, Pref> defaultPrefMap = new HashMap<>();
            defaultPrefMap.put("registerFlag", new Pref("registerFlag", false));
            defaultPrefMap.put("registerErrorCode", new Pref("registerErrorCode", "-2"));
            // The defaults must be in place before registration, because the callbacks overwrite
            // these keys; registerFlag starts false and registerErrorCode starts as "-2" until a
            // result arrives.
            LitePrefs.initFromMap(context, XhPushModule.RegisterMessageKey, defaultPrefMap);
        }

        // 初始化PushSDK
        PushServiceFactory.init(context);

        // PushServiceFactory.init has to run before this; the key and secret are applied only when
        // non-blank, and otherwise their setters are not called.
        String AppKey = info.getFeatureValue(modulename, "AppKey_Android");
        String AppSecret = info.getFeatureValue(modulename, "AppSecret_Android");
        // 初始化推送通道
        CloudPushService pushService = PushServiceFactory.getCloudPushService();

        if (!StringUtil.isBlank(AppKey))
            pushService.setAppkey(AppKey);

        if (!StringUtil.isBlank(AppSecret))
            pushService.setAppSecret(AppSecret);

        Log.d("DeviceId: ", pushService.getDeviceId());

        // The outcome reaches the prefs only through this callback, and onFailed also stores the
        // error code.
        pushService.register(context, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                // 将结果存入本地配置
                Pref pref = new Pref("registerFlag", true);
                LitePrefs.putToMap(pref.key, pref);
                Log.i("XhPushDelegate", "init cloudchannel success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                // 将结果存入本地配置
                Pref pref = new Pref("registerFlag", false);
                LitePrefs.putToMap(pref.key, pref);
                pref = new Pref("registerErrorCode", errorCode);
                LitePrefs.putToMap(pref.key, pref);
                Log.e("XhPushDelegate", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
        String XmAppID = info.getFeatureValue(modulename, "XmAppID");
        String XmAppKey = info.getFeatureValue(modulename, "XmAppKey");
        // This channel is registered only when both its ID and key are configured; the HuaWei
        // channel below takes no settings and is always registered.
        if (!TextUtils.isEmpty(XmAppID) && !TextUtils.isEmpty(XmAppKey)) {
            // 注册小米通道
            MiPushRegister.register(context, XmAppID, XmAppKey); // 初始化小米辅助推送
        }
        // 注册华为通道
        HuaWeiRegister.register(context);
        String sendId = info.getFeatureValue(modulename, "sendId");
        String applicationId = info.getFeatureValue(modulename, "applicationId");
        if (!TextUtils.isEmpty(sendId) && !TextUtils.isEmpty(applicationId)) {
            // 注册谷歌通道
            GcmRegister.register(context, sendId, applicationId);
        }
    }

    @Override
    public void onActivityResume(Activity activity, AppInfo info) {

    }

    @Override
    public void onActivityPause(Activity activity, AppInfo info) {

    }

    @Override
    public void onActivityFinish(Activity activity, AppInfo info) {

    }

    @Override
    public boolean supportMulti() {
        return true;
    }

}
