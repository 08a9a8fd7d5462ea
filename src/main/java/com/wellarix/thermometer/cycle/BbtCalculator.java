/*
 * Turns timestamped thermometer readings into one basal body temperature record per night.
 * groupByDay buckets readings by date and moves readings after 12:00 to the next day. calculateBbt
 * then keeps each bucket's night hours through filterByTime, sets the shift flag from hasTempShift
 * and asks FeverEstimator for a value. Estimates strictly between minBbt and maxBbt become
 * BbtRecord entries, rounded to two decimals and marked valid only when SleepDao has a sleep state
 * for that date.
 */
package com.wellarix.thermometer.cycle;

import android.content.Context;

import com.wellarix.thermometer.database.SleepDao;
import com.wellarix.thermometer.entity.db.MTempreature;
import com.wellarix.thermometer.utils.DateUtils2;
import com.wellarix.thermometer.utils.LogUtils;
import com.wellarix.thermometer.utils.temperature.FeverEstimator;
import com.wellarix.thermometer.utils.temperature.TemperatureReading;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BbtCalculator {

	/**
	 * Both bounds are exclusive, so an estimate of exactly 34.0 or 42.0 is rejected. As public
	 * statics they apply to every instance.
	 */
	public static float minBbt = 34.0f;
	public static float maxBbt = 42.0f;
	private List<MTempreature> records;
	private String TAG = "BBT4Day";
	private int startDay; // 赋值为非负值，0-23
	private int endDay; // 取值0-23
	private String mode = "bbt为取最高温度的前";
	private static final String MODE_AVERAGE = "bbt为平均值";
	private static final String MODE_LONGEST_DURATION = "bbt为持续时间最长的值";
	private static final String MODE_MAX_TEMP_BEFORE = "bbt为取最高温度的前";
	/**
	 * With ratioThreshold 0.2, two of ten readings strictly above 37.5 are enough to count as a
	 * shift.
	 */
	private float tempThreshold = 37.5f; // 该值在至少20%的时间取得最高
	private float ratioThreshold = 0.2f;
	private float lowTempThreshold = 35f;//低温温度起点
	private float lowRatio = 0.1f;//低温比例
	/**
	 * Rewritten for every night calculateBbt visits, so after a run it reflects only the last
	 * night in HashMap order. It is shared by all instances.
	 */
	public static boolean calculated = false;

	public class DayValue {
		public String date;
		public float temperature;
	}

	public BbtCalculator(List<MTempreature> records) {
		startDay = 8;
		endDay = 21;
		this.records = records;
	}

	/**
	 * Any string other than the three mode constants is ignored, and the current mode is kept.
	 */
	public void setMode(String mode) {
		if (mode.equals(MODE_AVERAGE) || mode.equals(MODE_LONGEST_DURATION)
				|| mode.equals(MODE_MAX_TEMP_BEFORE))
			this.mode = mode;
	}

	public void setStartDay(int startDay) {
		this.startDay = startDay;
	}

	public void setLowRatio(float lowRatio){
		this.lowRatio = lowRatio;
	}
	
	public void setLowTempThreshold(float lowTempThreshold){
		this.lowTempThreshold = lowTempThreshold;
	}
	/**
	 * Hour and minute come from characters 8-9 and 10-11 of the date. A reading is kept when its
	 * hour is before startDay, or at or after endDay, or when it falls exactly on startDay:00.
	 * With the defaults 8 and 21, 201410302230 and 201410310800 are kept and 201410311015 is
	 * dropped. Null or empty input returns null.
	 */
	private List<MTempreature> filterByTime(List<MTempreature> all) {
		if (all == null || all.size() < 1) {
			return null;
		}
		List<MTempreature> data = new ArrayList<MTempreature>();
		for (int i = 0; i < all.size(); i++) {
			MTempreature record = all.get(i);
			String dateStr = record.date;
			int hourOfDay = Integer.parseInt(dateStr.substring(8, 10));
			int minute = Integer.parseInt(dateStr.substring(10, 12));
			if (hourOfDay >= startDay && hourOfDay < endDay) {
			    if(hourOfDay == startDay && minute== 0){
			        data.add(record);
			        LogUtils.logWarn("BBT4Day---", "有效数据时间---" + record.date + "温度----" + record.temperature1);
			    }
			} else {
				data.add(record);
				LogUtils.logWarn("BBT4Day---", "有效数据时间---" + record.date + "温度----" + record.temperature1);
			}
			
		}
		return data;
	}

	public void setTempThreshold(float threshold) {
		tempThreshold = threshold;
	}

	/**
	 * Null or empty input gives false rather than a ratio over zero readings.
	 */
	private boolean hasTempShift(List<MTempreature> data) {
		boolean has = false;
		if (data == null || data.size() < 1) {
			return has;
		}
		int shiftCount = 0;
		for (MTempreature record : data) {
			if (record.temperature1 > tempThreshold) {
				shiftCount++;
			}
		}
		float ratio = (float) shiftCount / (float) data.size();
		has = ratio >= ratioThreshold;
		return has;
	}

	public void setEndDay(int endDay) {
		this.endDay = endDay;
	}

	public void setRatioThreshold(float threshold) {
		ratioThreshold = threshold;
	}

	/**
	 * Returns null when there are no records. Otherwise it returns a list, possibly empty, in
	 * HashMap iteration order rather than sorted by date.
	 */
	public ArrayList<BbtRecord> calculate(Context context) {
		return calculateBbt(mode,context);
	}

	/*
	 * 计算bbt 参数： mode:计算模式
	 */
	private ArrayList<BbtRecord> calculateBbt(String mode,Context context) {
		if (records == null || records.size() < 1) {
			calculated = false;
			return null;
		}
		HashMap<String, List<MTempreature>> casted = groupByDay();
		Set<Map.Entry<String, List<MTempreature>>> data = casted
				.entrySet();
		if (data.isEmpty()) {
			System.out.println("划分天数为空");
			calculated = false;
			return null;
		}
		ArrayList<BbtRecord> bbts = new ArrayList<BbtRecord>();
		Iterator<Map.Entry<String, List<MTempreature>>> itr = data
				.iterator();
		SleepDao dao = SleepDao.getInstance(context);
		while (itr.hasNext()) {
			Map.Entry<String, List<MTempreature>> day = itr
					.next();
			List<MTempreature> dayRecords = day.getValue();

			BbtRecord bbt = new BbtRecord();
			
			// A night with no readings inside the kept hours is skipped and yields no record.
			final List<MTempreature> dataFilterByTime = filterByTime(dayRecords);
			if(dataFilterByTime == null || dataFilterByTime.size() <= 0)
			{
				calculated = false;
				continue ;
			}
			 
			bbt.shifted = hasTempShift(dataFilterByTime);
			
			final List<TemperatureReading> list = new ArrayList<TemperatureReading>();
			for(int i=0;i<dataFilterByTime.size();i++)
			{
				TemperatureReading reading = new TemperatureReading();
				// The date string doubles as the numeric timestamp, so it must be all digits.
				reading.setTimestamp( Long.parseLong(dataFilterByTime.get(i).date)) ;
				reading.setInterval(dataFilterByTime.get(i).moveTimes) ;
				reading.setTemperature(dataFilterByTime.get(i).temperature1);
				list.add(reading) ;
			}
			Float fever =  null ;
			// An estimator exception leaves fever null, which sends the night to the rejection
			// branch.
			try {
				fever =  FeverEstimator.estimateFever(list);
			} catch (Exception e) {
				e.printStackTrace();
				calculated = false;
			}
			if(fever!=null&&fever>BbtCalculator.minBbt&&fever<BbtCalculator.maxBbt)
			{ 
				calculated = true;
				// Half-up rounding to two places, so 36.4567 becomes 36.46.
				BigDecimal b = new BigDecimal(fever);
				bbt.bbt = (float) b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				
				bbt.range = 0;
				// The night's grouping key becomes the record date.
				bbt.date = day.getKey();
	            LogUtils.logWarn(TAG, "新的基础体温算法计算出bbt："+bbt.date+"-"+fever);
				// Sleep nights are stored by day; with no sleep state for the day, the record is
				// marked not valid.
				if (dao.getSleepStateByDate(bbt.date) == null) {
					bbt.valid = false;
				} else {
					bbt.valid = true;
				}
				bbt.mode = "";
				bbt.percentage = 0;
				bbt.period = "";
				bbt.method = "1";

				bbts.add(bbt);
			}else
			{
				calculated = false;
				LogUtils.logWarn(TAG,"未计算出bbt或在非法范围内："+bbt.date);
			}
			
		}
		return bbts;
	}
	// 将数据按天散列，中午12点之后的数据归入下一天
	private HashMap<String, List<MTempreature>> groupByDay() {
		HashMap<String, List<MTempreature>> casted = new HashMap<String,  List<MTempreature>>();
		for (MTempreature record : records) {
			String dateTime = record.date;
			// The first eight characters are the day key, and the whole stamp is compared
			// numerically with key plus 1200. So 201410302230 lands under 20141031, while
			// 201410301200 stays under 20141030.
			String key = dateTime.substring(0, 8);
			String max = key + "1200";
			if (Long.parseLong(dateTime) > Long.parseLong(max)) {
				key = DateUtils2.addDaysToDate(key, 1);
				if (casted.containsKey(key)) {
					casted.get(key).add(record);
				} else {
					List<MTempreature> dayList = new ArrayList< MTempreature>();
					dayList.add(record);
					casted.put(key, dayList);
				}
			} else {
				if (casted.containsKey(key)) {
					casted.get(key).add(record);
				} else {
					List<MTempreature> dayList = new ArrayList< MTempreature>();
					dayList.add(record);
					casted.put(key, dayList);
				}
			}
		}
		return casted;
	}

	/**
	 * Counts readings strictly above lowTempThreshold and is true only when their share exceeds
	 * lowRatio. Of 20 readings, 3 above gives 0.15 and true, while 2 gives exactly 0.1 and false.
	 * Empty input, or no reading above the threshold, gives false.
	 */
	private boolean hasLowTemp(List<MTempreature> dataFilterByTime){
		boolean has = false;
		if (dataFilterByTime == null || dataFilterByTime.size() < 1) {
			return has;
		}
		int lowCount = 0;
		for (MTempreature record : dataFilterByTime) {
			if (record.temperature1 > lowTempThreshold) {
				lowCount++;
			}
		}
		if(lowCount == 0){
			return false;
		}
		float ratio = (float) lowCount / (float) dataFilterByTime.size();
		has = !(ratio <= lowRatio);
		return has; 
	}
}
