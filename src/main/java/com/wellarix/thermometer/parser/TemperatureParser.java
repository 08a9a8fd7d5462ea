/*
 * Turns a batch of device temperature readings and sleep entries into per-minute records, posts
 * them to the server and stores them in the local TemperatureDao. It also computes daily base
 * temperatures (BBT) from stored minute data, saves them and posts them, and can pull server BBT
 * records into the database. parse is the entry point: it posts device info on its own thread,
 * builds the minute records, posts them on the calling thread, then saves them on a background
 * thread. The static context and cached login info are shared by all instances, so a parser must
 * be constructed before the static helpers that read context are used. When an upload cannot be
 * made or is rejected, the preference flags save_minutedata_key or save_bbtedata_key are set to
 * "1".
 */
package com.wellarix.thermometer.parser;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.wellarix.thermometer.activity.SmartPregnancyApplication;
import com.wellarix.thermometer.ble.BleHistoryDataUtil;
import com.wellarix.thermometer.cycle.BbtCalculator;
import com.wellarix.thermometer.cycle.BbtRecord;
import com.wellarix.thermometer.database.TemperatureDao;
import com.wellarix.thermometer.entity.UserLoginInfo;
import com.wellarix.thermometer.entity.ble.DeviceAdoptInterval;
import com.wellarix.thermometer.entity.ble.SmartDevice;
import com.wellarix.thermometer.entity.db.MTempreature;
import com.wellarix.thermometer.entity.db.SleepBean;
import com.wellarix.thermometer.entity.db.TemperatureBean;
import com.wellarix.thermometer.entity.net.BBT2ServerInfo;
import com.wellarix.thermometer.entity.net.BaseResponsBean;
import com.wellarix.thermometer.entity.net.ResponsBean;
import com.wellarix.thermometer.entity.net.UserBBTResponse;
import com.wellarix.thermometer.http.WellarixApi;
import com.wellarix.thermometer.parser2.RecommitCache;
import com.wellarix.thermometer.preferences.DeviceStore;
import com.wellarix.thermometer.preferences.PreferenceStore;
import com.wellarix.thermometer.preferences.UserInfoStore;
import com.wellarix.thermometer.utils.CommonUtils;
import com.wellarix.thermometer.utils.DateUtils2;
import com.wellarix.thermometer.utils.LogUtils;
import com.wellarix.thermometer.utils.NetworkUtils;
import com.wellarix.thermometer.utils.TemperatureDataIo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 温度数据解析
 */
public class TemperatureParser {
    private static final String TAG = "TempratureParser";

    private static final int LIMIT = 200;
    /**
     * Static and overwritten by every constructor, so all instances and static helpers use the
     * context of the most recently created parser.
     */
    private static Context context;
    /**
     * Login info cached by isLoggedIn; it stays until clearLoginCache sets it back to null.
     */
    private static UserLoginInfo loginInfo;

    private TemperatureDao database = null;
    /**
     * Set by calculateBbt: false only when the calculator returned records and its static
     * calculated flag is true, otherwise true.
     */
    private boolean bbtPending = false;

    /**
     * 解析引擎
     */
    public TemperatureParser(Context context) {
        // The static context must be assigned before getDatabase runs, because getDatabase reads
        // it.
        TemperatureParser.context = context;
        this.database = getDatabase();
    }

    /**
     * 按顺序合并体温数据和睡眠数据，组装分钟体温数据
     *
     * @param tList    体温数据
     * @param sList    睡眠数据
     * @param interval 采集间隔
     * @return 组装结果，异常时为null
     */
    private List<MTempreature> buildTemperatures(
            List<TemperatureBean> tList,
            List<SleepBean> sList,
            DeviceAdoptInterval interval) {
        List<MTempreature> rs = new ArrayList<MTempreature>();
        try {
            int tCount = tList.size();
            int sCount = sList.size();
            // Readings are paired by index and the loop stops at the shorter list, so 5
            // temperatures with 3 sleep entries give 3 records and the last 2 temperatures are
            // dropped.
            int count = tCount <= sCount ? tCount : sCount;

            MTempreature temperature = null;
            for (int i = 0; i < count; i++) {
                temperature = new MTempreature();
                // / 1.截取小时和分钟字符串
                String hm = tList.get(i).getTime();

                // The minute key is the first 12 characters of the reading's time, in the
                // yyyyMMddHHmm form that isEarlierThan later compares as a long.
                temperature.date = truncateToDate(hm);

                // An unreadable value becomes -1 rather than throwing, so one bad reading does not
                // discard the whole batch.
                temperature.temperature1 = parseFloatSafe(tList.get(i).getValue());
                temperature.sleepState = sList.get(i).getSleepState();
                temperature.moveTimes = sList.get(i).getMoveTimes();
                // Inserting at index i appends, because the list always holds exactly i items at
                // this point.
                rs.add(i, temperature);
            }
            return rs;
        } catch (Exception e) {

            LogUtils.logWarn(TAG, "xpp处理分钟数据时异常：\n" + CommonUtils.stackTraceToString(e));
        }
        return null;
    }

