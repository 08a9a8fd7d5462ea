/*
 * Holds a value string with two integer positions, position_l and position_s.
 */
package com.wellarix.thermometer.entity;

public class UserHigheBean {
    public String value;
    public int position_l;
    public int position_s;
}
