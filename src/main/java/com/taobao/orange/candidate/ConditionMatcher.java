/*
 * Parses a condition expression once, validating every rule, and later tests those rules on the
 * running device. parse splits on &, rejects a rule that has no = or an empty key, rejects unknown
 * keys, and checks did_hash ranges up front so that match can rely on them. match compares os_ver
 * with the decimal SDK level and m_brand and m_model with Build fields as exact text, puts the
 * device in a bucket for did_hash, and stops at the first rule that fails.
 */
package com.taobao.orange.candidate;

import android.os.Build;
import android.provider.Settings;

import com.taobao.orange.f;

import java.util.ArrayList;
import java.util.List;

/**
 * 决策：exp 由 & 连接的 key=value 规则组成，全部满足才命中
 */
public class ConditionMatcher {
    public final List<Rule> rules = new ArrayList<>();

    /**
     * 解析exp，格式错误或未知的key抛出异常
     */
    public static ConditionMatcher parse(String version, String name, String exp) {
        ConditionMatcher matcher = new ConditionMatcher();
        for (String rule : exp.split("&")) {
            int pos = rule.indexOf('=');
            // pos below 1 covers a rule with no = (index -1) and one that starts with =; an empty
            // exp splits into one empty rule and fails here as well.
            if (pos < 1) {
                throw new IllegalArgumentException("malformed rule '" + rule + "' of " + name + "@" + version);
            }
            String key = rule.substring(0, pos).trim();
            String value = rule.substring(pos + 1).trim();
            switch (key) {
                case "os_ver":
                case "m_brand":
                case "m_model":
                    break;
                case "did_hash":
                    hashRange(value);
                    break;
                default:
                    throw new IllegalArgumentException("unknown key '" + key + "' of " + name + "@" + version);
            }
            matcher.rules.add(new Rule(key, value));
        }
        return matcher;
    }

    /**
     * 每条规则都满足才返回true
     */
    public boolean match(String version) {
        for (Rule rule : rules) {
            String actual;
            switch (rule.key) {
                case "os_ver":
                    actual = String.valueOf(Build.VERSION.SDK_INT);
                    break;
                case "m_brand":
                    actual = Build.BRAND;
                    break;
                case "m_model":
                    actual = Build.MODEL;
                    break;
                default:
                    // did_hash：设备分桶 (ANDROID_ID + version).hashCode() 取模100，落在 lo-hi 之间
                    int[] range = hashRange(rule.value);
                    String deviceId = Settings.Secure.getString(f.b.getContentResolver(), Settings.Secure.ANDROID_ID);
                    // floorMod keeps the bucket in 0..99 even for a negative hash: -7 gives 93,
                    // where % would give -7. A null ANDROID_ID is concatenated as the text null.
                    int bucket = Math.floorMod((deviceId + version).hashCode(), 100);
                    // Both bounds are inclusive, so 0-99 takes every device, and a range whose
                    // lower bound is above the upper takes none.
                    if (bucket < range[0] || bucket > range[1]) {
                        return false;
                    }
                    continue;
            }
            if (!rule.value.equals(actual)) {
                return false;
            }
        }
        return true;
    }

    private static int[] hashRange(String value) {
        String[] bounds = value.split("-");
        // A leading minus adds an extra part, so negative bounds fail here; non-numeric bounds
        // throw NumberFormatException from parseInt, which is itself an IllegalArgumentException.
        if (bounds.length != 2) {
            throw new IllegalArgumentException("malformed did_hash '" + value + "'");
        }
        return new int[]{Integer.parseInt(bounds[0].trim()), Integer.parseInt(bounds[1].trim())};
    }
}
