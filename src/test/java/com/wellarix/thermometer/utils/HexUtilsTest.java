/*
 * Checks isAckResponse on an advertisement record with and without the AC 02 bytes, and the hex
 * output of bytesToHex.
 */
package com.wellarix.thermometer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The device scan filter drops advertisements that carry an AC02/AC03 acknowledgement. */
public class HexUtilsTest {

    @Test
    public void scanFilterDropsAckRecords() {
        assertTrue(HexUtils.isAckResponse(new byte[]{0x02, (byte) 0xAC, 0x02, 0x10}));
        assertFalse(HexUtils.isAckResponse(new byte[]{0x02, 0x01, 0x06, (byte) 0xFF}));
        // Two bytes from offset 0 give upper-case hex with two digits per byte, zero-padded, as in
        // 0A.
        assertEquals("0AFF", HexUtils.bytesToHex(0, 2, new byte[]{0x0A, (byte) 0xFF}));
    }
}
