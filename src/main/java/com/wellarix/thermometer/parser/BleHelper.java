/*
 * Static front end that binds to the BLE service and wraps its commands for the app: reading one
 * device value, starting a history sync, checking for updates and starting OTA. bindBleService
 * stores the context and the account and session ids in static fields, and it must run before the
 * other methods, because they use that context and reach the service through
 * SmartPregnancyApplication.bleService, which onServiceConnected sets. A sync runs in two steps:
 * startSync schedules it on the service, and startSyncParsing later decodes the history on a
 * worker thread and reports to the SyncCallback that startSync saved.
 */
package com.wellarix.thermometer.parser;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.wellarix.thermometer.activity.SmartPregnancyApplication;
import com.wellarix.thermometer.ble.BLeService;
import com.wellarix.thermometer.ble.BleDataListener;
import com.wellarix.thermometer.ble.BleDataParser;
import com.wellarix.thermometer.ble.BleHistoryDataUtil;
import com.wellarix.thermometer.ble.BleOtaUpdater;
import com.wellarix.thermometer.ble.DataSyncManager;
import com.wellarix.thermometer.entity.net.ResponsBean;
import com.wellarix.thermometer.preferences.PreferenceStore;
import com.wellarix.thermometer.utils.ByteUtils;
import com.wellarix.thermometer.utils.LogUtils;
import com.wellarix.thermometer.utils.OtaUpdater;

public class BleHelper {
     /**
      * Keys accepted by readDeviceInfo, which compares them by reference, so callers pass these
      * fields themselves rather than equal strings built elsewhere.
      */
     public static String DEVICE_INFO_BATTERY = "AZSDeviceInfoType_Bettery";               //电池电量
     public static String DEVICE_INFO_FIRMWARE_VERSION = "AZSDeviceInfoType_FirmwareVersion";  //固件版本
     public static String DEVICE_INFO_HARDWARE_VERSION = "AZSDeviceInfoType_HardwareVersion";
     public static String DEVICE_INFO_FACTORY_DATE = "AZSDeviceInfoType_FactoryDate";
     public static String DEVICE_INFO_BODY_TEMPERATURE = "AZSDeviceInfoType_Temperature";
     public static String DEVICE_INFO_SN = "AZSDeviceInfoType_SN";
     /**
      * Set by bindBleService; startSyncParsing refuses to start while either id is null or empty.
      */
     public static String accountId;
     public static String sessionId;
     /**
      * Context given to bindBleService; the connection callbacks and unbindOnFinish cast it to
      * BleDataListener, so it must implement that interface.
      */
     private static Context appContext;
    private static ServiceConnection serviceConnection;
    /**
     * Holds the callback from the latest startSync; the progress listener and the parsing thread
     * both read this field when they report.
     */
    private static SyncCallback syncCallback;
    /**
     * Created and registered with DataSyncManager on the first startSync only, then reused.
     */
    private static DataSyncManager.ProgressListener progressListener;
    /**
     * Only stored and read through setSyncing and isSyncing; startSync checks
     * SmartPregnancyApplication.syncState instead.
     */
    private static boolean syncing = false;
    /**
     * Both URLs read the same system property, so setting it overrides both, and each otherwise
     * falls back to its own default.
     */
    public static String SERVER_URL = System.getProperty("wellarix.server", "http://server.example");
    public static String SERVER_URL_TEST = System.getProperty("wellarix.server", "http://203.0.113.10:8080/app_mgt");


    public static void disconnect(){
        SmartPregnancyApplication.bleService.disconnect();
    }


    public static boolean isSyncing(){
        return syncing;
    }


    /**
     * The connection object is kept so unbindOnFinish or unbindBleService can release it later;
     * BIND_AUTO_CREATE creates the service if it is not running.
     */
    public static void  bindBleService(Context context,String accountId ,String sessionId){
        appContext = context;
        BleHelper.accountId = accountId;
        BleHelper.sessionId = sessionId;
        serviceConnection = new ServiceConnection()
        {
            // On connect, publishes the service instance app-wide and registers the bound context
            // as a data listener; on disconnect, removes that listener and clears the shared
            // reference.
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder)
            {
                SmartPregnancyApplication.appContext = appContext;
                SmartPregnancyApplication.bleService = ((BLeService.LocalBinder) iBinder).getService();
                BleDataListener listener = (BleDataListener) appContext;
                SmartPregnancyApplication.bleService.addListener(listener);//设置回调
            }
            @Override
            public void onServiceDisconnected(ComponentName componentName)
            {
                BleDataListener listener = (BleDataListener)appContext;
                SmartPregnancyApplication.bleService.removeListener(listener);
                SmartPregnancyApplication.bleService = null;
            }
        };

