/*
 * Response wrapper whose payload carries a single doctor URL string.
 */
package com.wellarix.thermometer.entity.net;

public class DoctorBean  extends BaseResponsBean {
    public Doctor return_data;
   public static class Doctor{
        public	String doctor_url;
    }
}
