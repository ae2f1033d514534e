/*
 * Describes one config snapshot with its type, its level and an ordered list of cases. checkValid
 * accepts only the listed type and level constants and a non-empty case list, and checkMatchCase
 * walks the cases in order to pick the one that applies.
 */
package com.taobao.orange.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConfigSnapshotDO implements CheckDO, Serializable {
    public final static String TYPE_STANDARD = "STANDARD";
    public final static String TYPE_CUSTOM = "CUSTOM";
    public final static String LEVEL_DEFAULT = "DEFAULT";
    public final static String LEVEL_HIGH = "HIGH";

    public String name;
    public String type;
    public String level;
    public String id;
    public List<ConfigCaseDO> cases = new ArrayList<>();

    /**
     * Marked transient, so Java serialization leaves it out and a restored object has it false.
     */
    public transient boolean hasChanged = false;

    @Override
    public boolean checkValid() {
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(type) && (TYPE_STANDARD.equals(type) || TYPE_CUSTOM.equals(type))
                && !TextUtils.isEmpty(level) && (LEVEL_DEFAULT.equals(level) || LEVEL_HIGH.equals(level))
                && cases != null && !cases.isEmpty();//数据不能有为空的
    }

    public ConfigCaseDO checkMatchCase(){
        ConfigCaseDO matchedCase = null;
        for(ConfigCaseDO caseDO : cases){//多个caseDO，即多个决策
            // The snapshot's name is passed as checkMatch's version argument; invalid cases are
            // skipped, and null comes back when no case matches.
            if(caseDO.checkValid() && caseDO.checkMatch(name)){
                //一个决策满足，就提前结束
                matchedCase = caseDO;
                break;
            }
        }
        return matchedCase;
    }

    @Override
    public String toString() {
        return String.format("{name:'%s', type:'%s', level:'%s', id:'%s'}", name, type, level, id);
    }
}