        Intent bindIntent = new Intent(context, BLeService.class);
        context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }



    public static void setSyncing(boolean syncing){
        BleHelper.syncing = syncing;
    }


    public static void unbindOnFinish(Activity activity){
        // Unbinds only when the activity is finishing; the listener is removed while the service
        // reference is still set, and clearing serviceConnection makes a second call do nothing.
        if (activity.isFinishing()) {
            if (serviceConnection != null) {
                if (SmartPregnancyApplication.bleService != null)
                    SmartPregnancyApplication.bleService.removeListener((BleDataListener) appContext);
                activity.unbindService(serviceConnection);
                serviceConnection = null;
            }
        }
    }

    public static void  unbindBleService(Context context){
        // Unlike unbindOnFinish, this does not remove the bound context's listener; a null
        // connection means nothing is bound.
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    private static void sendPacket(byte[] packet) {
        SmartPregnancyApplication.bleService.addCommand(packet, true);
    }


    //主动给控制服务发指令
    public static void sendCommand(String charac,String cmd){
        SmartPregnancyApplication.bleService.sendCommand(charac, cmd);
    }

    //获取设备的相关参数
    public static void readDeviceInfo(final String key, final ValueCallback callback) {
        // Each key maps to one request builder; an unknown key returns before any listener is
        // added, so the callback is not called.
        byte[] command = null;
        if(key == DEVICE_INFO_BATTERY)
                command = BleDataParser.buildType11();
        else if(key == DEVICE_INFO_FIRMWARE_VERSION) //固件版本号
                command = BleDataParser.buildType1();
        else if(key == DEVICE_INFO_HARDWARE_VERSION) //硬件版本号
            command = BleDataParser.buildType2();
        else if(key == DEVICE_INFO_FACTORY_DATE)  //硬件制造日期
            command = BleDataParser.buildType3();
        else if(key == DEVICE_INFO_BODY_TEMPERATURE) //获取体温
            command = BleDataParser.buildType9();
        else if(key == DEVICE_INFO_SN) //获取SN
            command = BleDataParser.buildType0();
        else
            return;

        // The reply is matched by array identity, so this listener reacts only to the answer for
        // this exact packet, which sendPacket queues unchanged.
        final byte[] expected = command;
        BleDataListener listener = new BleDataListener() {
            @Override
            public void onDataReceived(byte[] request, byte[] response) {
                if (expected == request) {
                    // Removing itself first makes the listener one-shot.
                    SmartPregnancyApplication.bleService.removeListener(this);
                    String value = BleDataParser.decodePacket(response);
                    // Battery arrives as hex text turned into decimal, e.g. "5A" gives 90 and is
                    // passed on as "90"; firmware hex is read as a float from its bytes; other
                    // keys pass the decoded text through.
                    if(key == DEVICE_INFO_BATTERY)
                        value = Integer.toString(Integer.parseInt(value, 16));
                    else if(key == DEVICE_INFO_FIRMWARE_VERSION)
                        value =  Float.toString(ByteUtils.bytesToFloat(ByteUtils.hexStringToBytes(value), 0));

                    callback.onValue(key, value );
                }
            }
            @Override
            public void onStatusChanged(int state) {
            }
        };
        // The listener is added before the packet is sent so a quick reply is not missed.
        SmartPregnancyApplication.bleService.addListener(listener);
        sendPacket(command);
    }

    //获取历史数据
    public static void startSync(final SyncCallback callback) {
        // The callback is saved even when a sync is already running, so the running sync then
        // reports to it.
        syncCallback = callback;
        if ((SmartPregnancyApplication.syncState == SmartPregnancyApplication.SyncState.SYNCING)) {
            Toast.makeText(appContext, "正在同步", Toast.LENGTH_SHORT).show();  //已经传输历史数据
        } else {
                // The listener reads syncCallback at call time; progress is an integer percentage,
                // e.g. current 3 of total 12 gives 3*100/12 = 25.
                if (progressListener == null) {
                    progressListener = new DataSyncManager.ProgressListener() {
                        @Override
                        public void onSyncProgress(int current, int total) {
                            syncCallback.onProgress(current * 100 / total);
                        }
                    };
                    DataSyncManager.addListener(progressListener);
                }
                // Marks the sync as checked, schedules it on the service's controller and starts
                // an update check; the history itself is parsed later by startSyncParsing.
                SmartPregnancyApplication.syncChecked = true;
                SmartPregnancyApplication.bleService.syncController.scheduleSync(10);
                Toast.makeText(appContext, "开始数据同步", Toast.LENGTH_SHORT).show();
                OtaUpdater.checkForUpdate(appContext);
        }
    }


    //检查更新
    public static void requestSync(ResultCallback callback) {
        // A null callback does nothing; otherwise the callback is handed to a new
        // ApkUpdateChecker, which is started by loading device info.
        if (callback != null) {
            ApkUpdateChecker checker = new ApkUpdateChecker(appContext);
            checker.setListener(callback);
            checker.loadDeviceInfo();
        }
    }

    //升级接口
    public static void  startOta(String hardware, String file, final ProgressCallback callback) {
        // Any null argument returns before the listener is set or the broadcast is sent.
        if ((callback == null) || (hardware == null) || (file == null)) {
            return;
        } else {
            BleOtaUpdater.setProgressListener(new BleOtaUpdater.ProgressListener() {
                @Override
                public void onProgress(int current, int total) {
                    // Integer percentage, e.g. current 50 of total 200 gives 25.
                    callback.onProgress(current * 100 / total);
                }
            });
        }
        // The OTA is started by this broadcast; the listener is set first so early progress is
        // caught.
        appContext.sendBroadcast(new Intent("com.wellarix.smartpregnancy.ACTION_OTA_START"));
    }





    /**
     * Returns false at once when an id is missing; otherwise returns true immediately while
     * parsing runs on a new thread and the result arrives later through syncCallback.
     */
    public static boolean startSyncParsing(DataSyncManager dataSyncManager)
    {
        LogUtils.debug("parsSyncData", "parsSyncData start");
        if ( sessionId == null ||sessionId.length() == 0 ||  accountId == null || accountId .length() == 0 )
            return false;

        final DataSyncManager sess = dataSyncManager;
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug("parsSyncData", "parsSyncData start 11111");
              // Fills BleHistoryDataUtil's static temperature and sleep lists, which the parser
              // then reads together with getAdoptInterval().
              BleHistoryDataUtil.readTemperatureData();
              BleHistoryDataUtil.readSleepData();
              TemperatureParser parser = new TemperatureParser(SmartPregnancyApplication.bleService.getApplicationContext());
              LogUtils.debug("parsSyncData", "parsSyncData start 2222");
                ResponsBean bean =  parser.parse(BleHistoryDataUtil.temperatureList, BleHistoryDataUtil.sleepList, BleHistoryDataUtil.getAdoptInterval());
                LogUtils.debug("parsSyncData", "parsSyncData start 3333");
                // When the in-use flag is set it is cleared and no power warning goes out;
                // otherwise a power interruption reported by the session is broadcast.
                if ( PreferenceStore.isThermometerInUse(SmartPregnancyApplication.appContext )) {
                    PreferenceStore.setThermometerInUse(SmartPregnancyApplication.appContext, false);                     //保存在使用温度计
                }else {
                    if (sess.isPowerInterrupted())        //体温计的电量不足为真、正常为假
                        SmartPregnancyApplication.bleService.broadcastAction("com.wellarix.thermometer.ACTION_POWER_INTERRUPT");
                }
                // The session is finished and the end action broadcast before the callback runs.
                sess.finishSync();
                LogUtils.debug("parsSyncData", "parsSyncData start 4444");
                SmartPregnancyApplication.bleService.broadcastAction("com.wellarix.thermometer.ACTION_SYNC_DATA_END");
                LogUtils.debug("parsSyncData", "parsSyncData start over");
                // A null parse result is reported as code FAIL with no data; otherwise return_data
                // is serialized to JSON. The callback runs on this worker thread, not the main
                // thread.
                if ( bean != null) {
                    syncCallback.onComplete(bean.return_code, JSON.toJSONString(bean.return_data), bean.return_message);
                } else {
                    syncCallback.onComplete("FAIL", null, "数据长度不足");
                }
            }
        }).start();

       return true;
    }
}
