/*
 * Draws basal body temperature history on a LineChartView. onCreate uses the JSON cache "key_bbt"
 * when its last entry's day is today. Otherwise it drops the cache and runs LoadBbtDataTask, which
 * reads TemperatureDao day by day, converts the records with ChartDataHelper, reverses them,
 * caches them and draws them. A local "calculateaction" broadcast makes the screen re-read the
 * cache and redraw. The minus and add buttons change the chart zoom in steps of 10, and the centre
 * button opens BBT_SVActivity with bbtId and closes this screen.
 */
package com.wellarix.thermometer.activity.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.activity.BaseViewActivity;
import com.wellarix.thermometer.cache.JsonCache;
import com.wellarix.thermometer.calendar.CycleCalculator2;
import com.wellarix.thermometer.chartdata.ChartDataHelper;
import com.wellarix.thermometer.database.TemperatureDao;
import com.wellarix.thermometer.entity.BBTData;
import com.wellarix.thermometer.cycle.BbtRecord;
import com.wellarix.thermometer.utils.ActivityStackManager;
import com.wellarix.thermometer.utils.DateUtils2;
import com.wellarix.thermometer.utils.StatusBarUtils;
import com.wellarix.thermometer.widget.LineChartView;
import com.wellarix.thermometer.widget.PromptDialogs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class BBT_HistoryActivity extends BaseViewActivity {
    /**
     * Used when the starting intent has no extras. If extras exist without "id", Bundle.getInt
     * returns 0 instead.
     */
    private int bbtId = 8;
    private ArrayList<BBTData> records = null;
    private ImageView minusButton, centreButton, addButton;
    private LineChartView chartView;
    private TemperatureDao database;
    private LocalBroadcastManager broadcastManager;
    /**
     * Width in pixels passed to chartView.setData; 0 means it has not been measured yet.
     */
    private float screenWidth;
    private ArithmeticBroadcastReceiver calculateReceiver;

    /**
     * 加载缓存
     */
    private ArrayList<BBTData> getCachedRecords() {
        // Reads the same "key_bbt" entry that BBTListActivity.saveRecord removes after an edit.
        return (ArrayList<BBTData>) JsonCache.getInstance().loadList(this,
                "key_bbt", BBTData.class);
    }

    /**
     * 广播接收者，接收到广播后，重新从缓存中取出数据
     */
    public class ArithmeticBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("calculateaction".equals(action)) {
                records = getCachedRecords();
                if (records != null && records.size() > 0) {
                    // Measures here only if the width is still 0, so setData never gets a zero
                    // width from this path.
                    if (screenWidth == 0) {
                        measureScreenWidth();
                    }
                    chartView.setData(records, screenWidth);
                }
            }
        }
    }

    /**
     * 获取屏幕宽
     */
    private void measureScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        addButton.setOnClickListener(this);
        centreButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        Intent intent;
        switch (view.getId()) {
            case R.id.imagebutton_minus:
                // Both zoom buttons call into the chart with a step of 10: minus calls zoomIn and
                // add calls zoomOut.
                chartView.zoomIn(10);
                break;
            case R.id.imagebutton_centre:
                intent = new Intent(this, BBT_SVActivity.class);
                intent.putExtra("id", bbtId);
                startActivity(intent);
                // This screen is finished through ActivityStackManager after BBT_SVActivity is
                // started, so Back does not return here.
                ActivityStackManager.getInstance().finishActivity(this);
                break;
            case R.id.imagebutton_add:
                chartView.zoomOut(10);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化界面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.bbt_history_layout);
        titleView.setText("历史基础体温");
        StatusBarUtils.setStatusBarColor2(BBT_HistoryActivity.this, Color.parseColor("#ff94a3"), 0);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bbtId = extras.getInt("id");
        }
        // Measured before any setData call in onCreate or the loader.
        measureScreenWidth();
        // 注册广播接收者，这里是本地广播接收者
        calculateReceiver = new ArithmeticBroadcastReceiver();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // A LocalBroadcastManager receiver only gets intents sent in-process through the same
        // manager; onDestroy unregisters it.
        broadcastManager.registerReceiver(calculateReceiver, new IntentFilter(
                "calculateaction"));
        database = TemperatureDao.getInstance(BBT_HistoryActivity.this);
        // view
        minusButton = (ImageButton) findViewById(R.id.imagebutton_minus);
        centreButton = (ImageButton) findViewById(R.id.imagebutton_centre);
        addButton = (ImageButton) findViewById(R.id.imagebutton_add);
        //设置中间按钮
        centreButton.setImageResource(R.drawable.selector_icon_vs);
        chartView = (LineChartView) findViewById(R.id.lineChartView);
        records = getCachedRecords();
        if (records != null && records.size() > 0) {
            String today = DateUtils2.getCurrentDateString();
            // Records are built from today backwards and then reversed, so the freshness check
            // looks for today at the last index; a cache from an earlier day is rebuilt.
            if (today.equals(records.get(records.size() - 1).day)) {
                chartView.setData(records, screenWidth);
            } else {
                // The stale entry is removed before reloading so nothing else reads it in the
                // meantime.
                JsonCache.getInstance().remove(this, "key_bbt");
                new LoadBbtDataTask().execute();
            }
        } else {
            new LoadBbtDataTask().execute();
        }
        bindClickListeners();
    }

    /**
     * 销毁广播接收者
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(calculateReceiver);
    }

    /**
     * 从数据库中加载体温数据
     */
    class LoadBbtDataTask extends AsyncTask<Void, Void, List<BBTData>> {
        @Override
        protected List<BBTData> doInBackground(Void... arg0) {
            List<BbtRecord> records = new ArrayList<BbtRecord>();
            Calendar calendar = Calendar.getInstance();
            BbtRecord record;
            String today = DateUtils2.getCurrentDateString();
            // Same day range as BBTListActivity.loadRecords: with days 2 it builds three records,
            // today and the two days before it.
            int days = DateUtils2.daysBetween(CycleCalculator2.getInstance(BBT_HistoryActivity.this).getEarliestDate(BBT_HistoryActivity.this),today);
            // The calendar starts from Calendar.getInstance(), the current time, so the first pass
            // of the loop lands on today.
            calendar.add(Calendar.DAY_OF_MONTH, 1); // 循环中每次先减一天，所以先加一天
            for (int i = 0; i <= days; i++) {
                record = new BbtRecord();
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                String date = DateUtils2.formatDate(calendar.getTime());
                BbtRecord bbt = database.getBbtByDate(date);
                if (bbt != null) {
                    record = bbt;
                } else {
                    record.date = date;
                    record.bbt = 0;
                }
                records.add(record);
            }
            List<BBTData> list = ChartDataHelper.getInstance().buildBbtData(records);
            if (list != null && list.size() > 0) {
                // Reverses the newest-first order built by the loop; the check in onCreate relies
                // on this.
                Collections.reverse(list);
            }
            return list;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PromptDialogs.showTimedLoading(BBT_HistoryActivity.this, "正在加载....", R.drawable.loading_dialog);
        }

        @Override
        protected void onPostExecute(List<BBTData> list) {
            super.onPostExecute(list);
            PromptDialogs.dismissTimedLoading();
            if (list != null && list.size() > 0) {
                if (records == null) {
                    records = new ArrayList<BBTData>();
                }
                records = (ArrayList<BBTData>) list;
                // Caching the list lets a later onCreate on the same day draw without querying the
                // database.
                JsonCache.getInstance().saveList(BBT_HistoryActivity.this, "key_bbt", list);
                chartView.setData(list, screenWidth);
            }
        }
    }
}
