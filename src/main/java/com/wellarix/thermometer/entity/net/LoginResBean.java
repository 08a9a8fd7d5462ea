/*
 * Response wrapper whose payload is one LoginData holding the user id.
 */
package com.wellarix.thermometer.entity.net;

public class LoginResBean extends BaseResponsBean {

    public LoginData return_data;
}
