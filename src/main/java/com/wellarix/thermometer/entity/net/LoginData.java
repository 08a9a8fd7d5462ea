package com.wellarix.thermometer.entity.net;

/**
 * One public String field that stays null until assigned.
 */
public class LoginData {

    public String uid; // 唯一标识码  渠道 + openId
}
