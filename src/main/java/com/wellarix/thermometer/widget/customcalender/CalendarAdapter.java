/*
 * Supplies a fixed 42-cell, six-week month grid to a GridView, with one CustomCalendarCircle per
 * cell. Each full constructor resolves the target year and month and calls setYearMonth. That
 * method asks CalendarDateUtil for the leap flag, month length, leading-day count and previous
 * month's length, and fillDayLabels turns these into dayLabels, each a day number followed by a
 * dot. getView later reads dayLabels, leadingDays and daysInMonth, and styles current-month cells
 * from the per-day notes list and the tag colours. Both full constructors call this() first,
 * because fillDayLabels compares against the today strings it sets.
 */
package com.wellarix.thermometer.widget.customcalender;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.entity.calendarnotes.UserCalendarNotes;
import com.wellarix.thermometer.entity.net.CalendarTagItem;
import com.wellarix.thermometer.preferences.CalendarTagHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日历表格视图的适配器
 */
public class CalendarAdapter extends BaseAdapter {

    private Context context;

    //日历的年或月
    private boolean leapYear = false;  //是否是闰年
    private int daysInMonth = 0;      //某月的天数
    private int leadingDays = 0;       //该月第一天之前补足的天数
    private int prevMonthDays = 0;    //上一月的天数
    /**
     * Always 42 entries, so getCount is 42 whatever the month; cells after the month's last day
     * hold numbers of the following month.
     */
    private String[] dayLabels = new String[7*6];//一个月最多六周
    List<CalendarTagItem> tagItems;   //标签数据

    /**
     * Indexed by day of month minus one: getView reads entry dayInd for the cell at position
     * leadingDays + dayInd, and days beyond its size are drawn plain grey.
     */
    private List<UserCalendarNotes> notes = null;
    private CalendarDateUtil dateUtil = null;
    private DayInfoProvider dayInfo = null;
    private View itemView;

    private String yearText = "";//字符串形式年份数据
    private String monthText = "";//字符串形式月份数据

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
    /**
     * Starts at -1 and is set only when fillDayLabels finds today's date in the month it fills;
     * getView draws the today frame only at this position.
     */
    private int selectedIndex = -1;//当前日期下标
    private String year = "";//字符串形式年份数据
    private String month = "";//字符串形式月份数据
    private String selectedDay = "";

    private String dayContent = "";//某天的对应动态字符串内容
    private String dayTag = "";//某天的标签
    private String dayDetail = "";//某天的动态内容


//--------------------------方法-------------------------

    /**
     * 获取年份
     */
    public String getYear() {
        return year;
    }

