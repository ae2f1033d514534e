// Replacement for the cloud push SDK, which no registry serves: the push service's calls.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {

    // Tag targets: 1 the device, 2 its bound account, 3 an alias.
    int DEVICE_TARGET = 1;
    /**
     * The real interface also names 2 as ACCOUNT_TARGET; here the number has no constant.
     */
    int ALIAS_TARGET = 3;

    void setAppkey(String appKey);

    void setAppSecret(String appSecret);

    String getDeviceId();

    void register(Context context, CommonCallback callback);

    void onAppStart();

    void bindTag(int target, String[] tags, String alias, CommonCallback callback);

    void unbindTag(int target, String[] tags, String alias, CommonCallback callback);

    void listTags(int target, CommonCallback callback);

    void addAlias(String alias, CommonCallback callback);

    void removeAlias(String alias, CommonCallback callback);

    void listAliases(CommonCallback callback);

    void bindAccount(String account, CommonCallback callback);

    void unbindAccount(CommonCallback callback);

    void bindPhoneNumber(String phoneNumber, CommonCallback callback);

    void unbindPhoneNumber(CommonCallback callback);

    void setDoNotDisturb(int startHour, int startMinute, int endHour, int endMinute, CommonCallback callback);

    void closeDoNotDisturbMode();

    void setNotificationSoundFilePath(String filePath);

    void clearNotifications();

    void turnOnPushChannel(CommonCallback callback);

    void turnOffPushChannel(CommonCallback callback);

    void checkPushChannelStatus(CommonCallback callback);
}
