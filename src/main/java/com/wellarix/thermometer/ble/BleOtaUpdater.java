/*
 * Sends a firmware image to the connected device over BLE, one GATT write at a time, with each
 * write's success callback choosing the next write. The sequence is an empty memDev write, an
 * empty gpioMap write, then blocks of up to 240 bytes, each announced by a two-byte length and
 * sent as 20-byte frames. After the last block it reads memInfo and writes memDev again. On that
 * ack it compares the device's four bytes with the image length. The `step` field holds the
 * sequence position; success or failure ends in restartDevice, whose delayed runnable broadcasts
 * the outcome.
 */
package com.wellarix.thermometer.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;

import com.wellarix.thermometer.activity.SmartPregnancyApplication;
import com.wellarix.thermometer.entity.ble.DeviceStatus;
import com.wellarix.thermometer.preferences.DeviceStore;
import com.wellarix.thermometer.utils.ByteUtils;
import com.wellarix.thermometer.utils.LogUtils;

/**
 * 固件升级Updater
 * */

public class BleOtaUpdater implements OtaCallback{

    private BLeService bleService = null;

    /**
     * 升级进度回调
     * */
    public interface ProgressListener{
        /**
         * Called with bytes written so far and the running total estimate; neither is capped, so
         * process can exceed total.
         */
        void onProgress(int process, int total);
    }

    /**
     * Static, so one listener is shared by every updater instance.
     */
    private static ProgressListener progressListener;


    /**
     * Position in the write sequence; gattCallback reads it to decide what an ack or read result
     * means.
     */
    private enum OtaStep
    {
        OTA_MEM_DEV,
        OTA_GPIO_MAP,
        OTA_PATCH_LEN,
        OTA_PATCH_DATA,
        OTA_END_TRANSFER,
        OTA_REBOOT,
        OTA_PATCH_DATA_ENUM,
        OTA_NULL

    }

    /**
     * Image bytes loaded in onStart; null after resetState.
     */
    private byte[] firmwareImage = null;
    private int imageLength = 0;
    /**
     * Start index in firmwareImage of the block currently being sent.
     */
    private int blockOffset  = 0;
    private int blockLength  = 0;
    /**
     * Index of the next 20-byte frame within a full 240-byte block; only the short final block
     * uses sentBytes instead.
     */
    private int frameOfBlock  = 0;
    private int sentBytes = 0;
    private Handler handler = new  Handler();
    private Handler timeoutHandler = new Handler();
    /**
     * Four bytes read from memInfo after the last block, compared with the image length once the
     * end-transfer write is acknowledged.
     */
    private byte[] memDevBytes = new byte[4];
    /**
     * When true, failed write statuses are ignored; set by abort and restartDevice and cleared in
     * onStart.
     */
    private boolean aborted = false;
    private OtaStep step;
    private String errorMessage = "";
    /**
     * Progress denominator; starts at 1 so a listener dividing by it never divides by zero before
     * onStart sets it.
     */
    private int totalLength = 1;
    private int sentTotal = 0;

    /**
     * Added once to totalLength in onStart and to the final progress value on success.
     */
    private int headerSize = 1200;

    private Runnable startRunnable;
    private Runnable finishRunnable;

    public BleOtaUpdater(final BLeService bleService) {
        this.bleService = bleService;

        // Posted 800 ms after startUpgradeDelayed is called.
        startRunnable = new Runnable() {
            @Override
            public void run() {
                BleOtaUpdater.this.onStart();
            }
        };

        // Runs 9 s after restartDevice and broadcasts success or error from the shared otaState;
        // any other state broadcasts nothing.
        finishRunnable = new Runnable() {
            @Override
            public void run() {
                if (SmartPregnancyApplication.deviceStatus.otaState == DeviceStatus.State.SUCCEED){
                    bleService.broadcastAction("com.wellarix.smartpregnancy.ACTION_OTA_SUCCEED");
                    // On success it reports sentTotal plus headerSize and then resets both
                    // counters for the next run.
                    if (BleOtaUpdater.progressListener != null)
                        BleOtaUpdater.progressListener.onProgress(sentTotal + headerSize, totalLength);
                    sentTotal = 0;
                    totalLength = 1;
                }else if(SmartPregnancyApplication.deviceStatus.otaState == DeviceStatus.State.FAILED){
                    bleService.broadcastString("com.wellarix.smartpregnancy.ACTION_OTA_ERROR", errorMessage);
                }
            }
        };
    }

