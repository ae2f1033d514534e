/*
 * Snapshot of one app's configs, valid only with a non-empty app key and at least one config.
 */
package com.taobao.orange.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class AppSnapshotDO implements CheckDO, Serializable {
    public String appKey;
    public List<ConfigSnapshotDO> configs;

    @Override
    public boolean checkValid() {
        return !TextUtils.isEmpty(appKey) && configs != null && !configs.isEmpty();
    }
}
