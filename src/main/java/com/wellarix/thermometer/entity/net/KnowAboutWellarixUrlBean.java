/*
 * Holds one URL string in a public field, with no accessors.
 */
package com.wellarix.thermometer.entity.net;

public class KnowAboutWellarixUrlBean {
    public String about_wellarix_url;//详情地址
}
