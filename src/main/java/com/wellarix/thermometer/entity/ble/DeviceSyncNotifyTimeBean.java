/*
 * Public fields pairing a string option value with two int position indices, both 0 until set.
 */
package com.wellarix.thermometer.entity.ble;

public class DeviceSyncNotifyTimeBean {
    public String value;//是否打开该选项
    public int position_h;//标识第几个时间位置
    public int position_m;
}
