/*
 * Drives a thermometer's Bluetooth sync. A delayed start task asks for device info one field per
 * response, then requests history frames. The stage parsed from each history frame decides the
 * next command, the retries and the progress reports, and the collected data is finally handed to
 * a parser on a worker thread. The GATT listener routes each notification: realtime-mode frames go
 * to parseRealtimeFrame, other frames go to handleFrame unless the run is marked finished, and
 * endPending catches the one frame that follows the end command. Progress reaches the static
 * listeners as frameIndex out of syncLength, and finishSync or clearAllSyncState resets both
 * counters. registerCallback must run before any notification is routed here.
 */
package com.wellarix.thermometer.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;

import com.wellarix.thermometer.activity.SmartPregnancyApplication;
import com.wellarix.thermometer.entity.db.MTempreature;
import com.wellarix.thermometer.parser.BleHelper;
import com.wellarix.thermometer.parser2.TempratureParser;
import com.wellarix.thermometer.preferences.PreferenceStore;
import com.wellarix.thermometer.utils.ByteUtils;
import com.wellarix.thermometer.utils.DateUtils;
import com.wellarix.thermometer.utils.LogUtils;
import com.wellarix.thermometer.utils.PrintLogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataSyncManager {

	/****** Begin: 有关数据同步的变量和方法******/
	BLeService.GattListener gattCallback = new BLeService.GattListener() {
		@Override
		public void onNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean isSyncing) {
			final byte[] frame = characteristic.getValue();
			if (isSyncing) {
				parseRealtimeFrame(frame);
			} else if (endPending) {
				frameIndex++;
				notifyProgress(frameIndex, syncLength);
				bleService.stopHistory();
				resetFrameState();
			} else if (!syncFinished) {
				handleFrame(frame);
			}
		}

		@Override
		public void onWriteResult(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

		}

		@Override
		public void onReadResult(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

		}
	};

	public void registerCallback() {
		if(bleService != null)
			bleService.setGattListener(gattCallback);
	}

	/**
	 * Leaves syncFinished true, so onNotify ignores history frames until sendNextFrame starts
	 * another request.
	 */
	private void resetFrameState() {
		endPending = false;
		lastFrame = null;
		syncFinished = true;
	}

	private void resetRetryCounters() {
		errorFrameRetries = 0;
		partErrorRetries = 0;
		crcRetries = 0;
	}

	/**
	 * Callers that need the final total read syncLength before calling this, because it is zeroed
	 * here.
	 */
	public void finishSync() {
		SmartPregnancyApplication.syncChecked = false;
		PreferenceStore.setSyncSucceeded(SmartPregnancyApplication.appContext, true);
		SmartPregnancyApplication.syncState = SmartPregnancyApplication.SyncState.SYNC_SUCCEED;
		bleService.broadcastAction("com.wellarix.thermometer.ACTION_SYNC_DATA_END");
		syncLength = 0;
		frameIndex = 1;
	}

	/**
	 * Unlike onSyncError, this touches no stored result and no app sync state; it only clears
	 * frame state, retry counts, history buffers and progress counters.
	 */
	public void clearAllSyncState() {
		LogUtils.logError("DoWithBleComm", "xxxxxxxxxxxxxxxxx syncErrorClearAllVar");
		resetFrameState();
		resetRetryCounters();
		BleHistoryDataUtil.reset();
		syncLength = 0;
		frameIndex = 1;
	}

	private BLeService bleService = null;
	private boolean endPending = false;
	/**
	 * handleFrame caps each of these counts at three retries per kind of failure; the fourth
	 * failure of a kind calls onSyncError.
	 */
	private int errorFrameRetries = 0;
	private int partErrorRetries = 0;
	private int crcRetries = 0;
	/**
	 * The last history request sent. Whole-frame and CRC errors resend it.
	 */
	private byte[] lastFrame;

	private boolean syncFinished = false; //!< 标识是否结束同步过程
	/**
	 * Created without a Looper argument, so it posts to the looper of the thread that constructs
	 * this object.
	 */
	private Handler handler = new Handler();
	/**
	 * Posted by scheduleSync. It starts the device-info chain by asking for the serial number.
	 */
	private Runnable syncStartTask = new Runnable() {
		@Override
		public void run() {
			SmartPregnancyApplication.syncState = SmartPregnancyApplication.SyncState.SYNCING;
			bleService.broadcastAction("com.wellarix.thermometer.ACTION_SYNC_DATA_START");
			requestSerialNumber();
		}
	};
	/****** End: 有关数据同步的变量和方法******/


	public static List<ProgressListener>   listeners = new CopyOnWriteArrayList<>();

	public DataSyncManager(BLeService bLeService) {
		bleService = bLeService;
	}

	/**
	 * Shared logic with handleFrame's end_sleep branch: it marks the run finished, arms endPending
	 * and builds a command holding the current epoch seconds. If encoding yields null, history
	 * mode is stopped and nothing is sent. With T1 data present, parsing moves to a worker thread;
	 * otherwise progress jumps to full and the sync ends at once.
	 */
	private byte[] beginFinalSync() {
		syncFinished = true;
		resetRetryCounters();
		endPending = true;
		byte[] payload = timestampBytes(DateUtils.getEpochMillis() / 1000L);
		byte[] cmd = BleDataParser.encodeType69(payload);
		if (cmd == null) {
			bleService.stopHistory();
		}
		if (BleHistoryDataUtil.hasT1Data()) {
			runSyncInBackground(true);
		} else {
			int total = syncLength;
			notifyProgress(total, total);
			finishSync();
		}
		return cmd;
	}

	/**
	 * Clears syncFinished so that onNotify passes the following frames to handleFrame.
	 */
	private void sendNextFrame() {
		lastFrame = BleHistoryDataUtil.getSleepDataCommand();
		syncFinished = false;
		bleService.addCommand(lastFrame, false);
	}


	/**
	 * Read from the 0x01 response. handleFrame passes it to the frame parser and to the threshold
	 * checks.
	 */
	private float deviceVersion;

	private enum SyncStep{
		DEVICE_NULL,
		DEVICE_SN,
		DEVICE_VERSION,
		DEVICE_HARDWARE_VERSION,
		DEVICE_MANUFACTURE_DATE,
		DEVICE_STATUS,
		DEVICE_TIME,
		DEVICE_T1_ADOPT_INTERVAL,
		DEVICE_T2_ADOPT_INTERVAL,
		DEVICE_SLEEP_ADOPT_INTERVAL,
		DEVICE_STEP_ADOPT_INTERVAL,
		DEVICE_CALIBRATE_TEMPERATURE1,
		DEVICE_CALIBRATE_TEMPERATURE2

	}


	/**
	 * Only DEVICE_NULL versus any other value is tested: any other value lets parseRealtimeFrame
	 * advance the info chain.
	 */
	private SyncStep currentStep = SyncStep.DEVICE_NULL;


	private void requestSerialNumber(){
		sendFrame(BleDataParser.buildType0());
		currentStep = SyncStep.DEVICE_SN;
	}

	/**
	 * The first byte is the response type. Each info response is stored on the device and triggers
	 * the next request in the order 0x00 to 0x06, then 0x0C, 0x0D, 0x0E, then 0x07 and 0x08, where
	 * the chain ends and the history request starts. Invalid frames are ignored and null is
	 * returned.
	 */
	private String parseRealtimeFrame(byte[] data){
		String content = null;
		if (BleProtocol.isValidResponse(data)) {
			LogUtils.logError("tag              doWithRtdData", "====================crc ok");
			content = BleDataParser.decodePacket(data);
			if(data[0] == 0x09){
				bleService.broadcastString("com.wellarix.thermometer.ACTION_RTD_T", content);
			}else if(data[0] == 0x0B){
				//解析电量
				int batteryLevel = Integer.parseInt(content, 16);
				bleService.device.setBatteryLevel(content);
				notifyBatteryLevel(batteryLevel);
				// This early return skips the info chain for a battery frame when no sync check is
				// pending.
				if(!SmartPregnancyApplication.syncChecked){
					return content;
				}
			}
			else if(data[0] == 0x01){
				bleService.broadcastString("com.wellarix.thermometer.ACTION_RTD_DEVICE_VERSION", content);
				// Type 0x01 is handled twice: here for the broadcast and the stored version, and
				// below as a step of the chain.
				deviceVersion = ByteUtils.bytesToFloat(ByteUtils.hexStringToBytes(content), 0);
				LogUtils.logError("版本", "版本号:"+deviceVersion);
			}

			if(currentStep  != SyncStep.DEVICE_NULL){
				if(data[0] == 0x00){
					bleService.device.setSnNumber(content);
					sendFrame(BleDataParser.buildType1());
				}else if(data[0] == 0x01){
					bleService.device.setDeviceVersion(content);
					sendFrame(BleDataParser.buildType2());
				}else if(data[0] == 0x02){
					bleService.device.setHardwareVersion(content);
					sendFrame(BleDataParser.buildType3());
				}else if(data[0] == 0x03){
					bleService.device.setManufactureDate(content);
					sendFrame(BleDataParser.buildType4());
				}else if(data[0] == 0x04){
					bleService.device.setDeviceState(content);
					sendFrame(BleDataParser.buildType5());
				}else if(data[0] == 0x05){
					bleService.device.setDeviceClock(content);
					sendFrame(BleDataParser.buildType6());
				}else if(data[0] == 0x06){
					bleService.device.setT1AdapotInterval(content);
					// After type 0x06 the chain requests type 12, not type 7.
					sendFrame(BleDataParser.buildType12());
				}else if(data[0] == 0x0c){
					bleService.device.setT2AdapotInterval(content);
					sendFrame(BleDataParser.buildType13());
				}else if(data[0] == 0x0D){
					bleService.device.setSleepAdapotInterval(content);
					sendFrame(BleDataParser.buildType14());
				}else if(data[0] == 0x0E){
					bleService.device.setStepAdapotInterval(content);
					sendFrame(BleDataParser.buildType7());
					currentStep = SyncStep.DEVICE_CALIBRATE_TEMPERATURE1;
				}else if(data[0] == 0x07){
					bleService.device.setCalibrateTemperature1(content);
					sendFrame(BleDataParser.buildType8());
				}else if(data[0] == 0x08){
					bleService.device.setCalibrateTemperature2(content);
					// Going back to DEVICE_NULL stops later realtime frames from triggering the
					// chain again.
					currentStep = SyncStep.DEVICE_NULL;
					sendNextFrame();
				}
			}
		}
		return content;
	}


	public void requestDeviceInfo() {
		sendFrame(BleDataParser.buildType1());
	}

	public void requestDeviceTime() {
		sendFrame(BleDataParser.buildType9());
	}

	public void requestRealtimeData() {
		sendFrame(BleDataParser.buildType11());
	}

	public void recordSyncTime() {
		PreferenceStore.setLastSyncTime(SmartPregnancyApplication.appContext, DateUtils.getEpochMillis());
		LogUtils.logWarn("DoWithBleComm", "[记入时间]:" + DateUtils.formatTime(DateUtils.getEpochMillis()));
	}


	/*****************************
	 * 关于同步框架的方法
	 ******************************/
	public interface ProgressListener {

		/**
		 * *同步通知事件
		 * @param progress  同步进度
		 * @param frameTotal  同步总进度
		 */
		void onSyncProgress(int progress, int frameTotal);
	}

	public static void addListener(ProgressListener listener){
		if(listener != null){
			listeners.add(listener);
		}
	}

	public static void removeListener(ProgressListener listener){
		if(listener != null){
			listeners.remove(listener);
		}
	}



	public int syncLength = 0;
	public int frameIndex = 1;


	/**
	 * The seconds are narrowed to int before ByteUtils turns them into bytes.
	 */
	private byte[] timestampBytes(long value) {

		int timeCurr = Long.valueOf(value).intValue();// 当前时间戳
		return ByteUtils.intToBytes(timeCurr);
	}



	/**
	 * Bands: below 5 gives LEVEL4 and also clears syncChecked; 21 to 29 gives LEVEL1; 10 to 20
	 * gives LEVEL2; 5 to 9 gives LEVEL3; 30 and above gives normal. For example, 20 fails the
	 * first test, which needs more than 20, and lands in LEVEL2.
	 */
	private void notifyBatteryLevel(int batteryLevel){
		if (batteryLevel < 5) {
			bleService.broadcastString("com.wellarix.thermometer.ACTION_RTD_BATTERY_LEVEL4", Integer.toString(batteryLevel));
			SmartPregnancyApplication.syncChecked = false;
		} else if(batteryLevel < 30 && batteryLevel > 20){
			bleService.broadcastString("com.wellarix.thermometer.ACTION_RTD_BATTERY_LEVEL1", Integer.toString(batteryLevel));
		}else if(batteryLevel >= 10 && batteryLevel <= 20){
			bleService.broadcastString("com.wellarix.thermometer.ACTION_RTD_BATTERY_LEVEL2", Integer.toString(batteryLevel));
		}else if(batteryLevel >= 5 && batteryLevel < 10){
			bleService.broadcastString("com.wellarix.thermometer.ACTION_RTD_BATTERY_LEVEL3", Integer.toString(batteryLevel));
		}else{
			bleService.broadcastString("com.wellarix.thermometer.ACTION_RTD_BATTERY_LEVEL_NORMAL", Integer.toString(batteryLevel));
		}
	}

	/**
	 * The delay is in milliseconds. Calling this twice before the task runs queues two starts.
	 */
	public void scheduleSync(int delay) {
		LogUtils.logError("===", "syncDeviceAndHisData");
		handler.postDelayed(syncStartTask, delay);

	}


	/**
	 * Info queries pass true to addCommand; history requests in this class pass false.
	 */
	public void sendFrame(byte[] frame) {
		bleService.addCommand(frame, true);
	}

	public void onSyncError() {
		clearAllSyncState();
		PreferenceStore.setSyncSucceeded(SmartPregnancyApplication.appContext, false);
		SmartPregnancyApplication.syncState = SmartPregnancyApplication.SyncState.SYNC_FAILED;
		bleService.broadcastAction("com.wellarix.thermometer.ACTION_SYNC_DATA_ERROR");
	}



	/**
	 * Runs on a new thread, so listeners get the final progress callback off the main thread. With
	 * true, stored temperature records are fed in after uploading the current device; with false,
	 * the temperature and sleep buffers are read and parsed with the adopt interval.
	 */
	public void runSyncInBackground(final boolean isStartFrameCome) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				List<MTempreature> lastList = null;
				if(isStartFrameCome){
					lastList = BleHistoryDataUtil.getTemperatureRecords();
				}else {
					BleHistoryDataUtil.readTemperatureData();
					BleHistoryDataUtil.readSleepData();

				}
				TempratureParser parser = new TempratureParser(bleService.getApplicationContext());
				PrintLogUtils.traceLog.append("ALGORITHM ==> \n");
				if(isStartFrameCome){
					parser.uploadCurrentDevice();
					parser.onMinuteDataReady(lastList);
				}
				else {
					parser.parseTemperatureData(BleHistoryDataUtil.temperatureList, BleHistoryDataUtil.sleepList, BleHistoryDataUtil.getAdoptInterval());
				}

				// A recorded disconnect flag is consumed instead of running the power-loss check,
				// so one run skips that check.
				if (PreferenceStore.isDisconnectRecorded(SmartPregnancyApplication.appContext)) {
					PreferenceStore.setDisconnectRecorded(SmartPregnancyApplication.appContext, false);
				} else if(isPowerInterrupted()){
					bleService.broadcastAction("com.wellarix.thermometer.ACTION_POWER_INTERRUPT");
				}

				recordSyncTime();

				// Captured before finishSync zeroes syncLength; otherwise the final report would
				// read 0 of 0.
				int total = syncLength;
				finishSync();

				notifyProgress(total, total);
			}
		}).start();

	}



	/**
	 *
	 * @param progress 同步当前进度
	 * @param frameTotal 同步总进度
	 */
	public void notifyProgress(int progress, int frameTotal) {
		// CopyOnWriteArrayList iterates over a snapshot, so a listener may add or remove listeners
		// during its callback.
		if (listeners != null) {
			for(ProgressListener listener : listeners){
				listener.onSyncProgress(progress, frameTotal);
			}

		}
	}

	/**
	 * The expected count is the elapsed minutes. For example, 3600 s gives 60 expected; with 25
	 * received the gap is 35, which is over 30, so this returns true. The counter is zeroed, so a
	 * second call compares against zero.
	 */
	public boolean isPowerInterrupted() {
		int current = DateUtils.getElapsedSecondsSinceRecord() / 60; // 当前应该有的数据个数
		int dValue = current - BleHistoryDataUtil.lastDataNumber;
		LogUtils.logWarn("DoWithBleComm", "[本次数据个数]=" + BleHistoryDataUtil.lastDataNumber);
		BleHistoryDataUtil.lastDataNumber = 0;
		LogUtils.logWarn("DoWithBleComm", "[相差个数]=" + dValue);
		if (dValue > 30) {// 定义差30条信息
			return true;
		} else {
			return false;
		}
	}

	private void handleFrame(byte[] baChar){
		// parseFrame gives no stage for an empty frame, which is ignored.
		String frameStage = BleHistoryDataUtil.parseFrame(baChar, deviceVersion);
		if (frameStage == null) return;
		byte [] finalValue = null;
		if (frameStage.equals("part_t1_frame") || frameStage.equals("part_sleep_frame")) {
			// partial frame: wait for the rest, send nothing
		} else if (frameStage.equals("process_t1_frame") || frameStage.equals("start_t1_frame")) {
			if(frameStage.equals("start_t1_frame")){
				int one = 2;
				if(BleHistoryDataUtil.isAboveThreshold(deviceVersion)){
					one = 1;
				}
				// Estimated total: 100 data points give 3+100*2*2+800 = 1203, or 1003 when above
				// the threshold.
				syncLength = 3 + BleHistoryDataUtil.t1Buffer.frame.getDataNumber()*2*one+800;
				frameIndex ++;
				notifyProgress(frameIndex, syncLength);
			}else{
				// Every non-start frame advances progress by 200.
				frameIndex += 200;
				notifyProgress(frameIndex, syncLength);
			}

			finalValue = BleHistoryDataUtil.getT1StartCommand();
		} else if (frameStage.equals("process_sleep_frame") || frameStage.equals("start_sleep_frame")) {
			if(frameStage.equals("start_sleep_frame")){
				frameIndex ++;
				notifyProgress(frameIndex, syncLength);
			}else{
				frameIndex += 200;
				notifyProgress(frameIndex, syncLength);
			}
			finalValue = BleHistoryDataUtil.getT1DataCommand();
		} else if (frameStage.equals("end_t1_frame")) {
			// Above the threshold, the end of T1 finishes the sync. Otherwise the sleep phase is
			// requested, and that request is kept in lastFrame for retries.
			if (BleHistoryDataUtil.isAboveThreshold(deviceVersion)) {
				finalValue = beginFinalSync();
			} else {
				finalValue = BleHistoryDataUtil.getSleepStartCommand();
				lastFrame = finalValue;
				bleService.stopHistory();
			}
		} else if (frameStage.equals("end_sleep_frame")) {
			syncFinished = true;
			resetRetryCounters();
			endPending = true;
			byte[] payload = timestampBytes(DateUtils.getEpochMillis() / 1000L);
			finalValue = BleDataParser.encodeType69(payload);
			if (finalValue == null) {
				bleService.stopHistory();
			}
			// If startSyncParsing returns true, only success is recorded here; finishSync is not
			// called on this path.
			if (BleHistoryDataUtil.hasHistoryData()) {
				if(!BleHelper.startSyncParsing(this)){
					runSyncInBackground(false);
				}else{
					SmartPregnancyApplication.syncChecked = false;
					PreferenceStore.setSyncSucceeded(SmartPregnancyApplication.appContext, true);
				}
			} else {
				int total = syncLength;
				notifyProgress(total, total);
				finishSync();
			}
		} else if (frameStage.equals("error_t1_frame") || frameStage.equals("error_sleep_frame")) {
			bleService.stopHistory();
			// Resends lastFrame up to three times; if it is null, nothing is sent.
			if (errorFrameRetries < 3) {
				errorFrameRetries++;
				finalValue = lastFrame != null ? lastFrame : null;
			} else {
				LogUtils.logError("同步失败", "总数据有误");
				onSyncError();
				finalValue = null;
			}
		} else if (frameStage.equals("error_part_t1") || frameStage.equals("error_part_sleep")) {
			bleService.stopHistory();
			if (partErrorRetries < 3) {
				partErrorRetries++;
				// A T1 part error is answered with the data ack, a sleep part error with the end
				// ack.
				if (frameStage.equals("error_part_t1")) {
					finalValue = BleHistoryDataUtil.getDataAckCommand();
				} else if (frameStage.equals("error_part_sleep")) {
					finalValue = BleHistoryDataUtil.getEndAckCommand();
				}
			} else {
				LogUtils.logError("同步失败", "包有误");
				onSyncError();
				finalValue = null;
			}
		} else if (frameStage.equals("crc_error")) {
			bleService.stopHistory();
			if (crcRetries < 3) {
				crcRetries++;
				if (lastFrame != null) {
					// This mutates the stored array, so any later resend of lastFrame also carries
					// the high bit. Each CRC retry resends it.
					lastFrame[0] |= 0x80;
					finalValue = lastFrame;
				} else {
					finalValue = null;
				}
			} else {
				LogUtils.logError("总数据丢失了", "CRC有误");
				onSyncError();
				finalValue = null;
			}
		}
		// At most one command goes out per frame. Partial frames and exhausted retries send
		// nothing.
		if (finalValue != null) {
			bleService.addCommand(finalValue, false);
		}
	}


}
