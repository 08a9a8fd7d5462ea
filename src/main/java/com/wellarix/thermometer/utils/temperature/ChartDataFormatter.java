/*
 * Turns a date-keyed series of temperatures into chart-ready strings and fills in each missing
 * day. Keys are yyyyMMdd dates. A present value becomes a two-decimal number. A null value is
 * replaced by the mean of the previous and next day's values and is emitted as a point object with
 * a red marker.
 */
package com.wellarix.thermometer.utils.temperature;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class ChartDataFormatter {

    /**
     * Used as the previous day's value when that day's key is absent from the map, as happens for
     * the first entry.
     */
    private static Float defaultTemperature = 36.5f;
	
	public static LinkedHashMap<String, String> formatChartData(LinkedHashMap<String, Float> chartData)
			throws Exception {

		LinkedHashMap<String, String> formattedData = new LinkedHashMap<>();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // Locale.ROOT keeps the decimal separator a dot whatever the device locale, so 36.5f
        // prints as 36.50.
        DecimalFormat df = new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));

		for (Map.Entry<String, Float> entry : chartData.entrySet()) {
			String key = entry.getKey();
			Float value = entry.getValue();
            String formattedValue = value + "";
            if(value == null) {
                Date today = sdf.parse(key);
                // Neighbours are found by key, one calendar day either side.
                Calendar cal = Calendar.getInstance();
                cal.setTime(today);
                cal.add(Calendar.DATE, -1);
                Date yesterday = cal.getTime();
                Float yesterdayTemp = chartData.get(sdf.format(yesterday));
                if(yesterdayTemp == null) {
                    yesterdayTemp = defaultTemperature;
                }
                cal.setTime(today);
                cal.add(Calendar.DATE, 1);
                Date tommorrow = cal.getTime();
                Float tommorrowTemp = chartData.get(sdf.format(tommorrow));
                if(tommorrowTemp == null) {
                    // With no next day, the next value is made from the previous one shifted by a
                    // random integer from -9 to 9 hundredths, so repeated calls can give different
                    // results.
                    int delta = (int)(Math.random() * 19 - 9);
                    tommorrowTemp = yesterdayTemp + 0.01f * delta;
                }
                value = (yesterdayTemp+tommorrowTemp)/2.0f;
                // Writing the estimate back lets the next missing day use it as its previous day.
                // With 36.8, null, null, 37.0, the third day averages the second day's estimate
                // with 37.0. Replacing a value is not a structural change to the map being
                // iterated.
                chartData.put(key,value);
                formattedValue  =  "{y: " + df.format(value) + "," +
                                   "marker: {fillColor: '#FF0000'}}";
            } else {
                formattedValue =  df.format(value);
            }
			formattedData.put(key, formattedValue);
		}
		return formattedData;
	}

}
