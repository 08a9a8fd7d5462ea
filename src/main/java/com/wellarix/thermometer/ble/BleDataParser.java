/*
 * Builds outgoing command frames and turns incoming frames into strings, keyed on a one-byte type
 * code. The encode methods pass a type and a body to BleProtocol.buildFrame, and the build methods
 * pass a bare type to buildShortFrame. decodePacket reads the first byte of a received frame and
 * routes it. Most types become a hex string of the payload from BleProtocol.extractPayload, type 9
 * becomes a two-decimal number, and type 1 is sliced by its own length byte. The status types 69
 * to 78 all go through one result parser that keeps a static count of failures in a row.
 */
package com.wellarix.thermometer.ble;

import com.wellarix.thermometer.utils.ByteUtils;
import com.wellarix.thermometer.utils.PrintLogUtils;

import java.text.DecimalFormat;

public class BleDataParser {
    /**
     * Each type code is compared with the first byte of a frame; the number in a name is the
     * decimal value of its byte, so TYPE_78 is 0x4e.
     */
    public static final byte TYPE_14 = 14;
    public static final byte TYPE_13 = 13;
    public static final byte TYPE_12 = 12;
    public static final byte TYPE_11 = 11;
    public static final byte TYPE_9 = 9;
    public static final byte TYPE_8 = 8;
    public static final byte TYPE_7 = 7;
    public static final byte TYPE_6 = 6;
    public static final byte TYPE_5 = 5;
    public static final byte TYPE_4 = 4;
    public static final byte TYPE_3 = 3;
    public static final byte TYPE_2 = 2;
    public static final byte TYPE_1 = 1;
    public static final byte TYPE_0 = 0;
    public static final byte TYPE_78 = (byte) 0x4e;
    public static final byte TYPE_77 = (byte) 0x4d;
    public static final byte TYPE_76 = (byte) 0x4c;
    public static final byte TYPE_72 = (byte) 0x48;
    public static final byte TYPE_71 = (byte) 0x47;
    public static final byte TYPE_70 = (byte) 0x46;
    public static final byte TYPE_69 = (byte) 0x45;
    public static final byte TYPE_64 = (byte) 0x40;

    /**
     * Shared by every status type routed to parseSetTimeResult and kept across frames, so failures
     * on types 69 and 78 add to the same count.
     */
    private static int consecutiveSetFailures = 0;

    /**
     * Each encodeTypeNN passes its type byte and the caller's body to BleProtocol.buildFrame; the
     * frame layout is decided there.
     */
    public static byte[] encodeType78(final byte[] bodyBytes) {
        return BleProtocol.buildFrame(TYPE_78, bodyBytes);
    }

    public static byte[] encodeType70(final byte[] bodyBytes) {
        return BleProtocol.buildFrame(TYPE_70, bodyBytes);
    }

    public static byte[] encodeType76(final byte[] bodyBytes) {
        return BleProtocol.buildFrame(TYPE_76, bodyBytes);
    }

    public static byte[] encodeType69(final byte[] bodyBytes) {
        return BleProtocol.buildFrame(TYPE_69, bodyBytes);
    }

    /**
     * Each buildTypeN passes only its type byte to buildShortFrame, with no body.
     */
    public static byte[] buildType11() {
        return BleProtocol.buildShortFrame(TYPE_11);
    }

    public static byte[] buildType7() {
        return BleProtocol.buildShortFrame(TYPE_7);
    }

    public static byte[] buildType8() {
        return BleProtocol.buildShortFrame(TYPE_8);
    }

    public static byte[] buildType4() {
        return BleProtocol.buildShortFrame(TYPE_4);
    }

    public static byte[] buildType5() {
        return BleProtocol.buildShortFrame(TYPE_5);
    }

    public static byte[] buildType1() {
        return BleProtocol.buildShortFrame(TYPE_1);
    }

    public static byte[] buildType2() {
        return BleProtocol.buildShortFrame(TYPE_2);
    }

    public static byte[] buildType3() {
        return BleProtocol.buildShortFrame(TYPE_3);
    }

