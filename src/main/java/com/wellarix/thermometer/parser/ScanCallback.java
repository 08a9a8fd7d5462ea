/*
 * Receives each matching device during a scan, then its end.
 */
package com.wellarix.thermometer.parser;

import android.bluetooth.BluetoothDevice;

//扫描连接
public interface ScanCallback {
    void onScanFinished();
    void onDeviceFound(BluetoothDevice device);
}
