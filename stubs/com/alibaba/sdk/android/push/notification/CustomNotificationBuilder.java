// Replacement for the cloud push SDK, which no registry serves: keeps custom notification styles
// by id.
package com.alibaba.sdk.android.push.notification;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class CustomNotificationBuilder {

    private static final CustomNotificationBuilder instance = new CustomNotificationBuilder();

    private final Map<Integer, BasicCustomPushNotification> notifications = new HashMap<>();

    public static CustomNotificationBuilder getInstance() {
        return instance;
    }

    /**
     * Styles are only kept and logged; nothing here applies them to incoming notifications.
     */
    public synchronized boolean setCustomNotification(int id, BasicCustomPushNotification notification) {
        if (notification == null || id < 1) {
            return false;
        }
        notifications.put(id, notification);
        Log.i("CustomNotificationBuilder", "custom notification " + id + " " + notification);
        return true;
    }
}