    public static byte[] buildType9() {
        return BleProtocol.buildShortFrame(TYPE_9);
    }

    public static byte[] buildType13() {
        return BleProtocol.buildShortFrame(TYPE_13);
    }

    public static byte[] buildType0() {
        return BleProtocol.buildShortFrame(TYPE_0);
    }

    public static byte[] buildType14() {
        return BleProtocol.buildShortFrame(TYPE_14);
    }

    public static byte[] buildType6() {
        return BleProtocol.buildShortFrame(TYPE_6);
    }

    public static byte[] buildType12() {
        return BleProtocol.buildShortFrame(TYPE_12);
    }

    /**
     * Takes the same steps as the decodeHexValue methods: payload bytes from extractPayload,
     * rendered by bytesToHexString.
     */
    private static String decodeHexPayload(byte[] frame) {
        return ByteUtils.bytesToHexString(BleProtocol.extractPayload(frame));
    }

    private static String decodeAsciiPayload(byte[] frame) {
        return ByteUtils.bytesToHexString(BleProtocol.extractPayload(frame));
    }

    /**
     * The seven status decoders, for types 69, 70, 71, 72, 76, 77 and 78, all share
     * parseSetTimeResult and its single failure counter.
     */
    private static String decodeStatus71(byte[] frame) {
        return parseSetTimeResult(frame);
    }

    private static String decodeStatus72(byte[] frame) {
        return parseSetTimeResult(frame);
    }

    private static String decodeStatus69(byte[] frame) {
        return parseSetTimeResult(frame);
    }

    private static String decodeStatus77(byte[] frame) {
        return parseSetTimeResult(frame);
    }

    private static String decodeStatus78(byte[] frame) {
        return parseSetTimeResult(frame);
    }

    private static String decodeStatus70(byte[] frame) {
        return parseSetTimeResult(frame);
    }

    private static String decodeStatus76(byte[] frame) {
        return parseSetTimeResult(frame);
    }

    public static byte[] encodeType71(final byte[] bodyBytes) {
        return BleProtocol.buildFrame(TYPE_71, bodyBytes);
    }

    public static byte[] encodeType72(final byte[] bodyBytes) {
        return BleProtocol.buildFrame(TYPE_72, bodyBytes);
    }

    public static byte[] encodeType77(final byte[] bodyBytes) {
        return BleProtocol.buildFrame(TYPE_77, bodyBytes);
    }

    /**
     * Returns null for an empty array and for any first byte not in the switch, such as TYPE_64 or
     * 10. A null array throws NullPointerException at the length check.
     */
    public static String decodePacket(byte[] dataBytes) {
        if (dataBytes.length == 0) {
            return null;
        }
        switch (dataBytes[0]) {
            case TYPE_78:
                return decodeStatus78(dataBytes);
            case TYPE_77:
                return decodeStatus77(dataBytes);
            case TYPE_76:
                return decodeStatus76(dataBytes);
            case TYPE_72:
                return decodeStatus72(dataBytes);
            case TYPE_71:
                return decodeStatus71(dataBytes);
            case TYPE_70:
                return decodeStatus70(dataBytes);
            case TYPE_69:
                return decodeStatus69(dataBytes);
            case TYPE_14:
                return decodeHexValue14(dataBytes);
            case TYPE_13:
                return decodeHexValue13(dataBytes);
            case TYPE_12:
                return decodeHexPayload(dataBytes);
            case TYPE_11:
                return decodeHexValue11(dataBytes);
            case TYPE_9:
                return decodeTemperature(dataBytes);
            case TYPE_8:
                return decodeHexValue8(dataBytes);
            case TYPE_7:
                return decodeHexValue7(dataBytes);
            case TYPE_6:
                return decodeHexValue6(dataBytes);
            case TYPE_5:
                return decodeAsciiPayload(dataBytes);
            case TYPE_4:
                return decodeHexValue4(dataBytes);
            case TYPE_3:
                return decodeHexValue3(dataBytes);
            case TYPE_2:
                return decodeHexValue2(dataBytes);
            case TYPE_1:
                return decodeTextPayload(dataBytes);
            case TYPE_0:
                return decodeAsciiPayload(dataBytes);
        }
        return null;
    }

