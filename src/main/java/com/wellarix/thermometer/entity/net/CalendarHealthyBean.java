/*
 * Response wrapper whose payload is one CalendarHealthy holding both health lists.
 */
package com.wellarix.thermometer.entity.net;

public class CalendarHealthyBean extends BaseResponsBean {
    public CalendarHealthy return_data;
}
