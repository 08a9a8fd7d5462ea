/*
 * Runs an Android service that keeps one BLE GATT link to a stored device and passes frames to and
 * from it. On creation it loads the device and connects. It then discovers services 500 ms later
 * and finds the common read/write and OTA characteristics. About 2 s after that it marks the link
 * connected and checks signal strength before syncing or sending. Outgoing frames wait in a queue
 * that sends one command at a time; a notification on the read characteristic removes the sent
 * command, reaches the listeners and starts the next send, while an 8 s timer resends or gives up
 * and reconnects. Status 129 or 133 may power-cycle the adapter, and adapter on/off, OTA and sync
 * broadcasts steer reconnects and OTA state.
 */
package com.wellarix.thermometer.ble;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.wellarix.thermometer.activity.SmartPregnancyApplication;
import com.wellarix.thermometer.activity.device.update.FirmwareUpdater;
import com.wellarix.thermometer.entity.ble.DeviceStatus;
import com.wellarix.thermometer.entity.ble.SmartDevice;
import com.wellarix.thermometer.utils.ByteUtils;
import com.wellarix.thermometer.utils.LogUtils;
import com.wellarix.thermometer.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Holds all connection state for one device at a time: a single BluetoothGatt, one command queue,
 * and retry counters that the callbacks and runnables below count down and reset.
 */
@SuppressLint("NewApi")
public class BLeService extends Service {
    private final static String TAG = BLeService.class.getSimpleName();

    /**
     * Replaced by the stored device in onCreate and by an empty one in unbindDevice; its version
     * string feeds getFirmwareVersion and it is passed to the firmware update check.
     */
    public SmartDevice device = new SmartDevice();
    public String deviceName;
    /**
     * Target of every reconnect; set from storage in onCreate, by connectDevice and connectGatt,
     * and cleared by unbindDevice. A null or empty address stops scheduleReconnect from posting.
     */
    public String deviceAddress;

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    /**
     * Starts at -1 and returns to -1 on unbind. STATE_CONNECTED is set only by connectedRunnable,
     * 2 s after services are found, so until then addCommand queues without sending.
     */
    public  int          connectionState = -1;//蓝牙连接参数

    //OTA特征值
    public BluetoothGattCharacteristic memDevCharacteristic;
    /**
     * These OTA fields are filled by initOtaCharacteristics after each discovery and stay null
     * when the device lacks them.
     */
    public BluetoothGattCharacteristic gpioMapCharacteristic;
    public BluetoothGattCharacteristic memInfoCharacteristic;

    public BluetoothGattCharacteristic patchLengthCharacteristic;
    public BluetoothGattCharacteristic patchDataCharacteristic;
    /**
     * Notifications on this characteristic reach gattListener even when no command is current, by
     * the check in onCharacteristicChanged.
     */
    public BluetoothGattCharacteristic notifyCharacteristic;

    //通用特征值
    private BluetoothGattCharacteristic writeChara;
    /**
     * readChara delivers replies by notification and writeChara carries queued commands;
     * sendNextCommand sends nothing while either is null, and disconnectGatt nulls both.
     */
    private BluetoothGattCharacteristic readChara;

    /**
     * Listeners for data and status codes; addDataCallback keeps each instance only once, by
     * identity.
     */
    private List<BleDataListener> dataCallbacks = new ArrayList<>();
    /**
     * A command stays in this list until a notification arrives after it was written, so a command
     * that times out is still the head and is sent again.
     */
    private List<Command> commandQueue = new ArrayList<>();
    /**
     * The command awaiting a reply; while it is non-null, sendNextCommand starts nothing new.
     */
    private Command currentCommand;

    public DataSyncManager         syncController = new DataSyncManager(this);
    /**
     * Handler() binds to the looper of the thread that constructs the service; all delayed
     * runnables and notification handling below run on it.
     */
    private Handler                handler        = new Handler();
    private BleOtaUpdater          otaManager     = new BleOtaUpdater(this);
    private GattListener           gattListener;
    /**
     * Switches onReadRemoteRssi between the OTA start check and the normal sync-or-send path.
     */
    private boolean                otaRunning     = false;
    /**
     * When false, scheduleReconnect and reconnectRunnable do nothing; disconnectGatt clears it and
     * resetRetries sets it again.
     */
    private boolean                reconnectEnabled = true;
    /**
     * Each counter below starts at this value and resetRetries restores it. With 3, discovery and
     * RSSI get three retries after the first failure, and a command gets three sends in total.
     */
    private int                    maxRetries     = 3;
    private int                    discoverRetries = maxRetries;
    private int                    rssiRetries = maxRetries;
    private int                    readRetries = maxRetries;
    /**
     * Counts connectGatt attempts since the last successful connect or reset; more than 5 together
     * with status 129 or 133 makes onConnectionStateChange restart the adapter.
     */
    private int                    connectTimes = 0;
    /**
     * Counts adapter restarts since the last successful discovery; restartAdapter stops acting
     * once this passes 5.
     */
    private int                    resetCount   = 0;
    private final IBinder          binder       = new LocalBinder();

