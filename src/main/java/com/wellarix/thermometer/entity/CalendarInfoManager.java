/*
 * Process-wide cache of calendar page items keyed by their date string. loadCalendarPageBeanByDate
 * makes a synchronous API request for a date range using the stored login id and merges the items
 * it gets back into the map. getCalendarPageBeanByDate then reads from that map and returns null
 * for any date not yet loaded.
 */
package com.wellarix.thermometer.entity;

import android.app.Activity;
import android.text.TextUtils;

import com.wellarix.thermometer.entity.net.CalendarPage;
import com.wellarix.thermometer.entity.net.CalendarPageBean;
import com.wellarix.thermometer.http.WellarixApi;
import com.wellarix.thermometer.preferences.UserInfoStore;
import com.wellarix.thermometer.utils.CommonUtils;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CalendarInfoManager {
    private HashMap<String, CalendarPage.CalendarPageItem> calendarPageBeanArrayMap = new HashMap<>();

    /**
     * Eagerly created singleton, so every caller shares one cache.
     */
    private static CalendarInfoManager instance = new CalendarInfoManager();

    public static CalendarInfoManager getInstance() {
        return instance;
    }

    public CalendarPage.CalendarPageItem getCalendarPageBeanByDate(String date) {
        return calendarPageBeanArrayMap.get(date);
    }

    /**
     * Returns without a request when the stored user id is empty; otherwise it sends uid,
     * start_date and end_date together with the common parameters from createParamList.
     */
    public void loadCalendarPageBeanByDate(Activity act , String start_date, String end_date) {
        UserLoginInfo loginInfo = UserInfoStore.getUserLoginInfo(act);
        if (TextUtils.isEmpty(loginInfo.id)) {
            return;
        }
        List<NameValuePair> parmList = CommonUtils.createParamList();
        parmList.add(new BasicNameValuePair("uid", loginInfo.id));
        parmList.add(new BasicNameValuePair("start_date", start_date));
        parmList.add(new BasicNameValuePair("end_date", end_date));
        Object obj = WellarixApi.getCalendarPage(act, parmList);
        if (obj != null && obj instanceof CalendarPageBean) {
            CalendarPageBean bean = (CalendarPageBean) obj;
            // Items are merged only when return_code is "0" and the data is non-null. A later load
            // overwrites entries that have the same date and never removes older ones.
            if ("0".equals(bean.return_code) && bean.return_data != null) {
                List<CalendarPage.CalendarPageItem> list = bean.return_data.getCalendar_page_list();
                if (list != null && list.size() > 0) {
                    for (CalendarPage.CalendarPageItem item : list) {
                        calendarPageBeanArrayMap.put(item.getDate(), item);
                    }
                }
            }
        }
    }

}
