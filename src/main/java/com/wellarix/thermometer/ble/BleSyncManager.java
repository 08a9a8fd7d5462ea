package com.wellarix.thermometer.ble;

import com.wellarix.thermometer.parser2.TempratureParser;

/**
 * Hook TempratureParser calls once a sync's minute data has been handed on for storage and upload.
 */
public class BleSyncManager {

	/**
	 * Goes on with that minute data: sleep nights and BBTs are computed, stored and uploaded.
	 */
	public static void onMinuteDataReceived() {
		TempratureParser.processLastMinuteData();
	}
}
