/*
 * Reads the update-check address in f.d as UTF-8 text and parses it as an UpdateInfo. It passes
 * the raw text on to AppSnapshotHandler.a only when the id is present and differs from the
 * snapshot id the task was built with; otherwise it logs that nothing is new.
 */
package com.taobao.orange.sync;

import com.alibaba.fastjson.JSON;
import com.taobao.orange.ConfigCenter;
import com.taobao.orange.f;
import com.taobao.orange.util.OLog;

import java.nio.charset.StandardCharsets;

/**
 * 检查更新的任务：读取检查更新的地址返回的UpdateInfo，有新的snapshot时预先更新
 */
class CheckUpdateTask implements Runnable {
    private final String snapshotId;

    CheckUpdateTask(String snapshotId) {
        this.snapshotId = snapshotId;
    }

    @Override
    public void run() {
        try {
            String src = new String(ConfigCenter.read(f.d), StandardCharsets.UTF_8);
            AppSnapshotHandler.UpdateInfo updateInfo = JSON.parseObject(src, AppSnapshotHandler.UpdateInfo.class);
            if (updateInfo.id != null && !updateInfo.id.equals(snapshotId)) {
                AppSnapshotHandler.a(src, true);
            } else {
                OLog.i("AppSnapshotHandler", "checkUpdate no new snapshot", "snapshotId", snapshotId);
            }
        } catch (Exception e) {
            // Every failure lands here and is only logged: a read error, a parse error, or a null
            // parse result that throws on the id check.
            OLog.e("AppSnapshotHandler", "checkUpdate", e);
        }
    }
}
