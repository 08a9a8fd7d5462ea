package com.wellarix.thermometer.ble;

/**
 * Two callbacks: one for status codes, one for packets given as separate type and value bytes.
 */
public interface BleDataListener {
    /**
     * Called when status changed
     */
    void onStatusChanged(int status);

    /**
     * Called when packet received
     */
    void onDataReceived(byte[] type, byte[] value);
}
