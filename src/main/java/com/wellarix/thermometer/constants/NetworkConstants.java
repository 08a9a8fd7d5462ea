/*
 * Shares a 12-second request timeout and Chinese connection-failure and no-data messages.
 */
package com.wellarix.thermometer.constants;

public interface NetworkConstants {
    int requestTimeoutMillis = 12000;
    String connectFailedHint = "与后台连接失败, 请检查网络或稍候再试";
    String noDataMessage = "后台未返回数据";
    String connectFailedMessage = "与后台连接失败，请检查网络或稍候再试";
}
