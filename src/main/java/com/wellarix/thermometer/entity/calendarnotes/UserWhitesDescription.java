/*
 * Two int codes, color and status, each -1 until a selection is stored.
 */
package com.wellarix.thermometer.entity.calendarnotes;

/**
 * 白带描述
 */
public class UserWhitesDescription {
    public int mWhiteColor = -1;
    public int mWhiteStatus = -1;
}
