/*
 * Mutable holder of integer flags and values that describe cycle state, such as ovulation,
 * menstruation, pregnancy and corpus function results. It can be created empty and filled through
 * setters, or filled in one call through the thirteen-argument constructor. No method checks
 * values, so an int outside the codes listed beside each field is stored as given.
 */
package com.wellarix.thermometer.entity.jnibean;

public class TotalStatus {


    private int abortio;              //  堕胎状态  0 正常  1 堕胎  -1 疑似
    private int corpusConcentration;  //  黄体酮的浓度
    private int corpusFunction;       //  黄体功能   0 正常  1 异常   -1 疑似
    private int mensCyc;              //  月经周期
    private int mensDateProblem;      //  月经日期问题


    private int menstruationT;        //  是否致月经点    1是    0 不是
    private int normalOvu;            //  是否是正常排卵  1 是  0 否
    private int ovuDateProblem;       //  排卵时间     0 正常  1 异常
    private int ovuProblem;           //  是否是排卵问题  0 不是  1是
    private int peakMensT;            //  是否致月经 高温点
    private int peakOvuT;             //  是否致排卵  高温点
    private int pregnant;             //  是否妊娠  0 不是  1 是  -1 疑似
    private int pregnantSUspected;    //  是否是妊娠疑似点
    private int ovulationT;           // 是否是致排卵点


    /**
     * Leaves every field at the int default of 0. For pregnant, abortio, corpusFunction,
     * ovuDateProblem and ovuProblem, 0 is also the normal code, so an unset field reads the same
     * as a normal result.
     */
    public TotalStatus(){

    }


    public int getAbortio() {
        return abortio;
    }

    public int getCorpusConcentration() {
        return corpusConcentration;
    }

    public int getCorpusFunction() {
        return corpusFunction;
    }

    public int getMensCyc() {
        return mensCyc;
    }

    public int getMensDateProblem() {
        return mensDateProblem;
    }

    public int getMenstruationT() {
        return menstruationT;
    }

    public int getNormalOvu() {
        return normalOvu;
    }

    public int getOvuDateProblem() {
        return ovuDateProblem;
    }

    public int getOvuProblem() {
        return ovuProblem;
    }

    public int getOvulationT() {
        return ovulationT;
    }

    public int getPeakMensT() {
        return peakMensT;
    }

    public int getPeakOvuT() {
        return peakOvuT;
    }

    public int getPregnant() {
        return pregnant;
    }

    public int getPregnantSUspected() {
        return pregnantSUspected;
    }
    public void setAbortio(int abortio) {
        this.abortio = abortio;
    }
    public void setCorpusConcentration(int corpusConcentration) {
        this.corpusConcentration = corpusConcentration;
    }
    public void setCorpusFunction(int corpusFunction) {
        this.corpusFunction = corpusFunction;
    }
    public void setMensCyc(int mensCyc) {
        this.mensCyc = mensCyc;
    }
    public void setMensDateProblem(int mensDateProblem) {
        this.mensDateProblem = mensDateProblem;
    }
    public void setMenstruationT(int menstruationT) {
        this.menstruationT = menstruationT;
    }
    public void setNormalOvu(int normalOvu) {
        this.normalOvu = normalOvu;
    }
    public void setOvuDateProblem(int ovuDateProblem) {
        this.ovuDateProblem = ovuDateProblem;
    }
    public void setOvuProblem(int ovuProblem) {
        this.ovuProblem = ovuProblem;
    }
    public void setOvulationT(int ovulationT) {
        this.ovulationT = ovulationT;
    }
    public void setPeakMensT(int peakMensT) {
        this.peakMensT = peakMensT;
    }
    public void setPeakOvuT(int peakOvuT) {
        this.peakOvuT = peakOvuT;
    }
    public void setPregnant(int pregnant) {
        this.pregnant = pregnant;
    }
    public void setPregnantSUspected(int pregnantSUspected) {
        this.pregnantSUspected = pregnantSUspected;
    }

    /**
     * The arguments come in a different order from the field declarations, with menstruationT
     * first and mensCyc last, so callers must follow this parameter list and not the field list.
     * Because every parameter is an int, swapping two of them still compiles. pregnantSUspected is
     * not among the thirteen parameters and stays 0 until setPregnantSUspected is called.
     */
    public TotalStatus(int menstruationT, int ovulationT, int mensDateProblem, int ovuDateProblem, int ovuProblem, int corpusFunction, int corpusConcentration, int pregnant, int abortio, int normalOvu, int peakOvuT, int peakMensT, int mensCyc) {
        this.menstruationT = menstruationT;
        this.ovulationT = ovulationT;
        this.mensDateProblem = mensDateProblem;
        this.ovuDateProblem = ovuDateProblem;
        this.ovuProblem = ovuProblem;
        this.corpusFunction = corpusFunction;
        this.corpusConcentration = corpusConcentration;
        this.pregnant = pregnant;
        this.abortio = abortio;
        this.normalOvu = normalOvu;
        this.peakOvuT = peakOvuT;
        this.peakMensT = peakMensT;
        this.mensCyc = mensCyc;
    }
}
