/*
 * Turns a batch of thermometer readings and sleep samples from a BLE device into per-minute
 * records, then sends them to the server and saves them to the local database.
 * parseTemperatureData checks login and input, uploads device info and builds the minute list.
 * onMinuteDataReady then starts an upload thread and a database-insert thread, keeps the list and
 * parser in static fields, and notifies BleSyncManager. processLastMinuteData must come after that
 * step: it runs sleep parsing and BBT calculation, saves, broadcasts and uploads the results.
 * Failed or offline uploads set the PreferenceStore flags "save_minutedata_key" or
 * "save_bbtedata_key" to "1".
 */
package com.wellarix.thermometer.parser2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.wellarix.thermometer.activity.SmartPregnancyApplication;
import com.wellarix.thermometer.ble.BleSyncManager;
import com.wellarix.thermometer.cycle.BbtCalculator;
import com.wellarix.thermometer.cycle.BbtRecord;
import com.wellarix.thermometer.calendar.HealthyDataManager;
import com.wellarix.thermometer.database.SleepDao;
import com.wellarix.thermometer.database.TemperatureDao;
import com.wellarix.thermometer.entity.UserLoginInfo;
import com.wellarix.thermometer.entity.ble.DeviceAdoptInterval;
import com.wellarix.thermometer.entity.ble.SmartDevice;
import com.wellarix.thermometer.entity.db.MTempreature;
import com.wellarix.thermometer.entity.db.SleepBean;
import com.wellarix.thermometer.entity.db.TemperatureBean;
import com.wellarix.thermometer.entity.net.BBT2ServerInfo;
import com.wellarix.thermometer.entity.net.BaseResponsBean;
import com.wellarix.thermometer.entity.net.UpLoadMinTempratureBean;
import com.wellarix.thermometer.entity.net.UserBBTResponse;
import com.wellarix.thermometer.http.WellarixApi;
import com.wellarix.thermometer.preferences.DeviceStore;
import com.wellarix.thermometer.preferences.PreferenceStore;
import com.wellarix.thermometer.preferences.UserInfoStore;
import com.wellarix.thermometer.utils.ActivityStackManager;
import com.wellarix.thermometer.utils.CommonUtils;
import com.wellarix.thermometer.utils.DateUtils;
import com.wellarix.thermometer.utils.DateUtils2;
import com.wellarix.thermometer.utils.LogUtils;
import com.wellarix.thermometer.utils.NetworkUtils;
import com.wellarix.thermometer.utils.PrintLogUtils;
import com.wellarix.thermometer.utils.TemperatureDataIo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 处理体温数据
 */
public class TempratureParser {
	private static final String TAG = "TempratureParser";

	/**
	 * Largest number of minute records sent in one upload request; uploadMinuteFrames splits
	 * bigger batches into frames of this size, so 450 records go out as 200, 200 and 50.
	 */
	private static final int FRAME_SIZE = 200;
	
	/**
	 * DAO fetched in the constructor and used by the instance methods for minute and BBT storage.
	 */
	private TemperatureDao database = null;

	// 用户是否登录
	private static UserLoginInfo loginInfo = null;
	
	/**
	 * Drops the cached login so the next isLoggedIn call reads it again from UserInfoStore; needed
	 * after a login or logout, because isLoggedIn otherwise keeps returning the first cached
	 * answer.
	 */
	public static void clearLoginInfo() {
		if (loginInfo != null) {
			loginInfo = null;
		}
	}
	/**
	 * Static and overwritten by every constructor call; the static helpers getDatabase and
	 * isLoggedIn read it, so a parser must be built before they run.
	 */
	private static Context appContext;

	public TempratureParser(Context context) {
		appContext = context;
		database = getDatabase();
	}
	


	
	/**
	 * Synchronized per instance. Returns early when the user is not logged in or no temperatures
	 * arrived; device info is uploaded before the minute list is built. buildMinuteData can return
	 * null, which onMinuteDataReady treats as a failed build.
	 */
	public synchronized void parseTemperatureData(
			List<TemperatureBean> temperatures,
			List<SleepBean> sleeps,
			DeviceAdoptInterval adoptInterval) {
		
		// 是否已经登录
		if (!isLoggedIn()) {
			LogUtils.logWarn(TAG, "用户未登录");
			return;
		}
		
		// 检查温度数据
		if (!hasTemperatureData(temperatures)) return;
		
		// 提交硬件信息
		uploadCurrentDevice();
		
		// 构造数据集
		List<MTempreature> minuteData = buildMinuteData(
				temperatures, sleeps, adoptInterval);
		
		// 处理数据集
		onMinuteDataReady(minuteData);
	}
	

	


	


	
	/**
	 * A null or empty list is logged and dropped. The upload thread and the insert thread run
	 * concurrently with no fixed order between them, and both get the same list object.
	 */
	public synchronized void onMinuteDataReady(
			List<MTempreature> temperatureList) {
		if (temperatureList == null
				|| temperatureList.size() == 0) {
			LogUtils.logWarn(TAG, "xpp组装数据失败");
			return;
		}

		// 立即上传分钟数据到服务器
		uploadMinuteData(temperatureList);
		
		// 在线程中保存分钟数据到数据库
		saveMinuteDataAsync(temperatureList);

		// These statics are set before BleSyncManager is notified, so processLastMinuteData reads
		// this batch from then on; each new batch overwrites them.
		lastParser = this;
		lastMinuteData = temperatureList;
		BleSyncManager.onMinuteDataReceived();
	}

