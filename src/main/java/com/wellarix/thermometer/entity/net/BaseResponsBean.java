/*
 * Both status fields are strings, so return codes are compared as text.
 */
package com.wellarix.thermometer.entity.net;

/**
 * 服务器返回数据的基类
 */

public class BaseResponsBean {

    public String return_code;
    public String return_message;
}
