/*
 * Turns a list of daily basal body temperature readings into a cycle estimate and a Chinese advice
 * message for the newest reading. classifyRecord sorts each reading into one of five bands.
 * Adjacent LOW-to-HIGH and HIGH-to-LOW pairs mark rises and drops, and both constructors use the
 * spacing of rises to set cycleLength. buildAdvice switches on the bands of the last two readings
 * and delegates to fillPeriodAdvice, fillOvulationAdvice or fillTrendAdvice, which fill a
 * PeriodInfo's remark and summary. The records list and its entries' selected flags are shared
 * state: fillOvulationAdvice can set a flag that isPregnancyFlagged reads on later calls, which
 * redirects many branches.
 */
package com.wellarix.thermometer.cycle;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class PeriodPredictor {

    //temp / record 上下限
    public static float HIGH_TEMP_UPPER = 37.0f; // 高温区上限
    /**
     * These bounds, with HIGH_TEMP_UPPER above, are the only limits classifyRecord reads. They are
     * static and mutable, so changing one reclassifies readings for every instance at once. The
     * bands are inclusive: 36.6 and 37.0 are HIGH, 36.0 and 36.55 are LOW, and anything strictly
     * between 36.55 and 36.6 is UNSTABLE.
     */
    public static float HIGH_TEMP_LOWER = 36.6f; // 高温区下限
    public static float LOW_TEMP_UPPER = 36.55f; // 低温区上限
    public static float LOW_TEMP_LOWER = 36.0f;  // 低温区下限

    public static float ALT_HIGH_TEMP_UPPER = 37.0f; // 高温区上限
    public static float ALT_HIGH_TEMP_LOWER = 36.6f; // 高温区下限
    public static float ALT_LOW_TEMP_UPPER = 36.55f; // 低温区上限
    public static float ALT_LOW_TEMP_LOWER = 36.0f;  // 低温区下限

    public static final String OVULATION_DAY_MSG = "今日为排卵日"; // 在排卵日
    public static final String PERIOD_START_MSG = "月经开始日";  // 在开始日

    /**
     * classifyRecord returns these codes as bare literals, and findRiseIndex and findDropIndex
     * compare against 1 and 0 directly, so renumbering a constant would put them out of step.
     * RISING means any reading above HIGH_TEMP_UPPER and FALLING any reading below LOW_TEMP_LOWER,
     * whatever the trend.
     */
    public static final int STATE_HIGH = 1; // 高体温阶段
    public static final int STATE_LOW = 0;  // 低体温阶段
    public static final int STATE_RISING = 2; // 高于高温区，发烧
    public static final int STATE_FALLING = 3; // 低于低温区
    public static final int STATE_UNSTABLE = 4; // 非稳定体温

    /**
     * Held per instance. It keeps 28, or the caller's positive value, when no pair of rises
     * qualifies. It is only ever assigned a positive value, so dividing by it never divides by
     * zero.
     */
    private int cycleLength = 28;
    /**
     * Read in index order as consecutive days, with the last element treated as today. The first
     * constructor keeps the caller's list itself, so selected flags written here are visible to
     * the caller.
     */
    private List<TempEntry> records;

    /**
     * Used only by filterValidRecords to drop outliers from averages. OUTLIER_LOW equals
     * LOW_TEMP_LOWER, so a reading of exactly 36.0 counts as LOW in classifyRecord yet is excluded
     * from the low-phase average.
     */
    public static float FEVER_THRESHOLD = 37.5f; // 发烧温度阈值
    public static float OUTLIER_LOW = 36.0f;    // 异常体温的阈值

    /**
     * The argument is only a fallback: recalcCycleLength may replace it, or the default, from the
     * data.
     */
    public PeriodPredictor(List<TempEntry> records, int cycleLength) {
        this.records = records;
        if (cycleLength > 0) {
            this.cycleLength = cycleLength;
        }
        this.recalcCycleLength();
    }

    /**
     * Pairs each rise start with the next older one, newest pair first, and adopts the first gap
     * within 25 to 35 inclusive. Example: two rises 29 days apart give daysBetween 29, interval
     * 28, and cycleLength 28. With fewer than two rises, cycleLength is left untouched.
     */
    public void recalcCycleLength() {
        int shortInterval = 25;
        int longInterval = 35;
        List<TempEntry> riseStarts = findRiseStarts();
        // i is advanced inside the body, so each pass compares entries i and i+1. The continue on
        // the last element goes straight to the loop test, which then ends the loop.
        for (int i = 0; i < riseStarts.size(); ) {
            Date start = parseDate(riseStarts.get(i).date);
            if (++i >= riseStarts.size()) {
                continue;
            }
            Date end = parseDate(riseStarts.get(i).date);
            // The list is newest first, so end is the older rise and daysBetween(end, start) is
            // positive before one is subtracted.
            int interval = Math.abs((int) daysBetween(end, start) - 1);
            if(interval >= shortInterval && interval <= longInterval) {
                this.cycleLength = interval;
                break;
            }
        }
    }

    /**
     * 计算两个日期之间的天数
     *
     * @param start 开始日期
     * @param end   结束日期
     * @return 天数差
     */
    public long daysBetween(Date start, Date end) {
        // Rounds to whole days so daylight-saving shifts do not lose a day; the result is negative
        // when end precedes start.
        long between_days = Math.round((end.getTime() - start.getTime()) / (double) (1000 * 3600 * 24)); // 计算天数差
        return between_days;
    }

    // 辅助方法：添加天数到日期
    private Date addDays(Date date, int days) {
        // Uses the default time zone, as the SimpleDateFormat in parseDate does, so added days
        // stay aligned with parsed midnights. Calendar.DATE rolls over month and year ends.
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    // 辅助方法：格式化日期为yyyyMMdd格式
    private String formatDate(Date date) {
        // Uses the same yyyyMMdd pattern that parseDate and parseAndAddDays expect, so a formatted
        // date parses back to the same day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(date);
    }

    // 辅助方法：解析日期并添加天数
    private Date parseAndAddDays(String dateStr, int days) {
        // A new SimpleDateFormat per call avoids sharing the formatter, which is not thread-safe.
        // On a parse failure the trace is printed and a null date is handed to addDays.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date = null;
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return addDays(date, days);
    }

    // 今日高温时的排卵后建议
    private void fillOvulationAdvice(PeriodInfo out) {
        // Scans backward from yesterday down to index 1 for the newest LOW day, counting UNSTABLE
        // days passed on the way; index 0 is never inspected. days is the number of entries from
        // that LOW day to today: 10 records with LOW at index 5 give days 4. isOvulation holds
        // when the entry after that LOW day is HIGH or UNSTABLE.
        int count = 0;
        boolean isOvulation = false;
        int days = 0;
        for (int index = records.size() - 2; index > 0; index--) {
            TempEntry record = records.get(index);
            int type = classifyRecord(record);
            if (type == STATE_UNSTABLE) {
                ++count;
            }
            if (type == STATE_LOW) {
                TempEntry lastRecord = records.get(index + 1);
                int lastType = classifyRecord(lastRecord);
                if (lastType == STATE_HIGH || lastType == STATE_UNSTABLE) {
                    isOvulation = true;
                }
                days = records.size() - 1 - index;
                break;
            }
        }
        // days stays 0 only when no LOW day was found. Otherwise it is at least 1, so the days > 0
        // tests below always hold.
        if (days == 0) {
            out.remark = "数据太少啦，还推测不出排卵期，持续使用哦~~~";
        } else {
            if (isOvulation) {
                if (days > 0 && days <= 7) {
                    out.remark = "今日是排卵后第:" + days + "天,赶紧努力还有机会哦~~";
                } else if (days > 7 && days <= 14) {
                    out.remark = "今日是排卵后第:" + days + "天,歇歇养好身体~~";
                } else if (days > 14 && days <= 16) {
                    out.remark = "排卵后第" + days + "天拉！仍然持续高温，怀孕的几率很大啊，持续关注哦!!!";
                    // Marks today as pregnant. isPregnancyFlagged then returns true for this list,
                    // which switches buildAdvice and the days > 16 branch here to pregnancy
                    // messages on later calls.
                    records.get(records.size() - 1).selected = true;
                } else if (days > 16) {
                    if (isPregnancyFlagged()) {
                        out.remark = "孕期多注意休息哦~~~";
                    } else {
                        out.remark = "排卵后第" + days + "天拉！怀孕啦，赶快去医院检查一下!!!";
                    }
                }
            } else {
                // Reached when the entry after the newest LOW day was RISING or FALLING.
                List<TempEntry> ls = findRiseStarts();
                if (ls.size() > 0) {
                    String ovulationDate = ls.get(0).date;
                    // Projects today's place in the cycle from the most recent rise (the list's
                    // first element). Example with cycleLength 28: 60 days since the rise gives
                    // cyclesPassed 2, thisDay 2 * 29 = 58, thisDayData 2, and dayInCycle 4. Dates
                    // must be yyyyMMdd; otherwise parseDate yields null and the subtraction throws
                    // NullPointerException.
                    int daysSinceStart = (int)daysBetween(parseDate(ovulationDate), parseDate(records.get(records.size() -1).date));
                    int cyclesPassed = daysSinceStart/cycleLength;
                    int thisDay = cyclesPassed * cycleLength + cyclesPassed;
                    Date thisDate = parseAndAddDays(ovulationDate, thisDay);
                    int thisDayData = (int)daysBetween(thisDate, parseDate(records.get(records.size() -1).date));
                    // Algebraically, dayInCycle equals daysSinceStart % cycleLength: thisDay adds
                    // cyclesPassed extra days, and they are added back here. For a non-negative
                    // span it lies between 0 and cycleLength - 1, and 0 falls into the first
                    // message.
                    int dayInCycle = thisDayData + cyclesPassed;

                    String remark = "嗯...中间可能忘了佩戴错过了排卵期哦根据上" + cyclesPassed + "次的排卵日推测,";
                    if (dayInCycle <= 7) {
                        remark +="今天可能是排卵第" + dayInCycle + "天,还有怀孕的可能哦";
                    } else if (dayInCycle > 7 && dayInCycle <= 14) {
                        remark +="今天可能是排卵第" + dayInCycle + "天,好好休养一下吧";
                    }else if (dayInCycle > 14 && dayInCycle <= 16) {
                        remark +="今天可能是排卵第" + dayInCycle + "天,仍处于高温，可能怀孕了~~";
                    }
                    else if (dayInCycle > 16) {
                        remark +="今天可能是排卵第" + dayInCycle + "天,仍处于高温，怀孕几率比较大，快去医院检查一下吧~~";
                    }
                    out.remark = remark;
                } else {
                    out.remark = "当前的数据太少，推测不出今天的状态哦，一定要坚持使用哦！";
                }
            }
        }
        // Three or more UNSTABLE readings between the newest LOW day and today mark a slow rise.
        // This is reported in summary, independently of the remark.
        if (count >= 3) {
            out.summary = "体温上升缓慢，可能存在黄体浓度不够！";
        }
    }
        //高体温日期
    public List<TempEntry> findRiseStarts() {
        // Each element is the first HIGH day of a LOW-to-HIGH pair. Scanning from the end makes
        // the list newest first, so get(0) is the most recent rise. Unlike findRiseIndex, this
        // also includes the pair at indices 0 and 1.
        List<TempEntry> dropStarts = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0; i--) {
            int currentType = classifyRecord(records.get(i));
            // 确保i-1是有效索引
            if (i - 1 >= 0) {
                int previousType = classifyRecord(records.get(i - 1));
                if (previousType == STATE_LOW && currentType == STATE_HIGH) {
                    // 将升温开始的点添加到列表中
                    dropStarts.add(records.get(i));
                }
            }
        }
        return dropStarts;
    }

    //低体温日期
    public List<TempEntry> findDropStarts() {
        // Collects the first LOW day after each HIGH day, newest first, mirroring findRiseStarts.
        // Any reading outside both bands breaks a pair, so HIGH, UNSTABLE, LOW yields no drop.
        List<TempEntry> dropStarts = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0; i--) {
            int currentType = classifyRecord(records.get(i));
            // 确保i-1是有效索引
            if (i - 1 >= 0) {
                int previousType = classifyRecord(records.get(i - 1));
                if (previousType == STATE_HIGH && currentType == STATE_LOW) {
                    // 将降温开始的点添加到列表中
                    dropStarts.add(records.get(i));
                }
            }
        }
        return dropStarts;
    }

    /**
     * Returns the index of the skipCount-th newest LOW-to-HIGH pair: the HIGH day when nativeType
     * is 1, otherwise the LOW day before it. With fewer than skipCount pairs, the result is the
     * oldest pair found; it is -1 only when there is none. Because of the i - 1 > 0 test, a pair
     * whose earlier day is at index 0 is not checked.
     */
    private int findRiseIndex(int nativeType, int skipCount) {
        int result = -1;
        int count = 0;
        for (int i = records.size() - 1; i >= 0; i--) {
            int record = classifyRecord(records.get(i));
            if (i - 1 > 0) {
                int last = classifyRecord(records.get(i - 1));
                if (record == 1 && last == 0) {
                    result = (nativeType == 1 ? i : i - 1);
                    ++count;
                    if (skipCount == count) {
                        break;
                    }
                }
            }
        }
        return result;
    }


    /**
     * Runs the same search for HIGH-to-LOW pairs. Type 1 yields the last HIGH day and any other
     * type the first LOW day: HIGH at 9 and LOW at 10 give 9 for type 1 and 10 otherwise.
     */
    private int findDropIndex(int type, int skipCount) {
        int result = -1;
        int count = 0;
        for (int i = records.size() - 1; i >= 0; i--) {
            int record = classifyRecord(records.get(i));
            if (i - 1 > 0) {
                int last = classifyRecord(records.get(i - 1));
                if (record == 0 && last == 1) {
                    result = (type == 1 ? i - 1 : i);
                    ++count;
                    if (skipCount == count) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * True if any entry, not only today, carries selected.
     */
    private boolean isPregnancyFlagged() {
        int index = records.size() - 1;
        for (; index >= 0; index--) {
            TempEntry entry = records.get(index);
            if (entry.selected) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets every entry's selected flag, after which isPregnancyFlagged returns false.
     */
    private void clearPregnancyFlags() {
        for (int i = 0; i < records.size(); i++) {
            records.get(i).selected = false;
        }
    }

    /**
     * Averages the newest low phase, from the first LOW day after the newest drop (rise1) to the
     * last LOW day before the newest rise (drop1). Needs at least 7 records and 10 LOW days.
     * Example: rise1 3 and drop1 17 are 14 apart and pass the 12 minimum, so indices 3 to 17 are
     * averaged. Every rejected case returns 0.
     */
    public float calculateLowShift() {
        if (this.records == null || this.records.size() < 7) {
            return 0;
        }
        int lowCount = countLowDays();
        if (lowCount < 10) {
            return 0;
        }


        int drop1 = findRiseIndex(0, 1);
        int rise1 = findDropIndex(0, 1);

        if (drop1 != -1 && rise1 != -1) {
            // When the newest drop comes after the newest rise, the low phase is still open, this
            // test fails, and the next older drop is tried.
            if (drop1 > rise1 && drop1 - rise1 >= 12) {
                // 有效的低温期
                return averageTemp(filterValidRecords(drop1, rise1));
            }

            // 区间不足，尝试使用第二个降温点作为起点
            int rise2 = findDropIndex(0, 2);
            // If only one drop exists, findDropIndex returns it again, so rise2 equals rise1 and
            // the test below fails as before. -1 means there is no drop at all.
            if (rise2 == -1) {
                return 0;
            }

            if (drop1 > rise2 && drop1 - rise2 >= 12) {
                // 使用第二个降温点的低温期有效
                return averageTemp(filterValidRecords(drop1, rise2));
            }
        }

        return 0;
    }

    /**
     * Counts LOW readings anywhere in the list, not in one phase, so the 10-day minimum can be met
     * across several cycles.
     */
    private int countLowDays() {
        int lowDays = 0;
        for (TempEntry record : records) {
            if (STATE_LOW == classifyRecord(record)) {
                lowDays++;
            }
        }
        return lowDays;
    }

    /**
     * 计算高温期的平均体温。
     *
     * @return float 高温日均值保留两位数，无法计算时为0。
     */
    public float calculateHighShift() {
        // Works like calculateLowShift with the roles swapped. rise1 is the first HIGH day of the
        // newest rise and drop1 the last HIGH day before the newest drop, and at least 10 HIGH
        // days are required overall.
        if (this.records == null || this.records.size() < 7) {
            return 0;
        }
        int highCount = countHighDays();
        if (highCount < 10) {
            return 0;
        }


        int rise1 = findRiseIndex(1, 1);
        int drop1 = findDropIndex(1, 1);

        if (rise1 != -1 && drop1 != -1) {
            if (drop1 > rise1 && drop1 - rise1 >= 12) {
                // 有效的高温期
                return averageTemp(filterValidRecords(drop1, rise1));
            }

            // 区间不足，尝试使用第二个rise作为起点
            int rise2 = findRiseIndex(1, 2);
            // An older rise widens the span. When only one rise exists, rise2 equals rise1 and the
            // test below fails again.
            if (rise2 == -1) {
                return 0;
            }

            if (drop1 > rise2 && drop1 - rise2 >= 12) {
                // 使用第二个rise的高温期有效
                return averageTemp(filterValidRecords(drop1, rise2));
            }
        }

        return 0;
    }

    /**
     * Counts HIGH readings over the whole list, like countLowDays.
     */
    private int countHighDays() {
        int highDays = 0;
        for (TempEntry record : records) {
            if (STATE_HIGH == classifyRecord(record)) {
                highDays++;
            }
        }
        return highDays;
    }

    /**
     * The parameter shadows the field, so only the filtered list is averaged. The mean is rounded
     * to two decimals through text: 36.6875 becomes 36.69. Locale.ROOT symbols keep '.' as the
     * separator, so Float.parseFloat accepts the text whatever the default locale.
     */
    private float averageTemp(List<TempEntry> records) {
        float tempSum = 0;
        for (TempEntry record : records) {
            tempSum += record.temperature; // 计算总和
        }
        float result = tempSum / records.size();
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
        String formattedResult = df.format(result);
        return Float.parseFloat(formattedResult);
    }


    // 今日低温时的经期建议
    private void fillPeriodAdvice(PeriodInfo out) {
        // Mirrors fillOvulationAdvice: finds the newest HIGH day before today, scanning down to
        // index 1, and days counts entries from it to today. isStartDay holds when the entry after
        // it is LOW or UNSTABLE. buildAdvice calls this only when yesterday is LOW, RISING or
        // FALLING.
        int count = 0;
        boolean isStartDay = false;
        int days = 0;
        for (int index = records.size() - 2; index > 0; index--) {
            TempEntry record = records.get(index);
            int type = classifyRecord(record);
            if (type == STATE_UNSTABLE) {
                ++count;
            }
            if (type == STATE_HIGH) {
                TempEntry lastRecord = records.get(index + 1);
                int lastType = classifyRecord(lastRecord);
                if (lastType == STATE_LOW || lastType == STATE_UNSTABLE) {
                    isStartDay = true;
                }
                days = records.size() - 1 - index;
                break;
            }
        }
        // No HIGH day was found. With 16 or more records, this is read as a long run without a
        // rise rather than as too little data.
        if (days == 0) {
            if (records.size() < 16) {
                out.remark = "数据太少啦，还推测不出月经期，持续使用哦~~~";
            } else {
                out.remark = "嗯~~持续16天以上无高温，可能无排卵额，去医院检查一下吧";
            }
        } else {
            if (isStartDay) {
                if (days > 0 && days <= 7) {
                    out.remark = "经期第" + days + "天多休息哦~~";
                } else if (days > 7 && days <= 14) {
                    out.remark = "养精蓄锐，等待下一次排卵期到来~~";
                } else if (days > 14 && days <= 16) {
                    out.remark = "排卵期临近，可以适当安排同房哦~~~";
                } else if (days > 16) {
                    out.remark = "嗯~~持续16天以上无高温，可能无排卵额，去医院检查一下吧";
                }
            } else {
                // Uses the same projection as fillOvulationAdvice, anchored to the newest drop
                // start instead of the newest rise.
                List<TempEntry> ls = findDropStarts();
                if (ls.size() > 0) {
                    String ovulationDate = ls.get(0).date;
                    int daysSinceStart = (int)daysBetween(parseDate(ovulationDate), parseDate(records.get(records.size() -1).date));
                    int cyclesPassed = daysSinceStart/cycleLength;
                    int thisDay = cyclesPassed * cycleLength + cyclesPassed;
                    Date thisDate = parseAndAddDays(ovulationDate, thisDay);
                    int thisDayData = (int)daysBetween(thisDate, parseDate(records.get(records.size() -1).date));
                    int dayInCycle = thisDayData + cyclesPassed;

                    String remark = "嗯...中间可能忘了佩戴错过了月经期哦根据上" + cyclesPassed + "次的月经日推测,";
                    if (dayInCycle <= 7) {
                        remark +="今天可能是月经第" + dayInCycle + "天";
                    } else if (dayInCycle > 7 && dayInCycle <= 14) {
                        remark +="今天可能是月后经第" +dayInCycle +"天,好好休养一下吧";
                    }else if (dayInCycle > 14 && dayInCycle <= 16) {
                        remark +="排卵期临近，可以适当安排同房哦~~~";
                    }
                    else if (dayInCycle > 16) {
                        remark +="持续16天以上无高温，可能无排卵额，去医院检查一下吧";
                    }
                    out.remark = remark;
                } else {
                    out.remark = "当前的数据太少，推测不出今天的状态哦，一定要坚持使用哦！";
                }
            }
        }
        // Three or more UNSTABLE readings since the newest HIGH day mark a slow fall.
        if (count >= 3) {
            out.summary = "体温下降缓慢，可能存在黄体功能不良！";
        }
    }

    /**
     * Requires a non-empty list, since the last element is read first. Today's band chooses the
     * branch. For LOW and HIGH, yesterday's band then picks either a direct message or a fill
     * method, and a pregnancy flag anywhere in the list overrides both. In the LOW branch the
     * RISING and FALLING yesterday cases append to summary, while the HIGH branch replaces it.
     */
    public PeriodInfo buildAdvice() {
        TempEntry last = records.get(records.size() - 1);
        PeriodInfo output = createResult();

        output.note = last.date;

        output.temp = last.temperature;
        //0为低温期，1为高温期，2为高于高温区(发烧)，3为低于低温区，4是非稳定体温
        int currentType = classifyRecord(last);

        switch (currentType) {
            case STATE_LOW:
                if (isPregnancyFlagged()) {
                    output.remark = "孕期体温肿么处于低温区范围~~比较危险哦";
                } else {
                    // A yesterday exists only with at least two records; a single LOW reading gets
                    // the first-day message.
                    if (records.size() - 2 >= 0) {
                        TempEntry lastEntry = records.get(records.size() - 2);
                        switch (classifyRecord(lastEntry)) {
                            case STATE_LOW:
                                fillPeriodAdvice(output);
                                break;
                            case STATE_HIGH:
                                output.summary = "今天可能处于月经的第一天哦，好好休息！";
                                break;
                            case STATE_RISING:
                                fillPeriodAdvice(output);
                                output.summary = output.summary + "昨天好像发烧啦，好好休息！";
                                break;
                            case STATE_FALLING:
                                fillPeriodAdvice(output);
                                output.summary = output.summary + "昨天好像没有佩戴，坚持使用哦！";
                                break;
                            case STATE_UNSTABLE:
                                output.remark = "体温出现下降趋势，今日可能来大姨妈哦！！！";
                                break;
                        }
                    } else{
                        output.remark = "第一天使用，数据太少啦，坚持使用哦~~~";
                    }
                }
                break;
            case STATE_HIGH:
                if (isPregnancyFlagged()) {
                    output.remark = "孕期体温处于正常的高温范围~~持续关注哦";
                } else {
                    if (records.size() - 2 >= 0) {
                        TempEntry lastEntry = records.get(records.size() - 2);
                        switch (classifyRecord(lastEntry)) {
                            case STATE_LOW:
                                output.remark = "今日排卵，赶紧同房！！！";
                                break;
                            case STATE_HIGH:
                                fillOvulationAdvice(output);
                                break;
                            case STATE_RISING:
                                fillOvulationAdvice(output);
                                output.summary = "亲，最近是不是感冒了，有点发骚哦！";
                                break;
                            case STATE_FALLING:
                                fillOvulationAdvice(output);
                                output.summary = "亲，昨天是不是忘了佩戴啦，要坚持使用哦！";
                                break;
                            case STATE_UNSTABLE:
                                output.remark = "体温出现上升趋势，今日可能排卵，赶紧同房！！！";
                                break;
                        }
                    } else{
                        output.remark = "第一天使用，数据太少啦，坚持使用哦~~~";
                    }
                }
                break;
            case STATE_RISING:
                if (isPregnancyFlagged()) {
                    output.remark = "孕期肿么发烧了~~注意身体哦";
                } else {
                    output.remark = "今天可能发烧了哦，肿么回事~~~吃点感冒药吧";
                }
                break;
            case STATE_FALLING:
                if (isPregnancyFlagged()) {
                    output.remark = "昨晚忘了佩戴吧~~~孕期注意观察基础体温哦~~";
                } else {
                    output.remark = "昨晚忘了佩戴吧~~~";
                }
                break;
            case STATE_UNSTABLE:
                fillTrendAdvice(output);
                break;
        }
        return output;
    }

    /**
     * Handles an UNSTABLE today by comparing it with recent readings. When too few are usable, it
     * falls back to projections from past rises, then past drops.
     */
    private void fillTrendAdvice(PeriodInfo output) {

        if (isPregnancyFlagged()) {
            output.remark = "怀孕状态体温出现下降，有流产的症状赶快检查一下~~~";
            return;
        }
        if (records.size() == 1) {
            output.remark = "第一天使用，今天可能处于排卵期或者开始月经第一天，坚持使用哦~~~";
        } else if (records.size() > 1) {
            // t counts entries visited, up to the 8 before today. pointt counts those that are
            // neither RISING nor FALLING and so enter sum.
            int t = 0;
            float sum = 0;
            int pointt = 0;
            for (int index = records.size() - 2; index >= 0; index--) {
                t++;
                TempEntry record = records.get(index);
                int lastType = classifyRecord(record);
                if (!(lastType == STATE_RISING || lastType == STATE_FALLING)) {
                    sum = sum + record.temperature;
                    pointt++;
                }
                if (t == 8) {
                    break;
                }
            }
            // At least two usable readings are needed. Example: 36.58, 36.50 and 36.40 average
            // about 36.49, which is below an UNSTABLE 36.57 today, so the rising message is
            // chosen; an equal mean also gives the rising message.
            if (pointt > 1) {
                if ((sum / pointt) > (records.get(records.size() -1).temperature)) {
                    output.remark = "体温下降，可能要来月经了";
                } else {
                    output.remark = "体温上升，可能要排卵了";
                }
            } else {
                List<TempEntry> ls = findRiseStarts();
                if (ls.size() > 0) {
                    String ovulationDate = ls.get(0).date;
                    int daysSinceStart = (int)daysBetween(parseDate(ovulationDate), parseDate(records.get(records.size() -1).date));
                    int cyclesPassed = daysSinceStart/cycleLength;
                    int thisDay = cyclesPassed * cycleLength + cyclesPassed;
                    Date thisDate = parseAndAddDays(ovulationDate, thisDay);
                    int thisDayData = (int)daysBetween(thisDate, parseDate(records.get(records.size() -1).date));
                    int dayInCycle = thisDayData + cyclesPassed;

                    // dayInCycle is today's position since the newest rise, computed as in
                    // fillOvulationAdvice. Past day 21 the ovulation message is chosen, otherwise
                    // the period one.
                    if (dayInCycle > 21) {
                        output.remark = "根据历史排卵期预测，今日体温上升，可能要排卵了";
                    } else {
                        output.remark = "根据历史排卵期预测，今日体温下降，可能要来月经了";
                    }
                } else {
                    //找月经
                    List<TempEntry> ls2 = findDropStarts();
                    if (ls2.size() > 0) {
                        String ovulationDate = ls2.get(0).date;
                        int daysSinceStart = (int)daysBetween(parseDate(ovulationDate), parseDate(records.get(records.size() -1).date));
                        int cyclesPassed = daysSinceStart/cycleLength;
                        int thisDay = cyclesPassed * cycleLength + cyclesPassed;
                        Date thisDate = parseAndAddDays(ovulationDate, thisDay);
                        int thisDayData = (int)daysBetween(thisDate, parseDate(records.get(records.size() -1).date));
                        int dayInCycle = thisDayData + cyclesPassed;

                        // Here the anchor is the newest drop and the messages are swapped: past
                        // day 21 a period is predicted.
                        if (dayInCycle > 21) {
                            output.remark = "根据历史经期预测，今日体温下降，可能要来月经了";
                        } else {
                            output.remark = "根据历史经期预测，今日体温上升，可能要排卵了";
                        }
                    } else {
                        output.remark = "今天可能处于排卵期或者开始月经第一天，坚持使用哦~~~";
                    }
                }
            }
            calculateHighShift();
            calculateLowShift();
        }


    }

    public void logRecords(List<TempEntry> contituouLowDrops ) {
        // 遍历contituouLowDrops列表并读取每个元素的date
        for (TempEntry tempEntry : contituouLowDrops) {
            String dropDate = tempEntry.date;
        }
    }

    /**
     * Copies records from index rise1 through drop1 inclusive, skipping readings at or above
     * FEVER_THRESHOLD or at or below OUTLIER_LOW. Both callers pass drop1 greater than rise1 after
     * their span check.
     */
    private ArrayList<TempEntry> filterValidRecords(int drop1, int rise1) {
        ArrayList<TempEntry> validRecords = new ArrayList<>();

        for (int i = rise1; i <= drop1; i++) {
            TempEntry record = records.get(i);

            // 判断是否为异常体温
            if (record.temperature >= FEVER_THRESHOLD || record.temperature <= OUTLIER_LOW) {
                continue;
            }

            // 将有效的记录添加到列表中
            validRecords.add(record);
        }

        return validRecords;
    }

    /**
     * Tests HIGH before LOW, then the two out-of-range cases. Anything that fails all four, such
     * as the 36.55 to 36.6 gap or a NaN temperature, falls through to 4.
     */
    private int classifyRecord(TempEntry record) {
        if (record.temperature <= HIGH_TEMP_UPPER && record.temperature >= HIGH_TEMP_LOWER) {
            return 1;  // 高温期
        } else if (record.temperature <= LOW_TEMP_UPPER && record.temperature >= LOW_TEMP_LOWER) {
            return 0;  // 低温期
        } else if (record.temperature > HIGH_TEMP_UPPER) {
            return 2;  // 高于高温区，发烧
        } else if (record.temperature < LOW_TEMP_LOWER) {
            return 3;  // 低于低温区
        }
        return 4;  // 非稳定体温区间
    }

    /**
     * On a malformed date, prints the trace and returns null. Parsing is lenient by default, so an
     * out-of-range day, such as 31 in a 30-day month, rolls into the next month instead of
     * failing.
     */
    private Date parseDate(String dateString) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            return sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }


    private PeriodInfo createResult() {
        return new PeriodInfo();
    }

    public void reset() {
    }

    /**
     * Leaves cycleLength at its default of 28 before recalculating from the converted list.
     */
    public PeriodPredictor(List<BbtRecord> contents) {
        this.records = convertRecords(contents);
        recalcCycleLength();
    }

    /**
     * Builds new TempEntry objects with selected cleared, so pregnancy flags set later live only
     * in this predictor's entries and never on the BbtRecord inputs.
     */
    private List<TempEntry> convertRecords(List<BbtRecord> list22) {
        List<TempEntry> list = new ArrayList<>();
        for (BbtRecord record : list22) {
            TempEntry tempEntry = new TempEntry();
            tempEntry.temperature = record.bbt;
            tempEntry.date = record.date;
            tempEntry.selected = false;
            list.add(tempEntry);
        }
        return list;
    }

}