    /**
     * Returned from onBind so that clients in the same process get this service object directly
     * and call its public methods.
     */
    public class LocalBinder extends Binder {
        public BLeService getService() {
            return BLeService.this;
        }
    }

    //初始化蓝牙
    public boolean initBluetooth() {
        // The manager from an earlier call is reused, but the adapter is fetched again each time;
        // when either is missing the method returns false and the receiver is not registered.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                LogUtils.logError(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            LogUtils.logError(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        CommonUtils.registerReceiver(this, stateReceiver, buildActionFilter());
        return true;
    }

    /**
     * Receives the events for the link opened in connectGatt. Only notification handling is moved
     * to the handler; the other callbacks run where Android delivers them.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            final byte[] recvData = characteristic.getValue();
            // The queue and currentCommand are handled on the handler's thread. A later notification
            // may have replaced the characteristic's value by then, so this one's bytes are put
            // back for the listeners.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    characteristic.setValue(recvData);

                    // The head command leaves the queue only here, once it has been written and a
                    // reply comes, which is what lets timeouts resend it.
                    if (currentCommand != null && currentCommand.executing) {
                        // 指令已发出，从队列中移除
                        removeCommand(currentCommand);
                    }

                    LogUtils.logError(TAG,"onCharacteristicChanged===========" + ByteUtils.bytesToHexString(recvData));

                    // RTD replies go to the data listeners paired with the bytes that were sent.
                    if(currentCommand != null && currentCommand.isRtdData) {
                        notifyData(currentCommand.data, recvData);
                    }
                    // OTA status notifications come while no command is current; a data frame then answers nothing.
                    if(gattListener != null && (currentCommand != null || characteristic != readChara)) {
                        gattListener.onNotify(gatt, characteristic, currentCommand != null && currentCommand.isRtdData);
                    }
                    // Any reply restores the send budget and cancels the pending reply timeout.
                    readRetries = maxRetries;
                    handler.removeCallbacks(noDataRunnable);

                    // An RTD command ends with its single reply. A non-RTD command stays current and
                    // blocks further sends until stopHistory, addCommand or the 8-second timeout, armed
                    // again here, clears it.
                    if(currentCommand != null && currentCommand.isRtdData){
                        currentCommand = null;
                    } else if (currentCommand != null) {
                        handler.postDelayed(noDataRunnable, 8000);
                    }

                    // Starts the next queued command if the current one was cleared above; while a
                    // non-RTD command is still current, nothing is sent.
                    sendNextCommand(10);
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtils.logError(TAG, "onCharacteristicRead" + status);
            // Failed reads are only logged; gattListener hears only of successful reads.
            if(status == BluetoothGatt.GATT_SUCCESS){
                byte[] recvData = characteristic.getValue();
                LogUtils.logError(TAG, "onCharacteristicRead======" + ByteUtils.bytesToHexString(recvData));
                if(gattListener != null) {
                    gattListener.onReadResult(gatt, characteristic, status);
                }
            }
        }
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] data = characteristic.getValue();
            LogUtils.logError(TAG, "onCharacteristicWrite=======" + ByteUtils.bytesToHexString(data) + "======status : " + status);
            // Only successful writes reach gattListener; status 129 or 133 restarts the adapter,
            // and other failures are only logged.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if(gattListener != null) {
                    gattListener.onWriteResult(gatt, characteristic, status);
                }
            } else if(status == 129 || status == 133) {
                restartAdapter();
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtils.logError(TAG,"onConnectionStateChange:" + newState + "   xxx: " + status);

            // connectTimes is counted in connectGatt before this callback, so the sixth failing
            // attempt in a row makes it 6 and restarts the adapter instead of handling the state.
            if ((status == 129 || status == 133) && connectTimes > 5) {
                restartAdapter();

            } else {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // A good connect resets the discovery budget and the attempt count, and
                    // discovery follows 500 ms later.
                    if(status == BluetoothGatt.GATT_SUCCESS) {
                        discoverRetries = maxRetries;
                        connectTimes = 0;
                        scheduleDiscover();
                    } else {
                        connectionState = BluetoothProfile.STATE_DISCONNECTED;
                        notifyState(connectionState);
                        scheduleReconnect();
                    }

                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    connectionState = BluetoothProfile.STATE_DISCONNECTED;
                    notifyState(connectionState);
                    scheduleReconnect();
                }
            }
        }

        @Override // 读取 rssi 的实际回调
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi,int status) {
            LogUtils.logError(TAG, "onReadRemoteRssi = " + rssi);
            // During OTA the upgrade needs an RSSI of at least -80; outside OTA the link needs
            // more than -90 before sync or sending resumes.
            if(otaRunning){
                if (rssi >= -80) {
                    // When startUpgradeDelayed returns false, the OTA is marked failed, the flag
                    // is cleared and a reconnect is posted.
                    if (!otaManager.startUpgradeDelayed()) {
                        BLeService.this.broadcastString("com.wellarix.smartpregnancy.ACTION_OTA_ERROR", "start ota error");

                        SmartPregnancyApplication.deviceStatus.otaState = DeviceStatus.State.FAILED;
                        otaRunning = false;
                        scheduleReconnect();
                    }else{
                        // 可以执行 ota
                        BLeService.this.broadcastAction("com.wellarix.smartpregnancy.ACTION_OTA_RSSI_ENOUGH");
                    }
                } else {
                    // During OTA a weak reading is re-read at once, with no delay. After three
                    // more weak readings the low-signal broadcast is sent and the OTA is marked
                    // failed.
                    if (rssiRetries-- > 0) {
                        bluetoothGatt.readRemoteRssi();
                    } else {
                        String msg = "\u8bf7\u5c06\u8bbe\u5907\u653e\u5230\u5706\u6846\u5185";
                        BLeService.this.broadcastString("com.wellarix.smartpregnancy.ACTION_OTA_LOW_RSSI", msg);

                        SmartPregnancyApplication.deviceStatus.otaState = DeviceStatus.State.FAILED;
                        otaRunning = false;
                    }
                }
            } else {
                if (rssi > -90) {
                    // Once syncChecked is set, the sync controller takes over after 10 ms;
                    // otherwise only the command queue is resumed.
                    if(SmartPregnancyApplication.syncChecked) {
                        syncController.scheduleSync(10);
                    } else {
                        sendNextCommand(10);
                    }
                } else {
                    // Outside OTA, weak readings are retried every second; when the budget runs
                    // out, listeners get status 1002 and no further step is taken here.
                    if (rssiRetries -- > 0) {
                        handler.postDelayed(rssiRunnable, 1000);
                    } else {
                        LogUtils.logError(TAG,"onReadRemoteRssi====rssi2: LOW_RSSI" + rssi);
                        notifyState(1002);
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogUtils.logError(TAG,"onServicesDiscovered:" + status);
            boolean foundService = false;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Only the common characteristics decide success; missing OTA characteristics
                // leave those fields null but the connection still proceeds.
                foundService = initCommonCharacteristics();
                if(foundService){
                    initOtaCharacteristics();
                    onConnected();
                }
            }
            // Failed discovery or missing characteristics retry discovery up to discoverRetries
            // times; after that, only status 129 or 133 leads anywhere, by restarting the adapter.
            if(!foundService) {
                if (discoverRetries-- > 0) {
                    scheduleDiscover();
                } else {
                    if(status == 129 || status == 133) {
                        restartAdapter();
                    }
                }
            }

        }
    };

    /**
     * Power-cycles the adapter: it disconnects (which turns reconnects off), disables, waits 2.5 s
     * on the calling thread and enables again. resetRetries then turns reconnects back on so the
     * later STATE_ON broadcast reconnects. resetCount++ > 5 lets restarts through at counts 0 to
     * 5, six in all, until onConnected zeroes it.
     */
    private void restartAdapter() {
        if(bluetoothAdapter != null) {
            if(resetCount++ > 5) {
                return;
            }
            disconnectGatt();
            bluetoothAdapter.disable();
            //等待蓝牙关闭后再打开
            try {
                Thread.sleep(2500);
            } catch (InterruptedException e) {
            }

            bluetoothAdapter.enable();
            resetRetries();
        }
    }

