/*
 * Turns stored daily temperature and sleep records into chart-ready lists through one lazily
 * created shared instance. buildBbtData clamps each reading to 35–39 and labels the day from
 * cached healthy records matched to calendar tags. It then hands the list to fillMissingBbt, which
 * replaces zero readings with neighbouring or interpolated values. buildSleepData converts deep,
 * shallow and wake minutes into fractional hours with toHours.
 */
package com.wellarix.thermometer.chartdata;

import android.graphics.Color;
import android.text.TextUtils;

import com.wellarix.thermometer.activity.SmartPregnancyApplication;
import com.wellarix.thermometer.cycle.BbtRecord;
import com.wellarix.thermometer.entity.BBTData;
import com.wellarix.thermometer.entity.SeelpInfo;
import com.wellarix.thermometer.entity.SleepStateInfo;
import com.wellarix.thermometer.entity.net.CalendarHealthy;
import com.wellarix.thermometer.entity.net.CalendarTagItem;
import com.wellarix.thermometer.cache.JsonCache;
import com.wellarix.thermometer.preferences.CalendarTagHelper;

import java.util.ArrayList;
import java.util.List;

public class ChartDataHelper {
    private static ChartDataHelper instance;

    private ChartDataHelper() {
    }

    /**
     * Creates the instance on first call; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static ChartDataHelper getInstance() {
        if (instance == null) {
            synchronized (ChartDataHelper.class) {
                if (instance == null) {
                    instance = new ChartDataHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 构造基础体温数据
     */
    public List<BBTData> buildBbtData(List<BbtRecord> bbtdatas) {
        // Null or empty input yields null, not an empty list; records with an empty date are
        // dropped, so the result can be shorter than the input.
        if (bbtdatas != null && bbtdatas.size() > 0) {
            List<BBTData> datas = new ArrayList<>();
            // Both lookups are loaded once per call and reused for every day; healthy records come
            // from the JSON cache under the key HomeCalculateDataKey.
            List<CalendarHealthy.IndexCalendarHealthyBean> healthyCaches = JsonCache.getInstance().loadList(SmartPregnancyApplication.appContext, "HomeCalculateDataKey", CalendarHealthy.IndexCalendarHealthyBean.class);
            List<CalendarTagItem> tagItems = CalendarTagHelper.getTagItems(SmartPregnancyApplication.appContext);
            CalendarTagItem tagItem = null;
            for (int j = 0; j < bbtdatas.size(); j++) {
                BbtRecord bbtdata = bbtdatas.get(j);
                boolean exit = false;
                String day = bbtdata.date;
                if (!TextUtils.isEmpty(day)) {
                    int tagColor = Color.WHITE;
                    float wd = bbtdata.bbt;
                    CalendarHealthy.IndexCalendarHealthyBean healthyBean = findHealthyBean(day, healthyCaches);
                    // Only a positive reading counts as present and is clamped, so 39.6 becomes 39
                    // and 34.2 becomes 35, while zero stays zero for fillMissingBbt to fill.
                    if (wd > 0) {
                        exit = true;
                        if (wd > 39) {
                            wd = 39f;
                        } else if (wd < 35) {
                            wd = 35f;
                        }
                    }
                    String dayTmp = day;
                    // The label is the two characters at positions 6 and 7; shorter dates are used
                    // whole.
                    if (day.length() >= 8) {
                        dayTmp = day.substring(6, 8);
                    }
                    String tagName = "--";
                    // Without a matching healthy record and tag the label stays "--"; the tag
                    // colour is applied only to days with a reading, so the others stay white, and
                    // Color.parseColor throws if tag_color cannot be parsed.
                    if (healthyBean != null && (tagItem = findTagItem(healthyBean, tagItems)) != null) {
                        tagName = tagItem.tag_name;
                        if (exit) tagColor = Color.parseColor(tagItem.tag_color);
                    }
                    BBTData data = new BBTData();
                    // The unclamped reading is kept as the former value, while setBbt gets the
                    // clamped one that filling may replace.
                    data.setFormerBBT(bbtdata.bbt);
                    data.setDate(dayTmp);
                    data.setBbt(wd);
                    data.setStateDay(tagName);
                    data.setColor(tagColor);
                    data.day = bbtdata.date;
                    data.setExist(exit);
                    datas.add(data);
                }
            }
            datas = fillMissingBbt(datas);
            return datas;
        }
        return null;
    }


    /**
     * 分析SeelpInfo
     */
    public List<SeelpInfo> buildSleepData(List<SleepStateInfo> sleepInfos) {
        if (sleepInfos != null && sleepInfos.size() > 0) {
            List<SeelpInfo> seelpInfos = new ArrayList<>();
            for (int k = 0; k < sleepInfos.size(); k++) {
                SleepStateInfo info = sleepInfos.get(k);
                // Each date needs at least eight characters or substring throws.
                String sleepday = info.date.substring(6, 8);
                int deepTime = info.deepTime;
                float deepHour = deepTime != 0 ? toHours(deepTime) : 0.0f;
                int shallowTime = info.shallowTime;
                float shallowHour = shallowTime != 0 ? toHours(shallowTime) : 0.0f;
                int wakeTime = info.wakeTime;
                float wakeHour = wakeTime != 0 ? toHours(wakeTime) : 0.0f;
                float sleepPadding = 0.0f;
                // Padding is 0.5 only when deep, shallow and wake hours are all zero, otherwise 0;
                // the raw minute totals are passed on beside the hours.
                if (deepHour == 0 && shallowHour == 0 && wakeHour == 0) {
                    sleepPadding = 0.5f;
                }
                SeelpInfo seelpInfo = new SeelpInfo(sleepday, deepHour, shallowHour, wakeHour, sleepPadding, info.date,
                        info.startSleepTime, info.stopSleepTime, info.sleepStatus, info.totalTime, info.deepTime,
                        info.shallowTime, info.wakeTime);
                seelpInfos.add(seelpInfo);
            }
            return seelpInfos;
        }
        return null;
    }

