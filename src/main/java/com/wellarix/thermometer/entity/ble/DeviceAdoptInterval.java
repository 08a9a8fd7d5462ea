/*
 * Public mutable interval settings; the step interval starts at 60, while the sleep and T1
 * intervals start at 0.
 */
package com.wellarix.thermometer.entity.ble;

public class DeviceAdoptInterval {
    public int sleepAdoptInterval;
    public int t1AdoptInterval;
    //计步默认间隔
    public int stepAdoptInterval = 60;
}
