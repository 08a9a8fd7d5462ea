/*
 * Stores lists as fastjson text through PreferenceStore under a key the caller gives. It works
 * through a lazily created singleton that holds no state of its own, and reset drops that instance
 * so the next getInstance builds a new one.
 */
package com.wellarix.thermometer.cache;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.wellarix.thermometer.preferences.PreferenceStore;

import java.util.List;

public class JsonCache {
    private static JsonCache instance;

    private JsonCache() {
    }

    public static JsonCache getInstance() {
        if (instance == null) {
            instance = new JsonCache();
        }
        return instance;
    }

    /**
     * A null list returns early, so whatever was stored before stays. An empty list is written as
     * "[]" and loads back as an empty list, not null.
     */
    public void saveList(Context context, String key, List<?> list) {
        if (list == null) {
            return;
        }
        String json;
        if (list == null) {
            json = "";
        } else {
            json = JSON.toJSONString(list);
        }
        PreferenceStore.put(context, key, json);
    }

    /**
     * Returns null when nothing or "" is stored, and "" is also what remove leaves behind.
     */
    public <T> List<T> loadList(Context context, String key, Class<T> cls) {
        String json = (String) PreferenceStore.get(context, key, (Object) "");
        if (!TextUtils.isEmpty(json)) {
            return JSON.parseArray(json, cls);
        }
        return null;
    }

    public void remove(Context context, String key) {
        PreferenceStore.put(context, key, "");
    }

    public static void reset() {
        instance = null;
    }
}
