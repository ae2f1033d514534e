/*
 * Starts config update checks on the executor and applies pushed snapshot updates. The
 * one-argument a rate-limits full checks through lastCheckTime under the class lock. The
 * two-argument a parses an UpdateInfo, passes it to ConfigCenter.update and uses ongoingUpdates to
 * stop two identical updates from running at once. UpdateInfo's equals and hashCode over prefix,
 * id and digest define what counts as identical.
 */
package com.taobao.orange.sync;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.taobao.orange.ConfigCenter;
import com.taobao.orange.f;
import com.taobao.orange.OrangeExecutor;
import com.taobao.orange.util.OLog;
import com.taobao.orange.util.PackageUtil;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class AppSnapshotHandler {
    /**
     * Time of the last accepted check, in milliseconds; it is written only inside the class lock.
     */
    private static volatile long lastCheckTime = 0;
    private static boolean skipInTaobaoPackage = true;
    /**
     * Updates now in progress; every access is synchronized on the set itself.
     */
    final static Set<UpdateInfo> ongoingUpdates = new HashSet<>();

    /**
     * 主动检查更新
     * 内部实现已经控制5秒一次
     */
    public static void a(String snapshotId) {
        // Skipped entirely when the package check passes and the flag skipInTaobaoPackage is set,
        // before any rate limiting.
        if (PackageUtil.isTaobaoPackage(f.b) && skipInTaobaoPackage) {
            OLog.w("AppSnapshotHandler", "checkUpdate skip as in com.taobao.taobao package");
            return;
        }
        synchronized (AppSnapshotHandler.class) {
            long now = System.currentTimeMillis();
            // An interval of exactly 5000 ms is still rejected; for example, after a check
            // accepted at 10000, a call at 15000 returns and one at 15001 runs.
            if (now - lastCheckTime <= 5000L) {
                OLog.w("AppSnapshotHandler", "checkUpdate too frequently, interval should more than 5s");
                return;
            }
            // Set inside the lock, so two racing callers cannot both pass the interval test.
            lastCheckTime = now;
        }
        OLog.i("AppSnapshotHandler", "checkUpdate", "snapshotId", snapshotId);
        OrangeExecutor.execute(new CheckUpdateTask(snapshotId));
    }

    /**
     * 预先更新snapshot数据
     * 内部不做频率控制
     */
    public static void a(String updateInfoSrc, boolean now) {
        try {
            UpdateInfo updateInfo = parseUpdateInfo(updateInfoSrc, now);
            // Validation comes before the set add, so equals and hashCode never see empty or null
            // fields.
            if (updateInfo == null || !updateInfo.checkValid()) {
                return;
            }
            //正在更新中，退出
            synchronized (ongoingUpdates) {
                // add returns false when an equal UpdateInfo is already present, which is how a
                // duplicate is detected.
                if (!ongoingUpdates.add(updateInfo)) {
                    OLog.v("AppSnapshotHandler", "preUpdate is ongoing");
                    return;
                }
            }
            OLog.i("AppSnapshotHandler", "preUpdate", updateInfo);
            try {
                ConfigCenter.getInstance().update(updateInfo);
            } finally {
                // Removed once the update finishes or throws, so a later identical update runs.
                synchronized (ongoingUpdates) {
                    ongoingUpdates.remove(updateInfo);
                }
            }
        } catch (Throwable e) {
            OLog.e("AppSnapshotHandler", "preUpdate", e);
        }
    }

    private static UpdateInfo parseUpdateInfo(String updateInfoSrc, boolean now) {
        // Returns null for empty input or when now is false, and the caller treats that as nothing
        // to do.
        if (!TextUtils.isEmpty(updateInfoSrc) && now) {
            return JSON.parseObject(updateInfoSrc, UpdateInfo.class);
        }
        return null;
    }

    public static class UpdateInfo implements Serializable {
        public String id;
        public String prefix;
        public String digest;

        boolean checkValid() {
            boolean result = !TextUtils.isEmpty(prefix) && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(digest);
            if (!result) {
                OLog.w("AppSnapshotHandler", "lack param");
            }
            return result;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Uses an exact class comparison, so a subclass instance never equals an UpdateInfo.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            UpdateInfo that = (UpdateInfo) o;

            if (!prefix.equals(that.prefix)) {
                return false;
            }
            if (!id.equals(that.id)) {
                return false;
            }
            return digest.equals(that.digest);
        }

        @Override
        public int hashCode() {
            // Uses the same three fields as equals, which HashSet lookups in ongoingUpdates
            // require.
            int result = prefix.hashCode();
            result = 31 * result + id.hashCode();
            result = 31 * result + digest.hashCode();
            return result;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("UpdateInfo{");
            sb.append("id='").append(id).append('\'');
            sb.append(", prefix='").append(prefix).append('\'');
            sb.append(", digest='").append(digest).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

}