    /**
     * Each bind registers the sync controller callback again before handing out the binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        syncController.registerCallback();
        return binder;
    }

    /**
     * Loads the bound device from PrefsDeviceStore and starts reconnecting, setting the app-wide
     * bind state along the way.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initBluetooth();
        PrefsDeviceStore store = PrefsDeviceStore.getInstance(getApplicationContext());
        device = store.getDevice();
        String name = device.getDeviceName();
        String address = device.getDeviceAddress();
        // Only a non-empty address other than the marker "cancelBound" counts as a bound device.
        if (address != null && address.length() > 0 && !address.equals("cancelBound")) {
            reconnectEnabled = true;
            this.deviceName = name;
            this.deviceAddress = address;
        }
        // Falls back to the default adapter when initBluetooth could not get one.
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // If the adapter is off, it is switched on and the STATE_ON broadcast starts the
        // reconnect; with no device stored the page is unbound either way.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable(); // 自动打开
            if (deviceAddress == null) SmartPregnancyApplication.bindState = SmartPregnancyApplication.BindState.NOT_BOUND;
        } else {
            // With the adapter already on, a bound device is marked BOUNDING and reconnected after
            // 10 ms.
            if (address != null && address.length() > 0 && !address.equals("cancelBound")) {
                SmartPregnancyApplication.bindState = SmartPregnancyApplication.BindState.BOUNDING;
                handler.postDelayed(reconnectRunnable, 10);
            } else {
                SmartPregnancyApplication.bindState = SmartPregnancyApplication.BindState.NOT_BOUND;
            }
        }
    }

    /**
     * Cancels every pending runnable first so no reconnect or timeout fires after teardown. It
     * then resets the shared device status, unregisters the receiver and closes the link.
     */
    @Override
    public void onDestroy() {
        LogUtils.logError(TAG, "bleservices onDestroy===================call");
        handler.removeCallbacksAndMessages(null);
        SmartPregnancyApplication.deviceStatus = new DeviceStatus();
        unregisterReceiver(stateReceiver);
        disconnectGatt();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Restores every retry counter and the attempt count and turns reconnects back on; resetCount
     * is kept, so adapter restarts stay capped.
     */
    private void resetRetries() {
        reconnectEnabled = true;
        discoverRetries = maxRetries;
        rssiRetries = maxRetries;
        readRetries = maxRetries;
        connectTimes = 0;
    }

    /**
     * Lists exactly the actions that stateReceiver checks.
     */
    private static IntentFilter buildActionFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.wellarix.smartpregnancy.ACTION_OTA_START");
        filter.addAction("com.wellarix.thermometer.ACTION_SYNC_DATA_END");
        filter.addAction("com.wellarix.smartpregnancy.ACTION_OTA_REQUEST_RESTART");
        filter.addAction("com.wellarix.smartpregnancy.ACTION_OTA_SUCCEED");
        filter.addAction("com.wellarix.smartpregnancy.ACTION_OTA_ERROR");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            LogUtils.logWarn(TAG, action);

            // OTA start only sets the flag and reads RSSI; onReadRemoteRssi decides whether the
            // upgrade begins.
            if ("com.wellarix.smartpregnancy.ACTION_OTA_START".equals(action)){
                SmartPregnancyApplication.deviceStatus.otaState = DeviceStatus.State.START;
                otaRunning = true;

                scheduleRssiRead(10);
            } else if ("com.wellarix.smartpregnancy.ACTION_OTA_SUCCEED".equals(action)){
                onOtaSuccess();

            } else if ("com.wellarix.smartpregnancy.ACTION_OTA_ERROR".equals(action)){
                onOtaError();

            } else if ("com.wellarix.thermometer.ACTION_SYNC_DATA_END".equals(action)){
                SmartPregnancyApplication.syncState = SmartPregnancyApplication.SyncState.SYNC_SUCCEED;

                // After a finished sync, the firmware update check runs only while appReady is
                // false.
                if (!SmartPregnancyApplication.appReady) {
                    //检查更新
                    new FirmwareUpdater(BLeService.this, device).check();
                }
            } else if ("com.wellarix.smartpregnancy.ACTION_OTA_REQUEST_RESTART".equals(action)) {
                // A restart request ends the OTA the same way an error does.
                onOtaError();
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // When the adapter comes on again, a bound device is reconnected with fresh
                // counters. When it goes off, the link is dropped, which also stops reconnects
                // until a retry reset.
                if (newState == BluetoothAdapter.STATE_ON) {//开
                    //重连
                    if (deviceAddress != null && deviceAddress.length() > 0 && !deviceAddress.equals("cancelBound")) {
                        reconnectEnabled = true;
                        resetRetries();
                        scheduleReconnect();
                    }
                } else if(newState == BluetoothAdapter.STATE_OFF){
                    //关
                    disconnectGatt();
                }
            }
        }
    };

    /**
     * Turns reconnects off and clears the current command and both common characteristics, so
     * nothing is sent until the next discovery; the command queue itself is kept. Listeners hear
     * STATE_DISCONNECTED only when a GATT object existed.
     */
    public void disconnectGatt() {
        reconnectEnabled = false;
        currentCommand = null;writeChara = null;readChara = null;
        connectionState = BluetoothProfile.STATE_DISCONNECTED;
        if (this.bluetoothGatt != null) {
            try {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
            } finally {
                bluetoothGatt = null;
                notifyState(BluetoothProfile.STATE_DISCONNECTED);
            }
        }
    }

    void scheduleDiscover() {
        // Discovery starts 500 ms after a connect or after a failed discovery.
        handler.postDelayed(discoverRunnable, 500);
    }

    //重连设备
    public void scheduleReconnect() {
        // Posts a connect attempt 1 s later, but only when reconnects are on and an address is
        // known; each call posts another attempt.
        if (reconnectEnabled && deviceAddress != null && deviceAddress.length() > 0) {
            handler.postDelayed(reconnectRunnable, 1000);//一秒
        }
    }

    /**
     * Parses the stored hex version string into bytes and reads a float from offset 0 with
     * ByteUtils.bytesToFloat.
     */
    public float getFirmwareVersion() {
        byte[] versionBytes = ByteUtils.hexStringToBytes(device.getDeviceVersion());
        return ByteUtils.bytesToFloat(versionBytes, 0);
    }

    /**
     * Looks up the read and write characteristics by UUID and turns on notifications for the read
     * one. The result is setNotification's, which is true once its descriptor writes have been
     * issued.
     */
    public boolean initCommonCharacteristics() {
        readChara = findCharacteristic("000034e2-0000-1000-8000-00805f9b34fb");
        writeChara = findCharacteristic("000034e1-0000-1000-8000-00805f9b34fb");
        if (readChara != null && writeChara != null) {//特征值初始化成功，打开通知
            LogUtils.logError(TAG,"initCommonCharacteristic===================mReadChara & mWriteChara ok");
            return setNotification(readChara, true);
        }else{
            return false;
        }
    }

    //ota特征值
    public boolean initOtaCharacteristics() {
        // Returns true only if all six characteristics exist and notification setup succeeds on
        // the notify one; onServicesDiscovered ignores the result.
        memDevCharacteristic = findCharacteristic("8082caa8-41a6-4021-91c6-56f9b954cc34");
        gpioMapCharacteristic = findCharacteristic("724249f0-5ec3-4b5f-8804-42345af08651");
        memInfoCharacteristic = findCharacteristic("6c53db25-47a1-45fe-a022-7c92fb334fd4");
        patchLengthCharacteristic = findCharacteristic("9d84b9a3-000c-49d8-9183-855b673fda31");
        patchDataCharacteristic = findCharacteristic("457871e8-d516-4ca1-9116-57d0b17b9cb2");
        notifyCharacteristic = findCharacteristic("5f78df94-798c-46f5-990a-b3eb6a065c88");

        if (memDevCharacteristic == null || gpioMapCharacteristic == null || memInfoCharacteristic == null
                || patchLengthCharacteristic == null || patchDataCharacteristic == null  || notifyCharacteristic == null) {
            return false;
        }

        if (!setNotification(notifyCharacteristic,true))
            return false;
        return true;
    }

    /**
     * Scans every discovered service; if a UUID appears in more than one, the last match wins, and
     * null means none was found. bluetoothGatt must be non-null.
     */
    private BluetoothGattCharacteristic findCharacteristic(String uuidString) {
        UUID uuid = UUID.fromString(uuidString);
        BluetoothGattCharacteristic characteristic = null;

        List<BluetoothGattService> serviceList = bluetoothGatt.getServices();
        for (int i = 0; i < serviceList.size(); i++) {
            BluetoothGattService service = serviceList.get(i);
            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
            for (int j = 0; j < characteristics.size(); j++) {
                if (characteristics.get(j).getUuid().equals(uuid)) {
                    characteristic = characteristics.get(j);
                }
            }
        }
        return characteristic;
    }

    /**
     * Queues a frame and sends it right away when connected. A new non-RTD frame drops a current
     * non-RTD command so it stops blocking the queue, while a current RTD command is left to
     * finish. For example, with a non-RTD command waiting, adding another non-RTD frame clears it,
     * appends the frame and, if connected, sends the queue head 10 ms later.
     */
    public void addCommand(byte[] data,boolean isRtdData) {
        if (data == null) {
            return;
        }
        if(currentCommand != null && isRtdData == false){
            if(currentCommand.isRtdData){
            }else{
                currentCommand = null;
                LogUtils.logError(TAG, "readingCmd = null");
            }
        }
        // Each new command gets the full send budget.
        readRetries = maxRetries;
        Command cmd = new Command();
        cmd.data = data;
        cmd.executing = false;
        cmd.isRtdData = isRtdData;
        commandQueue.add(cmd);
        LogUtils.logError(TAG,"addCommand size=" + commandQueue.size());
        // Until connectedRunnable marks the link up, commands only queue; the later RSSI check
        // calls sendNextCommand.
        if (connectionState == BluetoothProfile.STATE_CONNECTED) {
            LogUtils.logError(TAG,"addCommand=" + ByteUtils.bytesToHexString(data));
            sendNextCommand(10);
        }
    }
    /**
     * Makes the head current and posts its write after delay, together with an 8 s reply timeout;
     * the head stays in the queue. Each pick spends one unit of readRetries. With readRetries at
     * 3, the first pick leaves 2 and, after two timeouts, the third pick leaves 0, so the next
     * timeout gives up. The else branch drops the current command and restores the budget without
     * sending.
     */
    private void sendNextCommand(int delay) {
        if (writeChara == null || readChara == null) {
            LogUtils.logError(TAG,"mWriteChara = null");
            return;
        }
        if(currentCommand == null && commandQueue.size() > 0 && readRetries > 0) {
            LogUtils.logError(TAG, "readingCmd = 222");
            readRetries--;
            currentCommand = commandQueue.get(0);
            LogUtils.logError(TAG, "readingCmd = 333");
            handler.postDelayed(sendCommandRunnable, delay);
            handler.postDelayed(noDataRunnable,8000);
            LogUtils.logError(TAG, "readingCmd = 444");
        }else if(readRetries <= 0) {
            LogUtils.logError(TAG, "readingCmd = 555");
            currentCommand = null;
            readRetries = maxRetries;
        }
    }

    /**
     * Ends a waiting non-RTD command so the queue can move on; a current RTD command is kept.
     */
    public void stopHistory() {
        LogUtils.logError(TAG, "stopHistoryCmd");

        if (currentCommand != null && currentCommand.isRtdData == false) {
            currentCommand = null;
        }
        sendNextCommand(10);
    }

    // 解除绑定：同步中则中止同步，断开连接并清空设备信息
    public void unbindDevice() {
        if (SmartPregnancyApplication.syncState == SmartPregnancyApplication.SyncState.SYNCING) {
            syncController.clearAllSyncState();
        }
        disconnectGatt();
        device = new SmartDevice();
        deviceAddress = null;
        deviceName = null;
        // -1 is the same value the field holds before any connection.
        connectionState = -1;
    }

    /**
     * Writes the queue head and marks it executing, which lets the next notification remove it.
     * The head is read again here, so if the queue changed in between it may not be the command
     * sendNextCommand picked.
     */
    private Runnable sendCommandRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.logError(TAG, "readingCmd = null");
            if(commandQueue.size() > 0){//还有命令要发送
                //发送命令
                Command cmd = commandQueue.get(0);
                currentCommand = cmd;
                currentCommand.executing = true;
                LogUtils.logError(TAG, "cmd ===== " + ByteUtils.bytesToHexString(cmd.data) + " isRtdData: " + cmd.isRtdData);
                writeChara(writeChara, cmd.data);
            }

        }
    };
    /**
     * Marks the link connected 2 s after discovery and starts the signal check that leads to sync
     * or sending.
     */
    private Runnable connectedRunnable = new Runnable() {
        @Override
        public void run() {
            connectionState = BluetoothProfile.STATE_CONNECTED;
            notifyState(connectionState);
            LogUtils.logError(TAG,"onReadRemoteRssi====");
            scheduleRssiRead(10);
        }
    };
    /**
     * Tries to start discovery twice, 500 ms apart, on the handler's thread. If both calls are
     * refused, the link is treated as lost and a reconnect is posted; a refused start does not use
     * discoverRetries.
     */
    private Runnable discoverRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.logError(TAG, "discoverServices start 1 times");
            if(bluetoothGatt == null){
                return;
            }
            if (!bluetoothGatt.discoverServices()) {
                LogUtils.logError(TAG, "discoverServices start 2 times");

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                if (!bluetoothGatt.discoverServices()) {
                    LogUtils.logError(TAG, "discoverServices  error=======");
                    connectionState = BluetoothProfile.STATE_DISCONNECTED;
                    notifyState(connectionState);
                    // 连不上的情况，放到重连逻辑里
                    scheduleReconnect();
                }
            }
        }
    };
    /**
     * The result arrives in onReadRemoteRssi.
     */
    private Runnable rssiRunnable = new Runnable() {
        @Override
        public void run() {
            if (bluetoothGatt != null) {
                bluetoothGatt.readRemoteRssi();
            }
        }
    };
    /**
     * Checks reconnectEnabled again when it runs, so a disconnectGatt after posting stops the
     * attempt.
     */
    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (reconnectEnabled && deviceAddress.length() > 0) {
                connectGatt(deviceAddress);
            }
        }
    };
    /**
     * Fires 8 s after a send, or after a non-RTD reply, when no further reply has come. While
     * budget remains, it resends the head. Once the budget is spent, it fails any running sync,
     * empties the queue, resets the counters, reconnects and sends listeners status 1001.
     */
    private Runnable noDataRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.logError(TAG, "ble              mRunnableNoDataBack");
            currentCommand = null;
            if(readRetries>0){
                sendNextCommand(10);
            }else{
                if(SmartPregnancyApplication.syncState == SmartPregnancyApplication.SyncState.SYNCING){
                    syncController.onSyncError();
                }
                clearCommands();
                reconnectEnabled = true;
                resetRetries();
                scheduleReconnect();
                LogUtils.logError(TAG, "ble       send       mRunnableNoDataBack");
                notifyState(1001);
            }

        }
    };

    /**
     * Empties the queue and drops the current command.
     */
    public void clearCommands() {
        if(commandQueue.size() > 0) {
            commandQueue.clear();
        }
        if(currentCommand !=null){
            currentCommand = null;
        }
    }

    //读取信号强度
    public void scheduleRssiRead(int delay) {
        // Each new signal check gets a fresh retry budget.
        rssiRetries = maxRetries;
        handler.postDelayed(rssiRunnable, delay);
    }

    public void broadcastAction(String action) {
        Intent i = new Intent(action);
        sendBroadcast(i);
    }

    /**
     * Clears the adapter-restart count and the retry counters, then waits 2 s before marking the
     * link connected.
     */
    void onConnected() {
        resetCount = 0;
        resetRetries();
        handler.postDelayed(connectedRunnable, 2000);//连接成功后，延迟2s开始更新历史数据
    }

    /**
     * The extra is left out for null or empty data, so receivers can get the action without it.
     */
    public void broadcastData(String action, byte[] data) {
        Intent i = new Intent(action);
        if (data != null && data.length > 0) {
            i.putExtra("com.wellarix.thermometer.EXTRA_DATA", data);
        }
        sendBroadcast(i);
    }

    /**
     * Switches to the given device and connects at once, with fresh counters and reconnects turned
     * on.
     */
    public void connectDevice(String name, String address) {
        this.deviceName = name;
        this.deviceAddress = address;
        resetRetries();
        connectGatt(deviceAddress);
    }

    public void broadcastString(String action, String data) {
        Intent i = new Intent(action);
        if (data != null && data.length() > 0) {
            i.putExtra("com.wellarix.thermometer.EXTRA_DATA", data);
        }
        sendBroadcast(i);
    }

    /**
     * Closes any earlier GATT object first so only one link exists, clears the current command,
     * counts the attempt and opens a direct connection (autoConnect false) whose events go to
     * gattCallback. It returns true once the attempt has started, not when the link is up.
     */
    private boolean connectGatt(String address) {
        if (bluetoothAdapter == null || address == null) {
            LogUtils.logError(TAG,"BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        if (bluetoothGatt != null) {//BluetoothGatt作用：充当Central连接Peripheral,只需要操作BluetoothGatt对象即可
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        currentCommand = null;
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            LogUtils.logError(TAG,"Device not found.  Unable to connect.");
            return false;
        }
        // We want to direct connect to the device, so we are setting the autoConnect
        // parameter to false.
        LogUtils.logError(TAG,"Trying to create a new connection. times=" + connectTimes);
        connectTimes ++;
        /*第二个参数:
        *如果为TRUE,只要Peripheral在可用时，Android将自动连接到它，并保持这种连接;
        *如果为FALSE,将尝试直接连接Peripheral，但是如果失败了，将不会尝试再次连接
        *第三个参数:
        *BluetoothGattCallback回调
        *当硬件的连接状态发生改变的时候，该回调将被触发，并通过该回调来与BluetoothGatt进行交互(发现该设备上的服务，读取或写入characteristics)*/
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        if(bluetoothGatt != null) {
            // connect() is also called on the object that connectGatt just returned.
            bluetoothGatt.connect();
        }
        deviceAddress = address;
        return true;
    }

    /**
     * Removes cmd only when it is the queue head, compared by identity; otherwise nothing changes.
     */
    public void removeCommand(Command cmd) {
        if (commandQueue.size() > 0 && cmd == commandQueue.get(0)) {
            commandQueue.remove(0);
        }
    }

    /**
     * Adds cb only if that same instance is not already present; null is ignored.
     */
    public void addDataCallback(BleDataListener cb) {
        if (cb != null) {
            int i = 0;
            for (i = 0; i < dataCallbacks.size(); i++) {
                if (dataCallbacks.get(i) == cb) {
                    break;
                }
            }
            if (i >= dataCallbacks.size()) {
                dataCallbacks.add(cb);
            }
        }
    }

    public void removeDataCallback(BleDataListener cb) {
        if (cb != null) {
            dataCallbacks.remove(cb);
        }
    }

    /**
     * Aliases that forward to the listener, queue and disconnect methods above.
     */
    public void addListener(BleDataListener cb) { addDataCallback(cb); }
    public void removeListener(BleDataListener cb) { removeDataCallback(cb); }
    public void addDataListener(BleDataListener cb) { addDataCallback(cb); }
    public void removeDataListener(BleDataListener cb) { removeDataCallback(cb); }
    public void sendFrame(byte[] data, boolean isRtdData) { addCommand(data, isRtdData); }
    public void disconnect() { disconnectGatt(); }

    // Gives up a sync that stopped answering, as noDataRunnable does when its retries run out.
    public void stopSync() {
        // Unlike noDataRunnable, this neither reconnects nor sends listeners a status.
        if (SmartPregnancyApplication.syncState == SmartPregnancyApplication.SyncState.SYNCING) syncController.onSyncError();
        clearCommands();
    }

    /**
     * Writes directly by UUID, outside the queue and its reply timeout; an unknown UUID yields a
     * null characteristic, which writeChara ignores.
     */
    public void sendCommand(String charUuid, String hex) {
        if (isConnected()) writeChara(findCharacteristic(charUuid), ByteUtils.hexStringToBytes(hex));
    }

    public void setGattListener(GattListener listener) {
        gattListener = listener;
    }
    /**
     * Writes only when a GATT object exists and the characteristic allows plain write. It waits 10
     * ms first and retries once at once if the stack refuses the write. Two refusals are only
     * logged, so a queued command then fails only through its reply timeout.
     */
    public void writeChara(BluetoothGattCharacteristic characteristic, byte[] data) {
        if(!this.isConnected() || characteristic == null) {
            return;
        }
        int properties = characteristic.getProperties();
        if((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0){
            LogUtils.logError(TAG, "writeCharacteristic start");
            characteristic.setValue(data);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            boolean success = bluetoothGatt.writeCharacteristic(characteristic);
            if (!success) {
                LogUtils.logError(TAG, "writeCharacteristic start2");
                success = bluetoothGatt.writeCharacteristic(characteristic);
                if(!success) {
                    LogUtils.logError(TAG, "writeCharacteristic start2 error");
                }
            }
        }else{
            LogUtils.logError(TAG, "writeCharacteristic not start");
        }
    }
    /**
     * Waits 100 ms, then writes the client configuration descriptor. It then writes the enable
     * value to every descriptor of the characteristic and finally turns on local notification
     * delivery. Returns false only when not connected or when that descriptor is missing; the
     * results of the writes are not checked.
     */
    public boolean setNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if(!this.isConnected()) {
            return false;
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        UUID clientConfigUUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(clientConfigUUID);
        if (descriptor == null) {
            LogUtils.logError(TAG,"clientConfig===================clientConfig null");
            return false;
        }
        if (enabled) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);// Descriptor配置开启通知
        } else {
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);// Descriptor配置关闭通知
        }
        bluetoothGatt.writeDescriptor(descriptor);
        // 某些特征值有多个描述，要打开所有通知。
        List<BluetoothGattDescriptor> list = characteristic.getDescriptors();
        if (list != null && list.size() > 0) {
            for (BluetoothGattDescriptor des : list) {
                des.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);// Descriptor配置开启通知
                bluetoothGatt.writeDescriptor(des);
            }
        }

        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        return true;
    }

    /**
     * True as soon as a GATT object exists, which can be before the link is up or services are
     * found; connectionState tracks the link itself.
     */
    public boolean isConnected() {
        return bluetoothAdapter != null && bluetoothGatt != null;
    }

    public void readChara(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            LogUtils.logDebug(TAG,"BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * cmdBytes is the frame that was sent and dataBytes the reply that answered it.
     */
    public void notifyData(byte[] cmdBytes, byte[] dataBytes) {
        if (dataCallbacks != null) {
            for (int i = 0; i < dataCallbacks.size(); i++) {
                BleDataListener l = dataCallbacks.get(i);
                l.onDataReceived(cmdBytes, dataBytes);
            }
        }
    }

    /**
     * Passes on BluetoothProfile states as well as the service's own codes 1001 and 1002.
     */
    public void notifyState(int state) {
        if (dataCallbacks != null) {
            for (int i = 0; i < dataCallbacks.size(); i++) {
                BleDataListener l = dataCallbacks.get(i);
                l.onStatusChanged(state);
            }
        }
    }
    //清算OTA===成功
    public void onOtaSuccess() {
        // Success and failure differ only in the stored state; both clear otaRunning, register the
        // sync callback again and post a reconnect.
        SmartPregnancyApplication.deviceStatus.otaState = DeviceStatus.State.SUCCEED;
        otaRunning = false;
        syncController.registerCallback();
        scheduleReconnect();
    }

    //清算OTA===失败
    public void onOtaError() {
        SmartPregnancyApplication.deviceStatus.otaState = DeviceStatus.State.FAILED;
        otaRunning = false;
        syncController.registerCallback();
        scheduleReconnect();
    }

    /**
     * The single listener set by setGattListener. Read and write results come on the GATT callback
     * thread, notifications on the handler's thread.
     */
    public interface GattListener {
        void onReadResult(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

        void onWriteResult(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

        void onNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean isRtd);
    }

    /**
     * One queued frame: the bytes to write, plus flags for whether it has been written and whether
     * a single RTD reply ends it.
     */
    private class Command {
        byte[] data;
        boolean executing; // 表明这条指令 write 了，只是不知道是否会收到 rtd
        boolean isRtdData; // 表明是 rtd 数据
    }

}
