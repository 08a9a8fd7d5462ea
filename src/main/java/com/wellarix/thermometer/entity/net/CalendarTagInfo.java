/*
 * Response wrapper holding tag items in a concrete ArrayList rather than a List.
 */
package com.wellarix.thermometer.entity.net;

import java.util.ArrayList;

public class CalendarTagInfo extends BaseResponsBean {

    public ArrayList<CalendarTagItem> return_data;
}
