package com.wellarix.thermometer.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.wellarix.thermometer.entity.net.CalendarTagItem;

import java.util.List;

// The user's calendar tags from the server, as JSON.
public class CalendarTagHelper {
    private static final String prefsName = "calendar_tags";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static void saveTags(Context context, List<CalendarTagItem> tags) {
        prefs(context).edit().putString("tags", JSON.toJSONString(tags)).apply();
    }

    // Never null: an empty list when no tags were saved.
    public static List<CalendarTagItem> getTagItems(Context context) {
        return JSON.parseArray(prefs(context).getString("tags", "[]"), CalendarTagItem.class);
    }
}
