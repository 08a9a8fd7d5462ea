/*
 * Keeps two lists, health statuses and sub-lists, under separate keys in one file. Each save
 * overwrites its whole list, and each load parses the full text again.
 */
package com.wellarix.thermometer.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.wellarix.thermometer.entity.net.HealthStatusBean;
import com.wellarix.thermometer.entity.net.SubListBean;

import java.util.List;

// The persistent copy of TipsCache's lists, as JSON; a list never saved loads as null.
public class TipsStore {
    private static final String prefsName = "tips_store";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static void saveHealthStatuses(Context context, List<HealthStatusBean> list) {
        prefs(context).edit().putString("health_statuses", JSON.toJSONString(list)).apply();
    }

    public static List<HealthStatusBean> loadHealthStatuses(Context context) {
        // The null default makes parseArray return null, not an empty list. A list saved empty
        // loads as an empty list, so callers must handle both cases.
        return JSON.parseArray(prefs(context).getString("health_statuses", null), HealthStatusBean.class);
    }

    public static void saveSubList(Context context, List<SubListBean> list) {
        prefs(context).edit().putString("sub_list", JSON.toJSONString(list)).apply();
    }

    public static List<SubListBean> loadSubList(Context context) {
        // Works like loadHealthStatuses: null when the list was never saved or after clear.
        return JSON.parseArray(prefs(context).getString("sub_list", null), SubListBean.class);
    }

    public static void clear(Context context) {
        // Drops both lists at once, so both loads return null afterwards.
        prefs(context).edit().clear().apply();
    }
}
