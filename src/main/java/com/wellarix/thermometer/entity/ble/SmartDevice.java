/*
 * Holds descriptive values reported for one device, all kept as strings, including numeric ones
 * such as battery level, calibration temperatures and the four adaptive intervals. Each field
 * starts null and changes only through its setter, which stores the argument exactly as given.
 * Parsing to numbers and handling null or empty text is left to whoever reads the getters.
 */
package com.wellarix.thermometer.entity.ble;

public class SmartDevice {
    private String deviceName;
    private String deviceClock;
    private String deviceState;
    private String deviceAddress;
    private String hardwareVersion;//硬件版本号
    private String deviceVersion;//软件版本号
    /**
     * Battery level is text rather than a number, so a value like "85" must be parsed before any
     * numeric comparison.
     */
    private String batteryLevel;//电池电量
    private String manufactureDate;//出厂时间
    /**
     * The two calibration readings are stored side by side, and neither setter checks format or
     * range.
     */
    private String calibrateTemperature1;//校准温度
    private String calibrateTemperature2;
    private String snNumber;//设备序列号

    //自适应间隔
    private String T1AdapotInterval;
    /**
     * These four interval fields begin with a capital letter, unlike the rest, which is why their
     * setters assign without a this qualifier.
     */
    private String T2AdapotInterval;
    private String StepAdapotInterval;
    private String SleepAdapotInterval;

    public String getBatteryLevel() {
        return batteryLevel;
    }

    public String getCalibrateTemperature1() {
        return calibrateTemperature1;
    }

    public String getCalibrateTemperature2() {
        return calibrateTemperature2;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getDeviceClock() {
        return deviceClock;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceState() {
        return deviceState;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getManufactureDate() {
        return manufactureDate;
    }

    public String getSleepAdapotInterval() {
        return SleepAdapotInterval;
    }

    public String getSnNumber() {
        return snNumber;
    }

    public String getStepAdapotInterval() {
        return StepAdapotInterval;
    }

    public String getT1AdapotInterval() {
        return T1AdapotInterval;
    }

    public String getT2AdapotInterval() {
        return T2AdapotInterval;
    }

    /**
     * Any string is accepted, including null or empty, and it replaces the previous value.
     */
    public void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setCalibrateTemperature1(String calibrateTemperature1) {
        this.calibrateTemperature1 = calibrateTemperature1;
    }

    public void setCalibrateTemperature2(String calibrateTemperature2) {
        this.calibrateTemperature2 = calibrateTemperature2;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void setDeviceClock(String deviceClock) {
        this.deviceClock = deviceClock;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceState(String deviceState) {
        this.deviceState = deviceState;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setManufactureDate(String manufactureDate) {
        this.manufactureDate = manufactureDate;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, so this plain
     * assignment reaches the field. If the field were renamed to lower case without adding this,
     * the parameter would be assigned to itself and the field would stay unchanged.
     */
    public void setSleepAdapotInterval(String sleepAdapotInterval) {
        SleepAdapotInterval = sleepAdapotInterval;
    }

    public void setSnNumber(String snNumber) {
        this.snNumber = snNumber;
    }

    public void setStepAdapotInterval(String stepAdapotInterval) {
        StepAdapotInterval = stepAdapotInterval;
    }

    public void setT1AdapotInterval(String t1AdapotInterval) {
        T1AdapotInterval = t1AdapotInterval;
    }

    public void setT2AdapotInterval(String t2AdapotInterval) {
        T2AdapotInterval = t2AdapotInterval;
    }
}
