/*
 * Finds one sleep period per day in samples that each carry a yyyyMMddHHmm date string, a
 * temperature1 reading and a moveTimes count, and treats one sample as one minute. analyzeSleep
 * splits the samples into noon-to-noon days and checks that the device was worn. It then picks a
 * start from candidates found by a forward scan and a stop from candidates found by scanning the
 * reversed list. Each night is split into light and deep segments, with awake minutes counted and
 * a quality grade added. parseAndUploadSleep runs that analysis, saves and broadcasts the result,
 * then uploads it. It sets the "save_sleepparserdata_key" preference to "1" when offline or when
 * the upload fails, and to "" when the upload succeeds.
 */
package com.wellarix.thermometer.parser2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.wellarix.thermometer.database.SleepDao;
import com.wellarix.thermometer.entity.SleepInfo;
import com.wellarix.thermometer.entity.SleepStateInfo;
import com.wellarix.thermometer.entity.UserLoginInfo;
import com.wellarix.thermometer.entity.ble.SmartDevice;
import com.wellarix.thermometer.entity.db.MTempreature;
import com.wellarix.thermometer.entity.net.BaseResponsBean;
import com.wellarix.thermometer.entity.net.SleepDataBean;
import com.wellarix.thermometer.entity.net.SleepDataResponse;
import com.wellarix.thermometer.entity.net.SleepInfoBean;
import com.wellarix.thermometer.http.WellarixApi;
import com.wellarix.thermometer.preferences.DeviceStore;
import com.wellarix.thermometer.preferences.PreferenceStore;
import com.wellarix.thermometer.preferences.UserInfoStore;
import com.wellarix.thermometer.utils.CommonUtils;
import com.wellarix.thermometer.utils.DateUtils2;
import com.wellarix.thermometer.utils.LogUtils;
import com.wellarix.thermometer.utils.NetworkUtils;
import com.wellarix.thermometer.utils.PrintLogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SleepParser {

	/**
	 * A run of consecutive motionless samples (moveTimes 0) of at least 120 points, holding the
	 * date strings of its first and last sample and its length.
	 */
	public class TimeRange {
		public String startDate;
		public String endDate;
		public int count;
	}

	/** 日志标签 */
	private final static String LOG_TAG = "SleepParser";

	/**
	 * Shared by all callers; analyzeSleep sets it per day, so it keeps the value of the day the
	 * map iteration visits last, and parseAndUploadSleep clears it when nothing is parsed.
	 */
	public static boolean wearing;

	/** 最近一天睡眠总时长 */
	public final static String LAST_DAY_TOTAL_KEY = "LASTEST_DAY_SLEEP_TOTAL_TIME";

	// 最小分析点个数(少于该数，则当天未有效佩戴)
	private int minPoints;
	// 判断为开始和结束的体温阈值
	private float bodyTempThreshold;
	// 判断前一夜结果时结束时间
	private String previousEveningTime;
	// 判断开始点的起始时间
	private String nightCutoffTime;
	// 判断结束点的的结束时间
	private String morningCutoffTime;
	// 判断结束点的的结束最小时间
	private String noonCutoffTime;

	/**
	 * The cast holds because analyzeSleep builds its result as an ArrayList; the list travels as
	 * the "ComputedSleepValues" extra.
	 */
	private static void sendSleepBroadcast(Context ctx, List<SleepStateInfo> sleeps) {
		Bundle data = new Bundle();
		data.putSerializable("ComputedSleepValues", (ArrayList<SleepStateInfo>) sleeps);
		Intent i = new Intent();
		i.putExtras(data);
		ctx.sendBroadcast(i);
	}

	/**
	 * Does nothing, and leaves the preference flag as it was, when no user is logged in; each
	 * night's segment list is JSON-encoded into sleep_info before the whole list is encoded again
	 * as the "data" parameter.
	 */
	private static void uploadSleepData(Context context, List<SleepStateInfo> sleeps) {

		UserLoginInfo user = UserInfoStore.getUserLoginInfo(context);
		if (user == null) {
			return;
		}
		// 设备
		SmartDevice device = DeviceStore.getSmartDevice(context);

		LogUtils.logWarn(LOG_TAG, "开始上传睡眠数据到服务器");
		List<SleepInfoBean> list = new ArrayList<SleepInfoBean>();
		for (SleepStateInfo info : sleeps) {
			SleepInfoBean bean = new SleepInfoBean();
			bean.uid = user.id;
			bean.device_id = (device == null ? "null" : device.getDeviceAddress());
			bean.start_time = info.startSleepTime;
			bean.end_time = info.stopSleepTime;
			bean.sleep_time = info.totalTime;
			bean.deep_sleep = info.deepTime;
			bean.shallow_sleep = info.shallowTime;
			bean.clear_head = info.wakeTime; // 清醒时间
			bean.sleep_status = info.sleepStatus; // 睡眠质量
			bean.sleep_info = JSON.toJSONString(info.sleepInfoList);
			bean.create_date = info.date;
			bean.ext = "";
			list.add(bean);
		}

		String data = JSON.toJSONString(list);

		List<NameValuePair> params = CommonUtils.createParamList();
		params.add(new BasicNameValuePair("uid", user.id));
		params.add(new BasicNameValuePair("data", data));

		// Any reply that is not a BaseResponsBean, including null, counts as a failure just like a
		// non-"0" return_code.
		Object obj = WellarixApi.uploadSleep(params, context);
		if (obj != null && obj instanceof BaseResponsBean) {
			BaseResponsBean responseBean = (BaseResponsBean) obj;
			if (!"0".equals(responseBean.return_code)) {
				PreferenceStore.putString(context, "save_sleepparserdata_key", "1");
				PrintLogUtils.traceLog.append("UPLOAD sleep data failed. " + "return_code = " + responseBean.return_code + ", return_msg = "
						+ responseBean.return_message + "\n");
			} else {
				PrintLogUtils.traceLog.append("UPLOAD sleep data succeed.");
				// 设置状态
				PreferenceStore.putString(context, "save_sleepparserdata_key", "");
			}
		} else {
			PreferenceStore.putString(context, "save_sleepparserdata_key", "1");
			PrintLogUtils.traceLog.append("UPLOAD sleep data failed.");
		}

	}

	/**
	 * The time fields are HHmm strings appended to a yyyyMMdd day key and compared as numbers; 34
	 * is the temperature1 value at or above which a sample counts as warm.
	 */
	public SleepParser() {
		minPoints = 180;
		bodyTempThreshold = 34f;
		previousEveningTime = "1800";
		nightCutoffTime = "2000";
		morningCutoffTime = "0400";
		noonCutoffTime = "1000";
	}

	// 标示尾部运动
	private void markTailMovement(List<MTempreature> list) {
		// Needs at least five elements, otherwise the first index is negative and get throws.
		for (int i = list.size() - 5; i <= list.size() - 1; i++) {
			MTempreature node = list.get(i);
			node.moveTimes = 100;
		}
	}

	/**
	 * Keys are yyyyMMdd; a sample after 12:00 on day D goes under D+1, while one at exactly 12:00
	 * stays under D because the comparison is strict, so each key spans the previous noon to its
	 * own noon. Samples keep input order within a day, but the HashMap gives the days no order.
	 */
	private Map<String, List<MTempreature>> groupByDay(List<MTempreature> list) {
		Map<String, List<MTempreature>> groupMap = new HashMap<String, List<MTempreature>>();

		for (int i = 0; i < list.size(); i++) {
			MTempreature node = list.get(i);
			String dateStr = node.date;
			String dayStr = dateStr.substring(0, 8);
			String middayStr = "1200";
			String key = dayStr + middayStr;
			if (Long.parseLong(dateStr) > Long.parseLong(key)) {
				String day = DateUtils2.addDays(dayStr, 1);
				if (groupMap.containsKey(day)) {
					groupMap.get(day).add(node);
				} else {
					List<MTempreature> groupList = new ArrayList<MTempreature>();
					groupList.add(node);
					groupMap.put(day, groupList);
				}

			} else {
				if (groupMap.containsKey(dayStr)) {
					groupMap.get(dayStr).add(node);
				} else {
					List<MTempreature> groupList = new ArrayList<MTempreature>();
					groupList.add(node);
					groupMap.put(dayStr, groupList);
				}
			}
		}
		return groupMap;
	}

	public void setMinPoints(int minPoints) {
		this.minPoints = minPoints;
	}

	// 上层调用
	public static void parseAndUploadSleep(Context context, List<MTempreature> mTemperatureList) {
		// Always builds a parser with default settings, and any exception is swallowed, so a
		// failed save skips both the broadcast and the upload and leaves the flag unchanged.
		try {

			PrintLogUtils.traceLog.append("ALGORITHM PARSE [ SLEEP ] ====> \n");

			SleepParser sleepParser = new SleepParser();
			List<SleepStateInfo> list = sleepParser.analyzeSleep(mTemperatureList);

			// Runs before anything is saved; it resets wearing even if some day passed the wear
			// check but yielded no night.
			if (list == null || list.size() == 0) {
				LogUtils.logWarn(LOG_TAG, "未解析出睡眠数据");
				PrintLogUtils.traceLog.append("ALGORITHM PARSE SLEEP [ FAILED ]" + " \n\n");
				wearing = false;
				return;
			}

			PrintLogUtils.traceLog.append("ALGORITHM PARSE SLEEP [ SUCCEED ]" + " \n\n");
			// 存到Sleep
			SleepDao.getInstance(context).saveSleepStates(list);
			// 发送广播通知UI更新
			sendSleepBroadcast(context, list);

			// 上传
			if (NetworkUtils.isNetworkConnected(context)) {
				PrintLogUtils.traceLog.append("[SLEEP],  Net connected\n");
				PrintLogUtils.traceLog.append(" start upload sleep data ... \n");
				uploadSleepData(context, list);
				PrintLogUtils.traceLog.append(" end upload sleep data ... \n");
			} else {
				PrintLogUtils.traceLog.append("[SLEEP],  Net disconnected\n");
				// Offline, the result is saved locally and flagged the same way as a failed
				// upload.
				PreferenceStore.putString(context, "save_sleepparserdata_key", "1");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when fewer than count samples precede idx. Otherwise it averages temperature1
	 * over the count samples just before idx; a warm window returns true. A cold window returns
	 * true only when its movement totals 5 or less. Example: 30 samples averaging 33.5 with 7
	 * moves gives false.
	 */
	private boolean isColdWindow(List<MTempreature> list, int count, int idx) {
		if (idx - count < 0) {
			return false;
		}
		float totalTemp = 0;
		for (int i = idx - count; i < idx; i++) {
			totalTemp = totalTemp + list.get(i).temperature1;
		}
		if (totalTemp / count < bodyTempThreshold) {
			return isQuietWindow(list, count, 5, idx);
		}
		return true;
	}

	/**
	 * threshold1 becomes the movement total of the 30-sample window after a run start, and
	 * threshold2 the limit for the quiet window before it.
	 */
	private List<Integer> findReverseSleepCandidates(List<MTempreature> list, int threshold1, int threshold2, boolean checkMore) {
		return collectReverseSleepCandidates(list, 3, 120, 20, 30, threshold1, 30, threshold2, checkMore, 30, 30, 40);
	}

	private List<Integer> collectReverseSleepCandidates(List<MTempreature> list, int minSpan, int maxSpan,
			int nextMovement, int boundaryIdx, int windowSize, int quietWindow, int quietThreshold, boolean checkMore,
			int windowOffset, int windowSize2, int ignoreWindowSize) {

		// Reverses the caller's list in place and restores it afterwards. Each reversed index r
		// maps back to size-1-r, for example 10 in a 600-sample list becomes 589. The results are
		// therefore the last still sample of each run, listed from latest to earliest.
		Collections.reverse(list);
		List<Integer> pointList = collectSleepCandidates(list, minSpan, maxSpan, nextMovement, boundaryIdx, windowSize,
				quietWindow, quietThreshold, checkMore, windowOffset, windowSize2, ignoreWindowSize);
		Collections.reverse(list);

		if (pointList != null) {
			List<Integer> newList = new ArrayList<Integer>();
			for (int i = 0; i < pointList.size(); i++) {
				int index = list.size() - 1 - pointList.get(i);
				newList.add(index);
			}
			return newList;
		}

		return pointList;
	}

	private List<Integer> findStartCandidates(List<MTempreature> list) {

		// Unlike the fallback in analyzeSleep, this allows 40 moves in the quiet window and keeps
		// the second movement check on.
		return collectSleepCandidates(list, 3, 120, 20, 30, 40, 30, 40, true, 30, 30, 40);
	}

	/**
	 * Returns null when startIdx is not below endIdx or when no motionless run reaches 120
	 * samples; bounds are clamped and inclusive. A run still open at endIdx is closed there.
	 * Temperature is ignored.
	 */
	private List<TimeRange> findUnwornRanges(List<MTempreature> list, int startIdx, int endIdx) {
		if (startIdx >= endIdx) {
			System.out.println("getUnAdornList:开始点大于结束点，无法遍历");
			return null;
		}
		int start = -1;
		int stop = -1;
		List<TimeRange> unAdornList = new ArrayList<TimeRange>();
		if (startIdx < 0) {
			startIdx = 0;
		}
		if (endIdx >= list.size() - 1) {
			endIdx = list.size() - 1;
		}
		for (int i = startIdx; i <= endIdx; i++) {
			if (list.get(i).moveTimes == 0) {
				if (start == -1) {
					start = i;
				}
				if (i == endIdx) {
					stop = i;
				}
			} else {
				if (start != -1) {
					stop = i - 1;
				}
			}
			if (start != -1 && stop != -1) {
				int count = stop - start + 1;
				if (count >= 120) {
					TimeRange node = new TimeRange();
					node.startDate = list.get(start).date;
					node.endDate = list.get(stop).date;
					node.count = count;
					unAdornList.add(node);
				}
				start = -1;
				stop = -1;
			}

		}
		if (unAdornList.size() > 0) {
			return unAdornList;
		}
		return null;
	}

	/* 从服务器获取睡眠数据更新到本地 */
	public static void downloadSleepData(List<NameValuePair> params, Context context) {
		try {
			// Only a SleepDataResponse with return_code "0" is stored; other replies and all
			// exceptions leave local data untouched.
			Object object = WellarixApi.getUserSleep(params, context);
			if (object != null && object instanceof SleepDataResponse) {
				SleepDataResponse bean = (SleepDataResponse) object;
				if (bean.return_code.equals("0")) {
					List<SleepDataBean> dataList = bean.return_data;
					SleepDao.getInstance(context).saveServerSleepData(dataList);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 根据不同类型的睡眠，统计不同类型的累计时长 */
	private int sumDuration(List<SleepInfo> sleepInfoList, int duration) {
		int count = sleepInfoList.size();
		if (count == 0) {
			return 0;
		}

		int sum = 0;
		for (SleepInfo node : sleepInfoList) {
			if (node.t == duration) {
				sum = sum + node.l;
			}
		}
		return sum;

	}

	public List<SleepStateInfo> analyzeSleep(List<MTempreature> list) {
		// Returns null for null input or fewer than minPoints samples, but an empty list when
		// every day is skipped.
		if (list == null) {
			System.out.println("SleepParser:list为空");
			return null;
		}
		if (list.size() < minPoints) {
			System.out.println("SleepParser:list小于三小时,无睡眠数据");
			return null;
		}
		System.out.println("SleepParser:开始解析,list原始个数为：" + list.size());

		Map<String, List<MTempreature>> groupMap = groupByDay(list);
		Set<Map.Entry<String, List<MTempreature>>> entrySet = groupMap.entrySet();
		Iterator<Map.Entry<String, List<MTempreature>>> it = entrySet.iterator();

		if (!it.hasNext()) {
			System.out.println("划分天数为空");
			return null;
		}

		List<SleepStateInfo> sleepStateInfo = new ArrayList<SleepStateInfo>();

		while (it.hasNext()) {
			Map.Entry<String, List<MTempreature>> entry = it.next();
			String key = entry.getKey();
			List<MTempreature> groupList = entry.getValue();
			System.out.println("开始分析的日期为:" + key + "  " + groupList.get(0).date + "~"
					+ groupList.get(groupList.size() - 1).date);
			// A day is analysed only if it has at least minPoints samples and passes isWorn.
			if (groupList.size() < minPoints) {
				System.out.println("该天的分钟数据小于" + minPoints + "个，该天不参与睡眠数据计算");
				continue;
			}

			// 检测佩戴
			boolean w = isWorn(groupList, minPoints);
			if (!w) {
				wearing = false;
				continue;
			} else {
				wearing = true;
				System.out.println("通过佩戴监测，开始分析");
			}
			List<Integer> pointList = findStartCandidates(groupList);
			if (pointList == null) {
				System.out.println("第一次未算出开始时间点集合");
				// The fallback allows only 20 moves before a quiet window counts as quiet and
				// drops the later-movement check, so it rejects fewer runs.
				pointList = findSleepCandidates(groupList, 40, 20, false);
				if (pointList == null) {
					System.out.println("第二次未算出开始开始时间点集合");
					continue;
				} else {
					System.out.println("第二次算出开始时间点集合");
				}
			}

			System.out.println("算出开始开始时间点集合:");

			if (pointList.size() > 0) {
				int findStartSleepPoint = -1;

				// 过滤前半夜点
				for (int i = 0; i < pointList.size(); i++) {
					Integer startIndex = pointList.get(i);
					MTempreature point = groupList.get(startIndex);

					if (point.temperature1 >= bodyTempThreshold) {
						if (findStartSleepPoint != -1
								&& Long.parseLong(point.date) > Long.parseLong(key + morningCutoffTime)
								&& Long.parseLong(groupList.get(findStartSleepPoint).date) > Long
										.parseLong(DateUtils2.addDays(key, -1) + previousEveningTime)) {
							break;
						}
						findStartSleepPoint = startIndex;
						System.out.println("符合大于" + bodyTempThreshold + "度的，开始时间点为第" + i + "个");
						String preDay = DateUtils2.addDays(key, -1);
						LogUtils.logError("preDaykey===", preDay);
						String start = preDay + nightCutoffTime;
						if (Long.parseLong(point.date) > Long.parseLong(start)) {
							break;
						}
					}
				}

				// With no warm candidate, the earliest candidate is used whatever its temperature.
				if (findStartSleepPoint == -1) { // 最后一次过滤
					System.out.println("无符合大于" + bodyTempThreshold + "度的开始时间点，默认取第0个:" + pointList.get(0));
					findStartSleepPoint = pointList.get(0);
				}

				pointList = findStopCandidates(groupList);
				if (pointList == null) {
					System.out.println("第一次未算出结束时间点集合");
					// If both reversed scans fail, the only candidate is findWakePoint's index,
					// which may be -1.
					pointList = findReverseSleepCandidates(groupList, 40, 20, false);
					if (pointList == null) {
						System.out.println("第二次未算出结束时间点集合");
						System.out.println("以起始时间之后，最大的一次翻身作为醒来的时间");
						pointList = new ArrayList<Integer>();

						int maxIdx = findWakePoint(groupList, findStartSleepPoint);
						pointList.add(maxIdx);

					}
					System.out.println("第二次算出结束时间点集合");
				}

				if (pointList.size() > 0) {
					int findStopSleepPoint = -1;
					// Stop candidates run from latest to earliest, and -1 entries are skipped. The
					// first warm one after the start that falls before 10:00 ends the search.
					// Later ones are provisional, and a held stop is kept once candidates drop
					// before 04:00. Example: 13:00 then 07:30 gives 07:30.
					for (int i = 0; i < pointList.size(); i++) {
						Integer stopIndex = pointList.get(i);
						if (stopIndex == -1) {
							continue;
						}
						MTempreature pointStop = groupList.get(stopIndex);
						if (pointStop.temperature1 >= bodyTempThreshold && stopIndex > findStartSleepPoint) {
							if (findStopSleepPoint != -1
									&& Long.parseLong(pointStop.date) < Long.parseLong(key + morningCutoffTime)) {
								break;
							}

							findStopSleepPoint = stopIndex;

							System.out.println("符合大于" + bodyTempThreshold + "度的，结束时间点为第" + i + "个");
							if (Long.parseLong(pointStop.date) < Long.parseLong(key + noonCutoffTime)) {

								break;
							}
						}
					}

					// Falls back to the latest candidate unless it lies before the start
					// (including -1), in which case findWakePoint is used; a -1 from it makes the
					// day fail the check below.
					if (findStopSleepPoint == -1) {// 最后一次过滤
						System.out.println("无符合大于" + bodyTempThreshold + "度的结束时间点，默认取第0个:" + pointList.get(0));
						if (pointList.get(0) < findStartSleepPoint) {// 结束时间小于开始时间
							System.out.println("以起始时间之后，最大的一次翻身作为醒来的时间");
							findStopSleepPoint = findWakePoint(groupList, findStartSleepPoint);
						} else {
							findStopSleepPoint = pointList.get(0);
						}
					}
					System.out.println("findStartSleepPoint:" + findStartSleepPoint + "findStopSleepPoint:"
							+ findStopSleepPoint);
					if (findStopSleepPoint < findStartSleepPoint) {
						System.out.println("SleepParser:结束时间大于开始时间，解析错误");
						continue;
					}
					// Inclusive sample count, used as minutes.
					int length = findStopSleepPoint - findStartSleepPoint + 1;

					// Extends a night shorter than 240 to the latest stop candidate when that span
					// stays under 540. Example: start 100, stop 300 (length 201), latest candidate
					// 500 gives 401, so the stop moves to 500.
					if (length < 240 && pointList.size() > 0) {
						int stopPointFirstCandidate = pointList.get(0);
						if (findStopSleepPoint < pointList.get(0)
								&& stopPointFirstCandidate - findStartSleepPoint + 1 < 540) {

							findStopSleepPoint = pointList.get(0);
							length = findStopSleepPoint - findStartSleepPoint + 1;
						}
					}

					SleepStateInfo sleepNode = new SleepStateInfo();
					sleepNode.date = key;

					MTempreature pointStart = groupList.get(findStartSleepPoint);
					MTempreature pointStop = groupList.get(findStopSleepPoint);

					LogUtils.logError("睡眠解析----", "入睡时间：" + pointStart.date + "   " + "醒来时间：" + pointStop.date);
					sleepNode.startSleepTime = pointStart.date;
					sleepNode.stopSleepTime = pointStop.date;

					System.out.println("SleepParser:" + key + "开始入睡时间：" + pointStart.date);
					System.out.println("SleepParser：" + key + "醒来时间：" + pointStop.date);

					// Drops a night that starts after 10:00 of the key day or ends before 18:00 of
					// the previous day.
					if (Long.parseLong(sleepNode.startSleepTime) > Long.parseLong(key + noonCutoffTime) // 判断是否属于前一夜睡眠
							|| Long.parseLong(sleepNode.stopSleepTime) < Long.parseLong(DateUtils2.addDays(key, -1)
									+ previousEveningTime)) {
						continue;
					}

					// Unusual lengths are only logged; the night is still kept.
					if (length < 240 || length > 600) {
						LogUtils.logError("睡眠疑似异常点" + "====================================" + "睡眠总时长：",
								length / 60 + ":" + length % 60);
					}

					sleepNode.totalTime = length;

					List<SleepInfo> sleepInfoList = buildSleepSegments(groupList, findStartSleepPoint, findStopSleepPoint);
					sleepNode.sleepInfoList = sleepInfoList;

					int deepTime = sumDuration(sleepInfoList, 1);
					sleepNode.deepTime = deepTime;
					// Deep segments lie inside motionless runs and awake samples have moveTimes
					// above 10, so the two never overlap and shallowTime cannot go negative.
					sleepNode.wakeTime = countAwakeTime(groupList, findStartSleepPoint, findStopSleepPoint);
					int shallowTime = length - deepTime - sleepNode.wakeTime;
					sleepNode.shallowTime = shallowTime;
					String sleepStatus = evaluateSleepQuality(length, deepTime);
					sleepNode.sleepStatus = sleepStatus;
					sleepStateInfo.add(sleepNode);
				} else {
					System.out.println("SleepParser:未解析出" + key + "醒来时间");
				}
			} else {
				System.out.println("SleepParser:未解析出" + key + "开始入睡时间");
			}

		}
		return sleepStateInfo;
	}

	/**
	 * Returns true, meaning too much movement, when startIdx is at or past the last index or the
	 * window would run past it. Otherwise it sums moveTimes over [startIdx, startIdx+windowSize)
	 * and compares the total with moveThreshold. Example: 30 samples totalling 45 against 40 gives
	 * true.
	 */
	private boolean hasEnoughMovement(List<MTempreature> list, int windowSize, int moveThreshold, int startIdx) {
		int idx = startIdx + windowSize;
		if (startIdx >= list.size() - 1) {
			return true;
		}
		if (idx > list.size() - 1) {
			return true;
		}
		int movement = 0;
		for (int i = startIdx; i < idx; i++) {
			movement = movement + list.get(i).moveTimes;
		}
		if (movement >= moveThreshold) {
			return true;
		}
		return false;
	}

	private List<Integer> findStopCandidates(List<MTempreature> list) {
		return collectReverseSleepCandidates(list, 3, 120, 20, 30, 40, 30, 40, true, 30, 30, 40);
	}

	/**
	 * Needs at least minPoints warm samples, and at least minPoints samples left after removing
	 * motionless runs of 120 or more. Example: 700 samples with runs of 300 and 250 leave 150,
	 * under 180, so the day counts as not worn.
	 */
	private boolean isWorn(List<MTempreature> list, int minPoints) {
		int t = 0; // 体温大于阈值的点的总数
		for (MTempreature node : list) {
			if (node.temperature1 >= bodyTempThreshold) {
				t++;
			}
		}
		if (t < minPoints) {
			System.out.println("该天温度高于" + bodyTempThreshold + "度的点小于：" + minPoints + "个，认为未佩戴");
			return false;
		}
		List<TimeRange> timeRangeList = findUnwornRanges(list, 0, list.size() - 1);
		if (timeRangeList != null) {
			if (timeRangeList.size() > 0) {
				int sum = 0;
				for (TimeRange node : timeRangeList) {
					sum = sum + node.count;
				}
				if (list.size() - sum < minPoints) {
					System.out.println("该天有效的点小于：" + minPoints + "个，认为未佩戴");
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Inclusive, clamped range; a sample counts as awake when moveTimes exceeds 10.
	 */
	private int countAwakeTime(List<MTempreature> list, int startIdx, int endIdx) {
		int count = 0;
		if (startIdx < 0) {
			startIdx = 0;
		}
		if (endIdx >= list.size() - 1) {
			endIdx = list.size() - 1;
		}
		for (int i = startIdx; i <= endIdx; i++) {
			MTempreature node = list.get(i);
			if (node.moveTimes > 10) {
				count++;
			}
		}
		System.out.println("清醒时间：" + count);
		return count;
	}

	/**
	 * Among warm samples from idx onward, it tracks the index of a strictly rising moveTimes
	 * maximum and stops at the first new maximum of 40 or more. It returns -1 if no warm sample
	 * moves. Example: moves 5, 12, 8, 45 return the index of 45.
	 */
	private int findWakePoint(List<MTempreature> groupList, int idx) {
		int maxIdx = -1;

		int moveCount = 0;
		for (int j = idx; j < groupList.size(); j++) {
			MTempreature pointMove = groupList.get(j);
			if (pointMove.temperature1 >= bodyTempThreshold) {
				if (pointMove.moveTimes > moveCount) {
					if (pointMove.moveTimes >= 40) {
						moveCount = pointMove.moveTimes;
						maxIdx = j;
						break;
					} else {
						moveCount = pointMove.moveTimes;
						maxIdx = j;
					}
				}
			}

		}
		System.out.println("moveCount:" + moveCount);
		return maxIdx;
	}

	private List<Integer> findSleepCandidates(List<MTempreature> list, int threshold1, int threshold2, boolean checkMore) {
		return collectSleepCandidates(list, 3, 120, 20, 30, threshold1, 30, threshold2, checkMore, 30, 30, 40);
	}

	/**
	 * Finds runs of samples that are both motionless and warm. A run is judged only when a later
	 * sample breaks it, so a run reaching the list end is never kept. length is count minus one.
	 * Because && binds before ||, the fifth test is quiet-and-cold together. boundaryIdx is the
	 * window length passed to hasEnoughMovement and windowSize its movement total.
	 */
	private List<Integer> collectSleepCandidates(List<MTempreature> list, int minSpan, int maxSpan, int nextMovement,
			int boundaryIdx, int windowSize, int quietWindow, int quietThreshold, boolean checkMore, int windowOffset,
			int windowSize2, int ignoreWindowSize) {

		List<Integer> indexList = new ArrayList<Integer>();
		int start = -1;
		int stop = -1;
		for (int i = 0; i < list.size(); i++) {
			MTempreature node = list.get(i);
			if (node.moveTimes == 0 && node.temperature1 >= bodyTempThreshold) {
				if (start == -1) {
					start = i;
				}
			} else {
				if (start != -1) {
					stop = i - 1;
				}
			}
			if (start != -1 && stop != -1) {
				int length = stop - start;
				// With the defaults, a run of 3 to 121 samples is kept only if several tests pass.
				// The breaking sample must move at most 20 times, and the 30 samples from the
				// start must move fewer than 40 times. The 30 samples before the start must not be
				// both quiet and cold. When checkMore is set, the 30 samples from start+30 must
				// also move fewer than 40 times.
				if (!(length < minSpan - 1 || length > maxSpan || list.get(stop + 1).moveTimes > nextMovement
						|| hasEnoughMovement(list, boundaryIdx, windowSize, start)
						|| isQuietWindow(list, quietWindow, quietThreshold, start) && isColdWindow(list, quietWindow, start)
						|| checkMore && hasEnoughMovement(list, windowSize2, ignoreWindowSize, start + windowOffset))) {
					indexList.add(start);// 对list的值只需要记录对应的索引即可
				}
				start = -1;
				stop = -1;
			}

		}

		if (indexList.size() == 0) {
			return null;
		}
		return indexList;
	}

	/**
	 * Covers startIdx..endIdx with consecutive segments and no gaps, so their lengths add up to
	 * the range size. Each motionless run of 20 or more gives a light segment up to its first
	 * quarter, then a deep segment. Example: run 100..139 gives q=10, light from..109 and deep
	 * 110..131 (22), with the next light segment starting at 132.
	 */
	private List<SleepInfo> buildSleepSegments(List<MTempreature> list, int startIdx, int endIdx) {
		List<SleepInfo> sleepInfoList = new ArrayList<SleepInfo>();
		int start = -1;
		int stop = -1;
		int from = -1;
		if (startIdx < 0) {
			startIdx = 0;
		}
		if (endIdx > list.size() - 1) {
			endIdx = list.size() - 1;
		}

		for (int i = startIdx; i <= endIdx; i++) {
			MTempreature node = list.get(i);
			if (node.moveTimes == 0) {
				if (start == -1) {
					start = i;
				}
				if (i == endIdx) {
					stop = i;
				}
			} else {
				if (start != -1) {
					stop = i - 1;
				}
			}

			if (from == -1) {
				from = i;
			}

			if (start != -1 && stop != -1) {
				int length = stop - start + 1;
				if (length >= 20) {
					int q = length / 4;// 睡眠总数的四分之一和四分之三处
					int quartileStart = start + q;// 四分之一处
					int quartileStop = start + q * 3 + 1; // 四分之三处
					int gap2 = quartileStop - quartileStart + 1;
					int gap1 = quartileStart - 1; // 四分之一处

					SleepInfo lightNode = new SleepInfo();
					lightNode.s = list.get(from).date;
					lightNode.e = list.get(gap1).date;
					lightNode.t = 0;
					lightNode.l = gap1 - from + 1;
					sleepInfoList.add(lightNode);
					System.out.println("x:" + from + "y:" + gap1 + "开始：" + list.get(from).date + "结束："
							+ list.get(gap1).date + "时长：" + (gap1 - from + 1));
					from = quartileStop + 1;

					SleepInfo sNode = new SleepInfo();
					sNode.t = 1;
					sNode.s = list.get(quartileStart).date;
					sNode.e = list.get(quartileStop).date;
					System.out.println("深睡时长：" + gap2 + "深度睡眠开始：" + list.get(quartileStart).date
							+ "深度睡眠结束：" + list.get(quartileStop).date);
					sNode.l = gap2;
					sleepInfoList.add(sNode);
				}
				start = -1;
				stop = -1;
			}

			// The last light segment always closes at endIdx and is at least one sample long,
			// since a deep segment ends before its run does.
			if (i == endIdx) {
				SleepInfo node1 = new SleepInfo();
				node1.s = list.get(from).date;
				node1.e = list.get(i).date;
				node1.t = 0;
				node1.l = i - from + 1;
				sleepInfoList.add(node1);
				System.out.println("x:" + from + "y:" + i + "开始：" + list.get(from).date + "结束："
						+ list.get(i).date + "时长：" + (i - from + 1));
			}

		}
		return sleepInfoList;
	}

	/**
	 * Whole minutes between two yyyyMMddHHmm strings, negative when end is earlier.
	 */
	private int minutesBetween(String start, String end) {
		Date startDate = DateUtils2.parseDate(start, "yyyyMMddHHmm");
		Date endDate = DateUtils2.parseDate(end, "yyyyMMddHHmm");

		int diff = (int) ((endDate.getTime() - startDate.getTime()) / (60 * 1000));
		return diff;
	}

	/**
	 * Returns false when fewer than count samples precede idx; otherwise it checks whether the
	 * moves of the count samples just before idx total at most threshold.
	 */
	private boolean isQuietWindow(List<MTempreature> groupList, int count, int threshold, int idx) {
		if (idx - count < 0) {
			return false;
		}
		int totalMovement = 0;
		for (int i = idx - count; i < idx; i++) {
			totalMovement = totalMovement + groupList.get(i).moveTimes;
		}
		if (totalMovement <= threshold) {
			return true;
		}
		return false;
	}

	/**
	 * The branches reduce to three cases: below 360 minutes is 差, and otherwise 60 or more deep
	 * minutes is 优 and fewer is 良. Example: 400 total with 30 deep gives 良.
	 */
	private String evaluateSleepQuality(int totalSleepMinutes, int deepSleepMinutes) {
		final String SLEEP_BAD = "差";
		final String SLEEP_GOOD = "良";
		final String SLEEP_EXCELLENT = "优";

		if (totalSleepMinutes < 450 || deepSleepMinutes < 60) {
			if (totalSleepMinutes >= 450 && deepSleepMinutes < 60) {
				return SLEEP_GOOD;
			} else if (totalSleepMinutes >= 450
					|| totalSleepMinutes < 360
					|| deepSleepMinutes < 60) {
				if (totalSleepMinutes < 450
						&& totalSleepMinutes >= 360
						&& deepSleepMinutes < 60) {
					return SLEEP_GOOD;
				} else {
					return SLEEP_BAD;
				}
			} else {
				return SLEEP_EXCELLENT;
			}
		} else {
			return SLEEP_EXCELLENT;
		}
	}

}