    /**
     * 清除登录状态
     */
    public static void clearLoginCache() {
        // Clearing the cache makes the next isLoggedIn call read the login state again from
        // UserInfoStore.
        if (loginInfo != null) {
            loginInfo = null;
        }
    }

    /**
     * 检测T1数据是否为空
     */
    private boolean checkTemperatureData(List<TemperatureBean> temperatures) {
        if (temperatures == null || temperatures.size() <= 0) {
            LogUtils.logWarn(TAG, "xpp recived T1 data cout：" + 0);
            return false;
        } else {
            LogUtils.logWarn(TAG, "xpp recived T1 data cout：" + temperatures.size());
            return true;
        }
    }

    /**
     * 生成Excel测试数据
     */
    private void exportExcel(final List<MTempreature> list) {
        // The export runs on its own thread and catches every exception, so a failed export is
        // only logged.
        new Thread() {
            public void run() {
                try {
                    LogUtils.logWarn(TAG, "xpp开始创建excel，个数为：" + list.size());
                    TemperatureDataIo.exportExcel(list, DateUtils2.getExcelPath());

                    LogUtils.logWarn(TAG, "xpp创建excel完成");
                } catch (Exception e) {
                    LogUtils.logWarn(TAG, "xpp创建excel异常：" + CommonUtils.stackTraceToString(e));
                }
            }
        }.start();
    }

    /**
     * 存储分钟数据到本地数据库
     */
    private void saveMinuteDataAsync(final List<MTempreature> list) {
        new Thread() {
            public void run() {
                // Locking on the class object rather than on the instance makes saves from all
                // parser instances run one at a time, so one batch's read of the latest stored
                // date cannot interleave with another batch's insert.
                synchronized (TemperatureParser.class) {
                    saveMinuteData(list);
                }
            }
        }.start();
    }

    /**
     * 上传分钟数据到服务器，失败时记录待重传标记
     */
    private ResponsBean postMinuteData(List<UpdateProgress> list) {
        // The account and session values come from static fields on BleHelper and are sent as
        // app_key and user_id.
        List<NameValuePair> params = CommonUtils.createParamList();
        params.add(new BasicNameValuePair("app_key", BleHelper.accountId));
        params.add(new BasicNameValuePair("user_id", BleHelper.sessionId));
        SmartDevice device = DeviceStore.getDevice(context);
        // With no stored device an empty MAC is sent instead of failing.
        params.add(new BasicNameValuePair("device_mac", device == null ? "" : device.getDeviceAddress()));
        params.add(new BasicNameValuePair("data", JSON.toJSONString(list)));
        ResponsBean responsBean = (ResponsBean) postRequest(params, context);
        // Only a non-null response whose return_code is not "0" sets the retry flag; a null
        // response leaves it unchanged.
        if (responsBean != null && !"0".equals(responsBean.return_code)) {
            PreferenceStore.put(context, "save_minutedata_key", "1");
        }
        return responsBean;
    }

