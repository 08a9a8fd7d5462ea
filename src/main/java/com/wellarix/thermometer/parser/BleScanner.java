/*
 * Runs one timed BLE scan and forwards matching devices to a ScanCallback held in a static field.
 * startScan drops any current connection, starts the LE scan and posts a delayed stop, while
 * stopScan ends it early. When either stop runs with a callback set, it calls onScanFinished and
 * clears the field, so the other stop reports nothing more.
 */
package com.wellarix.thermometer.parser;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.wellarix.thermometer.activity.SmartPregnancyApplication;

/**
 * Reports only devices whose advertised name contains "wellarix". Devices without a name are
 * skipped.
 */
public class  BleScanner {

    private static ScanCallback callback;
    /**
     * Raised by each startScan; a pending timeout whose generation no longer matches belongs to an
     * older scan and returns, so it cannot stop a newer one.
     */
    private static int scanGeneration;
    private static BluetoothAdapter.LeScanCallback leScanCallback  = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device.getName() != null && device.getName().indexOf("wellarix") >= 0) {
                if (callback != null ) {
                    callback.onDeviceFound(device);
                }
            }
        }
    };

    /**
     * Callback and generation are set before the Bluetooth check, so with Bluetooth off only the
     * toast appears and onScanFinished is not called. Timeout is in milliseconds, as postDelayed
     * takes it.
     */
    public static void startScan(Context context, int timeout,   ScanCallback callback) {
            BleScanner.callback = callback;
        final int generation = ++scanGeneration;
        BluetoothManager manager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter adapter = manager.getAdapter();
        if (adapter.isEnabled() == false) {
            Toast.makeText(context, "蓝牙尚未可用，请确认蓝牙是否已经打开。", Toast.LENGTH_SHORT).show();
            return;
        }
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (generation != scanGeneration) {
                    return;
                }
                adapter.stopLeScan(leScanCallback);
                if (BleScanner.callback != null) {
                    BleScanner.callback.onScanFinished();
                    BleScanner.callback = null;
                }
            }
        }, timeout);
        if(SmartPregnancyApplication.bleService!= null)
            SmartPregnancyApplication.bleService.disconnect();
        adapter.startLeScan(leScanCallback);
    }

    public static void stopScan( Context context) {
        BluetoothManager manager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager.getAdapter();
        adapter.stopLeScan(leScanCallback);
        if (callback != null) {
            callback.onScanFinished();
            callback = null;
        }
    }


}
