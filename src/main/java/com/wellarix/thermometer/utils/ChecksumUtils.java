package com.wellarix.thermometer.utils;

public class ChecksumUtils {

    /**
     * Plain 8-bit sum of data[offset] .. data[offset + length - 1]. BleProtocol passes offset 0 and
     * the number of bytes before the checksum slot.
     */
    public static byte checksum(byte[] data, int offset, int length) {
        int sum = 0;
        for (int i = offset; i < offset + length; i++) {
            sum += data[i];
        }
        return (byte) sum;
    }
}
