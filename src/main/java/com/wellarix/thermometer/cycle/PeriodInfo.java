/*
 * Mutable description of one cycle phase, with dates, counts and text. The constructor starts
 * remark and summary empty and count at 1.
 */
package com.wellarix.thermometer.cycle;

import java.util.Date;

/**
 * 时期信息类，描述与生理期相关的一段时间信息
 *
 */
public class PeriodInfo {
    public String note;
    public float temp;

    //亚类型，一段时期往往可以划分成几个子时期
    public int subType;

    //类型，如生理期
    public int phaseType;

    public String summary;

    public String remark;
    public Date startDate;
    public Date endDate;

    public int dayCount;

    public int cycleLength;
    public int count;
    
    public PeriodInfo()
    {
    	remark = "";
    	count =1 ;
    	summary = "";
    }
    public String phaseName()
    {
    	// Only types 1, 2 and 3 have names; any other value gives an empty string.
    	switch(phaseType)
    	{
    	case 1:
    		return "月经期";
    	case 3:
    		return "排卵期";
    	case 2:
    		return "安全期";
    	}
    	return "";
    }
    public String subPhaseName()
    {
    	// Each sub-type code carries its phase type as the hundreds digit, for example 301 to 303
    	// under type 3.
    	switch(subType)
		{
		case 201:
			return "前安全期";
		case 202:
			return "后安全期";
		case 301:
			return "前易孕期";
		case 302:
			return "排卵日";
		case 303:
			return "后易孕期";
		case 101:
			return "月经期";
		}
    	return "";
    }
}
