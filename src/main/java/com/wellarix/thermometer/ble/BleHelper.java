/*
 * Date checks backed by the clock and the temperature database.
 */
package com.wellarix.thermometer.ble;

import com.wellarix.thermometer.activity.SmartPregnancyApplication;
import com.wellarix.thermometer.database.TemperatureDao;
import com.wellarix.thermometer.utils.DateUtils2;

public class BleHelper {

    private static TemperatureDao getDeviceDatabase() {
        return TemperatureDao.getInstance(SmartPregnancyApplication.appContext);
    }

    /**
     * Characters 8 to 11 of the date-time string are read as a number, so 0430 passes and 0500
     * does not.
     */
    public static boolean isWithinSyncWindow() {
        final int t = Integer.parseInt(DateUtils2.getCurrentDateTime().substring(8, 12));
        return t >= 0 && t < 500;
    }

    /**
     * This is an exact string match, so both dates must share a format.
     */
    public static boolean isCurrentUser() {
        return getDeviceDatabase().getLastBaseTemperatureDate().equals(DateUtils2.getCurrentDate());
    }
}
