/*
 * Serializable record of two strings and two integers, e, l, s and t.
 */
package com.wellarix.thermometer.entity;

import java.io.Serializable;

public class SleepInfo implements Serializable {
	private static final long serialVersionUID = 1L;

    public String e;
    public int l;
    public String s;
    public int t;
	
}
