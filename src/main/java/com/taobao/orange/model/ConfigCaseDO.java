/*
 * Holds one case of a config: its identity, where its content comes from, and an optional
 * condition expression. checkValid tells whether the case is usable, and checkMatch decides
 * whether its condition holds for a given version, reporting did_hash results to the monitor.
 */
package com.taobao.orange.model;

import android.text.TextUtils;

import com.taobao.orange.candidate.ConditionMatcher;
import com.taobao.orange.util.OLog;
import com.taobao.orange.util.OrangeMonitor;

import java.io.Serializable;

public class ConfigCaseDO implements CheckDO, Serializable {
    public String id;
    public String name;
    public String ref;
    public String digest;
    public String exp;

    public String content;

    @Override
    public boolean checkValid() {
        // && binds tighter than ||, so a case needs id and name plus either both ref and digest or
        // inline content; for example, a case with empty ref and digest but with content set is
        // still valid.
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(name) && (!TextUtils.isEmpty(ref) && !TextUtils.isEmpty(digest) || !TextUtils.isEmpty(content));
    }

    /**
     * 判断version是否符合
     */
    boolean checkMatch(String version) {
        // Defaults to a match, so a case with no exp applies everywhere; an exception while
        // parsing or matching turns it into a miss.
        boolean flag = true;
        if (!TextUtils.isEmpty(exp)) {
            try {
                ConditionMatcher matcher = ConditionMatcher.parse(version, name, exp);//创建决策实例
                flag = matcher.match(version);//走决策
                if(matcher.rules.size() == 1 && "did_hash".equals(matcher.rules.get(0).key)){//唯一一条规则且为did_hash
                    String value = String.format("%s:%s:%s", version, id, exp);//值：版本+casedo的id+exp决策语句
                    if(flag) {//命中
                        OrangeMonitor.commitSuccess("OrangeConfig", "did_hash", value);
                    } else {//未命中
                        OrangeMonitor.commitFail("OrangeConfig", "did_hash", value, null, null);
                    }
                }
            } catch (Exception e) {
                OLog.w("ConfigCaseDO", "checkMatch", e);
                flag = false;
            }
        }
        return flag;
    }

    @Override
    public String toString() {
        return TextUtils.isEmpty(content) ? String.format("{name:'%s', ref:'%s', digest:'%s'}", name, ref, digest)
                : String.format("{name:'%s', content from accs}", name);
    }
}
