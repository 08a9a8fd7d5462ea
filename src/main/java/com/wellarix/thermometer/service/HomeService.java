package com.wellarix.thermometer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.wellarix.thermometer.ble.BleDataListener;
import com.wellarix.thermometer.parser.BleHelper;

/**
 * App-lifetime service: SplashActivity starts it and HomeActivity stops it on exit. It binds
 * BLeService through BleHelper, which then puts the running service into
 * SmartPregnancyApplication.bleService. BleHelper registers the binding context as a
 * BleDataListener, so this service is one with nothing to do. No account or session id is given,
 * so synced data is parsed by the app's own parser.
 */
public class HomeService extends Service implements BleDataListener {

    @Override
    public void onCreate() {
        super.onCreate();
        BleHelper.bindBleService(this, null, null);
    }

    @Override
    public void onDestroy() {
        BleHelper.unbindBleService(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStatusChanged(int status) {
    }

    @Override
    public void onDataReceived(byte[] type, byte[] value) {
    }
}