    /**
     * 分钟转换为小时
     */
    private float toHours(int time) {
        // Whole hours come from integer division plus the leftover minutes as a fraction: 135
        // gives 2 + 15/60 = 2.25, and 45 gives 0.75.
        float hour;
        if (time < 60) {
            hour = getMinuteFraction(time);
        } else {
            hour = time / 60 + getMinuteFraction(time);
        }
        return hour;
    }


    /**
     * 查找subtag  对应的item
     */
    private CalendarTagItem findTagItem(CalendarHealthy.IndexCalendarHealthyBean healthyBean, List<CalendarTagItem> tagItems) {
        // The scan never stops early, so if several items share the record's tag id the last one
        // wins; a null or empty list gives null.
        CalendarTagItem tagItem1 = null;
        if (tagItems != null && tagItems.size() > 0) {
            for (CalendarTagItem item : tagItems) {
                if (healthyBean.getCalendar_tag_id() == item.id) {
                    tagItem1 = item;
                }
            }
        }
        return tagItem1;
    }

    /**
     * 填充缺失的体温值
     */
    public List<BBTData> fillMissingBbt(List<BBTData> datas) {
        // Changes the list in place over two passes: the first records each run of zero readings
        // as a Span, the second fills every zero from those runs in order.
        if (datas != null && datas.size() > 0) {
            List<Span> spans = new ArrayList<>();
            int start = 0, count = 0;
            for (int i = 0; i < datas.size(); i++) {
                BBTData d = datas.get(i);
                if (d.getBbt() == 0) {
                    if (count == 0) {
                        start = i;
                    }
                    count++;
                    // A run reaching the last entry has no later non-zero reading to close it, so
                    // it is recorded here.
                    if (i == datas.size() - 1) {
                        spans.add(new Span(start, count));
                        start = 0;
                        count = 0;
                    }
                } else {
                    if (count != 0) {
                        spans.add(new Span(start, count));
                        start = 0;
                        count = 0;
                    }
                }
            }
            if (spans.size() > 0) {
                int dindex = 0;
                for (int i = 0; i < datas.size(); i++) {
                    BBTData data = datas.get(i);
                    // Spans are in index order and each is removed at its last index, so the first
                    // remaining span is the one containing i.
                    if (data.getBbt() == 0 && spans.size() > 0) {
                        Span span = spans.get(0);
                        float bbt = 36f;
                        // All readings missing gives 36; a leading run copies the first reading
                        // after it and a trailing run copies the last one before it, so 0, 0, 36.5
                        // becomes 36.5, 36.5, 36.5.
                        if (span.getStart() == 0 && span.getCount() == datas.size()) {
                            bbt = 36f;
                        } else if (span.getStart() == 0) {
                            bbt = datas.get(span.getStart() + span.getCount()).getBbt();
                        } else if (span.getStart() + span.getCount() == datas.size()) {
                            bbt = datas.get(span.getStart() - 1).getBbt();
                        } else {
                            dindex = dindex + 1;
                            float d = datas.get(span.getStart() + span.getCount()).getBbt() - datas.get(span.getStart() - 1).getBbt();
                            // An inner run rises in equal steps between its neighbours, rounded to
                            // two places: for 36.2, 0, 0, 36.8 the step is 0.6 / 3 = 0.2, giving
                            // 36.4 then 36.6.
                            bbt = (Math.round((datas.get(span.getStart() - 1).getBbt() + dindex * d / (span.getCount() + 1)) * 100)) / 100f;
                        }
                        // At the run's last index the span is dropped and dindex reset, so the
                        // next run starts its steps from one.
                        if (i >= (span.getCount() + span.getStart() - 1) && spans.size() > 0) {
                            spans.remove(0);
                            dindex = 0;
                        }
                        data.setBbt(bbt);

                    }
                }
            }
        }
        return datas;
    }


    /**
     * 查找当前天数的subtag字段
     */
    private CalendarHealthy.IndexCalendarHealthyBean findHealthyBean(String day, List<CalendarHealthy.IndexCalendarHealthyBean> healthyCaches) {
        // Returns the first record whose date equals the day exactly, or null when none matches or
        // the cache is empty.
        CalendarHealthy.IndexCalendarHealthyBean target = null;
        if (healthyCaches != null && healthyCaches.size() > 0) {
            for (CalendarHealthy.IndexCalendarHealthyBean healthyBean : healthyCaches) {
                if (day.equals(healthyBean.getToday_date())) {
                    target = healthyBean;
                    break;
                }
            }
        }
        return target;
    }

    /**
     * convert目标小时计算分钟所占比例
     */
    private float getMinuteFraction(int mill) {
        float sumSecond = 0;
        sumSecond += mill;
        float fraction = 0;
        if (mill < 60) {
            fraction = sumSecond / 60;
        } else {
            // Keeps only the minutes beyond whole hours as a fraction of an hour: 135 gives 15 /
            // 60 = 0.25.
            fraction = (mill - (mill / 60) * 60) / 60f;
        }
        return fraction;
    }


}
