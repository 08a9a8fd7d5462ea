/*
 * Reassembles history records that the thermometer sends over BLE and turns them into temperature,
 * sleep and combined lists. parseFrame is the entry point for each received frame. A start frame
 * (first byte 0x30 or 0x33) fills the matching HistoryBuffer's metadata and selects which parser
 * handles the data frames that follow. Data frames are copied 18 bytes at a time into a 450-byte
 * part buffer, which is stored in packets once its CRC passes. The buffers, lists and partSn are
 * static state shared by every method, and reset() clears all of them. The read, convert and save
 * methods decode whatever packets hold at the time they are called.
 */
package com.wellarix.thermometer.ble;

import com.wellarix.thermometer.entity.ble.DeviceAdoptInterval;
import com.wellarix.thermometer.entity.ble.DeviceHistoryData;
import com.wellarix.thermometer.entity.ble.DeviceStartFrame;
import com.wellarix.thermometer.entity.db.MTempreature;
import com.wellarix.thermometer.entity.db.SleepBean;
import com.wellarix.thermometer.entity.db.TemperatureBean;
import com.wellarix.thermometer.utils.ByteUtils;
import com.wellarix.thermometer.utils.DataExporter;
import com.wellarix.thermometer.utils.DateUtils;
import com.wellarix.thermometer.utils.LogUtils;
import com.wellarix.thermometer.utils.PrintLogUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BleHistoryDataUtil {

    public static final String TAG = "BleHistoryDataUtil";

    /**
     * Rebuilt by buildHistoryList, which pairs temperatureList and sleepList entries at the same
     * index; saveHistory exports it.
     */
    public static List<DeviceHistoryData> historyDataList = new ArrayList<>();// Resolved data set(T1+Sleep)
    /**
     * Filled by readTemperatureData; entry i is stamped start time + (i + 1) intervals.
     */
    public static List<TemperatureBean> temperatureList = new ArrayList<>();// T1 list
    public static List<SleepBean> sleepList = new ArrayList<>();// Sleep list

    public static final float TEMP_THRESHOLD = 52.8f;

    /**
     * State for one history stream (T1 or sleep) during receive and decode: frame holds the
     * start-frame metadata, assembledFrame the part being built, and packets the finished parts in
     * part order.
     */
    public static class HistoryBuffer {
        public DeviceStartFrame frame = new DeviceStartFrame();
        byte[] assembledFrame;  // assemble pkg
        /**
         * Running sample count while frames arrive, 9 per full frame and summed across all parts;
         * the decoders reuse it as the output index, starting from 0.
         */
        int sum = 0;            // FrameCount
        /**
         * Millisecond timestamp, advanced by one interval for each decoded sample.
         */
        long currentTime = 0;
        /**
         * Each element is one CRC-checked 450-byte part, stored at position calcPackageCount(sum)
         * - 1.
         */
        ArrayList<byte[]> packets = new ArrayList<>();      // frame list
    }

    public static HistoryBuffer sleepBuffer = new HistoryBuffer();
    public static HistoryBuffer t1Buffer = new HistoryBuffer();

    private enum DataType {
        TypeT1,
        TypeSleep,
        TypeNull,
    }

    public static final byte CMD_T1_START = (byte) 0x10;
    public static final byte CMD_T1_DATA = (byte) 0x13;

    public static final byte FRAME_EMPTY = (byte) 0x00;
    public static final byte FRAME_CRC_FLAG = (byte) 0xC0;

    /**
     * Twenty zero bytes; once the 2-byte header is skipped, 18 zero bytes fill the slot of a
     * missing frame.
     */
    public static final byte[] EMPTY_PAYLOAD = new byte[20];

    // Sleep end tag :0xA5 0x5A
    // Sleep frame header tag :0x33

    public static final byte HEADER_T1 = (byte) 0x30;// init temperature
    public static final byte HEADER_SLEEP = (byte) 0x33;// sleep

    /**
     * Set by the last start frame, and data frames are routed by it; the initial TypeT1 sends data
     * frames seen before any start frame to parseT1Frame.
     */
    private static DataType currentType = DataType.TypeT1;

    /**
     * Sample count from the most recent start frame of either stream.
     */
    public static int lastDataNumber = 0;

    public static String decodeFrameToHex(byte[] data) {
        return ByteUtils.bytesToHexString(BleProtocol.extractPayload(data));
    }

    /**
     * The intervals are in seconds, since the decoders advance timestamps by interval × 1000 ms.
     */
    public static DeviceAdoptInterval getAdoptInterval() {
        DeviceAdoptInterval adopt = new DeviceAdoptInterval();
        adopt.t1AdoptInterval = t1Buffer.frame.getAdoptInterval();
        adopt.sleepAdoptInterval = sleepBuffer.frame.getAdoptInterval();
        return adopt;
    }

    /**
     * Counts come from the last parsed start frames and are 0 after reset().
     */
    public static boolean hasHistoryData() {
        return t1Buffer.frame.getDataNumber() != 0
                || sleepBuffer.frame.getDataNumber() != 0;
    }

    public static boolean hasT1Data() {
        return t1Buffer.frame.getDataNumber() != 0;
    }

    /**
     * Pairs the two decoded lists index by index and stops at the shorter one, so 100 temperatures
     * and 90 sleep entries give 90 rows; date and T1 come from the temperature entry. Both read
     * methods must run first, otherwise the result is empty.
     */
    private static void buildHistoryList() {
        historyDataList.clear();
        int l = temperatureList.size();
        int sl = sleepList.size();
        if (l > sl) {
            l = sl;
        }
        for (int i = 0; i < l; i++) {
            DeviceHistoryData historyData = new DeviceHistoryData();
            historyData.setDateTime(temperatureList.get(i).getTime());
            historyData.setT1(temperatureList.get(i).getValue());
            historyData.setSleepState(sleepList.get(i).getSleepState());
            historyData.setMoveTimes(sleepList.get(i).getMoveTimes());
            historyDataList.add(i, historyData);
        }
    }

    public static void readSleepData() {
        sleepList.clear();
        fillSleepList(sleepBuffer, sleepList);
        PrintLogUtils.traceLog.append("Sleep read successfully. \n\n");
    }

    public static void readTemperatureData() {
        temperatureList.clear();
        fillTemperatureList(t1Buffer, temperatureList);
        PrintLogUtils.traceLog.append("Temperature read successfully. \n\n");

    }

    public static List<MTempreature> getTemperatureRecords() {
        return convertT1Records(t1Buffer);
    }

    /**
     * Each request is a short frame that BleProtocol.buildShortFrame builds around one command
     * byte.
     */
    public static byte[] getT1StartCommand() {
        return BleProtocol.buildShortFrame(CMD_T1_START);
    }

    public static byte[] getT1DataCommand() {
        return BleProtocol.buildShortFrame(CMD_T1_DATA);
    }

    public static byte[] getSleepStartCommand() {
        return BleProtocol.buildShortFrame(HEADER_SLEEP);
    }

    public static byte[] getSleepDataCommand() {
        return BleProtocol.buildShortFrame(HEADER_T1);
    }

    public static byte[] getDataAckCommand() {
        return BleProtocol.buildShortFrame((byte) 0x93);
    }

    public static byte[] getEndAckCommand() {
        return BleProtocol.buildShortFrame((byte) 0x90);
    }

    /**
     * Returns all three buffers, partSn and the decoded lists to their empty state; the existing
     * frame objects are zeroed through setters rather than replaced.
     */
    public static void reset() {
        partSn = 0;
        if (t1Buffer != null) {
            t1Buffer.sum = 0;
            t1Buffer.currentTime = 0;
            t1Buffer.packets.clear();
            t1Buffer.assembledFrame = null;
            t1Buffer.frame.setAdoptInterval(0);
            t1Buffer.frame.setDataNumber(0);
            t1Buffer.frame.setPkgNumber(0);
            t1Buffer.frame.setStartTime(0);
        }

        if (sleepBuffer.packets != null) {
            sleepBuffer.sum = 0;
            sleepBuffer.currentTime = 0;
            sleepBuffer.packets.clear();
            sleepBuffer.assembledFrame = null;
            sleepBuffer.frame.setAdoptInterval(0);
            sleepBuffer.frame.setDataNumber(0);
            sleepBuffer.frame.setPkgNumber(0);
            sleepBuffer.frame.setStartTime(0);
        }

        if (extraBuffer != null) {
            extraBuffer.sum = 0;
            extraBuffer.currentTime = 0;
            extraBuffer.packets.clear();
            extraBuffer.assembledFrame = null;
            extraBuffer.frame.setAdoptInterval(0);
            extraBuffer.frame.setDataNumber(0);
            extraBuffer.frame.setPkgNumber(0);
            extraBuffer.frame.setStartTime(0);
        }

        if (temperatureList != null && temperatureList.size() > 0) {
            temperatureList.clear();
        }
        if (sleepList != null && sleepList.size() > 0) {
            sleepList.clear();
        }
        if (historyDataList != null && historyDataList.size() > 0) {
            historyDataList.clear();
        }
    }

    /**
     * appendPayload also uses it to place frame n at offset (n - 1) × 18 of the part buffer.
     */
    private static int partSn = 0;  // sequence number of the frame within the current part

    private static void resetPartSn(HistoryBuffer buffer) {
        partSn = 0;
    }

    /**
     * Decodes each stored part as 2-byte samples, least significant byte first, up to that part's
     * 0x5A 0xA5 tag. The bytes go high byte first to ByteUtils.bytesToShort and the result is
     * divided by 100 and rounded to two decimals, so 3700 gives 37.0.
     */
    private static void fillTemperatureList(HistoryBuffer buffer, List<TemperatureBean> list) {
        if (buffer != null && buffer.frame.getDataNumber() != 0) {
            byte[] temperature = new byte[2];
            int interval = buffer.frame.getAdoptInterval();
            buffer.sum = 0;
            buffer.currentTime = buffer.frame.getStartTime();
            for (int i = 0; i < buffer.packets.size(); i++) {
                // The tag check breaks only this inner loop, so decoding goes on with the next
                // part.
                for (int j = 0; j < buffer.packets.get(i).length; j += 2) {
                    temperature[0] = buffer.packets.get(i)[j + 1];
                    temperature[1] = buffer.packets.get(i)[j];

                    if (temperature[0] == (byte) 0xA5
                            && temperature[1] == (byte) 0x5A) {
                        break;
                    }
                    TemperatureBean temperatureBean = new TemperatureBean();
                    double v = ByteUtils.bytesToShort(temperature) / 100.0;
                    v = new BigDecimal(v).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    temperatureBean.setValue(String.valueOf(v));

                    // The first sample is stamped one interval after the start time: start T with
                    // interval 60 gives T + 60000 ms.
                    buffer.currentTime = interval * 1000 + buffer.currentTime;

                    temperatureBean.setTime(DateUtils.formatTime(buffer.currentTime));
                    list.add(buffer.sum, temperatureBean);
                    buffer.sum++;
                }
            }
        }
        PrintLogUtils.traceLog.append("Temperature read successfully. \n\n");
    }

    /**
     * Reads a start frame whose second byte must be 0x0b, otherwise returns null. Bytes 2–5 hold
     * the start time in seconds, 6–7 the interval and 8–11 the sample count, each least
     * significant byte first, so the bytes are reversed before conversion.
     */
    private static DeviceStartFrame parseStartFrame(byte[] frame) {
        LogUtils.logWarn(TAG, "parseStartFrame, data=" + ByteUtils.bytesToHexString(frame));

        DeviceStartFrame startFrame = new DeviceStartFrame();
        if (frame[1] != 0x0b) {
            return null;
        }
        byte[] timeBytes = {frame[5], frame[4], frame[3], frame[2]};
        // The long literal keeps the seconds-to-milliseconds multiplication from overflowing int.
        long timeLong = ByteUtils.bytesToIntBigEndian(timeBytes) * 1000L;
        startFrame.setStartTime(timeLong);

        byte[] intervalBytes = {frame[7], frame[6]};
        String str = ByteUtils.bytesToHexString(intervalBytes);
        // Parsing the 4-digit hex string gives an unsigned value from 0 to 65535, unlike a signed
        // short.
        int interval = Integer.parseInt(str, 16);
        startFrame.setAdoptInterval(interval);

        byte[] dataNumberBytes = {frame[11], frame[10], frame[9], frame[8]};
        int dataNum = ByteUtils.bytesToIntBigEndian(dataNumberBytes);
        startFrame.setDataNumber(dataNum);

        // pkgNumber is left unset when the count is 0; parseFrame treats that case as an immediate
        // end.
        if (dataNum != 0) {
            startFrame.setPkgNumber(calcPackageCount(dataNum));
        }
        lastDataNumber = dataNum;

        LogUtils.logError("历史时间开始", "开始:" + DateUtils.formatTime(timeLong) + "=====" + dataNum);

        return startFrame;
    }

    /**
     * Rebuilds the combined list and exports it, with the formatted T1 start time appended to the
     * file name; nothing is written when either decoded list is empty.
     */
    public static void saveHistory(String filename) {
        buildHistoryList();
        if (historyDataList.size() > 0) {
            filename = filename + DateUtils.formatTime(t1Buffer.frame.getStartTime());
            DataExporter.exportExcel(historyDataList, filename);
        } else {
            LogUtils.logWarn(TAG, "mProcessFrame.size() == 0");
        }
    }

    /**
     * Same walk as fillTemperatureList. A sample counts as sleeping (1) when both top bits of its
     * high byte are set, and its whole 16-bit value, flag bits included, is stored as the move
     * count.
     */
    private static void fillSleepList(HistoryBuffer buffer, List<SleepBean> list) {
        if (buffer == null || buffer.frame.getDataNumber() == 0) return;
        byte[] temperature = new byte[2];
        int interval = buffer.frame.getAdoptInterval();
        buffer.sum = 0;
        buffer.currentTime = buffer.frame.getStartTime();
        for (int i = 0; i < buffer.packets.size(); i++) {
            for (int j = 0; j < buffer.packets.get(i).length; j += 2) {
                temperature[0] = buffer.packets.get(i)[j + 1];
                temperature[1] = buffer.packets.get(i)[j];

                if (temperature[0] == (byte) 0xA5
                        && temperature[1] == (byte) 0x5A) {
                    break;
                }
                SleepBean sleepBean = new SleepBean();
                // ~0x3f as a byte is 0xC0, so high byte 0xC3 gives state 1 and 0x83 gives 0.
                if ((temperature[0] & (byte) (~0x3f)) == FRAME_CRC_FLAG) {
                    sleepBean.setSleepState(1);
                } else {
                    sleepBean.setSleepState(0);
                }
                sleepBean.setMoveTimes(ByteUtils.bytesToShort(new byte[]{temperature[0], temperature[1]}));

                buffer.currentTime = interval * 1000 + buffer.currentTime;

                sleepBean.setTime(DateUtils.formatTime(buffer.currentTime));
                list.add(buffer.sum, sleepBean);
                buffer.sum++;
            }
        }
    }

    /**
     * Drops everything received for the stream, completed parts included, but keeps the
     * start-frame metadata.
     */
    private static void resetPartial(HistoryBuffer buffer) {
        buffer.sum = 0;
        buffer.packets.clear();
        resetPartSn(buffer);
    }

    /**
     * Handles one T1 data frame: byte 0 must be 0xFF and byte 1 is its 1-based sequence number
     * within a part of up to 25 frames. Returns part_t1_frame while a part grows, process_t1_frame
     * when a full part is stored, end_t1_frame after the final part, and an error string when
     * counts, sequence or CRC disagree.
     */
    private static String parseT1Frame(byte[] frame, HistoryBuffer buffer) {
        String frameStr = ByteUtils.bytesToHexString(frame);

        // Sequence gap: with partSn 3 and frame number 6, frames 4 and 5 are filled with zeros and
        // counted as 9 samples each, so partSn reaches 5 and the increment below matches 6. A gap
        // at the start of a part returns "continue" without changing any state.
        if (partSn < frame[1] - 1 && frame[0] == (byte) 0xFF) {
            int num = frame[1] - 1 - partSn;
            LogUtils.logWarn(TAG, "--- T1 part 丢帧数 ---" + num);
            if (partSn == 0) {
                LogUtils.logWarn(TAG, "--- T1 part 丢帧数 ---重复包");
                return "continue";
            } else {
                // fill the missing frames with empty payloads
                for (int i = 0; i < num; i++) {
                    partSn++;
                    appendPayload(buffer, EMPTY_PAYLOAD);
                    buffer.sum += 9;
                }
            }
        }

        partSn++;

        String result = "error_t1_frame";
        if (partSn == frame[1] && frame[0] == (byte) 0xFF) {
            // A frame with no 0x5A 0xA5 tag in its hex form carries 18 bytes, which is 9 samples.
            if (!frameStr.contains("5AA5")) {
                appendPayload(buffer, frame);
                buffer.sum += 9;
                result = "part_t1_frame";
            } else {
                // last data frame
                int index = (frameStr.indexOf("5AA5") / 4);

                buffer.sum = buffer.sum + (index - 1);
                // sum = Total data packet
                if (buffer.sum >= buffer.frame.getDataNumber()) {

                    if (buffer.sum == buffer.frame.getDataNumber()) {

                        appendPayload(buffer, frame);
                        if (BleProtocol.isValidFrame(buffer.assembledFrame)) {
                            // Normal end pkg
                            buffer.packets.add(calcPackageCount(buffer.sum) - 1, buffer.assembledFrame);
                            buffer.sum = 0;
                            LogUtils.logWarn(TAG, "--- T1 end ---");
                            result = "end_t1_frame";
                        } else {

                            // Takes back what this part added, 9 for each of the partSn − 1
                            // earlier frames plus index − 1 for this one, which leaves sum at its
                            // value before the part began.
                            buffer.sum = buffer.sum - (partSn - 1) * 9 - (index - 1);
                            LogUtils.logWarn(TAG, "--- T1 last part crc error --- ");
                            result = "error_part_t1";
                        }
                        resetPartSn(buffer);
                    } else {
                        // receive more data
                        resetPartial(buffer);
                        LogUtils.logWarn(TAG, "--- T1 data rcv more ---");
                    }

                    // 25 pkg,max 450 byte
                } else if (partSn == 25) {
                    appendPayload(buffer, frame);
                    if (BleProtocol.isValidFrame(buffer.assembledFrame)) {
                        // Ending
                        buffer.packets.add(calcPackageCount(buffer.sum) - 1, buffer.assembledFrame);
                        // A new array is needed because otherwise the next part would overwrite
                        // the one just stored in packets.
                        t1Buffer.assembledFrame = new byte[450];
                        LogUtils.logWarn(TAG, "--- T1 part over ---");
                        result = "process_t1_frame";
                    } else {
                        buffer.sum = buffer.sum - (partSn - 1) * 9 - (index - 1);
                        LogUtils.logWarn(TAG, "--- T1  part crc error --- ");
                        result = "error_part_t1";
                    }
                    resetPartSn(buffer);

                } else if (calcPackageCount(buffer.sum) == buffer.frame.getPkgNumber()) {
                    resetPartial(buffer);
                    LogUtils.logWarn(TAG, "--- T1 data lost ---");
                } else {
                    buffer.sum = buffer.sum - (partSn - 1) * 9 - (index - 1);
                    resetPartSn(buffer);
                    LogUtils.logWarn(TAG, "--- T1 part lost --- ");
                    result = "error_part_t1";
                }
            }
        }
        // Handling sn error
        else {
            // partSn was already advanced for this rejected frame, which added nothing, so only
            // the partSn − 1 accepted frames are subtracted.
            buffer.sum = buffer.sum - (partSn - 1) * 9;
            resetPartSn(buffer);
            LogUtils.logWarn(TAG, "--- T1 sn error --- ");
            result = "error_part_t1";
        }
        LogUtils.logWarn(TAG, "--- T1 mPartPkgFrameSn = " + partSn
                + " - sum = " + buffer.sum + " ---");

        return result;
    }

    /**
     * Walks packets the way fillTemperatureList does but builds a new list. Each record takes the
     * ByteUtils.bytesToShort12 value / 100 plus 5.0, rounded to two decimals; the move count is
     * twice the high nibble, the date is cut to its first 12 characters and the sleep state is 0.
     * Returns null when no samples were announced.
     */
    private static List<MTempreature> convertT1Records(HistoryBuffer buffer) {
        if (buffer == null || buffer.frame.getDataNumber() == 0)
            return null;
        byte[] temperature = new byte[2];
        int interval = buffer.frame.getAdoptInterval();
        buffer.sum = 0;
        buffer.currentTime = buffer.frame.getStartTime();
        List<MTempreature> list = new ArrayList<>();
        for (int i = 0; i < buffer.packets.size(); i++) {
            for (int j = 0; j < buffer.packets.get(i).length; j += 2) {
                temperature[0] = buffer.packets.get(i)[j + 1];
                temperature[1] = buffer.packets.get(i)[j];

                if (temperature[0] == (byte) 0xA5
                        && temperature[1] == (byte) 0x5A) {
                    break;
                }
                double temp = ByteUtils.bytesToShort12(temperature);
                temp /= 100.0;
                buffer.currentTime = interval * 1000 + buffer.currentTime;

                String date = DateUtils.formatTime(buffer.currentTime);

                int moveTime = ByteUtils.getHighNibble(temperature);
                double temp1 = new BigDecimal(temp + 5.0).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                MTempreature mTempreature = new MTempreature();
                mTempreature.date = date.substring(0, 12);
                mTempreature.temperature1 = (float) temp1;
                mTempreature.sleepState = 0;
                mTempreature.moveTimes = moveTime * 2;
                list.add(buffer.sum, mTempreature);
                buffer.sum++;
            }
        }
        return list;
    }

    /**
     * Ceiling of sum / 223 with a minimum of 1: 0 and 223 give 1, 224 gives 2, 500 gives 3.
     */
    private static int calcPackageCount(int sum) {
        int oneTimePkgCount = sum / 223;
        if (oneTimePkgCount == 0) {
            return 1;
        } else {
            if (sum % 223 != 0) {
                oneTimePkgCount += 1;
            }
            return oneTimePkgCount;
        }
    }

    // Copies the frame into the assembled buffer at the slot of the current frame sequence number
    private static void appendPayload(HistoryBuffer buffer, byte[] data) {
        // Data frames that arrive before any start frame has allocated the buffer are dropped
        // here.
        if (buffer.assembledFrame == null) {
            return;
        }
        // Remove header
        int j = 0;
        // Copying stops at the array end; 25 frames × 18 bytes fill exactly the 450 bytes.
        for (int i = 2; i < data.length; i++, j++) {
            int pos = (partSn - 1) * 18 + j;
            if (pos < 0 || pos >= buffer.assembledFrame.length) {
                break;
            }
            buffer.assembledFrame[pos] = data[i];
        }
    }

    /**
     * Applies the sequence, gap, tag, count and CRC rules of parseT1Frame to the sleep stream and
     * returns the *_sleep_* counterparts of its results.
     */
    private static String parseSleepFrame(byte[] frame, HistoryBuffer buffer) {
        String frameStr = ByteUtils.bytesToHexString(frame);

        if (partSn < frame[1] - 1 && frame[0] == (byte) 0xFF) {
            int num = frame[1] - 1 - partSn;
            LogUtils.logWarn(TAG, "--- Sleep part 丢帧数 ---" + num);
            if (partSn == 0) {
                LogUtils.logWarn(TAG, "--- Sleep part 丢帧数 ---重复包");
                return "continue";
            } else {
                // fill the missing frames with empty payloads
                for (int i = 0; i < num; i++) {
                    partSn++;
                    appendPayload(buffer, EMPTY_PAYLOAD);
                    buffer.sum += 9;
                }
            }
        }

        partSn++;

        String result = "error_sleep_frame";
        if (partSn == frame[1] && frame[0] == (byte) 0xFF) {
            if (!frameStr.contains("5AA5")) {
                appendPayload(buffer, frame);
                buffer.sum += 9;
                result = "part_sleep_frame";
            } else {
                // last data frame
                int index = (frameStr.indexOf("5AA5") / 4);

                buffer.sum = buffer.sum + (index - 1);
                // sum = Total data packet
                if (buffer.sum >= buffer.frame.getDataNumber()) {

                    if (buffer.sum == buffer.frame.getDataNumber()) {

                        appendPayload(buffer, frame);
                        if (BleProtocol.isValidFrame(buffer.assembledFrame)) {
                            // Normal end pkg
                            buffer.packets.add(calcPackageCount(buffer.sum) - 1, buffer.assembledFrame);
                            buffer.sum = 0;
                            LogUtils.logWarn(TAG, "--- Sleep end ---");
                            result = "end_sleep_frame";
                        } else {
                            buffer.sum = buffer.sum - (partSn - 1) * 9 - (index - 1);
                            LogUtils.logWarn(TAG, "--- Sleep last part crc error --- ");
                            result = "error_part_sleep";
                        }
                        resetPartSn(buffer);
                    } else {
                        // receive more data
                        resetPartial(buffer);
                        LogUtils.logWarn(TAG, "--- Sleep data rcv more ---");
                    }

                    // 25 pkg,max 450 byte
                } else if (partSn == 25) {
                    appendPayload(buffer, frame);
                    if (BleProtocol.isValidFrame(buffer.assembledFrame)) {
                        // Ending end pkg
                        buffer.packets.add(calcPackageCount(buffer.sum) - 1, buffer.assembledFrame);
                        // A fresh array, so the next part doesn't overwrite the part just stored.
                        sleepBuffer.assembledFrame = new byte[450];
                        LogUtils.logWarn(TAG, "--- Sleep part over ---");
                        result = "process_sleep_frame";
                    } else {
                        buffer.sum = buffer.sum - (partSn - 1) * 9 - (index - 1);
                        LogUtils.logWarn(TAG, "--- Sleep part crc error --- ");
                        result = "error_part_sleep";
                    }
                    resetPartSn(buffer);

                } else if (calcPackageCount(buffer.sum) == buffer.frame.getPkgNumber()) {
                    resetPartial(buffer);
                    LogUtils.logWarn(TAG, "--- Sleep data lost ---");
                } else {
                    buffer.sum = buffer.sum - (partSn - 1) * 9 - (index - 1);
                    resetPartSn(buffer);
                    LogUtils.logWarn(TAG, "--- Sleep part lost --- ");
                    result = "error_part_sleep";
                }
            }
        }
        // Handling sn error
        else {
            buffer.sum = buffer.sum - (partSn - 1) * 9;
            resetPartSn(buffer);
            LogUtils.logWarn(TAG, "--- Sleep sn error --- ");
            result = "error_part_sleep";
        }
        LogUtils.logWarn(TAG, "--- Sleep mPartPkgFrameSn = " + partSn
                + " - sum = " + buffer.sum + " ---");
        return result;
    }

    /**
     * Resolving frames returned from the device
     *
     * @param frame     raw btyes received
     */
    public static String parseFrame(byte[] frame, float threshold) {
        if (frame.length == 0) return null;

        if (frame[0] == HEADER_T1) {
            // CRC check of the start frame
            if (!BleProtocol.isValidResponse(frame)) {
                return "crc_error";
            }

            // When the header check fails, the buffer's frame becomes null and the error string is
            // returned.
            t1Buffer.frame = parseStartFrame(frame);

            if (t1Buffer.frame != null) {
                if (t1Buffer.frame.getDataNumber() == 0) {
                    return "end_t1_frame";
                }
            } else {
                return "error_t1_frame";
            }
            t1Buffer.currentTime = t1Buffer.frame.getStartTime();
            currentType = DataType.TypeT1;
            t1Buffer.assembledFrame = new byte[450];
            return "start_t1_frame";

            // sleep head
        } else if (frame[0] == HEADER_SLEEP) {

            // CRC check of the start frame
            if (!BleProtocol.isValidResponse(frame)) {
                return "crc_error";
            }

            PrintLogUtils.traceLog.append("===> Sleep, ");

            sleepBuffer.frame = parseStartFrame(frame);
            if (sleepBuffer.frame != null) {
                if (sleepBuffer.frame.getDataNumber() == 0) {
                    return "end_sleep_frame";
                }
            } else {
                return "error_sleep_frame";
            }
            sleepBuffer.currentTime = sleepBuffer.frame.getStartTime();
            currentType = DataType.TypeSleep;
            sleepBuffer.assembledFrame = new byte[450];
            return "start_sleep_frame";

        } else {
            if (currentType == DataType.TypeT1) {
                return parseT1Frame(frame, t1Buffer);
            } else if (currentType == DataType.TypeSleep) {
                return parseSleepFrame(frame, sleepBuffer);
            }
        }
        return null;
    }


    // true if the value reaches TEMP_THRESHOLD
    public static boolean isAboveThreshold(float pt) {
        // The comparison is inclusive, so exactly 52.8 returns true.
        return pt >= TEMP_THRESHOLD;
    }

    /**
     * reset() clears it along with the two stream buffers; none of the parsers here write to it.
     */
    public static HistoryBuffer extraBuffer = new HistoryBuffer();
}
