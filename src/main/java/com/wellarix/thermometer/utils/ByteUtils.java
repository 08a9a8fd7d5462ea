package com.wellarix.thermometer.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The device sends multi-byte values little-endian; callers reverse them first (or take the
 * payload BleProtocol.extractPayload already reversed), so the readers here are big-endian.
 */
public class ByteUtils {

    // Upper-case, two digits per byte, no separators ("5AA5").
    public static String bytesToHexString(byte[] bytes) {
        return HexUtils.bytesToHex(0, bytes.length, bytes);
    }

    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    // Big-endian IEEE-754, read from the already reversed payload.
    public static float bytesToFloat(byte[] bytes, int offset) {
        return ByteBuffer.wrap(bytes, offset, 4).getFloat();
    }

    public static short bytesToShort(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getShort();
    }

    // Low 12 bits: the temperature; the high nibble is the movement count.
    public static int bytesToShort12(byte[] bytes) {
        return ((bytes[0] & 0x0F) << 8) | (bytes[1] & 0xFF);
    }

    public static int getHighNibble(byte[] bytes) {
        return (bytes[0] >> 4) & 0x0F;
    }

    public static int bytesToIntBigEndian(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getInt();
    }

    // Little-endian, the device's own order, as BleProtocol.buildFrame copies the bytes unchanged.
    public static byte[] intToBytes(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }
}
