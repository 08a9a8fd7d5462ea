package com.wellarix.thermometer.callback3;

/**
 * 通用回调
 */
public interface ResultCallback {

    /**
     * 当回调后执行
     */
    void onResult(Object object);

}
