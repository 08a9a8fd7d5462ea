/*
 * Builds bottom-anchored, screen-wide Android dialogs for picking dates, times, day counts, ages,
 * statuses and basal temperatures, plus a plain message dialog and an image-source chooser. Each
 * picker builder creates or inflates a picker view, seeds it from a caller-owned bean, and
 * registers a change listener. That listener writes each new wheel value straight back into the
 * same bean, so the bean already holds the shown choice before either button is pressed. The
 * picker views then go to showViewDialog, which wraps them in the shared view_dialog_info layout
 * with a title, a range line and the caller's cancel and OK listeners. None of these methods
 * dismisses a dialog itself, so callers close it through the returned Dialog.
 */
package com.wellarix.thermometer.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.entity.DateBean;
import com.wellarix.thermometer.entity.FirstMenstruationAge;
import com.wellarix.thermometer.entity.MenstruationDay;
import com.wellarix.thermometer.entity.TwoNumberPickerBean;
import com.wellarix.thermometer.entity.UserStatus;
import com.wellarix.thermometer.entity.ble.DeviceSyncNotifyTimeBean;
import com.wellarix.thermometer.utils.DateUtils2;

import java.util.Calendar;
import java.util.Locale;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.numberpicker.NumberPicker;

/**
 * 选择器的集合
 */
public class PickerDialogs {

    /**
     * Labels for the period-length wheel, counting 1 to 14 days. Picker index i shows day i + 1,
     * so index 0 is 1 day and index 13 is 14 days.
     */
    public static final String[] days1To14 = {

            "1天",
            "2天",
            "3天",
            "4天",
            "5天",
            "6天",
            "7天",
            "8天",
            "9天",
            "10天",
            "11天",
            "12天",
            "13天",
            "14天",
    };

    /**
     * Despite its name, this holds labels from 15 to 90 days, 76 entries in all. Index 0 is 15
     * days and index 75 is 90 days, so a stored position p stands for p + 15 days.
     */
    public static final String[] days1To90 = {
            "15天",
            "16天",
            "17天",
            "18天",
            "19天",
            "20天",
            "21天",
            "22天",
            "23天",
            "24天",
            "25天",
            "26天",
            "27天",
            "28天",
            "29天",
            "30天",
            "31天",
            "32天",
            "33天",
            "34天",
            "35天",
            "36天",
            "37天",
            "38天",
            "39天",
            "40天",
            "41天",
            "42天",
            "43天",
            "44天",
            "45天",
            "46天",
            "47天",
            "48天",
            "49天",
            "50天",
            "51天",
            "52天",
            "53天",
            "54天",
            "55天",
            "56天",
            "57天",
            "58天",
            "59天",
            "60天",
            "61天",
            "62天",
            "63天",
            "64天",
            "65天",
            "66天",
            "67天",
            "68天",
            "69天",
            "70天",
            "71天",
            "72天",
            "73天",
            "74天",
            "75天",
            "76天",
            "77天",
            "78天",
            "79天",
            "80天",
            "81天",
            "82天",
            "83天",
            "84天",
            "85天",
            "86天",
            "87天",
            "88天",
            "89天",
            "90天"
    };

    /**
     * Record-date picker with the default title and no lower bound (0). It passes true for
     * isCurrent, so showViewDialog displays the second child of the view switcher.
     */
    public static Dialog showRecordDateDialog(final Activity activity, final DateBean bean, View.OnClickListener cancelListener,
                                              View.OnClickListener okListener) {
        return showDatePickerDialog(activity, bean, "选择记录日期", 0, cancelListener,
                okListener, true);
    }

    /**
     * Birthday picker with no lower bound and isCurrent false. The upper bound still comes from
     * showDatePickerDialog, so no future birthday can be picked.
     */
    public static Dialog showBirthdayDialog(final Activity activity, final DateBean bean, View.OnClickListener cancelListener,
                                            View.OnClickListener okListener) {
        return showDatePickerDialog(activity, bean, "生日", 0, cancelListener,
                okListener, false);
    }

