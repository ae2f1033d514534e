// Replacement for the LitePrefs library, which no registry serves: one preference, a key and its
// boolean or string value.
package com.duanze.litepreferences.model;

public class Pref {

    public String key;
    public Object value;

    public Pref(String key, boolean value) {
        this.key = key;
        this.value = value;
    }

    public Pref(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
