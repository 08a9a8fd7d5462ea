/*
 * Mutable holder for a start frame's package number, data number, start time and adopt interval,
 * exposed through plain getters and setters with no validation, so each value reads 0 until set.
 */
package com.wellarix.thermometer.entity.ble;

public class DeviceStartFrame {
    private int pkgNumber;
    private int dataNumber;
    /**
     * startTime is a long while the other three values are ints, so it can hold values past the
     * int range.
     */
    private long startTime;
    private int adoptInterval;

    public int getAdoptInterval() {
        return adoptInterval;
    }

    public int getDataNumber() {
        return dataNumber;
    }

    public int getPkgNumber() {
        return pkgNumber;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setAdoptInterval(int adoptInterval) {
        this.adoptInterval = adoptInterval;
    }

    public void setDataNumber(int dataNumber) {
        this.dataNumber = dataNumber;
    }

    public void setPkgNumber(int pkgNumber) {
        this.pkgNumber = pkgNumber;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
