/*
 * Calendar tag with a numeric id, a name and a colour string.
 */
package com.wellarix.thermometer.entity.net;

public class CalendarTagItem {

    public long id;//标签 id
    public String tag_name;//标签名称
    public String tag_color;
}