	/**
	 * Most recent parser and minute batch, shared across instances for processLastMinuteData.
	 */
	private static TempratureParser lastParser;
	private static List<MTempreature> lastMinuteData;

	/**
	 * Runs processBbtData (sleep nights, BBT calculation, storage and upload) on the minute data
	 * last handed to onMinuteDataReady.
	 */
	public static void processLastMinuteData() {
		// Needs an earlier onMinuteDataReady call, since that is the only place lastParser is
		// assigned.
		lastParser.processBbtData(lastMinuteData);
	}

	
	
	/**
	 * Writes the list to a spreadsheet file on its own thread; any exception is logged with its
	 * stack trace rather than thrown.
	 */
	private void exportExcel(final List<MTempreature> temperatureList) {
		// 创建线程，存储分钟数据到SDcard中(Excel)
		new Thread() {
			public void run() {
				try {
					LogUtils.logWarn(TAG, "xpp开始创建excel，个数为："+temperatureList.size());
					TemperatureDataIo.exportExcel(temperatureList, DateUtils2.getExcelFilePath());
					LogUtils.logWarn(TAG, "xpp创建excel完成");
				} catch (Exception e) {
					LogUtils.logWarn(TAG, "xpp创建excel异常："+CommonUtils.stackTraceToString(e));
				}
			}
		}.start();
	}
	
