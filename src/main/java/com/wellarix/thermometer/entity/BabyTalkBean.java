/*
 * Plain holder of three public text fields: food, sport and notice.
 */
package com.wellarix.thermometer.entity;

public class BabyTalkBean {
    public String food;
    public String sport;
    public String notice;
}
