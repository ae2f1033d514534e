// Replacement for the cloud push SDK, which no registry serves, and its server, which can't be
// had: keeps on the device what the app sets and answers from that.
package com.alibaba.sdk.android.push.noonesdk;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Every call answers at once on the caller's thread, where the real SDK answers after a server
 * round trip, and all state lives only in this object, so it is lost with the process.
 */
class LocalCloudPushService implements CloudPushService {

    private static final String TAG = "CloudPushService";

    private final Context context;
    /**
     * A fresh random id is made each time the service is built, so it changes on every launch,
     * unlike the real SDK, which keeps one id per device.
     */
    private final String deviceId = UUID.randomUUID().toString().replace("-", "");
    private String appKey;
    private String appSecret;
    private boolean channelOn = true;
    // Tags by target; alias tags by "3:" + alias.
    private final Map<String, Set<String>> tags = new HashMap<>();
    private final Set<String> aliases = new LinkedHashSet<>();
    private String account;
    private String phoneNumber;
    private int[] doNotDisturb;
    private String soundFilePath;

    LocalCloudPushService(Context context) {
        this.context = context;
    }

    @Override
    public void setAppkey(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public void register(Context context, CommonCallback callback) {
        if (StringUtil.isBlank(appKey)) {
            callback.onFailed("1011", "appKey is not set");
        } else if (StringUtil.isBlank(appSecret)) {
            callback.onFailed("1012", "appSecret is not set");
        } else if (channelOpen(callback)) {
            callback.onSuccess(deviceId);
        }
    }

    @Override
    public void onAppStart() {
        Log.i(TAG, "app started, device " + deviceId);
    }

    @Override
    public void bindTag(int target, String[] tags, String alias, CommonCallback callback) {
        if (channelOpen(callback)) {
            tagsOf(target, alias).addAll(Arrays.asList(tags));
            callback.onSuccess(null);
        }
    }

    @Override
    public void unbindTag(int target, String[] tags, String alias, CommonCallback callback) {
        if (channelOpen(callback)) {
            tagsOf(target, alias).removeAll(Arrays.asList(tags));
            callback.onSuccess(null);
        }
    }

    @Override
    public void listTags(int target, CommonCallback callback) {
        if (channelOpen(callback)) {
            callback.onSuccess(String.join(",", tagsOf(target, null)));
        }
    }

    @Override
    public void addAlias(String alias, CommonCallback callback) {
        if (channelOpen(callback)) {
            aliases.add(alias);
            callback.onSuccess(null);
        }
    }

    @Override
    public void removeAlias(String alias, CommonCallback callback) {
        if (channelOpen(callback)) {
            aliases.remove(alias);
            callback.onSuccess(null);
        }
    }

    @Override
    public void listAliases(CommonCallback callback) {
        if (channelOpen(callback)) {
            callback.onSuccess(String.join(",", aliases));
        }
    }

    @Override
    public void bindAccount(String account, CommonCallback callback) {
        if (channelOpen(callback)) {
            this.account = account;
            callback.onSuccess(null);
        }
    }

    @Override
    public void unbindAccount(CommonCallback callback) {
        if (channelOpen(callback)) {
            account = null;
            callback.onSuccess(null);
        }
    }

    @Override
    public void bindPhoneNumber(String phoneNumber, CommonCallback callback) {
        if (channelOpen(callback)) {
            this.phoneNumber = phoneNumber;
            callback.onSuccess(null);
        }
    }

    @Override
    public void unbindPhoneNumber(CommonCallback callback) {
        if (channelOpen(callback)) {
            phoneNumber = null;
            callback.onSuccess(null);
        }
    }

    @Override
    public void setDoNotDisturb(int startHour, int startMinute, int endHour, int endMinute, CommonCallback callback) {
        if (channelOpen(callback)) {
            doNotDisturb = new int[]{startHour, startMinute, endHour, endMinute};
            callback.onSuccess(null);
        }
    }

    @Override
    public void closeDoNotDisturbMode() {
        doNotDisturb = null;
    }

    @Override
    public void setNotificationSoundFilePath(String filePath) {
        soundFilePath = filePath;
        Log.i(TAG, "notification sound " + filePath);
    }

    @Override
    public void clearNotifications() {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    @Override
    public void turnOnPushChannel(CommonCallback callback) {
        channelOn = true;
        callback.onSuccess(null);
    }

    @Override
    public void turnOffPushChannel(CommonCallback callback) {
        channelOn = false;
        callback.onSuccess(null);
    }

    @Override
    public void checkPushChannelStatus(CommonCallback callback) {
        callback.onSuccess(channelOn ? "on" : "off");
    }

    private boolean channelOpen(CommonCallback callback) {
        if (!channelOn) {
            callback.onFailed("3002", "push channel is closed");
        }
        return channelOn;
    }

    private Set<String> tagsOf(int target, String alias) {
        String key = target == ALIAS_TARGET ? target + ":" + alias : String.valueOf(target);
        return tags.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }
}
