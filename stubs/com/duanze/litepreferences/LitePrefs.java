// Replacement for the LitePrefs library, which no registry serves: one store of preferences over
// the app's SharedPreferences, so that what is put outlives the process.
package com.duanze.litepreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.duanze.litepreferences.model.Pref;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class LitePrefs {

    private static SharedPreferences store;
    private static final Map<String, Pref> prefs = new HashMap<>();

    // Stored values stand over the defaults.
    public static synchronized void initFromMap(Context context, String name, Map<String, Pref> defaults) {
        store = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        prefs.clear();
        prefs.putAll(defaults);
        for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
            Object value = entry.getValue();
            prefs.put(entry.getKey(), value instanceof Boolean
                    ? new Pref(entry.getKey(), (Boolean) value) : new Pref(entry.getKey(), String.valueOf(value)));
        }
    }

    public static synchronized void putToMap(String key, Pref pref) {
        checkInit();
        prefs.put(key, pref);
        SharedPreferences.Editor editor = store.edit();
        if (pref.value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) pref.value);
        } else {
            editor.putString(key, (String) pref.value);
        }
        editor.apply();
    }

    public static synchronized void remove(String key) {
        checkInit();
        prefs.remove(key);
        store.edit().remove(key).apply();
    }

    public static synchronized String getString(String key) {
        checkInit();
        Pref pref = prefs.get(key);
        return pref == null ? null : (String) pref.value;
    }

    public static synchronized boolean getBoolean(String key) {
        checkInit();
        Pref pref = prefs.get(key);
        return pref != null && (Boolean) pref.value;
    }

    // A copy in key order, so callers may remove keys while they walk it and queued events come
    // back in the order they were put.
    public static synchronized Map<String, Pref> getPrefsMap() {
        checkInit();
        return new TreeMap<>(prefs);
    }

    private static void checkInit() {
        if (store == null) {
            throw new IllegalStateException("LitePrefs is not initialized");
        }
    }
}
