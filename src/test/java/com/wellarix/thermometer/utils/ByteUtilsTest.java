package com.wellarix.thermometer.utils;

import static org.junit.Assert.assertEquals;

import com.wellarix.thermometer.ble.BleDataParser;
import com.wellarix.thermometer.ble.BleProtocol;

import org.junit.Test;

/** Frame bytes as the BLE code builds and reads them. */
public class ByteUtilsTest {

    @Test
    public void setTimeFrameIsLittleEndianWithSumChecksum() {
        byte[] frame = BleDataParser.encodeType69(ByteUtils.intToBytes(0x5F5E1000));
        // [cmd][len][payload LE][8-bit sum of the preceding bytes]
        assertEquals("450500105E5F17", ByteUtils.bytesToHexString(frame));
        assertEquals(0x5F5E1000, ByteUtils.bytesToIntBigEndian(BleProtocol.extractPayload(frame)));
    }

    @Test
    public void devicePayloadDecoders() {
        // Firmware version 52.8 as the reversed payload hex.
        assertEquals(52.8f, ByteUtils.bytesToFloat(ByteUtils.hexStringToBytes("42533333"), 0), 0f);
        // A 12-bit history sample (3100 -> 31.00 + 5) with movement nibble 3.
        byte[] sample = {(byte) 0x3C, (byte) 0x1C};
        assertEquals(3100, ByteUtils.bytesToShort12(sample));
        assertEquals(3, ByteUtils.getHighNibble(sample));
    }
}
