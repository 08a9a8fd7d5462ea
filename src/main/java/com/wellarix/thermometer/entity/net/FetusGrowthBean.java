/*
 * Fetal growth record with one int day count and four String growth fields, read and written
 * through plain accessors.
 */
package com.wellarix.thermometer.entity.net;

public class FetusGrowthBean {
    /**
     * The only numeric field; stature and weight are Strings, so they need parsing before any
     * arithmetic.
     */
    private int breedDay;
    private String jdtd;
    private String szfy;
    private String fetusstature;
    private String fetusweight;

    public int getBreedDay() {
        return breedDay;
    }

    public String getFetusstature() {
        return fetusstature;
    }

    public String getFetusweight() {
        return fetusweight;
    }

    public String getJdtd() {
        return jdtd;
    }

    public String getSzfy() {
        return szfy;
    }

    public void setBreedDay(int breedDay) {
        this.breedDay = breedDay;
    }

    public void setFetusstature(String fetusstature) {
        this.fetusstature = fetusstature;
    }

    public void setFetusweight(String fetusweight) {
        this.fetusweight = fetusweight;
    }

    public void setJdtd(String jdtd) {
        this.jdtd = jdtd;
    }

    public void setSzfy(String szfy) {
        this.szfy = szfy;
    }
}
