/*
 * Plain holder of a date, mood and mood URL strings, and suitable and not-suitable text.
 */
package com.wellarix.thermometer.entity;

public class MeFragmentTipInfo {
    public String date;
    public String mood;
    public String moodDescUrl;
    public String suitable;
    public String notSuitable;
}
