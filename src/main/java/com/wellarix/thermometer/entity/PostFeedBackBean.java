/*
 * Simple key/value string pair, built either empty or with both fields through the two-argument
 * constructor.
 */
package com.wellarix.thermometer.entity;

public class PostFeedBackBean {

    public PostFeedBackBean() {
    }

    public PostFeedBackBean(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String key;
    public String value;
}
