/*
 * Immutable key and value pair for one parsed condition, built only inside its package.
 */
package com.taobao.orange.candidate;

/**
 * 一条规则：key=value
 */
public class Rule {
    // 规则的key
    public final String key;
    // 规则的value
    public final String value;

    Rule(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
