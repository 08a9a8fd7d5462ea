/*
 * Shows a basal body temperature line chart beneath a swipeable pager of six cycle-pattern images,
 * whose label tracks the chosen cycle type. Chart data comes from the JSON cache under "key_bbt"
 * when its last entry's day is today; otherwise BBTLoadTask rebuilds it from the database day by
 * day, caches it and draws it. A local "calculateaction" broadcast redraws the chart from the
 * cache. The "id" intent extra picks the starting page, swiping changes cycleType, and the centre
 * button passes cycleType on to the history screen.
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.activity.BaseActivity;
import com.wellarix.thermometer.cache.JsonCache;
import com.wellarix.thermometer.calendar.CycleCalculator2;
import com.wellarix.thermometer.chartdata.ChartDataHelper;
import com.wellarix.thermometer.entity.BBTData;
import com.wellarix.thermometer.database.TemperatureDao;
import com.wellarix.thermometer.cycle.BbtRecord;
import com.wellarix.thermometer.utils.StatusBarUtils;
import com.wellarix.thermometer.utils.ActivityStackManager;
import com.wellarix.thermometer.utils.DateUtils2;
import com.wellarix.thermometer.widget.LineChartView;
import com.wellarix.thermometer.widget.MyHorizontalScrollView;
import com.wellarix.thermometer.widget.PromptDialogs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class BBT_SVActivity extends BaseActivity {

	private ImageButton backButton, leftButton, rightButton, minusButton,
			addButton, centreButton;
	private ArrayList<ImageView> pagelist;
	private ViewPager viewPager;
	private int currentPage;
	private TextView modelText;
	/**
	 * Default used when the intent carries no "id"; 8 is not a case in pageForType, so it falls
	 * back to page 0.
	 */
	private int cycleType = 8;

	private LineChartView lineChartView;
	private TemperatureDao dbHelper;
	/**
	 * Display width in pixels, passed to every LineChartView.setData call; it stays 0 until
	 * initScreenWidth runs.
	 */
	private float screenWidth;

	private ArithmeticBroadcastReceiver receiver;
	private LocalBroadcastManager broadcastManager;
	private MyHorizontalScrollView scrollView;
	/**
	 * Holds the last list read from the cache or built by BBTLoadTask; null until one of these
	 * succeeds.
	 */
	private ArrayList<BBTData> bbtDataList = null;

	private void initViews() {
		dbHelper = TemperatureDao.getInstance(this);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		backButton = (ImageButton) findViewById(R.id.imagebutton_back);
		leftButton = (ImageButton) findViewById(R.id.imagebutton_left);
		rightButton = (ImageButton) findViewById(R.id.imagebutton_right);
		modelText = (TextView) findViewById(R.id.textview_model);
		lineChartView = (LineChartView) findViewById(R.id.lineChartView);
		minusButton = (ImageButton) findViewById(R.id.imagebutton_minus);
		centreButton = (ImageButton) findViewById(R.id.imagebutton_centre);
		addButton = (ImageButton) findViewById(R.id.imagebutton_add);
		centreButton.setImageResource(R.drawable.selector_icon_vs);
		scrollView = (MyHorizontalScrollView) findViewById(R.id.scrollview);
	}

	private void setClickListeners() {
		backButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		centreButton.setOnClickListener(this);
		minusButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.imagebutton_back:
			ActivityStackManager.getInstance().finishActivity(this);
			break;
		case R.id.imagebutton_left:
			// Arrows only step within the pages: left stops at page 0, and with six pages right
			// returns once currentPage exceeds 4, so 4 can still move to the last page, 5.
			if (currentPage < 1) {
				return;
			}
			currentPage--;
			viewPager.setCurrentItem(currentPage, true);
			break;
		case R.id.imagebutton_right:
			if (currentPage > (pagelist.size() - 2)) {
				return;
			}
			currentPage++;
			viewPager.setCurrentItem(currentPage, true);
			break;
		case R.id.imagebutton_add:
			// Turns the scroll view's layout back on, since dragging the pager turns it off in
			// onPageScrollStateChanged, then changes the chart zoom by 10.
			scrollView.setLayoutEnabled(true);
			lineChartView.zoomOut(10);
			break;
		case R.id.imagebutton_minus:
			scrollView.setLayoutEnabled(true);
			lineChartView.zoomIn(10);
			break;
		case R.id.imagebutton_centre:
			// Hands the page's current cycleType to the history screen as "id", then finishes this
			// activity so the history screen takes its place.
			Intent intent = new Intent(BBT_SVActivity.this,
					BBT_HistoryActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("id", cycleType);
			intent.putExtras(bundle);
			startActivity(intent);
			ActivityStackManager.getInstance().finishActivity(this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbt_vs);
		StatusBarUtils.setStatusBarColor2(this,
				Color.parseColor("#ff94a3"), 0);
		initScreenWidth();
		
		// The receiver is registered through LocalBroadcastManager, so only in-process broadcasts
		// reach it; onDestroy unregisters it.
		receiver = new ArithmeticBroadcastReceiver();
		broadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter("calculateaction");
		broadcastManager.registerReceiver(receiver, filter);

		// initViews must come before initData, because initData and setupPages use lineChartView,
		// viewPager and modelText.
		initViews();
		initData();
		setClickListeners();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		broadcastManager.unregisterReceiver(receiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			cycleType = intent.getIntExtra("id", 8);
		}
		
		// Unlike initData, a stale cache is not removed first; BBTLoadTask's onPostExecute
		// overwrites it when it gets a non-empty result.
		this.bbtDataList = loadBbtData();
		// Like initData, this path reuses a non-empty cached list only when its last day is today.
		if(bbtDataList!=null && bbtDataList.size()>0
				&& DateUtils2.getCurrentDate().equals(bbtDataList.get(bbtDataList.size()-1).day)){
			lineChartView.setData(bbtDataList, screenWidth);
			lineChartView.loadSections();
		}else{
			new BBTLoadTask().execute();//当无体温时，加载体温折线图
		}
		
		// Pages already exist from onCreate, so only the current item moves; onPageSelected then
		// updates cycleType and the label if the page changes.
		int pageIndex = pageForType(cycleType);
		viewPager.setCurrentItem(pageIndex);

	}

	private void setupPages(int type) {
		// List order must match pageForType and onPageSelected: normal 0, pregnancy 1, no
		// ovulation 2, dysfunction 3, 4, and suspected abortion 5.
		pagelist = new ArrayList<ImageView>();

		ImageView normalView = new ImageView(this);
		normalView.setScaleType(ScaleType.FIT_XY);
		normalView.setImageResource(R.drawable.pic_normal);
		ImageView pregnancyView = new ImageView(this);
		pregnancyView.setScaleType(ScaleType.FIT_XY);
		pregnancyView.setImageResource(R.drawable.pic_pregnancy);
		ImageView noOvulateView = new ImageView(this);
		noOvulateView.setScaleType(ScaleType.FIT_XY);
		noOvulateView.setImageResource(R.drawable.pic_no_ovulate);
		ImageView dysfunctionView = new ImageView(this);
		dysfunctionView.setScaleType(ScaleType.FIT_XY);
		dysfunctionView.setImageResource(R.drawable.pic_dysfunction);
		ImageView metoarionView = new ImageView(this);
		metoarionView.setScaleType(ScaleType.FIT_XY);
		metoarionView.setImageResource(R.drawable.pic_metoarion);
		ImageView suspectedAbortionView = new ImageView(this);
		suspectedAbortionView.setScaleType(ScaleType.FIT_XY);
		suspectedAbortionView.setImageResource(R.drawable.pic_suspected_abortion);

		pagelist.add(normalView);
		pagelist.add(pregnancyView);
		pagelist.add(noOvulateView);
		pagelist.add(dysfunctionView);
		pagelist.add(metoarionView);
		pagelist.add(suspectedAbortionView);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			// Maps the selected page back to a cycle type, the reverse of pageForType.
			public void onPageSelected(int position) {
				// Keeps currentPage in step with swipes, so the arrow buttons move from the page
				// the user actually sees.
				currentPage = position;
				switch (position) {
				case 0:
					cycleType = 1;
					modelText.setText("正常排卵");
					break;
				case 1:
					cycleType = 7;
					modelText.setText("怀孕了");
					break;
				case 2:
					cycleType = 2;
					modelText.setText("未排卵");
					break;
				case 3:
					cycleType = 3;
					modelText.setText("黄体功能不良");
					break;
				case 4:
					cycleType = 4;
					modelText.setText("黄体浓度不够");
					break;
				case 5:
					cycleType = 5;
					modelText.setText("疑似流产");
					break;
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case 0:
					// 空闲状态
					break;
				// State 1 is ViewPager.SCROLL_STATE_DRAGGING.
				case 1:
					// 开始进入滚动状态！ (手拖着动为1)
					scrollView.setLayoutEnabled(false);
					break;
				case 2: // 拖着的状态释放到自动滚动的中间状态
					break;

				default:
					break;
				}
			}
		});
		// The pages are fixed ImageViews: instantiateItem adds the stored view and returns it as
		// its key, so isViewFromObject only has to compare identity.
		viewPager.setAdapter(new PagerAdapter() {

			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(pagelist.get(position));
			}

			public int getCount() {
				return pagelist.size();
			}

			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pagelist.get(position));
				return pagelist.get(position);
			}

			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
		});

		// The label is set directly here rather than left to the listener; for page 0 the pager is
		// already there, so no selection event follows.
		int pageIndex = pageForType(type);
		viewPager.setCurrentItem(pageIndex);
		switch (pageIndex) {
		case 0:
			modelText.setText("正常排卵");
			break;
		case 1:
			modelText.setText("怀孕了");
			break;
		case 2:
			modelText.setText("未排卵");
			break;
		case 3:
			modelText.setText("黄体功能不良");
			break;
		case 4:
			modelText.setText("黄体浓度不够");
			break;
		case 5:
			modelText.setText("疑似流产");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns whatever the cache holds under "key_bbt", which may be null or empty; callers check
	 * both.
	 */
	private ArrayList<BBTData> loadBbtData() {
		return (ArrayList<BBTData>) JsonCache.getInstance().loadList(this, "key_bbt", BBTData.class);
	}

	
	private void initScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
	}
	
	private void initData() {
		if (getIntent() != null) {
			cycleType = getIntent().getIntExtra("id", 8);
		}
		
		bbtDataList = loadBbtData();
		if(bbtDataList!=null && bbtDataList.size()>0){
			/**
			 * 当更新体温时，上次保存的数据与现在数据不是同一天，
			 * 则需要重新加载并保存体温折线图数据
			 */
			String lastday = DateUtils2.getCurrentDate();
			// Example: if the cached list's last day is yesterday, it is dropped and rebuilt, so
			// today's temperature shows.
			if(lastday.equals(bbtDataList.get(bbtDataList.size()-1).day)){
				lineChartView.setData(bbtDataList,screenWidth);
				lineChartView.loadSections();
			}else{
				JsonCache.getInstance().remove(this, "key_bbt");
				new BBTLoadTask().execute();
			}
		}else{
			new BBTLoadTask().execute();//当无体温时，加载体温折线图
		}
		// Pages are built whether the chart loaded from cache or is still loading in the
		// background.
		setupPages(cycleType);
	}
	
	// 把周期类型换算成页面序号
	private int pageForType(int type){
		// Example: type 7 gives page 1 and type 3 gives page 3; any unlisted type, such as the
		// default 8, gives page 0.
		switch (type) {
		case 1:
			return 0;
		case 7:
			return 1;
		case 2:
			return 2;
		case 3:
			return 3;
		case 4:
			return 4;
		case 5:
			return 5;
		}
		return 0;
	}
		

	/**
	 * Redraws the chart when another component announces new cached temperature data.
	 */
	public class ArithmeticBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only reloads from the cache; if the cache is empty, the chart stays as it was and no
			// rebuild task starts.
			if ("calculateaction".equals(action)) {
				bbtDataList = loadBbtData();
				if (bbtDataList != null && bbtDataList.size() > 0) {
					// A width of 0 would be passed straight to setData, so it is read again first.
					if (screenWidth == 0) {
						initScreenWidth();
					}
					lineChartView.setData(bbtDataList, screenWidth);
					lineChartView.loadSections();
				}
			}
		}
	}

