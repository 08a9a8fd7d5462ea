/*
 * Response wrapper whose payload is one LockCycle record.
 */
package com.wellarix.thermometer.entity.net;

public class LockCycleBean extends BaseResponsBean {
    public LockCycle return_data;

}
