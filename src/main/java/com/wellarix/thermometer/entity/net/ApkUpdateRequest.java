/*
 * Response wrapper whose single payload is an ApkUpdateInfo object in the public return_data
 * field.
 */
package com.wellarix.thermometer.entity.net;

import com.wellarix.thermometer.entity.ApkUpdateInfo;

public class ApkUpdateRequest extends BaseResponsBean {
    public ApkUpdateInfo return_data;


}
