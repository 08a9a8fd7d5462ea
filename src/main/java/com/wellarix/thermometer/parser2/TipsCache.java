/*
 * Caches two tip lists in static volatile fields: health-status tips and period tips.
 * fetchFromServer fills them on a pool thread, saves them through TipsStore, then fetches and
 * saves calendar tags. The getters load a list lazily from TipsStore while it is still null.
 * Writes and lazy loads share the TipsCache.class lock.
 */
package com.wellarix.thermometer.parser2;

import android.content.Context;

import com.wellarix.thermometer.entity.net.CalendarTagInfo;
import com.wellarix.thermometer.entity.net.HealthStatusBean;
import com.wellarix.thermometer.entity.net.MeFragmentDataBean;
import com.wellarix.thermometer.entity.net.MeFragmentResponse;
import com.wellarix.thermometer.entity.net.PersentBean;
import com.wellarix.thermometer.entity.net.SubListBean;
import com.wellarix.thermometer.http.WellarixApi;
import com.wellarix.thermometer.preferences.CalendarTagHelper;
import com.wellarix.thermometer.preferences.TipsStore;
import com.wellarix.thermometer.utils.ThreadPool;

import java.util.List;

public class TipsCache {

    /**
     * null means the list is not loaded yet. The volatile field lets other threads see a
     * replacement without taking the lock.
     */
    private static volatile List<HealthStatusBean> healthStatuses;

    private static volatile List<SubListBean> subListBeans;

    public static void fetchFromServer(final Context context) {
        ThreadPool.getDefaultInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The tips request and the calendar-tag request run one after the other on the
                // pool thread. A failed tips response does not stop the tag request.
                final Object fragResponse = WellarixApi.getAllTips(context);
                if (null != fragResponse && fragResponse instanceof MeFragmentResponse) {
                    MeFragmentResponse response = (MeFragmentResponse) fragResponse;
                    if (response.return_code.equals("0")) {
                        MeFragmentDataBean mfData = response.return_data;
                        if (mfData != null) {
                            // static synchronized getHealthStatuses locks the same class monitor,
                            // so a lazy load cannot interleave with this update.
                            synchronized (TipsCache.class) {
                                // If the server sends null lists, the fields become null and the
                                // next getter call falls back to loading from TipsStore.
                                healthStatuses = mfData.tips_symptom_data;
                                subListBeans = mfData.tips_period_data;
                                TipsStore.saveHealthStatuses(context, healthStatuses);
                                TipsStore.saveSubList(context, subListBeans);
                            }
                        }
                    }
                }

                // 获取用户日历的标记
                Object calendarTagInfo = WellarixApi.getCalendarTag(context);
                if (null != calendarTagInfo && calendarTagInfo instanceof CalendarTagInfo) {
                    CalendarTagInfo info = (CalendarTagInfo) calendarTagInfo;
                    if ("0".equals(info.return_code)) {
                        List tags = info.return_data;
                        // A null or empty tag list leaves the saved tags unchanged.
                        if (null != tags && tags.size() > 0) {
                            CalendarTagHelper.saveTags(context, tags);
                        }
                    }
                }

            }
        });
    }

    public static synchronized List<HealthStatusBean> getHealthStatuses(Context context) {
        // If TipsStore also returns null, the field stays null and later calls try the load again.
        if (healthStatuses == null) {
            healthStatuses = TipsStore.loadHealthStatuses(context);
        }
        return healthStatuses;
    }

    public static HealthStatusBean getHealthStatusById(Context context, int id) {
        List<HealthStatusBean> healthStatuses = getHealthStatuses(context);
        if (healthStatuses == null) {
            return null;
        }
        // Worked example: with ids [3, 5, 8], id 5 returns the second element. id 7 matches
        // nothing and returns the first element (id 3). An empty list returns null.
        for (HealthStatusBean healthStatusBean : healthStatuses) {
            if (healthStatusBean.id == id) {
                return healthStatusBean;
            }
        }
        return healthStatuses.size() > 0 ? healthStatuses.get(0) : null; // 默认返回列表的第一个
    }

    /**
     * 根据周期、阶段和时间段查找对应的小贴士
     *
     * @param context
     * @param period     周期
     * @param periodArea 在周期中的阶段
     * @param periodDay  在周期中的时间段
     * @return 匹配的小贴士, 没有则为null
     */
    @SuppressWarnings("ConstantConditions")
    public static SubListBean getSubListByPeriod(Context context, int period, int periodArea, int periodDay) {
        synchronized (TipsCache.class) {
            if (subListBeans == null) {
                subListBeans = TipsStore.loadSubList(context);
            }
        }
        // A local copy is read once after the lazy load, so the loop uses one list even if
        // fetchFromServer replaces the field meanwhile.
        List<SubListBean> subListBeans = TipsCache.subListBeans;

        if (subListBeans == null) { // 捕获空指针
            return null;
        }

        // Entries without period_data are skipped. The first entry whose period, area and day all
        // equal the arguments is returned, so (1, 2, 3) matches only period 1, area 2, day 3.
        for (SubListBean subListBean : subListBeans) {
            PersentBean persentBean = subListBean.period_data;
            if (persentBean == null) {
                continue;
            }
            int iPeriod = persentBean.period;
            int iPeriodArea = persentBean.period_area;
            int iPeriodDay = persentBean.period_day;
            if (iPeriod == period && iPeriodArea == periodArea && iPeriodDay == periodDay) {
                return subListBean;
            }
        }
        return null;
    }

}