    /**
     * 存储分钟数据到本地数据库
     */
    private void saveMinuteData(final List<MTempreature> list) {
        try {
            LogUtils.logError("saveMinuteData", "saveMinuteData  start");
            // Old records are trimmed first, so the latest-date lookup below sees the table after
            // trimming.
            this.database.trimOldRecords();

            // An empty string means the table has no minute data; it is checked before
            // isEarlierThan because Long.parseLong throws on an empty string.
            String dbTime = this.database.getLatestTemperatureDate();
            // An empty list throws here, and the exception is caught and logged below, so nothing
            // is saved.
            String listTime = list.get(0).date;

            System.out.println("db-last-time = " + dbTime + "  list-first-time = " + listTime);

            // 这里的dbTime, listTime都是long形式的字符串
            // 如果dbTime小于listTime,说明数据库中有旧的数据
            if (dbTime.equals("") || isEarlierThan(dbTime, listTime)) {
                this.database.saveTemperatures(list);
                LogUtils.logWarn(TAG, "数据库为空, 插入分钟数据数据库中数据个数: " + list.size());
            } else {

                // Only records strictly newer than the stored latest date are kept: with a stored
                // value of 1230 and records at 1200, 1230 and 1231, only 1231 is inserted, which
                // prevents duplicate minutes.
                List<MTempreature> mtList = new ArrayList<MTempreature>();
                for (MTempreature mTempreature : list) {
                    if (isEarlierThan(dbTime, mTempreature.date)) {
                        mtList.add(mTempreature);
                    }
                }
                if (mtList.size() > 0) {
                    this.database.saveTemperatures(mtList);
                }
                LogUtils.logWarn(TAG, "实际插入分钟数据数据库中数据个数: " + mtList.size());
            }

            LogUtils.logError(TAG, "xpp插入数据完成 ");
        } catch (Exception e) {
            LogUtils.logError(TAG, "xpp插入数据异常：\n" + CommonUtils.stackTraceToString(e));
        }

    }

    /**
     * 存储分钟数据到本地数据库并上传到服务器
     */
    private void saveTemperatures(final List<MTempreature> list) {
        // Null or empty input returns before the list's first element is read.
        if (list == null || list.size() < 1) {
            return;
        }
        TemperatureDao database = getDatabase();

        String dbLatestTime = database.getLatestTemperatureDate();
        String firstDate = list.get(0).date;

        // The same newest-date filter as saveMinuteData, but each inserted batch is also uploaded,
        // and nothing is uploaded when no record is newer.
        if (dbLatestTime.equals("") || isEarlierThan(dbLatestTime, firstDate)) {
            database.saveTemperatures(list);
            uploadMinuteData(list);
        } else {
            List<MTempreature> subList = new ArrayList<MTempreature>();
            for (MTempreature mTempreature : list) {
                // A record equal to the stored latest date is skipped, because the comparison is
                // strict.
                if (isEarlierThan(dbLatestTime, mTempreature.date)) {
                    subList.add(mTempreature);
                }
            }
            if (subList.size() > 0) {
                database.saveTemperatures(subList);
                uploadMinuteData(subList);
            }
        }
    }

    /**
     * 解析日基础体温（BBT）；
     */
    private void parseBaseTemperature(List<MTempreature> mlist) {
        // Exceptions are caught and logged, so a failed BBT pass leaves the database as it was and
        // does not reach the caller.
        LogUtils.logWarn(TAG, "开始解析日基础体温");
        try {
            // 1.获取本地数据库中最后一条日基础体温的日期
            String bbtDate = database.getLastBaseTemperatureDate();

            LogUtils.logWarn(TAG, "本地数据库中最后一条日基础体温时间：" + bbtDate);

            // 获取系统当前时间
            String nowDate = DateUtils2.getCurrentTime();
            LogUtils.logWarn(TAG, "获取系统当前时间 : " + nowDate);
            // 2.1.如果基础体温表中没有数据，用所有分钟体温数据计算基础体温；
            if ("".equals(bbtDate)) {
                LogUtils.logWarn(TAG, "本地数据库中没有日基础体温");

                // With no stored BBT, every minute record is read in ascending order and the whole
                // history is used for the calculation.
                List<MTempreature> allList = database.getAllTemperaturesAsc();

                LogUtils.logWarn(TAG, "本地数据库中分钟体温数据个数：" + allList.size());

                if (allList != null && allList.size() > 0) {
                    calculateBbt(allList);
                } else {
                    LogUtils.logWarn(TAG, "本地数据库中分钟体温数据个数为零");
                }
            } else { // 2.2. 数据库中有基础体温
                LogUtils.logWarn(TAG, "本地数据库中有日基础体温");

                // Appending "1200" to the last BBT date gives a 12-digit start key in the same
                // form as the minute keys, so only minute data from that key onward is
                // recalculated.
                String startDate = bbtDate + "1200";
                // 3.1 用该日期12:00之后的分钟体温数据重新计算基础体温；
                List<MTempreature> times = database
                        .findTemperaturesFrom(startDate);

                LogUtils.logWarn(TAG, "本地数据库中不存在今天的日基础体温, 开始计算bbt：");

                if (times != null && times.size() > 0) {
                    LogUtils.logWarn(TAG, "bbt起始日期后的分钟体温数据个数：" + times.size());
                    calculateBbt(times);
                } else {
                    LogUtils.logWarn(TAG, "本次BBT处理的分钟体温数据个数为零");
                }
            }

        } catch (Exception e) {
            LogUtils.logWarn(TAG, "xpp解析日基础体温异常：\n" + CommonUtils.stackTraceToString(e));
        }

    }

