package com.wellarix.thermometer.ble;

public interface OtaStageListener {
    void onStart();

    void onDoing();

    void onFailed();

    void onAbort();
}
