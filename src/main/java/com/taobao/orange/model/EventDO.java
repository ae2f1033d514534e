/*
 * Turns a pushed event into an action chosen by its type string. TEST_CONFIG_BY_DEVICE parses the
 * content as an AppSnapshotDO and applies it, UPLOAD_CONFIG reads appKey and configName from JSON
 * and asks ConfigCenter to upload that config, and ACCELERATE_APP_UPDATE hands the raw content to
 * AppSnapshotHandler. Both JSON branches drop the event when the app key it carries differs from
 * f.c.
 */
package com.taobao.orange.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.orange.ConfigCenter;
import com.taobao.orange.f;
import com.taobao.orange.sync.AppSnapshotHandler;
import com.taobao.orange.util.OLog;

import java.io.Serializable;

public class EventDO implements CheckDO, Serializable {
    public String type;
    public String content;

    @Override
    public boolean checkValid() {
        return !TextUtils.isEmpty(type);
    }

    public void parseContent() {
        if (checkValid()) {
            OLog.d("EventDO", "parseContent", "type", type);
            // Types are compared by enum name, so the string must match the constant exactly, for
            // example "UPLOAD_CONFIG"; any other value is only logged.
            if (Type.TEST_CONFIG_BY_DEVICE.name().equals(type)) {
                if (!TextUtils.isEmpty(content)) {
                    AppSnapshotDO appSnapshot = JSON.parseObject(content, AppSnapshotDO.class);
                    if (!f.c.equals(appSnapshot.appKey)) {
                        OLog.w("EventDO", "parseContent fail as appkey not matched");
                        return;
                    }
                    ConfigCenter.getInstance().apply(appSnapshot);
                }
            } else if (Type.ACCELERATE_APP_UPDATE.name().equals(type)) {
                // There is no empty check here because the handler itself returns on empty
                // content; true makes it parse the content rather than ignore it.
                AppSnapshotHandler.a(content, true);
            } else if (Type.UPLOAD_CONFIG.name().equals(type)) {
                if (!TextUtils.isEmpty(content)) {
                    JSONObject jsonObject = JSON.parseObject(content);
                    String appKey = jsonObject.getString("appKey");
                    if (!f.c.equals(appKey)) {
                        OLog.w("EventDO", "parseContent fail as appkey not matched");
                        return;
                    }
                    String configName = jsonObject.getString("configName");
                    ConfigCenter.getInstance().uploadConfig(configName);
                }
            } else {
                OLog.e("EventDO", "parseContent unknow", "type", type);
            }
        }
    }

    enum Type {
        TEST_CONFIG_BY_DEVICE, ACCELERATE_APP_UPDATE, UPLOAD_CONFIG
    }
}