    // Reports a write error only after the fourth failure in a row
    private static String parseSetTimeResult(byte[] dataBytes) {
        // Failure means byte 1 is 2 and byte 2 is 0; any other pair counts as success. Trace:
        // three failures in a row return isarahSetFailed with the count at 1, 2 and 3. The fourth
        // raises it to 4, resets it to 0 and returns isarahWriteError, so a fifth starts again at
        // 1. A frame shorter than three bytes throws ArrayIndexOutOfBoundsException.
        if (dataBytes[1] == 0x02 && dataBytes[2] == 0x00) {
            consecutiveSetFailures++;
            if (consecutiveSetFailures < 4) {
                return "isarahSetFailed";
            }
            consecutiveSetFailures = 0;
            PrintLogUtils.traceLog.append(" SET TIME FAILED\n");
            return "isarahWriteError";
        }
        // A success clears the run, so the next failure counts from one.
        consecutiveSetFailures = 0;
        PrintLogUtils.traceLog.append(" SET TIME SUCCEED\n");
        return "isarahSetSucceed";
    }

    private static String decodeHexValue4(byte[] dataBytes) {
        return ByteUtils.bytesToHexString(BleProtocol.extractPayload(dataBytes));
    }

    private static String decodeTextPayload(byte[] dataBytes) {
        // Byte 1 is read as a length one greater than the copied body, which starts at index 2, so
        // a byte 1 of 4 copies bytes 2 to 4. A byte 1 of 0 throws NegativeArraySizeException, and
        // a length past the frame's end throws ArrayIndexOutOfBoundsException.
        byte[] body = new byte[dataBytes[1] - 1];
        for (int i = 0; i < body.length; i++) {
            body[i] = dataBytes[i + 2];
        }
        return ByteUtils.bytesToHexString(body);
    }

    private static String decodeHexValue2(byte[] dataBytes) {
        return ByteUtils.bytesToHexString(BleProtocol.extractPayload(dataBytes));
    }

    private static String decodeHexValue3(byte[] dataBytes) {
        return ByteUtils.bytesToHexString(BleProtocol.extractPayload(dataBytes));
    }

    private static String decodeHexValue11(byte[] dataBytes) {
        return ByteUtils.bytesToHexString(BleProtocol.extractPayload(dataBytes));
    }

    private static String decodeHexValue7(byte[] dataBytes) {
        return ByteUtils.bytesToHexString(BleProtocol.extractPayload(dataBytes));
    }

    private static String decodeHexValue8(byte[] dataBytes) {
        return ByteUtils.bytesToHexString(BleProtocol.extractPayload(dataBytes));
    }

    private static String decodeHexValue10(byte[] dataBytes) {
        return ByteUtils.bytesToHexString(BleProtocol.extractPayload(dataBytes));
    }

    // The payload holds the value in hundredths, hex-encoded
    private static String decodeTemperature(byte[] dataBytes) {
        // The pattern keeps two decimals and at least one integer digit, so 5 hundredths prints as
        // 0.05. DecimalFormat uses the default locale's symbols, so the separator may be a comma.
        DecimalFormat decimalFormat = new DecimalFormat("######0.00");
        // Trace: a payload hex of 0E74 parses as 3700, and dividing by 100 gives 37.00. A value
        // above 7FFFFFFF throws NumberFormatException.
        double rawValue = Integer.parseInt(ByteUtils.bytesToHexString(BleProtocol.extractPayload(dataBytes)), 16);
        return String.valueOf(decimalFormat.format(rawValue / 100.0));
    }

    private static String decodeHexValue13(byte[] dataBytes) {
        return ByteUtils.bytesToHexString(BleProtocol.extractPayload(dataBytes));
    }

    private static String decodeHexValue14(byte[] dataBytes) {
        return ByteUtils.bytesToHexString(BleProtocol.extractPayload(dataBytes));
    }

    private static String decodeHexValue6(byte[] dataBytes) {
        return ByteUtils.bytesToHexString(BleProtocol.extractPayload(dataBytes));
    }

}
