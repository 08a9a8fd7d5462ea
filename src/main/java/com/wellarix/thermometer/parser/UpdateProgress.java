/*
 * Plain holder for a count, a label and a ratio, with public fields and no behaviour.
 */
package com.wellarix.thermometer.parser;

public class UpdateProgress {
    public int count;
    public String label;
    public float ratio;
}
