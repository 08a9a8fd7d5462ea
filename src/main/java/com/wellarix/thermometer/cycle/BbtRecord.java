/*
 * Serializable result for one night's BBT, filled in field by field by BbtCalculator. toString
 * prints date, bbt, method, period, range and percentage on separate lines, and leaves out valid,
 * shifted and mode.
 */
package com.wellarix.thermometer.cycle;

import java.io.Serializable;

public class BbtRecord implements Serializable {
	private static final long serialVersionUID = 1l;
	
	public String date;
	public float bbt = 0;
	public String method = "";
	
	// 该bbt是否有效
	public boolean valid = true;
	// 超过温度阈值的数据比例是否达到要求
	public boolean shifted = false;
	public String period = "";
	// 该时间段的高低温差范围
	public float range = 0; 
	public String mode = "0";
	// 以出现频率最多值为基础体温所占的百分比
	public float percentage = 0 ;
	@Override
	public String toString() {
		StringBuilder info = new StringBuilder();
		info.append("Date:").append(date).append("\n");
		info.append("bbt:").append(bbt).append("\n");
		info.append("计算方式：").append(method).append("\n");
		info.append("计算所对应时间段：").append(period).append("\n");
		info.append("该时间段的高低温差范围").append(range).append("\n");
		info.append("以出现频率最多值为基础体温所占的百分比：").append(percentage);
		return info.toString();
	}
}
