/*
 * Response wrapper whose payload is a single CalendarPage of per-day entries.
 */
package com.wellarix.thermometer.entity.net;

public class CalendarPageBean extends BaseResponsBean {

    public CalendarPage return_data;
}
