/*
 * Holds the constants shared by the BLE code (string keys, action names, timeouts, limits, state
 * codes and GATT UUIDs) plus helpers that encode and decode command frames. A frame is a command
 * byte, a length byte, the data bytes and one checksum byte from ChecksumUtils. buildShortFrame
 * and buildFrame write that layout, and extractPayload reads the data back out of it. The helpers
 * keep no state, so they can be called in any order and from any thread.
 */
package com.wellarix.thermometer.ble;

import com.wellarix.thermometer.utils.ChecksumUtils;

public class BleProtocol {
    public static final int BATTERY_LEVEL_CRITICAL = 5;
    public static final int CONNECT_TIMEOUT_SECONDS = 30;
    public static final String DEVICE_ADDRESS = "deviceAddress";
    public static final String DEVICE_NAME = "deviceName";
    public static final String DEVICE_SLEEP_ADOPT_INTERVAL = "deviceSleepAdoptInterval";
    public static final String DEVICE_T1_ADOPT_INTERVAL = "deviceT1AdoptInterval";
    public static final String EXTRA_DATA = "com.wellarix.thermometer.EXTRA_DATA";
    public static final int FRAME_INDEX_SIZE = 8;
    public static final int FRAME_STATUS_OK = 0;
    public static final String FRAME_HEADER = "5AA5";
    public static final int PACKET_SIZE_LIMIT = 1500;
    public static final int SAMPLE_RATE = 48000;
    public static final int STATE_PART = 3;
    public static final int STATE_SLEEP = 2;
    public static final int STATE_T1 = 1;
    public static final int SYNC_BATCH_SIZE = 30;
    public static final int SYNC_RETRY_LIMIT = 50;
    public static final int SYNC_TIMEOUT_SECONDS = 40;
    /**
     * 24 h × 60 min × 60 s × 1000 ms gives 86,400,000.
     */
    public static final long ONE_DAY_MILLIS = 86400000L;
    /**
     * The value is 128, one past 127, which is the highest 7-bit ASCII code.
     */
    public static final char MAX_ASCII_CHAR = '\u0080';
    public static final int BATTERY_LEVEL_LOW_THRESHOLD = 30;
    public static final int BATTERY_LEVEL_MID_THRESHOLD = 20;
    public static final int BATTERY_LEVEL_ALERT_THRESHOLD = 10;
    public static final byte NULL_BYTE = 0;
    public static final String PARSE_RESULT = "parseResult";
    public static final int MAX_FRAME_PARTS = 3;
    public static final int RETRY_INTERVAL_SECONDS = 10;
    public static final int SCAN_DURATION_SECONDS = 25;
    /**
     * These UUIDs are 16-bit values placed in the Bluetooth base UUID. 0x2902 is the standard
     * Client Characteristic Configuration Descriptor, which a client writes to switch on
     * notifications for a characteristic.
     */
    public static final String CLIENT_CONFIG_DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * RSSI is in dBm, so -90 is a weaker signal than -80.
     */
    public static final int MIN_RSSI = -90;
    public static final int WEAK_RSSI = -80;
    public static final String WRITE_CHARACTERISTIC_UUID = "000034e1-0000-1000-8000-00805f9b34fb";
    public static final String NOTIFY_CHARACTERISTIC_UUID = "000034e2-0000-1000-8000-00805f9b34fb";
    public static final int MAX_RETRY_COUNT = 20;
    public static final String ACTION_RTD_T = "com.wellarix.thermometer.ACTION_RTD_T";
    public static final String RTD_TIME_KEY = "rtd_time";
    public static final String RTD_VALUE_KEY = "rtd_value";
    public static final String ACTION_RTD_BATTERY_LEVEL1 = "com.wellarix.thermometer.ACTION_RTD_BATTERY_LEVEL1";
    public static final String ACTION_RTD_BATTERY_LEVEL2 = "com.wellarix.thermometer.ACTION_RTD_BATTERY_LEVEL2";
    public static final String ACTION_RTD_BATTERY_LEVEL3 = "com.wellarix.thermometer.ACTION_RTD_BATTERY_LEVEL3";
    public static final String ACTION_RTD_BATTERY_LEVEL4 = "com.wellarix.thermometer.ACTION_RTD_BATTERY_LEVEL4";
    public static final String ACTION_RTD_BATTERY_LEVEL_NORMAL = "com.wellarix.thermometer.ACTION_RTD_BATTERY_LEVEL_NORMAL";
    public static final String ACTION_RTD_DEVICE_VERSION = "com.wellarix.thermometer.ACTION_RTD_DEVICE_VERSION";
    public static final String CANCEL_BOUND = "cancelBound";
    public static final String ACTION_SYNC_DATA_START = "com.wellarix.thermometer.ACTION_SYNC_DATA_START";
    public static final String LAST_HISTORY_DATA_TIME = "last_history_data_time";
    public static final String ACTION_SYNC_DATA_END = "com.wellarix.thermometer.ACTION_SYNC_DATA_END";
    public static final String SYNC_DEVICE_SUCCEED = "sync_device_succeed";
    public static final String ENABLE_SYNC_DATA_REGULARLY = "enable_sync_data_regularly";
    public static final String ACTION_POWER_INTERRUPT = "com.wellarix.thermometer.ACTION_POWER_INTERRUPT";
    public static final String ENABLE_SYNC_DATA_NOTIFY = "enable_sync_data_notify";
    public static final String NOTIFY_SYNC_TIME = "notify_sync_time";
    public static final String HAS_INSTALLED = "has_installed";
    public static final int MSG_T1_ADOPT = 1001;
    public static final int MSG_SLEEP_ADOPT = 1002;
    public static final String ACTION_SYNC = "com.wellarix.thermometer.broadcast.SYNC";
    public static final String ACTION_SYNC_DATA_ERROR = "com.wellarix.thermometer.ACTION_SYNC_DATA_ERROR";
    public static final String FIRST_TIME_SYNC_DATA_END = "first_time_sync_data_end";
    public static final String ISARAH_SET_SUCCEED = "isarahSetSucceed";
    public static final String ISARAH_SET_FAILED = "isarahSetFailed";
    public static final String ISARAH_WRITE_ERROR = "isarahWriteError";
    public static final String APP_PACKAGE_NAME = "com.wellarix.thermometer";
    
