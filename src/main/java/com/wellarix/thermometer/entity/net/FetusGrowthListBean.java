/*
 * Response wrapper holding one FetusGrowthBean, not a list, behind a getter and setter; it is null
 * until set.
 */
package com.wellarix.thermometer.entity.net;

public class FetusGrowthListBean extends BaseResponsBean {

    private FetusGrowthBean return_data;

    public FetusGrowthBean getReturn_data() {
        return return_data;
    }

    public void setReturn_data(FetusGrowthBean return_data) {
        this.return_data = return_data;
    }
}
