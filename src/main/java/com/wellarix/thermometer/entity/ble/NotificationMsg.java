package com.wellarix.thermometer.entity.ble;

/**
 * Plain holder; the strings stay null and icon stays 0 until assigned.
 */
public class NotificationMsg {
    public String tickerMsg;//通知的概述信息
    public String titleContent;//通知的内容
    public String title;//通知的标题
    public int icon;//通知图标
}
