/*
 * Mutable record of one temperature reading, with public fields for day offsets and menstruation,
 * ovulation, peak and fever states, and no methods.
 */
package com.wellarix.thermometer.entity.jnibean;

public class Status {
    public float temperature;
    public int timeFromMenstoFormerMense;
    public int timeFromOvutoFormerMense;
    public int menstruation; // 月经状态
    public int ovulation; // 排卵状态
    public int peakMens;
    public int peakOvu;
    public int fever; // 发热状态
}
