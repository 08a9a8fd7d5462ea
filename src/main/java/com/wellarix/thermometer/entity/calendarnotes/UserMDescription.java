package com.wellarix.thermometer.entity.calendarnotes;

public class UserMDescription {
    public String mStatusSlog;//是否粘稠
    public String mStatusBlock;//是否有血块
    public String mStatusSmell;//是否有异味
    public String mFlow;//血量
    public String mPainLevel;//疼痛程度
    /**
     * The position fields default to 0, while the matching string fields default to null.
     */
    public int mStatusSlogPosition;//粘稠程度
    public int mStatusBlockPosition;//血块程度
    public int mStatusSmellPosition;//异味程度
    public int mFlowPosition;//血量程度
    public int mPainLevelPosition;//疼痛程度
}
