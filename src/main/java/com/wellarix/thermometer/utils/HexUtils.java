/*
 * Turns bytes into uppercase two-digit hex text and checks a received byte array for
 * acknowledgement patterns, matched only on byte boundaries.
 */
package com.wellarix.thermometer.utils;

public class HexUtils {

    /**
     * The byte's eight bits are written as a binary string and parsed back as 0 to 255, so a
     * negative byte gives its unsigned value: (byte)0xF5 gives "F5", and 0x0A gives "A" without
     * padding.
     */
    public static String byteToHex(byte b) {

        String hex = byteToBinary(b);

        return Integer.toHexString(Integer.parseInt(hex, 2)).toUpperCase();
    }

    public static String byteToBinary(byte x) {
        return "" + ((byte) ((x >> 7) & 1)) + ((byte) ((x >> 6) & 1)) + ((byte) ((x >> 5) & 1))
                + ((byte) ((x >> 4) & 1)) + ((byte) ((x >> 3) & 1)) + ((byte) ((x >> 2) & 1))
                + ((byte) ((x >> 1) & 1)) + ((byte) ((x >> 0) & 1));
    }

    public static String padToTwoDigits(String hex) {
        StringBuffer sb = new StringBuffer();
        if (hex.length() == 1) {
            sb.append("0").append(hex);
        } else {
            return hex;
        }
        return sb.toString();
    }

    /**
     * When offset < length, length is an exclusive end index and bytes go in ascending order.
     * Otherwise they are emitted in reverse, from index offset-1 down to, but not including, index
     * length.
     */
    public static String bytesToHex(int offset, int length, byte[] bytes) {

        StringBuffer sb = new StringBuffer();

        if (offset < length) {
            for (int i = offset; i < length; i++) {
                sb.append(padToTwoDigits(byteToHex(bytes[i])));
            }
        } else {
            for (int i = offset - 1; i > length; i--) {
                sb.append(padToTwoDigits(byteToHex(bytes[i])));
            }
        }
        return sb.toString();
    }


    public static boolean isAckResponse(byte[] bytes) {
        String result = bytesToHex(0, bytes.length, bytes);
        // The match is made on byte pairs of the joined text, so 1A C0 2F does not match
        // "AC02".
        if (containsAtByte(result, "AC02")
                || containsAtByte(result, "AC03")) {
            return true;
        }

        return false;
    }

    private static boolean containsAtByte(String hex, String target) {
        int i = hex.indexOf(target);
        // Searching again from i + 1 also finds overlapping matches; only a match at an even index
        // starts on a byte.
        while (i >= 0) {
            if (i % 2 == 0) {
                return true;
            }
            i = hex.indexOf(target, i + 1);
        }
        return false;
    }
}
