/*
 * Response wrapper whose payload holds a single about-page URL string.
 */
package com.wellarix.thermometer.entity.net;

public class KnowAboutWellarixUrl extends BaseResponsBean {
    public KnowAboutWellarixUrlBean return_data;
}
