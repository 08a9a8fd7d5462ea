/*
 * Feedback item with an id, a title, a value, an integer type, a group name and a numeric group
 * id, all set by the six-argument constructor. input starts empty and neither constructor sets it,
 * so it must be assigned separately.
 */
package com.wellarix.thermometer.entity;

public class PublicFeedBackBean {
    public PublicFeedBackBean() {
    }

    public PublicFeedBackBean(String id, String title, String value, int type ,String group,long groupid) {
        this.id = id;
        this.title = title;
        this.value = value;
        this.type = type;
        this.group = group;
        this.groupid = groupid;
    }

    public String id;
    public String title;
    public String value;
    public int type;
    public String group;
    public long groupid;
    public String input = "";
}
