/*
 * Two lists of health reminders, one for period tips and one for symptom tips.
 */
package com.wellarix.thermometer.entity.net;

import java.util.List;

public class MeFragmentDataBean {
    public List<SubListBean> tips_period_data; // 经期相关的健康提醒
    public List<HealthStatusBean> tips_symptom_data; //症状相关的健康提醒

}