	/**
	 * On a new thread: when offline it only sets the pending flag; otherwise it maps each minute
	 * record to an upload bean and sends the beans in frames. The device address falls back to ""
	 * when no device is stored, and the uid falls back to "unlogin_user" when no login is cached.
	 * Exceptions are printed and swallowed.
	 */
	private void uploadMinuteData(final List<MTempreature> temperatureList) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					PrintLogUtils.errorLog.append("\n^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
					PrintLogUtils.errorLog.append("\n===> upload minute data, " + DateUtils.getCurrentTimestamp() + "\n");
					// 网络不可用, 则保存标记
					if (!NetworkUtils.isConnected(appContext)) {
						PrintLogUtils.errorLog.append("[MINUTE], Net disconnected\n\n");
						// "1" marks minute data as still pending; uploadMinuteFrame resets it to
						// "" once every frame of a batch succeeds.
						PreferenceStore.putString(appContext, "save_minutedata_key", "1");
					} else {
						PrintLogUtils.errorLog.append("[MINUTE], Net connected\n");
						SmartDevice device = DeviceStore.getDevice(appContext);
						List<UpLoadMinTempratureBean> beanList = new ArrayList<UpLoadMinTempratureBean>();
						for (MTempreature temperatureBean : temperatureList) { 
							UpLoadMinTempratureBean tempratureBean = new UpLoadMinTempratureBean();
							tempratureBean.create_time = temperatureBean.date;
							tempratureBean.device_id = (device == null ? "" : device.getDeviceAddress());
							tempratureBean.temperature_value1 = temperatureBean.temperature1;
							// Only the first temperature channel is filled from the record; the
							// second is always sent as 0.
							tempratureBean.temperature_value2 = 0;
							tempratureBean.uid = (loginInfo == null ? "unlogin_user" : loginInfo.id);
							tempratureBean.sleep_state = temperatureBean.sleepState;
							tempratureBean.move_times = temperatureBean.moveTimes;
							tempratureBean.ext = "";
							beanList.add(tempratureBean);
						}
						LogUtils.logWarn(TAG, "xpp向服务器发送分钟数据总条数为："+beanList.size());
						// 分帧上传数据
						PrintLogUtils.errorLog.append("Minute Upload Frame [START] \n");
						uploadMinuteFrames(beanList);
						PrintLogUtils.errorLog.append("Minute Upload Frame [END] \n\n");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		
	}
	
	private void saveMinuteDataAsync(
			final List<MTempreature> newTemperatureList) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				insertMinuteData(newTemperatureList);
			}
		}).start();
	}
	/**
	 * Same dedup rule as insertMinuteData, but it fetches the DAO itself, does not trim old
	 * records, and uploads only the rows it saved.
	 */
	private void storeMinuteData(List<MTempreature> newTemperatureList) {
		if (newTemperatureList == null 
				|| newTemperatureList.size() < 1) {
			return;
		}
		TemperatureDao database = getDatabase();
		
		// 数据库中最后一条分钟数据的时间
		String lastTime = database.getLatestTemperatureDate();
		
		// 新数据的第一条时间
		String firstTime = newTemperatureList.get(0).date;
		// The equals("") test must come first: an empty database gives "", which Long.parseLong in
		// isEarlier would reject. If the new batch starts after the last stored minute, the whole
		// list is saved; otherwise each record is filtered. For example, stored minutes up to 0930
		// and a batch covering 0900–1000 keep only 0931–1000.
		if (lastTime.equals("") || isEarlier(lastTime, firstTime)) {
			database.saveTemperatures(newTemperatureList);
			
			// 上传分钟数据到服务器
			uploadMinuteData(newTemperatureList);
		} else {
			List<MTempreature> refinedList = new ArrayList<MTempreature>();
			for (MTempreature temperatureBean : newTemperatureList) {
				if (isEarlier(lastTime, temperatureBean.date)) {
					refinedList.add(temperatureBean);
				}
			}
			if (refinedList.size() > 0) {
				database.saveTemperatures(refinedList);
				
				// 上传分钟数据到服务器
				uploadMinuteData(refinedList);
			}
		}
	}
	/**计算并保存BBT，校验当日BBT
	 * @param temperatureList
	 */
	private void processBbtData(final List<MTempreature> temperatureList){
		// Sleep parsing runs before the BBT calculation, and today's BBT is checked only after
		// calculateBbt has saved its results.
		SleepParser.parseAndUploadSleep(appContext, temperatureList);
		PrintLogUtils.traceLog.append("ALGORITHM [ BBT ] ====> \n");
		// 计算BBT， 保存BBT到数据库并上传
		calculateBbt(temperatureList);
		
		// 校验BBT + 广播通知
		String nowTime = DateUtils2.getToday();
		BbtRecord bbt = database.getBbtByDate(nowTime);
		
		// A warning is broadcast only when today has a stored sleep state and a BBT row, and that
		// row has bbt <= 0 or a method other than "1".
		boolean sleepReaderFlag=SleepDao.getInstance(appContext).getSleepStateByDate(nowTime)!=null;
		if(sleepReaderFlag&&bbt!=null&&(bbt.bbt<=0||!bbt.method.equals("1"))){
			broadcastInvalidBbt(appContext, "基础体温计算失败", "体温计算失败, 请检查设备及穿戴方式");
		}
		// Resets the per-run flags bbtFailed, SleepParser.wearing and BbtCalculator.calculated so
		// the next batch starts clear, then hands the buffered logs to uploadPrintLog.
		bbtFailed = false;
		SleepParser.wearing = false;
		BbtCalculator.calculated = false;
		PrintLogUtils.uploadPrintLog();
	}

	/**
	 * Chooses the input for computeBbt. With no earlier BBT date, only the new batch is used. When
	 * getInterval between the last BBT date and now is 12 or more, stored minutes are ignored.
	 * Otherwise, stored minutes from the last BBT date with "1200" appended onward are merged with
	 * the new batch.
	 */
	private void calculateBbt(List<MTempreature> temperatureList) {
		LogUtils.logWarn(TAG, "开始解析日基础体温");
		try {
			String lastBbtDate = database.getLastBaseTemperatureDate();
			LogUtils.logWarn(TAG, "本地数据库中最后一条日基础体温时间：" + lastBbtDate);
			String nowTime = DateUtils2.getCurrentDateTime();
			LogUtils.logWarn(TAG, "获取系统当前时间 : " + nowTime);
			if (!"".equals(lastBbtDate) && !TextUtils.isEmpty(lastBbtDate)) {
				LogUtils.logWarn(TAG, "本地数据库中有日基础体温");
				// 间隔过长时不读取数据库中已有的分钟数据
				List<MTempreature> storedList;
				if (DateUtils2.getInterval(lastBbtDate, nowTime) >= 12) {
					storedList = null;
				} else {
					storedList = database.findTemperaturesSince(lastBbtDate + "1200");
				}
				LogUtils.logWarn(TAG, "本地数据库中不存在今天的日基础体温, 开始计算bbt：");
				if (storedList != null && storedList.size() > 0) {
					LogUtils.logWarn(TAG, "bbt起始日期后的分钟体温数据个数：" + storedList.size());
					// appendNewRecords keeps only records later than the newest stored one, so
					// minutes the insert thread has already saved are not counted twice.
					appendNewRecords(storedList, temperatureList);
					computeBbt(storedList);
				} else {
					computeBbt(temperatureList);
					LogUtils.logWarn(TAG, "本次BBT处理的分钟体温数据个数为零");
				}
			} else {
				LogUtils.logWarn(TAG, "本地数据库中没有日基础体温");
				computeBbt(temperatureList);
			}
		} catch (Exception e) {
			LogUtils.logWarn(TAG, "xpp解析日基础体温异常：\n" + CommonUtils.stackTraceToString(e));
		}
	}

	/**
	 * Trims old rows first, then applies the same "later than the last stored minute" rule as
	 * storeMinuteData. get(0) relies on onMinuteDataReady having rejected empty lists. Exceptions
	 * are logged and swallowed.
	 */
	private void insertMinuteData(final List<MTempreature> newMTempratures) {
		try {
			// 清理数据库中的旧数据
			database.trimOldRecords();
			
			// 数据库中最后一条分钟数据的时间
			String lastTime = database.getLatestTemperatureDate();
			
			// 新数据的第一条时间
			String firstTime = newMTempratures.get(0).date;
			System.out.println("db-last-time = " + lastTime
					+ "  list-first-time = " + firstTime);
			
			// The "" check guards isEarlier, which cannot parse an empty string; an empty database
			// accepts the whole batch.
			if (lastTime.equals("") || isEarlier(lastTime, firstTime)) {
				database.saveTemperatures(newMTempratures);
				LogUtils.logWarn(TAG, "数据库为空, 插入分钟数据数据库中数据个数: " + newMTempratures.size());
			} else {
				List<MTempreature> refinedList = new ArrayList<MTempreature>();
				for (MTempreature temperatureBean : newMTempratures) {
					if (isEarlier(lastTime, temperatureBean.date)) {
						refinedList.add(temperatureBean);
					}
				}

				if (refinedList.size() > 0) {
					database.saveTemperatures(refinedList);
				}
				LogUtils.logWarn(TAG, "实际插入分钟数据数据库中数据个数: "+refinedList.size());
			}
			LogUtils.logWarn(TAG, "xpp插入数据完成 ");
		} catch (Exception e) {
			LogUtils.logWarn(TAG, "xpp插入数据异常：\n"+CommonUtils.stackTraceToString(e));
		}
	}
	
	/**
	 * Resets the success counter for this batch, then sends the frames one after another on the
	 * calling thread.
	 */
	private void uploadMinuteFrames(List<UpLoadMinTempratureBean> uplaodBeans) {
		uploadedFrameCount = 0;
		if (uplaodBeans.size() > FRAME_SIZE) {
			// 分帧上传数据
			
			List<UpLoadMinTempratureBean> subList = null;
			
			int startIndex = 0;
			int endIndex = FRAME_SIZE;
			
			int sumNum = uplaodBeans.size();
			
			// 分多少帧上传
			int frameNum = sumNum % FRAME_SIZE == 0 ? (sumNum / FRAME_SIZE) : (sumNum / FRAME_SIZE + 1);
			LogUtils.logWarn(TAG, "分钟数据分:"+frameNum+"帧上传");
			PrintLogUtils.errorLog.append("Minute frame num = " + frameNum + "sumNum = " + sumNum + "\n");
			// 上传每帧数据
			for(int i = 1; i <= frameNum; i++) {
				// subList is a view into uplaodBeans covering [startIndex, endIndex); each frame
				// is sent before the window moves on.
				subList = uplaodBeans.subList(startIndex, endIndex);
				LogUtils.logWarn(TAG, "开始上传第:"+i+"帧数据，个数为："+subList.size());
				PrintLogUtils.errorLog.append("开始上传第:"+i+"帧数据，个数为："+subList.size() + "\n");
				uploadMinuteFrame(subList, i, frameNum);
				// 修改标记位
				startIndex = endIndex;
				// Clamps the end to sumNum so the last frame is shorter. With 450 records, the
				// windows are [0,200), [200,400) and [400,450).
				endIndex = endIndex + FRAME_SIZE <= sumNum ? (endIndex + FRAME_SIZE) : sumNum;
			}
			
		} else {
			// 没达到单帧发送条数，不用分帧
			LogUtils.logWarn(TAG, "分钟数据分:1帧上传");
			PrintLogUtils.errorLog.append("Minute frame num = " + 1 + "sumNum = " + uplaodBeans.size() + "\n");
			PrintLogUtils.errorLog.append("分钟数据分:1帧上传" + " \n");
			// 200 or fewer records go out as frame 1 of 1, so the pending flag is settled by this
			// single call.
			uploadMinuteFrame(uplaodBeans, 1, 1);
		}
	}
	
	/**
	 * Number of successful frames in the current batch; uploadMinuteFrame compares it with
	 * frameNum on the last frame.
	 */
	private int uploadedFrameCount = 0;
	/**
	 * Posts the uid and the frame as a JSON array; only a BaseResponsBean with return_code "0"
	 * counts as success. The pending flag is decided only on the last frame.
	 */
	private void uploadMinuteFrame(List<UpLoadMinTempratureBean> uplaodBeans, int frameIndex, int frameNum) {
		List<NameValuePair> params = CommonUtils.createParamList();
		params.add(new BasicNameValuePair("uid", loginInfo.id));
		params.add(new BasicNameValuePair("data", JSON.toJSONString(uplaodBeans)));
		Object obj = WellarixApi.uploadMinuteTemperature(params, appContext);
		if (obj != null && obj instanceof BaseResponsBean) {
			BaseResponsBean responsBean = (BaseResponsBean)obj;
			if("0".equals(responsBean.return_code)){
				LogUtils.logError("分钟数据", "分钟数据提交成功");
				// This counter is an instance field; uploadMinuteFrames resets it at the start of
				// each upload batch.
				uploadedFrameCount++;
				PrintLogUtils.errorLog.append(" Minute Frame upload [ succeed ] \n");
			} else{
				PrintLogUtils.errorLog.append("Minute Frame upload [ Failed ] : return_code = " + responsBean.return_code + ", return_msg = " + responsBean.return_message +  "\n");
			}
		} else {
			PrintLogUtils.errorLog.append("Minute Frame upload [ Failed ] \n");
		}
		
		// For 3 frames where the second fails, the count ends at 2, not 3, so the flag stays "1"
		// and the whole batch counts as pending.
		if (frameIndex == frameNum) {
			if (uploadedFrameCount == frameNum) {
				// 清除分钟数据待上传标记
				PreferenceStore.putString(appContext, "save_minutedata_key", "");
			} else {
				// 保存分钟数据待上传标记
				PreferenceStore.putString(appContext, "save_minutedata_key", "1");
			}
		}
		
	}
	

	
	/**
	 * Runs BbtCalculator on the given minutes with fixed settings. The results are then saved and
	 * broadcast to the UI whatever the network state; after that they are uploaded when online, or
	 * the BBT pending flag is set when offline.
	 */
	public void computeBbt(final List<MTempreature> tempratureList) {
		// 初始化BBT
		LogUtils.logWarn(TAG, "开始计算BBT");
		BbtCalculator bbtCalculator = new BbtCalculator(tempratureList);

		// initial bbt calculator with specified parameters
		bbtCalculator.setStartDay(8);
		bbtCalculator.setEndDay(21);
		bbtCalculator.setLowTempThreshold(35.0F);
		bbtCalculator.setLowRatio(0.1F);
		bbtCalculator.setTempThreshold(37.5F);
		bbtCalculator.setRatioThreshold(0.2F);
		// 计算BBT
		ArrayList<BbtRecord> bbtValues = bbtCalculator.calculate(appContext);

		if (bbtValues != null && bbtValues.size() > 0) {
			LogUtils.logWarn(TAG,"BBT计算完成");
			for(int i=0;i<bbtValues.size();i++)
			{
				LogUtils.logWarn(TAG,"计算BBT日期---"+bbtValues.get(i).date+"计算BBT--"+bbtValues.get(i).bbt);
			}
			
			// 设置全局变量， 以决策是否不显示BBT
			if (!BbtCalculator.calculated) {
				bbtFailed = true;
			} else {
				bbtFailed = false;
			}
			PrintLogUtils.traceLog.append("ALGORITHM BBT [ SUCCEED ], bbt num = " + bbtValues.size() + " \n\n");
		} else {
			LogUtils.logWarn(TAG,"BBT计算结果：为null或者未计算出bbt");
			bbtFailed = true;
			PrintLogUtils.traceLog.append("ALGORITHM BBT [ FAILED ] : algorithm return nothing \n");
		}
		
		// 保存bbt值
		database.saveComputedBbts(bbtValues);

		// 广播给UI最新的bbt，使用户能立即查看到计算出的bbt值
		broadcastBbtValues(appContext, bbtValues);
		
		// 判断网络可用性, 不可用时保存标记
		if (!NetworkUtils.isConnected(appContext)) {

			// Toast needs the main thread, so it is posted through the top activity's
			// runOnUiThread, whichever thread computeBbt runs on.
			ActivityStackManager.getInstance().getTopActivity()
					.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(appContext, "网络连接不可用", Toast.LENGTH_SHORT)
									.show();
						}
					});

			// Marks the computed BBT values as not uploaded; uploadBbtData also sets this flag
			// when its request fails.
			PreferenceStore.putString(appContext, "save_bbtedata_key", "1");

			PrintLogUtils.traceLog.append("[BBT], Net disconnected \n");
		} else {
			PrintLogUtils.traceLog.append("[BBT], Net connected \n");

			// upload computed bbt values 上传计算的BBT值
			if (bbtValues != null && bbtValues.size() >= 1) {
				uploadBbtData(appContext, bbtValues);
			}
		}
	}
	
	/**
	 * Set by computeBbt and cleared at the end of processBbtData.
	 */
	private boolean bbtFailed = false;
	
	//
	// Helpers
	private boolean hasAdoptInterval(DeviceAdoptInterval deviceAdoptInterval) {
		if (deviceAdoptInterval != null) {
			LogUtils.logWarn(TAG, "xpp recived AdoptInterval data");
			return true;
		} else {
			LogUtils.logWarn(TAG, "xpp recived AdoptInterval data null");
			return false;
		}
	}
	
	private boolean hasSleepData(List<SleepBean> sleepDatas) {
		if (sleepDatas != null && sleepDatas.size() > 0) {
			LogUtils.logWarn(TAG, "xpp recived sleep data cout："+sleepDatas.size());
			return true;
		} else {
			LogUtils.logWarn(TAG, "xpp recived sleep data cout："+0);
			return false;
		}
	}

	/**
	 * Null and empty both count as no data; parseTemperatureData stops on false.
	 */
	private boolean hasTemperatureData(List<TemperatureBean> temparatures) {
		if (temparatures != null && temparatures.size() > 0) {
			LogUtils.logWarn(TAG, "xpp recived T1 data cout："+temparatures.size());
			return true;
		} else {
			LogUtils.logWarn(TAG, "xpp recived T1 data cout："+0);
			return false;
		}
	}
	
	
	/**
	 * Static and built from appContext, which is why the constructor assigns appContext before
	 * calling it.
	 */
	private static TemperatureDao getDatabase() {
		return TemperatureDao.getInstance(appContext);
	}
	
	/**
	 * Caches the first lookup, whether logged in or not; later calls return the cached isLogin
	 * without reading UserInfoStore again until clearLoginInfo runs.
	 */
	private static boolean isLoggedIn() {
		if (loginInfo == null) {
			loginInfo = UserInfoStore.getLoginInfo(appContext);
			if (loginInfo.isLogin) {
				LogUtils.logWarn(TAG, "用户已登录:" + loginInfo.id+loginInfo.userName);
				return true;
			} else {
				LogUtils.logWarn(TAG, "user unlogin");
						return false;
			}
		} else {
			return loginInfo.isLogin;
		}
	}
	
	/**
	 * Compares timestamps as numbers. For equal-length yyyyMMddHHmm strings this matches time
	 * order; empty or non-numeric input throws NumberFormatException.
	 */
	private boolean isEarlier(String time1, String time2) {
		return Long.parseLong(time1) < Long.parseLong(time2);
	}
	

	
	/**
	 * Input shorter than 12 characters throws; buildMinuteData catches that and returns null for
	 * the whole batch.
	 */
	private String truncateToMinute(String dateTime) {
		// truncate to date-minute format: yyyyMMddHHmm
		return dateTime.substring(0, 12);
	}
	


	
		
	/**
	 * Returns -1 when the value cannot be parsed, including null, since the NullPointerException
	 * is caught as well.
	 */
	private float parseFloatSafe(String value) {
		try {
			return Float.parseFloat(value);
		} catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * Returns -1 when the value cannot be parsed, the same as parseFloatSafe.
	 */
	private int parseIntSafe(String value) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * Pairs temperatures and sleep samples by index and stops at the shorter list: 120
	 * temperatures and 118 sleep samples give 118 records, and the extra temperatures are dropped.
	 * A null sleep list or any other exception returns null rather than a partial list.
	 */
	private List<MTempreature> buildMinuteData(
			List<TemperatureBean> temperatureBeans,
			List<SleepBean> sleepData,
			DeviceAdoptInterval adoptInterval
			){
		List<MTempreature> temperatureBeanList = new ArrayList<MTempreature>();
		
		try {
			int tempsize=temperatureBeans.size();
			int sleepsize=sleepData.size();
			if(tempsize > sleepsize){
				tempsize=sleepsize;
			}
			for(int i=0;i<tempsize;i++){
				MTempreature temperatureBean = new MTempreature();
				
				String _time = truncateToMinute(temperatureBeans.get(i).getTime());
				
				temperatureBean.date = _time;
				temperatureBean.temperature1 = parseFloatSafe(temperatureBeans.get(i).getValue());
				temperatureBean.sleepState = sleepData.get(i).getSleepState();
				temperatureBean.moveTimes = sleepData.get(i).getMoveTimes();
				temperatureBeanList.add(i, temperatureBean);
			}
		} catch (Exception e) {
			LogUtils.logWarn(TAG, "xpp处理分钟数据时异常：\n"+CommonUtils.stackTraceToString(e));
			return null;
		}
		
		return temperatureBeanList;
	}
	
	/**
	 * Appends to currentList in place. lastDate is taken once from the current tail, so every new
	 * record is compared with the last stored minute, not with records appended in this loop.
	 * currentList must be non-empty; calculateBbt checks this before calling.
	 */
	private void appendNewRecords(List<MTempreature> currentList, List<MTempreature> newRecords) {
		if (newRecords == null || currentList==null) {
			return;
		}
		
		String lastDate = currentList.get(currentList.size() - 1).date;
		String date = null;
		MTempreature temp = null;
		for (int i = 0; i < newRecords.size(); i++) {
			temp = newRecords.get(i);
			date = temp.date;
			if (lastDate.equals("") || isEarlier(lastDate, date)) {
				currentList.add(temp);
			}
			
		}
		
	}
	
	/**
	 * Returns "-1" for a null map or a missing key, the same -1 the parse helpers return on
	 * failure.
	 */
	private String lookupValue(String date, Map<String, String> values) {
		if (values == null) {
			return "-1";
		}
		
		String value = values.get(date);
		if (value == null) {
			return "-1";
		} else {
			return value;
		}
	}
	
	//
	// broadcast computed bbt values
	private static void broadcastBbtValues(
			Context context, 
			ArrayList<BbtRecord> bbtValues) {
		// The list travels as one Serializable extra under "ComputedBBTValues"; a null or empty
		// list sends nothing.
		if (bbtValues == null || bbtValues.size() < 1) {
			return;
		} else {
			Bundle bundle = new Bundle();
			bundle.putSerializable("ComputedBBTValues", bbtValues);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			context.sendBroadcast(intent);
		}	
	}
	
	/**
	 * Sent by processBbtData when today's BBT fails its check; title and content go in separate
	 * extras.
	 */
	private static void broadcastInvalidBbt(Context context, String title, String content) {
		Intent intent = new Intent();
		intent.putExtra("com.wellarix.smartpregnancy.PARSE_INVALID_DATA_TITLE", title);
		intent.putExtra("com.wellarix.thermometer.EXTRA_DATA", content);
		intent.setAction("com.wellarix.smartpregnancy.ACTION_INVALID_BBT");
		context.sendBroadcast(intent);
	}
	
	/**
	 * Reads the login from UserInfoStore rather than the cached loginInfo, and returns when not
	 * logged in. Mapping and the request run in doInBackground; onPostExecute refreshes the
	 * calendar health data on success and sets the BBT pending flag on any failure.
	 */
	public static void uploadBbtData(final Context context, final List<BbtRecord> list) { 
		final UserLoginInfo date = UserInfoStore.getLoginInfo(context);
		if(!date.isLogin){
			return;
		}
		final SmartDevice smartDevice = DeviceStore.getDevice(context);
		PrintLogUtils.pendingLog.append(" ===> upload bbt data ... \n");
		new AsyncTask<Void, Void, Object>(){

			@Override
			protected Object doInBackground(Void... voids) {
				List<BBT2ServerInfo> bbtValueList=new ArrayList<BBT2ServerInfo>();
				BBT2ServerInfo bbtValue=null;
				for(BbtRecord bbtValue1:list){
					bbtValue = new BBT2ServerInfo();
					// uid is left unset for an empty id, but the request's own "uid" parameter
					// still uses date.id.
					if(!TextUtils.isEmpty(date.id)){
						bbtValue.uid = date.id;
					}
					bbtValue.device_id = (smartDevice == null ? "" : (smartDevice.getDeviceAddress()));
					// Numeric and boolean fields are sent as strings through "" concatenation.
					bbtValue.temperature_value = "" + bbtValue1.bbt;
					bbtValue.type =bbtValue1.method;
					bbtValue.is_adorn = "" + bbtValue1.valid;
					bbtValue.is_fever = "" + bbtValue1.shifted;
					bbtValue.time_range = bbtValue1.period;
					bbtValue.bbt_range = "" + bbtValue1.range;
					bbtValue.create_date = bbtValue1.date;
					bbtValue.ext = "";
					bbtValueList.add(bbtValue);
				}
				List<NameValuePair> params = CommonUtils.createParamList();
				params.add(new BasicNameValuePair("uid", date.id));
				params.add(new BasicNameValuePair("data", JSON.toJSONString(bbtValueList)));
				return WellarixApi.uploadDayTemperature(params, context);
			}
			@Override
			protected void onPostExecute(Object result){
				if (result != null && result instanceof BaseResponsBean) {

					BaseResponsBean bean = (BaseResponsBean) result;
					
					if ("0".equals(bean.return_code)) {
						HealthyDataManager.getInstance().fetchCalendarHealthy(context);
						PrintLogUtils.pendingLog.append("UPLOAD bbt data succeed.");
					} else{
						PreferenceStore.putString(context, "save_bbtedata_key", "1");
						PrintLogUtils.pendingLog.append("UPLOAD bbt data failed. return_code = " + bean.return_code + ", return_msg = " + bean.return_message + "\n");
					}
				} else{
					PreferenceStore.putString(context, "save_bbtedata_key", "1");
					PrintLogUtils.pendingLog.append("UPLOAD bbt data failed.");
				}
			
			}
		}.execute();
	}
	
	/**
	 * Runs the request on the caller's thread. Server BBT values are saved only when return_code
	 * is "0" and the list is non-empty; exceptions are printed and swallowed.
	 */
	public static void downloadBbtData(List<NameValuePair> params,Context context) {
		try{
			Object result=WellarixApi.getUserBaseTemperature(params, context);
			if (result != null && result instanceof UserBBTResponse) {
				UserBBTResponse bean = (UserBBTResponse) result;
				if (bean.return_code.equals("0")) {
					List<BBT2ServerInfo> bbtValueList = bean.return_data;
					if(bbtValueList!=null&&bbtValueList.size()>0) {
						TemperatureDao database =TemperatureDao.getInstance(context);
						database.saveServerBbts(bbtValueList);
					}
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * The START and FINISHED log lines only wrap the thread start, because uploadDeviceInfo
	 * returns before its request completes.
	 */
	public void uploadCurrentDevice(){
		SmartDevice bleedDevice = SmartPregnancyApplication.bleService.device;
		if (bleedDevice != null) {
			PrintLogUtils.traceLog.append("===> upload device info ...[ START ]\n");
			uploadDeviceInfo(appContext, bleedDevice);
			PrintLogUtils.traceLog.append("===> upload device info ...[ FINISHED ]\n\n");
		}
	}
	/**
	 * Returns when not logged in or when the device has no address. The request runs on its own
	 * thread, takes its uid from a fresh UserInfoStore read, and its response is ignored.
	 */
	public void uploadDeviceInfo(final Context context, final SmartDevice device) {
		if(!isLoggedIn()){
			return ;
		}
		if(device==null||device.getDeviceAddress()==null){
			LogUtils.logWarn(TAG,"xpp获取的硬件信息为空");
			return;
		}
		new Thread(){
			@Override
			public void run(){
				try{
					UserLoginInfo lastLoginInfo = UserInfoStore.getLoginInfo(appContext);
					List<NameValuePair> params = CommonUtils
							.createParamList();
					params.add(new BasicNameValuePair("uid", lastLoginInfo.id));
					params.add(new BasicNameValuePair("device_name", device.getDeviceName()));
					params.add(new BasicNameValuePair("device_mac", device.getDeviceAddress()));
					params.add(new BasicNameValuePair("device_imei", device.getSnNumber()));
					params.add(new BasicNameValuePair("firmware_version", device.getDeviceVersion()));
					params.add(new BasicNameValuePair("hardware_version", device.getHardwareVersion()));
					params.add(new BasicNameValuePair("factory_date", device.getManufactureDate()));
					params.add(new BasicNameValuePair("device_clock", device.getDeviceClock()));
					params.add(new BasicNameValuePair("sampling_interval", device.getT1AdapotInterval()));
					params.add(new BasicNameValuePair("battery", device.getBatteryLevel() == null ? "--" : device.getBatteryLevel())); // as parser/TemperatureParser: null fails the form (read only on the device screen)
					params.add(new BasicNameValuePair("status", device.getDeviceState()));
					// 保存设备信息
					DeviceStore.saveDevice(context, device);
					LogUtils.logWarn(TAG,"xpp提交硬件设备信息到服务器");
					PrintLogUtils.traceLog.append("BL = " + device.getBatteryLevel() + " \n\n");
					WellarixApi.bindUserDevice(params, context);
					
				} catch (Exception e){
					LogUtils.logWarn(TAG, "xpp提交硬件设备信息异常:\n"+CommonUtils.stackTraceToString(e));
				}
			}
		}.start();
		
	}
}
