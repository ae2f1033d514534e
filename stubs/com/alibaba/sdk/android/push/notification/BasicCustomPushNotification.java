// Replacement for the cloud push SDK, which no registry serves: a custom notification style.
package com.alibaba.sdk.android.push.notification;

/**
 * These values only reach a log line; no notification is built from them.
 */
public class BasicCustomPushNotification {

    private boolean serverOptionFirst;
    private boolean buildWhenAppInForeground;
    private int remindType;

    public void setServerOptionFirst(boolean serverOptionFirst) {
        this.serverOptionFirst = serverOptionFirst;
    }

    public void setBuildWhenAppInForeground(boolean buildWhenAppInForeground) {
        this.buildWhenAppInForeground = buildWhenAppInForeground;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    @Override
    public String toString() {
        return "{remindType:" + remindType + ", serverOptionFirst:" + serverOptionFirst
                + ", buildWhenAppInForeground:" + buildWhenAppInForeground + "}";
    }
}
