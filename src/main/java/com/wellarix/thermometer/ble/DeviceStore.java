package com.wellarix.thermometer.ble;

import com.wellarix.thermometer.entity.ble.SmartDevice;

/**
 * Stores the bound device.
 */
public interface DeviceStore {

    /**
     * Set the device
     */
    void setDevice(SmartDevice device);

    /**
     * Empty the devices
     */
    void clearDevice();

    /**
     * @return the devices information.
     */
    SmartDevice getDevice();

    /**
     * The status of the device store.
     */
    int getStatus();
}
