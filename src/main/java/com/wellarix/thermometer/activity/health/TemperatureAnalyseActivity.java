/*
 * Shows a basal body temperature chart with the reading, cycle stage, health status and a forecast
 * date for one selected day. onCreate takes the day from the intent (today if empty), registers
 * two receivers, then binds views, fills them in refreshViews and wires listeners. The day list
 * comes from the JSON cache under "key_bbt" if that cache ends today; otherwise LoadBbtTask
 * rebuilds it from TemperatureDao, caches it and hands it to the chart. Chart taps, the refresh
 * broadcast and "calculateaction" all update the shared bbtDataList and selectedDay. Each onResume
 * replays a scan animation that swaps the status text for the symptom title when it ends.
 */
package com.wellarix.thermometer.activity.health;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.activity.BaseActivity;
import com.wellarix.thermometer.activity.fragment.HealthFragment;
import com.wellarix.thermometer.cache.JsonCache;
import com.wellarix.thermometer.calendar.CycleCalculator2;
import com.wellarix.thermometer.chartdata.ChartDataHelper;
import com.wellarix.thermometer.database.TemperatureDao;
import com.wellarix.thermometer.entity.BBTData;
import com.wellarix.thermometer.entity.net.HealthStatusBean;
import com.wellarix.thermometer.entity.net.UserHealthBean;
import com.wellarix.thermometer.parser2.TipsCache;
import com.wellarix.thermometer.cycle.BbtRecord;
import com.wellarix.thermometer.preferences.PreferenceStore;
import com.wellarix.thermometer.preferences.UserPrefs;
import com.wellarix.thermometer.utils.ActivityStackManager;
import com.wellarix.thermometer.utils.CommonUtils;
import com.wellarix.thermometer.utils.DateUtils2;
import com.wellarix.thermometer.utils.StatusBarUtils;
import com.wellarix.thermometer.widget.PromptDialogs;
import com.wellarix.thermometer.widget.ScanTextHelper;
import com.wellarix.thermometer.widget.ScrollLineChartView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TemperatureAnalyseActivity extends BaseActivity {

    /**
     * Positions line up with the chart's points, so the chart's selectedIndex is used directly as
     * an index into this list.
     */
    private List<BBTData> bbtDataList;
    private TextView bbtText;
    private TextView stageText;
    private TextView healthStateText;
    private TextView titleText;
    private TextView dayText;
    private TextView ovulatoryForecastText;
    private TextView ovulatoryDayLabel;
    /**
     * Held as yyyyMMdd, the form that formatDate slices and that BBTData.day is compared against.
     */
    private String selectedDay;
    private ImageButton backButton;
    private ImageButton historyButton;
    private ImageButton minusButton;
    private ImageButton addButton;
    private ImageButton sleepButton;
    private ImageButton vsButton;
    private LinearLayout bbtListLayout;
    private LinearLayout healthStateLayout;
    private LinearLayout ovulatoryForecastLayout;
    private ScrollLineChartView lineChartView;
    private String symptomName;
    /**
     * Defaults to 8 until getSymptomTitle sees a known id. It is passed as "id" to the history and
     * comparison screens.
     */
    private int symptomId = 8;
    private TemperatureDao bbtRepository;

    private BbtBroadcastReceiver bbtReceiver;
    private ArithmeticBroadcastReceiver arithmeticReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Used both as the chart's height and as the y position where the scan image turns back.
     */
    private int chartHeight;

    private ObjectAnimator scanAnimator;
    private ScanTextHelper scanHelper;
    private int screenHeight;
    /**
     * Flipped on each animation repeat, and kept across resumes, so the scan image's selected
     * state alternates between runs.
     */
    private boolean blinkState = true;
    private ImageView scanImage;
    /**
     * Lets only the first LoadBbtTask show the loading dialog. Reloads started by broadcasts run
     * without it.
     */
    private boolean firstLoad = true;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the BBT list screen opened from the list layout. Result code 0 is
        // Activity.RESULT_CANCELED. The data is rebuilt only when the "key_bbt" cache is empty.
        if (requestCode == 1) {
            if (resultCode == 0) {
                if (JsonCache.getInstance().loadList(TemperatureAnalyseActivity.this, "key_bbt", BBTData.class) == null) {
                    new LoadBbtTask().execute();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        JsonCache.reset();
        ActivityStackManager.getInstance().finishActivity(TemperatureAnalyseActivity.this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imagebutton_add:
                lineChartView.zoomIn(10);
                break;
            case R.id.imagebutton_right:
                Intent bbt_history = new Intent(TemperatureAnalyseActivity.this, BBT_HistoryActivity.class);
                Bundle bundle = new Bundle();
                // Both this screen and the comparison screen read the symptom id under the key
                // "id".
                bundle.putInt("id", symptomId);
                bbt_history.putExtras(bundle);
                startActivity(bbt_history);
                break;
            case R.id.imagebutton_minus:
                lineChartView.zoomOut(10);
                break;
            case R.id.imagebutton_centre:
                ActivityStackManager.getInstance().finishActivity(TemperatureAnalyseActivity.this);
                // 继续执行返回按钮的 finish()
            case R.id.imagebutton_back:
                finish();
                break;
            case R.id.imagebutton_vs:
                Intent SV = new Intent(TemperatureAnalyseActivity.this, BBT_SVActivity.class);
                SV.putExtra("id", symptomId);
                startActivity(SV);
                break;
            case R.id.linearlayout:
                // Opened for a result so that onActivityResult can reload the data when the list
                // screen returns.
                startActivityForResult(new Intent(TemperatureAnalyseActivity.this, BBTListActivity.class), 1);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.temperature_analyse_layout);
        StatusBarUtils.setColor(TemperatureAnalyseActivity.this, Color.parseColor("#ff94a3"), 0);
        // A missing or empty extra falls back to today, so later code can call equals and
        // substring on selectedDay.
        selectedDay = getIntent().getStringExtra(HealthFragment.ME_PAGER_DATE);
        if (TextUtils.isEmpty(selectedDay)) {
            selectedDay = DateUtils2.getToday();
        }
        bbtReceiver = new BbtBroadcastReceiver();
        IntentFilter filter = new IntentFilter(BBTListActivity.refreshBbtAction);
        // The refresh receiver is registered through CommonUtils, and the calculation receiver
        // through the local broadcast manager only. onDestroy removes both.
        CommonUtils.registerReceiver(this, bbtReceiver, filter);

        arithmeticReceiver = new ArithmeticBroadcastReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(arithmeticReceiver, new IntentFilter("calculateaction"));
        // bindViews must run first: refreshViews writes into the views it finds and relies on the
        // chart height it computes.
        bindViews();
        refreshViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bbtReceiver);
        localBroadcastManager.unregisterReceiver(arithmeticReceiver);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Both objects are created in onResume, which always runs before onPause, so neither is
        // null here.
        scanHelper.cancel();
        scanAnimator.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        healthStateText.setText("正在扫描");
        // Cancels any earlier scanning text before starting, so returning to the screen never
        // leaves two running at once.
        scanHelper = ScanTextHelper.of(healthStateText).cancel().start();
        startScanAnimation(chartHeight);
    }

    /**
     * @param pauseTime y轴暂停处
     */
    private void startScanAnimation(int pauseTime) {
        // The animation starts half a screen above the top. With a 1920-pixel screen it starts at
        // y = -960, moves down to pauseTime over 2 s, then reverses back over another 2 s. With
        // one repeat, onAnimationEnd fires about 4 s after start.
        scanAnimator = ObjectAnimator.ofFloat(scanImage, "y", new float[]{-screenHeight / 2, pauseTime});
        scanAnimator.setRepeatCount(1);
        scanAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        scanAnimator.setDuration(2000);
        scanAnimator.setInterpolator(new LinearInterpolator());
        scanAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                scanHelper.cancel();
                // Replaces the scanning text with the title chosen in getSymptomTitle.
                healthStateText.setText(symptomName);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                // With a repeat count of 1 this runs once per animation, at the turning point.
                if (blinkState) {
                    scanImage.setSelected(true);
                    blinkState = false;
                } else {
                    scanImage.setSelected(false);
                    blinkState = true;
                }
            }
        });
        scanAnimator.start();
    }


    private void refreshViews() {
        titleText.setText("基础体温");
        sleepButton.setImageResource(R.drawable.selector_icon_sleep);
        historyButton.setImageResource(R.drawable.selector_icon_bbt_history);
        if (!TextUtils.isEmpty(selectedDay)) {
            dayText.setText(formatDate(selectedDay));
        } else {
            dayText.setText(formatDate(DateUtils2.getToday()));
        }
        bbtRepository = TemperatureDao.getInstance(TemperatureAnalyseActivity.this);
        //计算下次排卵日
        try {
            UserHealthBean.Data UHData = UserPrefs.getUserHealthData(this);
            String ovulationCalendar = "--";
            if (UHData != null) {
                symptomName = getSymptomTitle(UHData.symptom_id);
                if (UHData.symptom_id == 7) {  //怀孕
                    ovulatoryDayLabel.setText("推测预产期在");
                    String edoc = PreferenceStore.getString(this, "expected_date_of_confinement_key");
                    // The stored due date is read as yyyyMMdd. Only the first eight characters are
                    // used: YYYYMMDD becomes YYYY年MM月DD日.
                    if (!TextUtils.isEmpty(edoc) && edoc.length() >= 8) {
                        ovulationCalendar = edoc.substring(0, 4) + "年" + edoc.substring(4, 6) + "月" + edoc.substring(6, 8) + "日";
                    }
                } else {
                    ovulatoryDayLabel.setText("下次排卵日预计出现在");
                    Calendar nextOvulationCalendar = CycleCalculator2.getInstance(this)
                            .getOvulationCalendar();
                    if (nextOvulationCalendar != null) {
                        // Calendar.MONTH is zero-based, hence the +1. The weekday name comes from
                        // DAY_OF_WEEK.
                        ovulationCalendar = (nextOvulationCalendar.get(Calendar.MONTH) + 1) + "月" + nextOvulationCalendar.get(Calendar.DAY_OF_MONTH) + "日(" + DateUtils2.getWeekName(nextOvulationCalendar.get(Calendar.DAY_OF_WEEK)) + ")";
                    }
                }
            }
            ovulatoryForecastText.setText(ovulationCalendar);
        } catch (Exception e) {
        }

        // The cached list is used only if its last entry is today. A list left over from an
        // earlier day goes through LoadBbtTask instead.
        bbtDataList = (List<BBTData>) JsonCache.getInstance().loadList(TemperatureAnalyseActivity.this, "key_bbt", BBTData.class);
        if (bbtDataList != null && bbtDataList.size() > 0) {
            String now = DateUtils2.getToday();
            String lastDay = bbtDataList.get(bbtDataList.size() - 1).day;
            if (now.equals(lastDay)) {
                // Searches from the newest day back, and stops at the first entry for selectedDay.
                // If no entry matches, the BBT and stage texts are left as they were.
                for (int i = bbtDataList.size() - 1; i >= 0; i--) {
                    if (selectedDay.equals(bbtDataList.get(i).day)) {
                        String formattedBbt = "BBT: " + bbtDataList.get(i).getFormerBBT() + "℃";
                        // A white point colour marks a day with no entered temperature, so a
                        // dashed value is shown instead of the stored number.
                        if (bbtDataList.get(i).getColor() == Color.WHITE) {
                            formattedBbt = "BBT:  --.--℃";//无输入体温
                        }
                        bbtText.setText(formattedBbt);   //读取当天基础体温
                        String formerBbtStage = bbtDataList.get(i).getStateDay();
                        if ("后排卵期".equals(bbtDataList.get(i).getStateDay())) {
                            formerBbtStage = "易孕期";   //替换排卵期表述
                        }
                        stageText.setText(formerBbtStage);
                        break;
                    }
                }
                // Only the cache branch draws the chart here. In the other branches,
                // LoadBbtTask.onPostExecute draws it once loading finishes.
                lineChartView.setData(bbtDataList, selectedDay);
            } else {
                new LoadBbtTask().execute();
            }
        } else {
            new LoadBbtTask().execute();
        }
    }

    private void bindViews() {
        healthStateLayout = (LinearLayout) findViewById(R.id.linearlayout_health_state);
        bbtListLayout = (LinearLayout) findViewById(R.id.linearlayout);
        ovulatoryForecastLayout = (LinearLayout) findViewById(R.id.linearlayout_ovulatory_day_forecast);
        bbtText = (TextView) findViewById(R.id.textview_bbt);
        stageText = (TextView) findViewById(R.id.textview_stage);
        healthStateText = (TextView) findViewById(R.id.textview_health_state);
        ovulatoryForecastText = (TextView) findViewById(R.id.textview_ovulatory_day_forecast);
        titleText = (TextView) findViewById(R.id.textview_titel);
        dayText = (TextView) findViewById(R.id.textview_day);
        backButton = (ImageButton) findViewById(R.id.imagebutton_back);
        historyButton = (ImageButton) findViewById(R.id.imagebutton_right);
        minusButton = (ImageButton) findViewById(R.id.imagebutton_minus);
        addButton = (ImageButton) findViewById(R.id.imagebutton_add);
        sleepButton = (ImageButton) findViewById(R.id.imagebutton_centre);
        vsButton = (ImageButton) findViewById(R.id.imagebutton_vs);
        lineChartView = (ScrollLineChartView) findViewById(R.id.scrollview_linechartview);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //图表高度为(屏幕高度-96dp)*60%
        chartHeight = (int) (0.6 * (dm.heightPixels - CommonUtils.dp2px(this, 96.0F)));
        screenHeight = dm.heightPixels;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, chartHeight);
        lineChartView.setLayoutParams(layoutParams);

        scanImage = (ImageView) findViewById(R.id.imageview_scan);
        ovulatoryDayLabel = (TextView) findViewById(R.id.textview_ovulatory_day);
    }

    private void bindListeners() {
        lineChartView.setOnDateSelectedListener(new ScrollLineChartView.OnDateSelectedListener() {

            @Override
            public void onDateSelected(BBTData xAxisValue, int selectedIndex) {
                // Updates the BBT, stage and date texts for the tapped day, and moves selectedDay
                // there so later reloads keep that day selected.
                if (null != bbtDataList && bbtDataList.size() > 0) {
                    String formerBbt = "BBT: " + bbtDataList.get(selectedIndex).getFormerBBT() + "℃";
                    if (bbtDataList.get(selectedIndex).getColor() == Color.WHITE) {
                        formerBbt = "BBT:  --.--℃";//无输入体温
                    }
                    bbtText.setText(formerBbt);
                    String bbtStage = bbtDataList.get(selectedIndex).getStateDay();
                    if ("后排卵期".equals(bbtStage)) {
                        bbtStage = "易孕期";   //替换排卵期表述
                    }
                    stageText.setText(bbtStage);
                    selectedDay = bbtDataList.get(selectedIndex).day;
                    dayText.setText(formatDate(bbtDataList.get(selectedIndex).day));
                }
            }
        });
        bbtListLayout.setOnClickListener(this);
        healthStateLayout.setOnClickListener(this);
        ovulatoryForecastLayout.setOnClickListener(this);
        addButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        sleepButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        vsButton.setOnClickListener(this);
        // Every listener routes to onClick. The health state and forecast layouts and the contrast
        // text have no case there, so clicks on them fall to default and do nothing.
        findViewById(R.id.tv_contrast).setOnClickListener(this);
    }


    /**
     * Needs a yyyyMMdd string of at least eight characters. YYYYMMDD becomes YYYY.MM.DD, and a
     * shorter string throws StringIndexOutOfBoundsException.
     */
    private String formatDate(String dateString) {
        return dateString.substring(0, 4) + "." + dateString.substring(4, 6) + "." + dateString.substring(6, 8);
    }

    /**
     * The parameter shadows the field. The switch copies ids 1, 2, 3, 4, 7 and 8 into the field,
     * and leaves the field unchanged for any other value. A title is looked up in TipsCache for
     * every id except 8 and 0. If there is no entry, or the id is 8 or 0, the fixed encouragement
     * text is returned.
     */
    private String getSymptomTitle(int symptomId) {
        switch (symptomId) {
            case 1:
                this.symptomId = 1;
                break;
            case 2:
                this.symptomId = 2;
                break;
            case 3:
                this.symptomId = 3;
                break;
            case 4:
                this.symptomId = 4;
                break;
            case 7:
                this.symptomId = 7;
                break;
            case 8:
                this.symptomId = 8;
                break;
            default:
                break;
        }
        if (symptomId != 8 && symptomId != 0) {
            HealthStatusBean hb = TipsCache.getHealthStatusById(this, symptomId);
            if (hb != null) {
                return hb.title;
            }
        }
        return "坚持记录基础体温，很快就有好孕哦";
    }


    /**
     * Builds one record per calendar day from the earliest recorded date through today, inclusive.
     * Days with no stored reading get bbt 0. ChartDataHelper then turns the records into chart
     * data.
     */
    class LoadBbtTask extends AsyncTask<Void, Void, List<BBTData>> {
        @Override
        protected List<BBTData> doInBackground(Void... params) {
            // The old cache is dropped first. onPostExecute writes it back only when the new
            // result is non-empty.
            JsonCache.getInstance().remove(TemperatureAnalyseActivity.this, "key_bbt");
            List<BbtRecord> bbtRecords = new ArrayList<BbtRecord>();
            List<BBTData> result = null;
            Calendar calendar = Calendar.getInstance();
            String nowDate = DateUtils2.getToday();
            String earliestDate = CycleCalculator2.getInstance(TemperatureAnalyseActivity.this).getEarliestDate(TemperatureAnalyseActivity.this);
            calendar.setTime(DateUtils2.parseDate(earliestDate));
            // For example, if the earliest date is three days before today, daysBetween is 3 and
            // the loop produces four records.
            int daysBetween = DateUtils2.daysBetween(earliestDate, nowDate);
            // Steps back one day because the loop adds a day before each use. The first record is
            // therefore the earliest date itself.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            for (int i = 0; i <= daysBetween; i++) {
                BbtRecord bbtRecord = new BbtRecord();
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                String date = DateUtils2.formatDate(calendar.getTime());   //格式化后的日期字符串
                BbtRecord bbtRecordExit = bbtRepository.getBbtByDate(date);
                if (bbtRecordExit != null) {
                    bbtRecord = bbtRecordExit;
                } else {
                    bbtRecord.date = date;
                    bbtRecord.bbt = 0.0f;
                }

                bbtRecords.add(bbtRecord);
            }
            if (bbtRecords.size() > 0) {
                result = ChartDataHelper.getInstance().buildBbtData(bbtRecords);
            } else {
                // Fallback list: daysBetween + 1 placeholder points at 36.0, walking backwards
                // from today. Each point stores only the two-digit day of month.
                result = new ArrayList<BBTData>();
                Calendar tempCal = Calendar.getInstance();
                tempCal.add(Calendar.DAY_OF_MONTH, 1);
                for (int i = 0; i <= daysBetween; i++) {
                    tempCal.add(Calendar.DAY_OF_MONTH, -1);
                    String date = DateUtils2.formatDate(tempCal.getTime());   //格式化后的日期字符串
                    BBTData bdt = new BBTData();
                    bdt.setDate(date.substring(6, 8));
                    bdt.setBbt(36.0f);
                    result.add(bdt);
                }
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The flag is cleared on the first run, so reloads from broadcasts or returning
            // screens happen silently.
            if (firstLoad) {
                PromptDialogs.showTimedLoading(TemperatureAnalyseActivity.this, "正在加载....", R.drawable.loading_dialog);
                firstLoad = false;
            }

        }

        @Override
        protected void onPostExecute(List<BBTData> result) {
            super.onPostExecute(result);
            PromptDialogs.dismissTimedLoading();
            // A null or empty result keeps the current list and chart unchanged.
            if (result != null && result.size() > 0) {
                bbtDataList = result;
                JsonCache.getInstance().saveList(TemperatureAnalyseActivity.this, "key_bbt", bbtDataList);
                lineChartView.setData(bbtDataList, selectedDay);
            }
        }


    }

    /**
     * Reacts to "calculateaction" by taking the recalculated list already stored under "key_bbt".
     * It redraws the chart, then recomputes the symptom title and forecast in the same way as
     * refreshViews, but without its try/catch. The status text is set at once instead of waiting
     * for the scan animation.
     */
    public class ArithmeticBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("calculateaction".equals(action)) {

                List<BBTData> bbtDataList1 = (List<BBTData>) JsonCache.getInstance().loadList(TemperatureAnalyseActivity.this, "key_bbt", BBTData.class);
                // If the cache is empty or missing, the broadcast is ignored and the current list
                // stays.
                if (bbtDataList1 != null && bbtDataList1.size() > 0) {
                    if (null != bbtDataList && bbtDataList.size() > 0) {
                        bbtDataList.clear();
                    }
                    bbtDataList = bbtDataList1;
                    lineChartView.setData(bbtDataList1, selectedDay);
                    UserHealthBean.Data UHData = UserPrefs.getUserHealthData(TemperatureAnalyseActivity.this);
                    String ovulationCalendar = "--";
                    if (UHData != null) {
                        symptomName = getSymptomTitle(UHData.symptom_id);
                        if (UHData.symptom_id == 7) {
                            ovulatoryDayLabel.setText("推测预产期在");
                            String edocStr = PreferenceStore.getString(TemperatureAnalyseActivity.this, "expected_date_of_confinement_key");
                            if (!TextUtils.isEmpty(edocStr) && edocStr.length() >= 8) {
                                ovulationCalendar = edocStr.substring(0, 4) + "年" + edocStr.substring(4, 6) + "月" + edocStr.substring(6, 8) + "日";
                            }
                        } else {
                            ovulatoryDayLabel.setText("下次排卵日预计出现在");
                            Calendar nextOvulationCalendar = CycleCalculator2.getInstance(TemperatureAnalyseActivity.this)
                                    .getOvulationCalendar();
                            if (nextOvulationCalendar != null) {
                                ovulationCalendar = (nextOvulationCalendar.get(Calendar.MONTH) + 1) + "月" + nextOvulationCalendar.get(Calendar.DAY_OF_MONTH) + "日(" + DateUtils2.getWeekName(nextOvulationCalendar.get(Calendar.DAY_OF_WEEK)) + ")";
                            }
                        }
                    }
                    healthStateText.setText(symptomName);
                    ovulatoryForecastText.setText(ovulationCalendar);
                }
            }
        }
    }

    /**
     * Any broadcast delivered for BBTListActivity's refresh action triggers a full rebuild from
     * the database.
     */
    public class BbtBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            new LoadBbtTask().execute();
        }

    }
}