    /**
     * 字符串转换为浮点数
     *
     * @param value 待转换字符串
     * @return 转换结果，失败时为-1
     */
    private float parseFloatSafe(String value) {
        // Any failure, including a null or non-numeric string, produces -1.
        Float rs;
        try {
            rs = Float.parseFloat(value);
        } catch (Exception e) {
            rs = (float) -1;
        }
        return rs;
    }

    private ResponsBean uploadMinuteData(List<MTempreature> tList) {
        ResponsBean ret = null;
        try {
            // Without a network the data is not sent and the retry flag is set; the caller then
            // receives null.
            if (NetworkUtils.isNetworkAvailable(context)) {
                SmartDevice device = DeviceStore.getDevice(context);
                List<UpdateProgress> list = new ArrayList<>();
                for (MTempreature t : tList) {
                    UpdateProgress updateProgress = new UpdateProgress();
                    // Each minute is sent as an UpdateProgress with its date key as label,
                    // temperature as ratio and move count as count; the sleep state is not
                    // included.
                    updateProgress.label = t.date;
                    updateProgress.ratio = t.temperature1;
                    updateProgress.count = t.moveTimes;
                    list.add(updateProgress);
                }

                LogUtils.logWarn(TAG, "xpp向服务器发送分钟数据总条数为：" + list.size());

                // The request runs on the caller's thread, so parse waits for this post to finish
                // before it saves the minute data.
                ret = postMinuteData(list);

            } else {
                PreferenceStore.put(context, "save_minutedata_key", "1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 网络请求
     *
     * @param params  参数
     * @param context 上下文
     * @return Object
     */
    public static Object postRequest(List<NameValuePair> params, Context context) {
        // BleHelper.isSyncing() chooses between the test and normal server base URL; the path is
        // the same in both cases.
        String url = BleHelper.isSyncing() ? //
                BleHelper.SERVER_URL_TEST + "/third_party/set/max_date" //
                : BleHelper.SERVER_URL + "/third_party/set/max_date";
        Object obj = WellarixApi.postForm(url, params, ResponsBean.class, context, 1);
        // The result, the URL and the parameters are handed to RecommitCache.recommitIfFailed
        // before the caller receives the result.
        RecommitCache.recommitIfFailed(obj, url, params, context);
        return obj;
    }


    /**
     * 检测 计算BBT结果是否符合要求
     *
     * @param context 上下文
     * @param list    BBT列表
     */
    private static void checkBbtResults(Context context, ArrayList<BbtRecord> list) {
        if (list != null && list.size() < 1) {
            // 说明没有计算结果
        }
    }

    /**
     * 发送BBT数据无效的广播
     *
     * @param context    上下文
     * @param title      标题
     * @param dataString 数据
     */
    private static void sendInvalidBbtBroadcast(Context context, String title,
                                                String dataString) {
        // The broadcast carries a title and a data string as extras under fixed keys, with a
        // custom action that receivers filter on.
        Intent mIntent = new Intent();
        mIntent.putExtra("com.wellarix.smartpregnancy.PARSE_INVALID_DATA_TITLE", title);
        mIntent.putExtra("com.wellarix.thermometer.EXTRA_DATA", dataString);
        mIntent.setAction("com.wellarix.smartpregnancy.ACTION_INVALID_BBT");
        context.sendBroadcast(mIntent);
    }

    /**
     * 上传日数据到服务器
     *
     * @param ctx     上下文
     * @param records BBT列表
     */
    public static void uploadBbtData(Context ctx, final List<BbtRecord> records) {
        // Null or empty lists return at once, before login is checked.
        if ((records == null) || !(records.size() >= 1)) {
            return;
        }
        // Nothing is sent for a logged-out user, and in that case the retry flag is not set
        // either.
        final UserLoginInfo userInfo = UserInfoStore.getLoginInfo(ctx);
        if (!userInfo.isLogin) {
            return;
        }
        final SmartDevice device = DeviceStore.getDevice(ctx);

        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... unused) {
                // Records are converted and posted in doInBackground off the main thread;
                // onPostExecute then runs on the main thread to set the flag.
                List<BBT2ServerInfo> bbtInfos = new ArrayList<BBT2ServerInfo>();
                for (BbtRecord bbtRecord : records) {
                    BBT2ServerInfo bbtInfo = new BBT2ServerInfo();
                    // uid is set only when the login id is non-empty; the same id is also sent as
                    // the top-level uid parameter.
                    if (!TextUtils.isEmpty(userInfo.id)) {
                        bbtInfo.uid = userInfo.id;
                    }
                    bbtInfo.device_id = device == null ? "" : device
                            .getDeviceAddress();
                    // The numeric and boolean record fields are turned into strings by
                    // concatenation with an empty string.
                    bbtInfo.temperature_value = bbtRecord.bbt + "";
                    bbtInfo.type = bbtRecord.method;
                    bbtInfo.is_adorn = bbtRecord.valid + "";
                    bbtInfo.is_fever = bbtRecord.shifted + "";
                    bbtInfo.time_range = bbtRecord.period;
                    bbtInfo.bbt_range = bbtRecord.range + "";
                    bbtInfo.create_date = bbtRecord.date;
                    bbtInfo.ext = "";
                    bbtInfos.add(bbtInfo);
                }
                List<NameValuePair> params = CommonUtils.createParamList();
                params.add(new BasicNameValuePair("uid", userInfo.id));
                params.add(new BasicNameValuePair("data", JSON
                        .toJSONString(bbtInfos)));
                Object object = WellarixApi.uploadDayTemperature(params, ctx);
                return object;
            }

            @Override
            protected void onPostExecute(Object result) {
                // The retry flag is set only for a BaseResponsBean whose return_code is not "0"; a
                // null or other result type leaves it unset.
                if (result != null && result instanceof BaseResponsBean && !"0".equals(((BaseResponsBean) result).return_code)) {
                    PreferenceStore.put(ctx, "save_bbtedata_key", "1");
                }
            }
        }.execute();
    }

    /**
     * 从服务器获得BBT数据并存入本地
     *
     * @param params  参数
     * @param context 上下文
     */
    public static void syncBbtFromServer(List<NameValuePair> params, Context context) {

        Object info;
        try {
            // The request runs on the calling thread, and every exception is caught and printed,
            // so failures do not reach the caller.
            info = WellarixApi.getUserBaseTemperature(params, context);
            if (info != null && info instanceof UserBBTResponse) {
                UserBBTResponse response = ((UserBBTResponse) info);
                // Records are stored only when return_code is "0" and the list is non-empty; an
                // empty list writes nothing.
                if (response.return_code.equals("0")) {
                    List<BBT2ServerInfo> bbtInfos = response.return_data;
                    if (bbtInfos != null && bbtInfos.size() > 0) {
                        TemperatureDao dao = TemperatureDao.getInstance(context);
                        dao.saveServerBbts(bbtInfos);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取数据库操作对象
     */
    private static TemperatureDao getDatabase() {
        // Reads the static context, which is null until a TemperatureParser has been constructed.
        return TemperatureDao.getInstance(context);
    }

    /**
     * 比较大小
     *
     * @param dbTime   时间1
     * @param listTime 时间2
     * @return 时间1是否早于时间2
     */
    private boolean isEarlierThan(String dbTime, String listTime) {
        // Both strings are parsed as longs, so a 12-digit minute key fits, while empty or
        // non-numeric input throws NumberFormatException.
        return Long.parseLong(dbTime) < Long.parseLong(listTime);
    }

    /**
     * 截取到分钟（yyyyMMddHHmm）
     *
     * @param hm 时间字符串
     * @return 截取结果
     */
    private String truncateToDate(String hm) {
        // Strings shorter than 12 characters throw StringIndexOutOfBoundsException;
        // buildTemperatures catches it and discards the whole batch.
        return hm.substring(0, "yyyyMMddHHmm".length());
    }

    /**
     * 获取指定key的值
     *
     * @param key 键
     * @param map 数据
     * @return 值，不存在时为"-1"
     */
    private String getMapValue(String key, Map<String, String> map) {
        // A null map and a missing key both give "-1", so callers need only one check.
        if (map == null) {
            return "-1";
        }
        String retrn = map.get(key);
        if (retrn == null) {
            return "-1";
        }
        return retrn;
    }

    /**
     * 保存蓝牙设备信息并提交到服务器
     *
     * @param ctx    上下文
     * @param device 蓝牙设备
     */

    public void uploadDeviceInfo(final Context ctx, final SmartDevice device) {

        // A device without an address is rejected before any thread starts.
        if (device == null || device.getDeviceAddress() == null) {
            LogUtils.logWarn(TAG, "xpp获取的硬件信息为空");
            return;
        }

        Thread thread = new Thread() {
            public void run() {
                try {
                    List<NameValuePair> dparams = CommonUtils.createParamList();
                    dparams.add(new BasicNameValuePair("app_key", BleHelper.accountId));
                    dparams.add(new BasicNameValuePair("user_id", BleHelper.sessionId));
                    dparams.add(new BasicNameValuePair("device_name", device.getDeviceName()));
                    dparams.add(new BasicNameValuePair("device_mac", device.getDeviceAddress()));
                    dparams.add(new BasicNameValuePair("device_imei", device.getSnNumber()));
                    dparams.add(new BasicNameValuePair("firmware_ver", device.getDeviceVersion()));
                    dparams.add(new BasicNameValuePair("hardware_ver", device.getHardwareVersion()));
                    // A null battery level is sent as "--".
                    String batteryLevel = device.getBatteryLevel();
                    if (batteryLevel == null) {
                        batteryLevel = "--";
                    }
                    dparams.add(new BasicNameValuePair("battery", batteryLevel));

                    // The device is saved to DeviceStore before the post, so the local store is
                    // updated even when the request then fails.
                    DeviceStore.saveDevice(ctx, device);

                    LogUtils.logWarn(TAG, "xpp提交硬件设备信息到服务器");
                    // The URL is chosen with the same isSyncing switch as postRequest, but with
                    // the device path.
                    String url = BleHelper.isSyncing() ? BleHelper.SERVER_URL_TEST + "/third_party/set/device_date" : BleHelper.SERVER_URL + "/third_party/set/device_date";
                    Object obj = WellarixApi.postAndLog(url, dparams, ctx);
                    LogUtils.logError("xpp提交硬件设备信息到服务器", JSON.toJSONString(obj));

                } catch (Exception e) {
                    LogUtils.logError(TAG, "xpp提交硬件设备信息异常:\n" + CommonUtils.stackTraceToString(e));
                }

            }
        };

        thread.start();

    }

    /**
     * BBT算法计算
     *
     * @param times 分钟体温数据集合
     */
    public void calculateBbt(List<MTempreature> times) {
        LogUtils.logWarn(TAG, "开始计算BBT");
        // The calculator is given fixed day bounds and temperature and ratio thresholds before it
        // runs; changing them changes which days produce a BBT.
        BbtCalculator calculator = new BbtCalculator(times);
        calculator.setStartDay(8);
        calculator.setEndDay(21);
        calculator.setLowTempThreshold(35.0f);
        calculator.setLowRatio(0.1f);
        calculator.setTempThreshold(37.5f);
        calculator.setRatioThreshold(0.2f);
        // The result, even when null or empty, is then passed to saveComputedBbts and to the
        // upload step.
        ArrayList<BbtRecord> list = calculator.calculate(context);
        if (list != null && list.size() > 0) {
            LogUtils.logWarn(TAG, "BBT计算完成");
            for (int i = 0; i < list.size(); i++) {
                LogUtils.logWarn(TAG, "计算BBT日期---" + list.get(i).date + "计算BBT--" + list.get(i).bbt);
            }
            // BbtCalculator.calculated is a static flag read after calculate returns, so it
            // reflects the most recent calculation from any caller.
            if (BbtCalculator.calculated) {
                this.bbtPending = false;
            } else {
                this.bbtPending = true;
            }
        } else {
            LogUtils.logWarn(TAG, "BBT计算结果：为null或者未计算出bbt");
            this.bbtPending = true;
        }

        // 保存日数据
        this.database.saveComputedBbts(list);

        checkBbtResults(context, list);
        // 3.上传基础体温到服务器；
        if (NetworkUtils.isNetworkAvailable(context)) {
            uploadBbtData(context, list);
        } else {
            PreferenceStore.put(context, "save_bbtedata_key", "1");
        }
    }

    /**
     * 检测睡眠数据是否为空
     */
    private boolean checkSleepData(List<SleepBean> list) {
        // Null and empty lists are treated alike and logged with a count of zero.
        if (list == null || list.size() <= 0) {
            LogUtils.logWarn(TAG, "xpp recived sleep data cout：" + 0);
            return false;
        } else {
            LogUtils.logWarn(TAG, "xpp recived sleep data cout：" + list.size());
            return true;
        }
    }

    /**
     * 用户登录状态检查
     *
     * @return true : 已登录  false : 未登录
     */

    private static boolean isLoggedIn() {
        // Login state is read from UserInfoStore only on the first call after a clear; later calls
        // return the cached isLogin.
        if (loginInfo == null) {
            loginInfo = UserInfoStore.getLoginInfo(context);
            if (loginInfo.isLogin) {
                LogUtils.logWarn(TAG, "用户已登录:" + loginInfo.id + loginInfo.userName);
                return true;
            } else {
                LogUtils.logWarn(TAG, "user unlogin");
                return false;
            }
        } else {
            if (loginInfo.isLogin) {
                return true;
            } else {
                return false;
            }
        }
    }

    private int parseIntSafe(String i) {
        int rs;
        try {
            rs = Integer.parseInt(i);
        } catch (Exception e) {
            // Any parse failure, including a null string, yields -1.
            rs = -1;
        }
        return rs;
    }

    /**
     * 检测采集间隔数据是否为空
     *
     * @param interval 采集间隔
     * @return 是否不为空
     */
    private boolean checkAdoptInterval(DeviceAdoptInterval interval) {
        // Only null counts as missing here; the interval's contents are not checked.
        if (interval != null) {
            LogUtils.logWarn(TAG, "xpp recived AdoptInterval data");
            return true;
        } else {
            LogUtils.logWarn(TAG, "xpp recived AdoptInterval data null");
            return false;
        }
    }

    /**
     * Instance-synchronized, so two batches given to the same parser are handled one after
     * another; the database save itself finishes later on its own thread. Returns null when there
     * are no temperatures or no records could be built; otherwise it returns the minute upload
     * response, which may also be null.
     */
    public synchronized ResponsBean parse(
            List<TemperatureBean> temperatures,
            List<SleepBean> sleeps,
            DeviceAdoptInterval adoptInterval
    ) {

        ResponsBean responsBean;

        // 检测T1数据是否为空
        if (!checkTemperatureData(temperatures)) {
            return null;
        }

        // The device comes from the application's shared BLE service field; a null device skips
        // only the device upload.
        SmartDevice device = SmartPregnancyApplication.bleService.device;
        LogUtils.logError("doInBackground", "doInBackground start 11111");

        // / 上传蓝牙设备信息
        if (device != null) {
            // Device info is posted on its own thread and does not block minute processing.
            uploadDeviceInfo(context, device);
        }

        // A null sleep list makes buildTemperatures throw inside its try block, so it returns null
        // and parse stops below.
        List<MTempreature> mList = buildTemperatures(temperatures, sleeps, adoptInterval);//

        // A batch that produces no records ends processing here, before any minute upload or local
        // save.
        if (mList == null || mList.size() == 0) {
            LogUtils.logError(TAG, "xpp组装数据失败");
            return null;
        }
        // /
        // / 上传分钟数据到服务器
        responsBean = uploadMinuteData(mList);

        // /
        // / 保存分钟数据到本地数据库
        saveMinuteDataAsync(mList);

        // BleHistoryDataUtil.reset() runs after the upload and after the save thread has started,
        // without waiting for the save to finish.
        BleHistoryDataUtil.reset();
        return responsBean;
    }
}
