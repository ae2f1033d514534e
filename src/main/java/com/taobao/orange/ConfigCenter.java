/*
 * Holds the case in force for each config name in one process-wide map and fills it from app
 * snapshots. update reads the bytes at prefix plus id, compares their lowercase hex MD5 with the
 * expected digest, and only on a match parses the snapshot and passes it to apply. apply writes
 * each valid config's matched case into the map, or removes the entry when nothing matches, and
 * uploadConfig reads the map to report success or failure through OrangeMonitor.
 */
package com.taobao.orange;

import com.alibaba.fastjson.JSON;
import com.taobao.orange.model.AppSnapshotDO;
import com.taobao.orange.model.ConfigCaseDO;
import com.taobao.orange.model.ConfigSnapshotDO;
import com.taobao.orange.sync.AppSnapshotHandler;
import com.taobao.orange.util.OLog;
import com.taobao.orange.util.OrangeMonitor;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 配置中心：每个配置当前生效的case
 */
public class ConfigCenter {
    private static final ConfigCenter instance = new ConfigCenter();

    /**
     * Keyed by config name. Configs that are missing from a later snapshot, or invalid in it, keep
     * their old entry, because apply never clears the map.
     */
    private final Map<String, ConfigCaseDO> cases = new ConcurrentHashMap<>();

    public static ConfigCenter getInstance() {
        return instance;
    }

    /**
     * 下载 prefix + id，校验MD5后生效
     */
    public void update(AppSnapshotHandler.UpdateInfo updateInfo) throws IOException, NoSuchAlgorithmException {
        byte[] src = read(updateInfo.prefix + updateInfo.id);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(src);
        // Signum 1 keeps the number non-negative and %032x restores leading zeros, so a hash that
        // starts with a zero byte still gives 32 lowercase digits; the comparison below is
        // case-sensitive.
        String digest = String.format("%032x", new BigInteger(1, md5));
        if (!digest.equals(updateInfo.digest)) {
            OLog.e("ConfigCenter", "update fail as digest not matched", "expected", updateInfo.digest, "actual", digest);
            return;
        }
        AppSnapshotDO appSnapshot = JSON.parseObject(src, AppSnapshotDO.class);
        apply(appSnapshot);
    }

    /**
     * 每个有效的配置取第一个命中的case
     */
    public void apply(AppSnapshotDO appSnapshot) {
        if (appSnapshot == null || !appSnapshot.checkValid()) {
            OLog.w("ConfigCenter", "apply fail as snapshot invalid");
            return;
        }
        for (ConfigSnapshotDO config : appSnapshot.configs) {
            if (config.checkValid()) {
                ConfigCaseDO caseDO = config.checkMatchCase();
                if (caseDO == null) {
                    cases.remove(config.name);
                } else {
                    cases.put(config.name, caseDO);
                }
                OLog.i("ConfigCenter", "apply", "config", config, "caseId", caseDO == null ? null : caseDO.id, "case", caseDO);
            }
        }
    }

    /**
     * 上报配置当前生效的case
     */
    public void uploadConfig(String configName) {
        // The null guard is needed because ConcurrentHashMap.get throws on a null key.
        ConfigCaseDO caseDO = configName == null ? null : cases.get(configName);
        if (caseDO == null) {
            OrangeMonitor.commitFail("OrangeConfig", "upload_config", configName, "-1", "no case in force");
        } else {
            OrangeMonitor.commitSuccess("OrangeConfig", "upload_config", configName + ":" + caseDO.id + ":" + caseDO);
        }
    }

    /**
     * 读取地址的内容，http: 与 file: 均可
     */
    public static byte[] read(String url) throws IOException {
        try (InputStream input = new URL(url).openStream()) {
            return input.readAllBytes();
        }
    }
}