/**
 * Inner class: it reads dbHelper and writes bbtDataList, lineChartView and the cache of the
 * activity that created it.
 */
class BBTLoadTask extends AsyncTask<Void, Void, List<BBTData>> {

	@Override
	protected List<BBTData> doInBackground(Void... params) {
		List<BbtRecord> records = new ArrayList<BbtRecord>();
		Calendar calendar = Calendar.getInstance();
		String endDate = DateUtils2.getCurrentDate();
		// Number of days from the earliest date known to CycleCalculator2 up to today.
		int count = DateUtils2.daysBetween(CycleCalculator2.getInstance(BBT_SVActivity.this).getEarliestDate(BBT_SVActivity.this), endDate);
		// Moves one day ahead so that the first decrement in the loop lands on today.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		// Runs count + 1 times, newest first: with count 3 it visits today and the three days
		// before it.
		for (int i = 0; i <= count; i++) {
			BbtRecord record = new BbtRecord();
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			String date = DateUtils2.formatDate(calendar.getTime());
			BbtRecord bbt = dbHelper.getBbtByDate(date);
			// A stored record is used as is; a day with no reading gets a placeholder with bbt
			// 0.0f, so the chart still has one entry per day.
			if (bbt != null) {
				record = bbt;
			} else {
				record.date = date;
				record.bbt = 0.0f;
			}
			records.add(record);
		}
		List<BBTData> bbtList = ChartDataHelper.getInstance().buildBbtData(records);
		if(bbtList!=null && bbtList.size()>0){
			// The records were gathered newest first; reversing makes the list end on today, which
			// is the entry initData and onNewIntent compare with the current date.
			Collections.reverse(bbtList);
		}
		return bbtList;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before the background work; onPostExecute dismisses the dialog.
		PromptDialogs.showTimedLoading(BBT_SVActivity.this, "正在加载....",
				R.drawable.loading_dialog);
	}

	@Override
	protected void onPostExecute(List<BBTData> result) {
		super.onPostExecute(result);
		   PromptDialogs.dismissTimedLoading();
		   // A null or empty result leaves both the cache and the chart untouched.
		   if (result != null&&result.size() > 0) {
				// Saving under "key_bbt" lets later opens on the same day skip this rebuild and
				// lets the broadcast receiver redraw from it.
				JsonCache.getInstance().saveList(BBT_SVActivity.this, "key_bbt",result);
				if(bbtDataList == null){
					bbtDataList = new ArrayList<BBTData>();
				}
				bbtDataList = (ArrayList<BBTData>) result;
				lineChartView.setData(result, screenWidth);
				lineChartView.loadSections();
			}
	}
}
}
