/*
 * Time string with a float temperature, defaulting to empty and 0.
 */
package com.wellarix.thermometer.entity;

public class SpringRainMPData {
    public String time = "";
    public float temperature = 0;

    public SpringRainMPData() {
    }
}