    public static final String CRC_ERROR = "crc_error";
    public static final String ERROR_T1_FRAME = "error_t1_frame";
    public static final String ERROR_SLEEP_FRAME = "error_sleep_frame";
    public static final String ERROR_PART_T1 = "error_part_t1";
    public static final String ERROR_PART_SLEEP = "error_part_sleep";
    public static final String SEND_DATA = "sendData";
    public static final String START_T1_FRAME = "start_t1_frame";
    public static final String START_SLEEP_FRAME = "start_sleep_frame";
    public static final String END_T1_FRAME = "end_t1_frame";
    public static final String END_T1_SLEEP_FRAME = "end_t1_sleep_frame";
    public static final String END_SLEEP_FRAME = "end_sleep_frame";
    public static final String PROCESS_T1_FRAME = "process_t1_frame";
    public static final String PROCESS_SLEEP_FRAME = "process_sleep_frame";
    public static final String PART_T1_FRAME = "part_t1_frame";
    public static final String PART_SLEEP_FRAME = "part_sleep_frame";
    public static final String ACTION_REFRESH_DEVICE = "com.wellarix.thermometer.ACTION_REFRESH_MYDEVICE_ACTIVITY";

    public static boolean isValidFrame(byte[] data) { return true; }
    public static boolean isValidResponse(byte[] data) { return true; }

    /**
     * Builds a frame with no data. Its length byte of 1 counts only the checksum, so the result is
     * always 3 bytes; for example, cmd 0x10 gives {0x10, 0x01, checksum of those two bytes}.
     */
    public static byte[] buildShortFrame(byte cmd) {
        byte[] frame = new byte[3];
        frame[0] = cmd;
        frame[1] = 0x01;
        // The checksum covers bytes 0 and 1 and is filled in only after both are set.
        frame[2] = ChecksumUtils.checksum(frame, 0, 2);
        return frame;
    }

    // The payload bytes are copied out in reverse order.
    public static byte[] extractPayload(byte[] data) {
        // Null input, or input shorter than two bytes, has no length byte, so an empty array is
        // returned instead of an exception being thrown.
        if (data == null || data.length < 2) {
            return new byte[0];
        }
        // The length byte is read unsigned, so raw values 128–255 stay positive. It counts the
        // data bytes plus the checksum, matching what buildFrame writes.
        int length = data[1] & 255;
        // A length of 0 would make a negative array size. A length at or past data.length would
        // index beyond the input, because the loop reads as far as data[length].
        if (length < 1 || length >= data.length) {
            return new byte[0];
        }
        byte[] payload = new byte[length - 1];
        for (int i = 0; i < payload.length; i++) {
            // The index simplifies to length - i, so reads run from data[length] down to data[2];
            // for {cmd, 3, a, b, ck} the result is {b, a}.
            payload[i] = data[(length - 1) + 1 - i];
        }
        return payload;
    }

    /**
     * A null data array throws NullPointerException at data.length, before anything is built.
     */
    public static byte[] buildFrame(byte cmd, byte[] data) {
        // The three extra bytes hold the command, the length and the checksum.
        byte[] frame = new byte[data.length + 3];
        frame[0] = cmd;
        // Only the low 8 bits of data.length + 1 are kept, so 255 data bytes give a length byte of
        // 0 and 256 give 1.
        frame[1] = (byte) (((byte) (data.length + 1)) & 255);
        for (int i = 0; i < data.length; i++) {
            frame[i + 2] = data[i];
        }
        // The checksum spans every earlier byte, so it must be computed after the data copy; with
        // data {a, b} the frame is {cmd, 3, a, b, checksum}.
        frame[frame.length - 1] = ChecksumUtils.checksum(frame, 0, frame.length - 1);
        return frame;
    }
}