    /**
     * Clears only transfer buffers and counters; step, aborted, retryCount and the progress totals
     * keep their values.
     */
    private void resetState() {
        firmwareImage = null;
        imageLength = 0;
        blockOffset  = 0;
        blockLength  = 0;
        frameOfBlock  = 0;
        sentBytes = 0;
    }

    /**
     * Counts memInfo re-reads when the result is not four bytes; also zeroed when the length check
     * fails.
     */
    private int retryCount = 0;
    /**
     * Reads memInfo on a background thread after 100 ms; the result arrives in onReadResult under
     * the current step.
     */
    private void readMemInfo() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                bleService.readChara(bleService.memInfoCharacteristic);

                LogUtils.logWarn("", "read Mem Info ...");
            }
        }).start();
    }

    /**
     * Drives the whole transfer: every successful write advances according to step, so each new
     * write waits for the previous ack.
     */
    BLeService.GattListener gattCallback = new BLeService.GattListener() {
        @Override
        public void onWriteResult(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtils.logWarn("","--onCharacteristicWrite status: " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (step == OtaStep.OTA_MEM_DEV) {
                    // Second step: an empty write to gpioMap, whose ack starts the first block.
                    writeCharacteristic(BleOtaUpdater.this.bleService.gpioMapCharacteristic, new byte[]{});
                    step = OtaStep.OTA_GPIO_MAP;
                } else if (step == OtaStep.OTA_GPIO_MAP) {
                    writeBlockLength();
                } else if (step == OtaStep.OTA_END_TRANSFER) {

                    // Reverses the bytes so the big-endian helper reads them as little-endian,
                    // e.g. {0xF4,0x01,0,0} gives 500, which must equal the image length.
                    byte checked[] = new byte[]{memDevBytes[3], memDevBytes[2], memDevBytes[1], memDevBytes[0]};

                    LogUtils.logWarn("", "" + ByteUtils.bytesToIntBigEndian(checked) + " sendLen = " + BleOtaUpdater.this.firmwareImage.length);
                    if (ByteUtils.bytesToIntBigEndian(checked) != BleOtaUpdater.this.firmwareImage.length){
                        retryCount = 0;
                        LogUtils.logWarn("","");
                        BleOtaUpdater.this.errorMessage = "";
                        onFailed();
                    }else {
                        onSucceed();
                    }

                } else if (step == OtaStep.OTA_PATCH_LEN) {
                    // A full block is sent as exactly 12 frames of 20 bytes (12 × 20 = 240), one
                    // per ack.
                    if (blockLength == 240) {
                        if (frameOfBlock < 12) {
                            byte[] fram = new byte[20];
                            for (int j = 0; j < 20; j++) {
                                fram[j] = firmwareImage[blockOffset + frameOfBlock * 20 + j];
                            }
                            writeCharacteristic(BleOtaUpdater.this.bleService.patchDataCharacteristic, fram);
                            step = OtaStep.OTA_PATCH_LEN;
                            frameOfBlock++;
                            LogUtils.logWarn("", "writeBlockData: mBlockLength = " + blockLength + ", mFrameOfBlock = " + frameOfBlock + ", mBlockOffset = " + blockOffset + ", mImgLength = " + imageLength);
                        } else {
                            // After the twelfth frame's ack, move to the next block and announce
                            // its length.
                            frameOfBlock = 0;
                            blockOffset += 240;
                            writeBlockLength();
                        }

                    } else {
                        LogUtils.logWarn("", "mSendBytes = " + sentBytes + ", mBlockLength = " + blockLength + ", mBlockOffset = " + blockOffset);
                        // Only the final short block reaches here; for an image of exactly n × 240
                        // bytes the last length written is 0, so sentBytes 0 equals blockLength
                        // and the read starts.
                        if (sentBytes == blockLength) {
                            // The 200 ms pause runs on a new thread before memInfo is read under
                            // OTA_PATCH_DATA_ENUM.
                            if (blockOffset == BleOtaUpdater.this.imageLength) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(200);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        step = OtaStep.OTA_PATCH_DATA_ENUM;
                                        BleOtaUpdater.this.bleService.readChara(BleOtaUpdater.this.bleService.memInfoCharacteristic);
                                        LogUtils.logWarn("", "read Mem Info ...");
                                    }
                                }).start();

                            }
                        } else if (sentBytes < blockLength) {

                            // Final block: full frames while more than 20 bytes remain, then one
                            // short frame, e.g. a 50-byte block sends 20, 20, 10.
                            if (blockLength - sentBytes <= 20) {
                                byte[] fram = new byte[blockLength - sentBytes];
                                for (int j = 0; j < blockLength - sentBytes; j++) {
                                    fram[j] = firmwareImage[blockOffset + frameOfBlock * 20 + j];
                                }
                                writeCharacteristic(BleOtaUpdater.this.bleService.patchDataCharacteristic, fram);
                                sentBytes += (blockLength - sentBytes);
                                // blockOffset now equals imageLength, so the next ack takes the
                                // read branch above.
                                blockOffset += sentBytes;
                            } else {
                                byte[] fram = new byte[20];
                                for (int j = 0; j < 20; j++) {
                                    fram[j] = firmwareImage[blockOffset + frameOfBlock * 20 + j];
                                }
                                writeCharacteristic(BleOtaUpdater.this.bleService.patchDataCharacteristic, fram);
                                frameOfBlock++;
                                sentBytes += 20;
                            }

                            LogUtils.logWarn("", "writeBlockData: mBlockLength = " + blockLength + ", mFrameOfBlock = " + frameOfBlock + ", mBlockOffset = " + blockOffset + ", mImgLength = " + imageLength);
                        } else {
                            LogUtils.logWarn("", "...................mSendBytes > mBlockLength error");
                            errorMessage = "Send More";
                            onFailed();
                        }
                    }
                }
            } else {
                // Write errors after abort or restartDevice are ignored, so the reboot write does
                // not trigger a second failure.
                if (!aborted) {
                    LogUtils.logWarn("", "................... write error");
                    errorMessage = "write status: " + status;
                    onFailed();
                }
            }
        }

        @Override
        public void onReadResult(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            byte[] data = characteristic.getValue();

            if (step == OtaStep.OTA_PATCH_DATA_ENUM) {
                LogUtils.logError("", "..................OTA_PATCH_DATA_ENUM");
                // A result that is not four bytes is re-read up to three times, then the transfer
                // fails.
                if (data.length != 4) {
                    if (retryCount++ < 3) {
                        LogUtils.logError("", "..................readMemInfo");
                        readMemInfo();
                    } else {
                        errorMessage = "notify : " + data[0];
                        onFailed();
                    }
                } else {
                    LogUtils.logError("", "...................发送memdev 结束传送");
                    memDevBytes = data;
                    retryCount = 0;
                    // The memDev write that ends the transfer; its ack runs the length check.
                    writeCharacteristic(BleOtaUpdater.this.bleService.memDevCharacteristic, new byte[]{});
                    step = OtaStep.OTA_END_TRANSFER;
                }
            }
        }

        @Override
        public void onNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean isRead) {
                byte[] data = characteristic.getValue();
                LogUtils.logWarn("","notify = " + data[0]);
                // Notification values 7–8 and 17–21 end the transfer as failed, at any step.
                if ((data[0] > 6 && data[0] < 9 ) || (data[0] > 16 && data[0] < 22)) {
                    step = OtaStep.OTA_NULL;
                    errorMessage = "notify : " + data[0];
                    onFailed();

                }
        }
    };

    /**
     * Registers the callback and starts at once if connected; returns false when there is no
     * service or no connection.
     */
    public boolean startUpgradeNow() {
        if (bleService != null){
            bleService.setGattListener(gattCallback);
            if(bleService.isConnected()){
                sentTotal = 0;
                retryCount = 0;
                onStart();
                return true;
            }else {
                return false;
            }

        }else {
            return false;
        }


    }

    @Override
    public void onSucceed() {
        // Success and failure both go through restartDevice; the broadcast comes later from
        // finishRunnable.
        SmartPregnancyApplication.deviceStatus.otaState = DeviceStatus.State.SUCCEED;

        restartDevice();
    }

    @Override
    public void onStart() {
        SmartPregnancyApplication.deviceStatus.otaState = DeviceStatus.State.START;

        // A null result here is reported as an image error and still ends in restartDevice.
        firmwareImage = OtaUtil.readFileBytes(DeviceStore.getFirmwarePath(bleService.getBaseContext()));

        LogUtils.logWarn("","serverImgPth");

        if (firmwareImage == null){// 无升级固件
            LogUtils.logWarn("","Img size is zero!");
            bleService.broadcastString("com.wellarix.smartpregnancy.ACTION_OTA_ERROR", "Img error");
            restartDevice();

        }else {
            imageLength = firmwareImage.length;
            // Length plus 8 plus headerSize; each writeBlockLength then adds its blockLength on
            // top.
            totalLength = firmwareImage.length + 8  + headerSize;
            onDoing();
            // Cleared after the first write is queued, so write errors from then on count as
            // failures.
            aborted = false;
        }
    }

    @Override
    public void onDoing() {
        SmartPregnancyApplication.deviceStatus.otaState = DeviceStatus.State.DOING;
        sendMemDevCommand();
    }

    @Override
    public void onFailed() {
        SmartPregnancyApplication.deviceStatus.otaState = DeviceStatus.State.FAILED;
        restartDevice();
    }

    /**
     * Marks the transfer aborted, drops the image and writes memDev; unlike restartDevice it sets
     * no step, broadcast or timer.
     */
    public void abort() {
        aborted = true;
        resetState();
        writeCharacteristic(bleService.memDevCharacteristic, new byte[]{});
    }

    /**
     * Same checks as startUpgradeNow, but onStart runs 800 ms later through startRunnable.
     */
    public boolean startUpgradeDelayed() {
        if (bleService != null) {
            bleService.setGattListener(gattCallback);
            if (bleService.isConnected()) {
                sentTotal = 0;
                retryCount = 0;
                handler.postDelayed(startRunnable, 800);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static void setProgressListener(ProgressListener progressListener) {
        BleOtaUpdater.progressListener = progressListener;
    }

    /**
     * Every write goes through here, so sentTotal counts all bytes written, length and empty
     * commands included.
     */
    private void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        bleService.writeChara(characteristic, value);
        sentTotal += value.length;
        if (progressListener != null)
            progressListener.onProgress(sentTotal, totalLength);
    }

    /**
     * Sets step to OTA_REBOOT, which no ack branch handles, so the memDev write's ack starts
     * nothing further.
     */
    private void restartDevice() {
        aborted = true;
        resetState();
        step = OtaStep.OTA_REBOOT;
        writeCharacteristic(bleService.memDevCharacteristic, new byte[]{});
        bleService.broadcastAction("com.wellarix.smartpregnancy.ACTION_RESTART_DEVICE");
        // The 9 s delay gives the reboot time before the outcome is broadcast.
        timeoutHandler.postDelayed(finishRunnable, 9000);
    }

    private void sendMemDevCommand() {
        writeCharacteristic(bleService.memDevCharacteristic, new byte[]{});
        step = OtaStep.OTA_MEM_DEV;
    }

    private void writeBlockLength() {
        // Offset equal to imageLength still writes a zero length, which ends the transfer as
        // traced above.
        if ((blockOffset <= imageLength)) {
            if (imageLength - blockOffset >= 240) {
                blockLength = 240;
                writeCharacteristic(bleService.patchLengthCharacteristic, toLengthBytes(blockLength));
            } else {
                blockLength = imageLength - blockOffset;
                writeCharacteristic(bleService.patchLengthCharacteristic, toLengthBytes(blockLength));
            }
            step = OtaStep.OTA_PATCH_LEN;
            // Grows the progress total by each block, so the denominator rises during the
            // transfer.
            totalLength += blockLength;
            LogUtils.logWarn("", "writeBlockLength: mBlockLength = " + blockLength + ", mBlockOffset = " + blockOffset + ", mImgLength = " + imageLength);

        }
    }

    // Two-byte little-endian block length
    private byte[] toLengthBytes(int length) {
        // Low byte first, e.g. 240 gives {0xF0, 0x00} and 300 gives {0x2C, 0x01}.
        return new byte[]{(byte) (length & 0xff), (byte) (length >> 8 & 0xff)};
    }

}
