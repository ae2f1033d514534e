package com.taobao.orange.candidate;

/**
 * 一条规则：key=value
 */
public class b {
    // 规则的key
    public final String a;
    // 规则的value
    public final String c;

    b(String key, String value) {
        this.a = key;
        this.c = value;
    }
}
