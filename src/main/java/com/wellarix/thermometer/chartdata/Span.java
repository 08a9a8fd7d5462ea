package com.wellarix.thermometer.chartdata;

/**
 * Holds a run of consecutive entries as its first index and length; fillMissingBbt records each
 * run of zero readings this way.
 */
public class Span {
    private int start;
    private int count;

    public Span() {
    }

    public int getStart() {
        return start;
    }

    public int getCount() {
        return count;
    }

    public Span(int start, int count) {
        this.start = start;
        this.count = count;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
