/*
 * Pairs a string value with an integer position.
 */
package com.wellarix.thermometer.entity;

public class UserStatus {
    public String value;
    public int position;
}