    /**
     * menstruationDay.position is used as an index into days1To90, so it must lie between 0 and
     * 75. For example, position 13 opens the wheel on 28 days.
     */
    public static Dialog showCycleDaysDialog(final Activity activity,final MenstruationDay menstruationDay, View.OnClickListener cancelListener,
                                             View.OnClickListener okListener) {

        NumberPicker picker = new NumberPicker(activity);
        picker.setDisplayedValues(days1To90);
        picker.setMaxValue(days1To90.length - 1);
        picker.setMinValue(0);
        picker.setFocusable(true);
        picker.setFocusableInTouchMode(true);
        picker.f();
        picker.setValue(menstruationDay.position);
        picker.setEnabled(true);
        // Keeps position and label in step. Moving the wheel to index 5 stores position 5 and
        // value "20天".
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                menstruationDay.position = newVal;
                menstruationDay.value = days1To90[newVal];

            }
        });
        return showViewDialog(activity, picker, "周期天数", cancelListener, okListener, false);
    }



    /**
     * Offers counts 0 to 10. The incoming value string, not the position, decides where the wheel
     * opens.
     */
    public static Dialog showFetalMovementDialog(final Activity activity, final MenstruationDay menstruationDay, View.OnClickListener cancelListener,
                                                 View.OnClickListener okListener) {
        // Builds the labels "0" through "10" and, while doing so, sets position to the index whose
        // label equals the current value. A value of "7" gives position 7. A value matching no
        // label leaves the previous position untouched, and that position must then be within 0 to
        // 10 for setValue.
        final String[] options=new String[11];
        for (int i = 0; i <options.length ; i++) {
            options[i]=i+"";
            if(options[i].equals(menstruationDay.value))
            {
                menstruationDay.position=i;
            }
        }
        NumberPicker picker = new NumberPicker(activity);
        picker.setDisplayedValues(options);
        picker.setMaxValue(options.length - 1);
        picker.setMinValue(0);
        picker.setFocusable(true);
        picker.setFocusableInTouchMode(true);
        picker.f();
        picker.setValue(menstruationDay.position);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                menstruationDay.position = newVal;
                // The label is stored as value, and here the label text equals its index.
                menstruationDay.value = options[newVal];
            }
        });
        return showViewDialog(activity, picker, "胎动次数", cancelListener, okListener, false);
    }

    /**
     * Thin wrapper over showDatePickerDialog. pregnantDate becomes the earliest selectable date,
     * unless it is 0.
     */
    public static Dialog showLastPeriodDateDialog(final Activity activity, final DateBean bean,long pregnantDate,
                                                  final View.OnClickListener cancelListener,
                                                  final View.OnClickListener okListener, boolean
                                                          isCurrent,String dialogTitle) {
        // A null or empty dialogTitle falls back to the built-in title. Any other text is used as
        // given.
        return showDatePickerDialog(activity, bean, TextUtils.isEmpty(dialogTitle) ? "上次月经日期" :dialogTitle
                , pregnantDate, cancelListener, okListener, isCurrent);
    }

    /**
     * Same pattern as the cycle picker, but over days1To14, so position must be between 0 and 13.
     */
    public static Dialog showPeriodDaysDialog(final Activity activity,final MenstruationDay menstruationDay,
                                              View.OnClickListener cancelListener,
                                              View.OnClickListener okListener) {

        NumberPicker picker = new NumberPicker(activity);
        picker.setDisplayedValues(days1To14);
        picker.setMaxValue(days1To14.length - 1);
        picker.setMinValue(0);
        picker.setFocusable(true);
        picker.setFocusableInTouchMode(true);
        picker.f();
        picker.setValue(menstruationDay.position);
        picker.setEnabled(true);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                menstruationDay.position = newVal;
                menstruationDay.value = days1To14[newVal];
            }
        });
        return showViewDialog(activity, picker, "经期天数", cancelListener, okListener, false);
    }


    /**
     * Opens a date wheel bounded above by DateUtils2.getNowDate() and, when pregnantDate is
     * non-zero, bounded below by that date. Changes are copied into bean as they happen.
     */
    public static Dialog showDatePickerDialog(Activity activity, final DateBean bean,
                                               String title, long pregnantDate,View.OnClickListener cancelListener,
                                               View.OnClickListener okListener, boolean
                                                       isCurrent) {
        Calendar pregnantCal=Calendar.getInstance(Locale.CHINA);
        Calendar cca = Calendar.getInstance();

        DatePicker picker = new DatePicker(activity);
        picker.a(false);
        // 0 means no lower bound. Any other value is turned into its decimal digit string and
        // handed to DateUtils2.parseDate, so it must be in whatever digit form that parser
        // accepts.
        if(pregnantDate!=0){
            pregnantCal.setTime(DateUtils2.parseDate(String.valueOf(pregnantDate)));
            picker.setMinDate(pregnantCal.getTimeInMillis());
        }
        //选择的日期不晚于当前日期
        cca.setTime(DateUtils2.getNowDate());
        // The max date is set before init, so the initial bean date is seeded into an already
        // bounded picker.
        picker.setMaxDate(cca.getTimeInMillis());

        // The bean's year, month and day go in unchanged and come back unchanged from the
        // listener. They therefore share whatever month numbering the picker uses, and callers
        // must not convert them on one side only.
        picker.init(bean.years, bean.monthOfYears, bean.dayOfMonths, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {

                bean.years = year;
                bean.monthOfYears = monthOfYear;
                bean.dayOfMonths = dayOfMonth;
            }
        });
        // isCurrent is passed through to choose which view-switcher child the dialog shows.
        return showViewDialog(activity, picker, title, cancelListener, okListener, isCurrent);
    }

    /**
     * userStatus.position indexes statusOptions, so it must be 0, 1 or 2.
     */
    public static Dialog showCurrentStatusDialog(final Activity activity,final UserStatus userStatus, View.OnClickListener cancelListener,
                                                 View.OnClickListener okListener) {

        NumberPicker picker = new NumberPicker(activity);
        picker.setDisplayedValues(statusOptions);
        picker.setMaxValue(statusOptions.length - 1);
        picker.setMinValue(0);
        picker.setFocusable(true);
        picker.setFocusableInTouchMode(true);
        picker.f();
        // The same UserStatus type also feeds showRegularityDialog, where only 0 and 1 are valid.
        // Reusing one bean across both dialogs needs a position valid for the smaller list.
        picker.setValue(userStatus.position);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                userStatus.position = newVal;
                userStatus.value = statusOptions[newVal];
            }
        });
        return showViewDialog(activity, picker, "当前状态", cancelListener, okListener, false);
    }
    /**
     * firstMenstruationAge.position indexes firstMenstruationAgeOptions. Index 0 is age 4 and
     * index 16 is age 20, so a stored position p means age p + 4.
     */
    public static Dialog showFirstMenstruationAgeDialog(final Activity activity,
                                                        final FirstMenstruationAge firstMenstruationAge,
                                                        View.OnClickListener cancelListener,
                                                        View.OnClickListener okListener) {

        NumberPicker picker = new NumberPicker(activity);
        picker.setDisplayedValues(firstMenstruationAgeOptions);
        picker.setMaxValue(firstMenstruationAgeOptions.length - 1);
        picker.setMinValue(0);
        picker.setFocusable(true);
        picker.setFocusableInTouchMode(true);
        picker.f();
        picker.setValue(firstMenstruationAge.position);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                firstMenstruationAge.position = newVal;
                firstMenstruationAge.value = firstMenstruationAgeOptions[newVal];
            }
        });
        return showViewDialog(activity, picker, "初潮年龄", cancelListener, okListener, false);
    }
    /**
     * Two-entry wheel, so userStatus.position must be 0 or 1. The value becomes the matching label
     * in regularityOptions.
     */
    public static Dialog showRegularityDialog(final Activity activity,final UserStatus userStatus, View.OnClickListener cancelListener,
                                              View.OnClickListener okListener) {

        NumberPicker picker = new NumberPicker(activity);
        picker.setDisplayedValues(regularityOptions);
        picker.setMaxValue(regularityOptions.length - 1);
        picker.setMinValue(0);
        picker.setFocusable(true);
        picker.setFocusableInTouchMode(true);
        picker.f();
        picker.setValue(userStatus.position);
        picker.setEnabled(true);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                userStatus.position = newVal;
                userStatus.value = regularityOptions[newVal];
            }
        });
        return showViewDialog(activity, picker, "月经是否规律", cancelListener, okListener, false);
    }

    /**
     * position indexes floatingDayOptions, which starts at 6 days. Position p therefore stands for
     * p + 6 days, valid for p from 0 to 8.
     */
    public static Dialog showFloatingDaysDialog(Activity activity,final MenstruationDay menstruationDay, View.OnClickListener cancelListener,
                                                View.OnClickListener okListener) {
        NumberPicker picker = new NumberPicker(activity);
        picker.setDisplayedValues(floatingDayOptions);
        picker.setMaxValue(floatingDayOptions.length - 1);
        picker.setMinValue(0);
        picker.setFocusable(true);
        picker.setFocusableInTouchMode(true);
        picker.f();
        picker.setValue(menstruationDay.position);
        picker.setEnabled(true);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                menstruationDay.position = newVal;
                menstruationDay.value = floatingDayOptions[newVal];
            }
        });
        return showViewDialog(activity, picker, "浮动天数", cancelListener, okListener, false);
    }



    /**
     * Notification time runs over a 24-hour clock, with hours 0 to 23 and minutes 0 to 59.
     */
    public static Dialog showNotifyTimeDialog(Activity activity, DeviceSyncNotifyTimeBean timeBean, View.OnClickListener cancelListener,
                                          View.OnClickListener okListener) {
        return showTimePickerDialog(activity, timeBean, 23, 59, "通知时间", cancelListener, okListener);
    }


    /**
     * Inflates a two-wheel layout and shows raw numbers with no display labels. The stored
     * positions are the hour and minute values themselves, not indexes into a label list.
     */
    public static Dialog showTimePickerDialog(Activity activity, final DeviceSyncNotifyTimeBean timeBean, int
            maxValue_h, int maxValue_m, String title, View.OnClickListener cancelListener, View.OnClickListener okListener) {
        View view = View.inflate(activity, R.layout.view_dialog_time, null);
        // Both wheels must exist in view_dialog_time under these ids. Otherwise the setters below
        // fail.
        NumberPicker hight_picker = (NumberPicker) view.findViewById(R.id.np_hour);
        NumberPicker min_picker = (NumberPicker) view.findViewById(R.id.np_minute);

        hight_picker.setMaxValue(maxValue_h);
        hight_picker.setMinValue(0);
        // position_h and position_m must already lie within 0..maxValue_h and 0..maxValue_m,
        // because the bean is not clamped here.
        hight_picker.setValue(timeBean.position_h);

        min_picker.setMaxValue(maxValue_m);
        min_picker.setMinValue(0);
        min_picker.setValue(timeBean.position_m);

        hight_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                timeBean.position_h = newVal;
            }
        });
        min_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                timeBean.position_m = newVal;
            }
        });



        // The whole inflated layout, not a single picker, becomes the dialog's content.
        return showViewDialog(activity, view, title, cancelListener, okListener, false);
    }

    /**
     * Returns "00" to "99" in order, so index i always maps to the two-digit form of i.
     */
    private static String[] twoDigitNumbers() {
        String[] strArr = new String[100];
        for(int i = 0;i<strArr.length;i++) {
            // Zero-pads single digits: 5 becomes "05", while 42 stays "42".
            strArr[i]=i<10 ? "0"+i : String.valueOf(i);
        }
        return strArr;
    }

    /**
     * Label arrays below are read by the picker builders above. Their lengths set the valid
     * position range of each wheel.
     */
    public static final String[] statusOptions = {"备孕", "避孕", "待产"};
    public static final String[] regularityOptions = {"不规律", "规律"};
    public static final String[] floatingDayOptions = {"6天","7天","8天","9天","10天","11天","12天",
            "13天","14天"};
    public static final String[] firstMenstruationAgeOptions = {"4岁","5岁","6岁","7岁","8岁","9岁","10岁",
            "11岁","12岁","13岁","14岁","15岁","16岁","17岁","18岁","19岁","20岁"};
    /**
     * Whole-degree part of the temperature, 35 to 40. A stored label "36" sits at index 1.
     */
    public static final String[] temperatureIntegerOptions = {"35", "36", "37", "38", "39", "40"};
    /**
     * Static fields initialize in declaration order, so this runs when the class loads and is
     * ready before any dialog uses it.
     */
    public static final String[] temperatureDecimalOptions = twoDigitNumbers();

    /**
     * Temperature is split across two wheels, whole degrees and two decimal digits. The bean
     * fields position_l and position_s hold label strings such as "36" and "50", not indexes.
     */
    public static Dialog showBasalTemperatureDialog(Activity activity, final TwoNumberPickerBean bean,
                                                    View.OnClickListener cancelListener, View.OnClickListener
                                                            okListener, String dialogTitle) {
        View view = View.inflate(activity, R.layout.view_dialog_hight, null);
        NumberPicker hight_picker = (NumberPicker) view.findViewById(R.id.np_l);
        NumberPicker low_picker = (NumberPicker) view.findViewById(R.id.np_s);
        hight_picker.setDisplayedValues(temperatureIntegerOptions);
        low_picker.setDisplayedValues(temperatureDecimalOptions);
        hight_picker.setMaxValue(temperatureIntegerOptions.length - 1);
        hight_picker.setMinValue(0);
        low_picker.setMaxValue(temperatureDecimalOptions.length - 1);
        low_picker.setMinValue(0);

        // These strings are turned into wheel indexes by findPosition. A null here would fail
        // inside it.
        String position_l  = bean.position_l;
        String position_s  = bean.position_s;

        // Example: position_l "37" gives index 2, and position_s "5" is padded to "50", giving
        // index 50, so the wheels open on 37 and 50.
        hight_picker.setValue(findPosition(temperatureIntegerOptions,position_l));
        low_picker.setValue(findPosition(temperatureDecimalOptions,position_s));

        hight_picker.setFocusable(true);
        hight_picker.setFocusableInTouchMode(true);
        hight_picker.f();

        low_picker.setFocusable(true);
        low_picker.setFocusableInTouchMode(true);
        low_picker.f();

        hight_picker.setEnabled(true);
        low_picker.setEnabled(true);


        // Only the label is written back. A later reopen finds its index again through
        // findPosition.
        hight_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                bean.position_l = temperatureIntegerOptions[newVal];
            }
        });
        low_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                bean.position_s = temperatureDecimalOptions[newVal];
            }
        });
        // The caller's dialogTitle is placed in front of the fixed suffix.
        return showViewDialog(activity, view, dialogTitle + "基础体温", cancelListener, okListener, false);
    }

    /**
     * Linear search returning the index of the first label equal to value. Both a match at index 0
     * and no match at all return 0, so an unknown value opens the wheel on the first option.
     */
    public static int findPosition(String[] strArr, String value) {
        // 单个数字补成两位
        if(value.length()<2) {
            value+="0";
        }
        int ret = 0;
        for(int i = 0;i<strArr.length;i++) {
            if(strArr[i].equals(value)) {
                ret = i;
                break;
            }
        }
        return ret;
    }


    /**
     * Two-button dialog whose body is a single TextView showing msg. text1 labels the cancel
     * button and text2 the OK button, each wired to the listener of the same role.
     */
    public static Dialog showMessageDialog(final Activity activity, String title, String msg, String text1, String
            text2, View.OnClickListener cancelListener, View.OnClickListener okListener) {
        // The root of dialog_show_line_msg is cast straight to TextView, so that layout's root
        // must be a TextView.
        TextView textView = (TextView) View.inflate(activity, R.layout.dialog_show_line_msg, null);
        textView.setText(msg);
        Dialog dialog_nofriend = new Dialog(activity,
                R.style.smart_dialog_baseinfo);
        View view = View.inflate(activity, R.layout.view_dialog_info, null);
        Button cancel = (Button) view.findViewById(R.id.btn_cancel);
        Button ok = (Button) view.findViewById(R.id.btn_ok);
        cancel.setText(text1);
        ok.setText(text2);
        TextView nam = (TextView) view.findViewById(R.id.tv_name);
        LinearLayout ll_content = (LinearLayout) view.findViewById(R.id.ll_content);

        cancel.setOnClickListener(cancelListener);
        ok.setOnClickListener(okListener);
        nam.setText(title);
        ll_content.addView(textView);

        // Content is anchored to the bottom of the screen and slides with the dialog_style
        // animation.
        Window window = dialog_nofriend.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_style);
        dialog_nofriend.setContentView(view);
        Display display = activity.getWindowManager().getDefaultDisplay();
        // The width is set on the params fetched here but written back only after show(), so the
        // full display width is applied to the window once it is on screen.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = display.getWidth();
        // Touching outside does nothing, but the back key still cancels because setCancelable is
        // true.
        dialog_nofriend.setCanceledOnTouchOutside(false);
        dialog_nofriend.setCancelable(true);
        dialog_nofriend.show();

        window.setAttributes(lp);
        return dialog_nofriend;
    }

    /**
     * Shared shell for every picker dialog above. It fills the view_dialog_info layout with a
     * title, a range line, the two button listeners and the caller's content view, then shows it
     * full-width at the bottom.
     */
    public static Dialog showViewDialog(final Activity activity,View dataView, String title, View.OnClickListener cancelListener,
                                         View.OnClickListener okListener, boolean isCurrent) {
        Dialog dialog_nofriend = new Dialog(activity, R.style.smart_dialog_baseinfo);
        View view = View.inflate(activity, R.layout.view_dialog_info, null);
        ViewSwitcher view_switcher = (ViewSwitcher) view.findViewById(R.id.view_switcher);
        Button cancel = (Button) view.findViewById(R.id.btn_cancel);
        Button ok = (Button) view.findViewById(R.id.btn_ok);
        TextView tv_range = (TextView) view.findViewById(R.id.tv_range);
        TextView nam = (TextView) view.findViewById(R.id.tv_name);
        LinearLayout ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
        // isCurrent picks which of the switcher's two children is visible: child 1 when true,
        // child 0 otherwise.
        if(isCurrent)
            view_switcher.setDisplayedChild(1);
        else
            view_switcher.setDisplayedChild(0);

        // The range line is filled even when isCurrent is false. It is simply not the child being
        // displayed then.
        tv_range.setText("修改范围:  " + title + "--至今");
        cancel.setOnClickListener(cancelListener);
        ok.setOnClickListener(okListener);
        nam.setText(title);
        // dataView must not already have a parent, since addView would refuse a view attached
        // elsewhere.
        ll_content.addView(dataView);

        Window window = dialog_nofriend.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_style);
        dialog_nofriend.setContentView(view);
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = display.getWidth();
        dialog_nofriend.setCanceledOnTouchOutside(false);
        dialog_nofriend.setCancelable(true);
        // The same show-then-apply-width order as showMessageDialog, so the layout width takes
        // effect on the live window.
        dialog_nofriend.show();

        window.setAttributes(lp);
        return dialog_nofriend;
    }



    /**
     * Three-button chooser for gallery, camera or cancel, built on its own layout and the
     * smart_dialog_transprent style rather than the shared shell. Placement and cancel rules match
     * the other dialogs.
     */
    public static Dialog showImageChooserDialog(Activity activity,
                                                View.OnClickListener photoListener,
                                                View.OnClickListener cameraListener,
                                                View.OnClickListener cancelListener) {
        Dialog dialog_nofriend = new Dialog(activity, R.style.smart_dialog_transprent);
        View view = View.inflate(activity, R.layout.view_dialog_chose_image, null);
        Button photo = (Button) view.findViewById(R.id.btn_gallery);
        Button camer = (Button) view.findViewById(R.id.btn_camer);
        Button cancel = (Button) view.findViewById(R.id.btn_cancel);

        photo.setOnClickListener(photoListener);
        camer.setOnClickListener(cameraListener);
        cancel.setOnClickListener(cancelListener);

        Window window = dialog_nofriend.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_style);
        dialog_nofriend.setContentView(view);
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = display.getWidth();
        dialog_nofriend.setCanceledOnTouchOutside(false);
        dialog_nofriend.setCancelable(true);
        dialog_nofriend.show();

        window.setAttributes(lp);
        return dialog_nofriend;
    }


    /**
     * Builds the body shown when a new temperature differs from the stored one. oldBbt is shown in
     * the body, and title is embedded in the dialog heading.
     */
    public static Dialog showBbtHintDialog(Activity activity,String title,String oldBbt,View.OnClickListener cancelListener,
                                           View.OnClickListener okListener) {
        View view = View.inflate(activity, R.layout.layout_alter_bbt_hint_dialog, null);
        // Fixes the body height at 400 pixels across the full width. Because ll_content in the
        // shell is a LinearLayout, these params are kept when the view is added there.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400));
        TextView textview = (TextView) view.findViewById(R.id.textview_bbt);
        textview.setText(oldBbt);
        // isCurrent is false here, so the shell shows the first child of its view switcher.
        return showViewDialog(activity, view, "与原体温(" +title+")不同,是否修改", cancelListener, okListener, false);
    }
}