    /**
     * 获取月份
     */
    public String getMonth() {
        return month;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    /**
     * 初始化当天日期
     */
    public CalendarAdapter() {
        // The pattern has no zero padding, so todayMonth and todayDay look like "3" and "7", which
        // matches String.valueOf of the month and day numbers compared in fillDayLabels.
        today = dateFormat.format(new java.util.Date());
        todayYear = today.split("-")[0];
        todayMonth = today.split("-")[1];
        todayDay = today.split("-")[2];
    }

    /**
     * 构造函数
     *
     * @param context       context
     * @param rs            resources
     * @param jumpMonth     跳转到指定月的偏移值
     * @param jumpYear      未使用
     * @param myCalendar    日历类
     * @param noteInfo      每日备注信息
     */
    public CalendarAdapter(Context context, Resources rs, int jumpMonth, int jumpYear, Calendar myCalendar, List<UserCalendarNotes> noteInfo) {
        this();
        this.context = context;
        dateUtil = new CalendarDateUtil();
        dayInfo = new DayInfoProvider();
        notes = noteInfo;
        // The five-argument constructor leaves tagItems null; getView reads it only for days
        // covered by notes, which that constructor sets to an empty list.
        tagItems = CalendarTagHelper.getTagItems(context);

        //获取年和月份
        int stepYear = myCalendar.get(Calendar.YEAR);// 基准年份
        // stepMonth is 1-based and may fall outside 1..12 after the offset, so the branches fold
        // it into a year and month. Example: March 2024 with jumpMonth 10 gives 13, hence 2025 and
        // month 1; jumpMonth 9 gives 12, which is handled separately to yield December 2024 rather
        // than month 0 of 2025.
        int stepMonth = myCalendar.get(Calendar.MONTH) + 1 + jumpMonth;// 上个月或下个月

        int year_str;
        int month_str;
        if (stepMonth > 0) {
            if (stepMonth % 12 == 0) {
                year_str = stepYear + stepMonth / 12 - 1;
                month_str = 12;
            } else {
                year_str = stepYear + stepMonth / 12;
                month_str = stepMonth % 12;
            }
        } else {

            // Zero or negative stepMonth: 0 gives December of the year before, and -1 gives 12 +
            // (-1) = 11, November of that year. Java's remainder keeps the sign, so -12 gives
            // December two years back.
            year_str = stepYear - 1 + stepMonth / 12;
            month_str = 12 + stepMonth % 12;
            if (month_str % 12 == 0) {
            }
        }

        yearText = String.valueOf(year_str);
        monthText = String.valueOf(month_str);

        //获取月份天数和星期
        setYearMonth(Integer.parseInt(yearText), Integer.parseInt(monthText));

    }

    /**
     * 另一种构造函数
     */
    public CalendarAdapter(Context context, Resources rs, int year_par, int month_par, int day_par) {
        this();
        this.context = context;
        dateUtil = new CalendarDateUtil();
        dayInfo = new DayInfoProvider();
        notes = new ArrayList<>();
        yearText = String.valueOf(year_par);
        monthText = String.valueOf(month_par);
        setYearMonth(Integer.parseInt(yearText), Integer.parseInt(monthText));
    }


    /**
     * 根据年和月，计算此前补足的天数，以及该月的天数
     */
    public void setYearMonth(int year_c, int month_c) {
        leapYear = dateUtil.isLeapYear(year_c);
        daysInMonth = dateUtil.getDaysInMonth(leapYear, month_c);
        leadingDays = dateUtil.getFirstWeekday(year_c, month_c);
        // For January, month_c - 1 is 0, which matches no case in getDaysInMonth, so it returns
        // the 31 stored by the call on the line above, equal to December's length. The leap flag
        // is the current year's, which is the right one for February when month_c is 3.
        prevMonthDays = dateUtil.getDaysInMonth(leapYear, month_c - 1);
        fillDayLabels(year_c, month_c);
    }

    /**
     * 获取某月的天数
     */
    public int getDaysInMonth() {
        return daysInMonth;
    }

    /**
     * 获取表格中最后一天
     */
    public int getGridEnd() {
        // leadingDays + daysInMonth - 1 is the index of the month's last day, and adding 7 gives
        // the cell one row below it. Example: a 31-day month starting on Friday has leadingDays 5,
        // so the result is 5 + 31 + 6 = 42.
        return leadingDays + daysInMonth + 7 - 1;
    }

    private String today = "";

    private String todayYear = "";
    private String todayMonth = "";
    private String todayDay = "";

    /**
     * 根据年和月，填充dayLabels字符串数组
     */
    private void fillDayLabels(int year_c, int month_c) {

        int i = 0, cnt = 0;
        for (i = 0; i < dayLabels.length; i++) {
            // Leading cells count up to the previous month's last day. Example: with leadingDays 3
            // and a 30-day previous month, indexes 0, 1 and 2 get 28, 29 and 30.
            if (i < leadingDays) {
                //填充第一列中第1个到leadingDays
                dayLabels[i] = (prevMonthDays - leadingDays + 1 + i) + ".";  //上个月中相应的天数
            } else if (i < daysInMonth + leadingDays) {
                //第leadingDays+1到leadingDays+daysInMonth
                String numText = String.valueOf(i - leadingDays + 1);
                dayLabels[i] = (i - leadingDays + 1) + ".";

                // Compares unpadded strings built from the today fields; on a match, the day
                // padded to two digits, such as "07", goes to selectedDay.
                if (todayYear.equals(String.valueOf(year_c)) && todayMonth.equals(String.valueOf(month_c)) && todayDay.equals(numText)) {
                    selectedIndex = i;

                    //以两位数形式记录当天日期
                    if (Integer.parseInt(numText) < 10) {
                        setSelectedDay("0" + numText);
                    } else {
                        setSelectedDay(numText);
                    }
                }

                //记录当前年份，转换成String类型
                setYear(String.valueOf(year_c));

                //记录当前月份，转化成String类型
                if (month_c < 10) {
                    setMonth("0" + String.valueOf(month_c));
                } else {
                    setMonth(String.valueOf(month_c));
                }

                //获取某天的动态内容
                setDayContent(dayInfo.getContent(year_c));



                //获取某天的标签
                setDayTag(dayInfo.tag == 0 ? "" : String.valueOf(dayInfo.tag)); //设置当天的tag

                //获取某天的备注内容
                setDayDetail(dayInfo.getDetail(year_c));

            } else {
                //下一个月中需要显示的
                dayLabels[i] = (++cnt) + ".";
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {

        return dayLabels.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Resources rs = context.getResources();
        ViewHolder holder;
        // White remains the today-cell text colour unless a tag colour matching the day's stage is
        // found below.
        int circleColor = Color.parseColor("#ffffff");
        // Splitting "28." on the escaped dot gives "28" as element 0.
        String[] dateNum = dayLabels[position].split("\\.");//取出日期数字

        // A recycled view keeps the flags of its previous position, so text, text colour and the
        // fill, dot and stroke flags are reset for every cell.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.calendar_item, null);
            holder = new ViewHolder();
            holder.circle = (CustomCalendarCircle) view.findViewById(R.id.calendar_circle);

            // The holder is built once per inflated view and comes back through the tag when the
            // view is recycled.
            view.setTag(holder);
        } else {

            holder = (ViewHolder) view.getTag();
        }

        // setText posts an invalidation, so the show-flag setters below, which do not invalidate,
        // are still picked up by the next draw.
        holder.circle.setText(dateNum[0]);
        holder.circle.setTextColor(rs.getColor(R.color.calendar_gray_color));
        holder.circle.setShowFill(false);
        holder.circle.setShowDot(false);
        holder.circle.setShowStroke(false);
        // Only cells of the displayed month are styled; leading and trailing cells keep the grey
        // text and the cleared flags set above.
        if (position < daysInMonth + leadingDays && position >= leadingDays) {
            int dayInd = position - leadingDays;//本月中的日期下标

            // Days with a note start filled with white text. A stage of -1, or a stage id with no
            // matching tag item, falls back to no fill and black text.
            if (dayInd < notes.size()) {
                holder.circle.setShowFill(true);
                holder.circle.setTextColor(Color.WHITE);
                if (notes.get(dayInd).mStage != -1) {
                    int i;
                    for (i = 0; i < tagItems.size(); i++) {

                        if (tagItems.get(i).id == notes.get(dayInd).mStage) {
                            circleColor = Color.parseColor(tagItems.get(i).tag_color);
                            holder.circle.setFillColor(circleColor);
                            break;
                        }
                    }
                    // The loop ran to the end without a break, so no tag item carries this id.
                    if (i >= tagItems.size()) {
                        holder.circle.setShowFill(false);
                        holder.circle.setTextColor(Color.BLACK);
                    }
                } else {
                    holder.circle.setShowFill(false);
                    holder.circle.setTextColor(Color.BLACK);
                }
                // mIsRecorded adds a dot under the number, and mItemPressed adds a frame around
                // the cell.
                if (notes.get(dayInd).mIsRecorded) {
                    holder.circle.setShowDot(true);
                    holder.circle.setDotColor(rs.getColor(R.color.flag_color));
                } else {
                    holder.circle.setShowDot(false);
                }
                boolean itemPressed = notes.get(dayInd).mItemPressed;
                if (itemPressed) {
                    holder.circle.setShowStroke(true);
                    holder.circle.setStrokeColor(rs.getColor(R.color.select_frame_color));
                } else {
                    holder.circle.setShowStroke(false);
                }
                // Runs only for a day that has a note entry. Today's cell drops the fill and shows
                // a frame in the pressed colour when pressed, otherwise in today's colour. Its
                // text takes the matched tag colour, or white when none matched.
                if (selectedIndex == position) {
                    //画出选中框
                    holder.circle.setShowStroke(true);
                    holder.circle.setShowFill(false);
                    if (itemPressed) {
                        holder.circle.setStrokeColor(rs.getColor(R.color.select_frame_color));
                    } else {
                        holder.circle.setStrokeColor(rs.getColor(R.color.today_frame_color));
                    }
                    holder.circle.setTextColor(circleColor);
                }
            }

        }
        return view;
    }

    /**
     * 获取第二行中与该月第一天同列的位置
     */
    public int getSecondRowStart() {
        // Example: a month starting on Tuesday has leadingDays 2, giving position 9.
        return leadingDays + 7;
    }


    public void applyPressedBackground() {
        itemView.setBackgroundResource(R.drawable.calendar_item_pressed);
    }

    public void setDayTag(String dayTag) {
        this.dayTag = dayTag;
    }

    public void setSelectedDay(String selectedDay) {
        this.selectedDay = selectedDay;
    }


    public String getDayTag() {
        return this.dayTag;
    }


    public String getSelectedDay() {
        return selectedDay;
    }

    public String getDayContent() {
        return dayContent;
    }

    public void setDayContent(String dayContent) {
        this.dayContent = dayContent;
    }

    /**
     * 获取日期位置对应的日期文字内容
     *
     * @param index 日期位置下标
     * @return String 返回日期位置对应的日期文字内容
     */
    public String getDayLabel(int index) {
        return dayLabels[index];
    }

    public String getDayDetail() {
        return dayDetail;
    }

    public void setDayDetail(String dayDetail) {
        this.dayDetail = dayDetail;
    }

    /**
     * 容器部件
     */
    private class ViewHolder {
        private CustomCalendarCircle circle;


    }

}
