/*
 * Serializable record of one user's computed cycle model: cycle type, temperature region with its
 * averages, conception probability, luteal and ovulation flags, and report timing. Every field is
 * private and reached through plain getters and setters, with one exception: getMetrualcycle turns
 * a null cycle type into an empty string and stores it, so callers can compare it without a null
 * check. Two fields sit apart from the model values: isDistinguish, a flag that starts false, and
 * displayMsg, a note string. health_symptom starts at 1 and metrualcycle at empty; other fields
 * keep Java defaults.
 */
package com.wellarix.thermometer.entity.net;

import java.io.Serializable;

public class UserMatchModelEntity implements Serializable{

	/**
	 * Fixed serial version keeps serialized instances matching across compatible class changes.
	 */
	private static final long serialVersionUID = 1L;

	private String homePregnantRate;
	private String mens_cyc; //'用户月经周期',
	/**
	 * Starts as an empty string; a later null from the setter is replaced lazily by the getter.
	 */
	private String metrualcycle=""; //'计算出来的月经周期类型:single正常,druing变动,lock锁区',
	private int days_after_report; //'距离上次汇报时间,单位天',
	private float preg_probability; //'计算出来的受孕概率',
	private String create_time; //'最后创建或更新时间',
	private String region; //'low低体温区,compare中间体温区,high高体温区',
	private int corpus_function; //'黄体功能,0,正常,1偏低',
	private int ovu_problem; //'排卵问题,0未排,1排卵(待后续根据基础体温高低温情况补充)',
	private int pregnant_suspected; //'是否疑似怀孕',
	/**
	 * Defaults to 1 rather than the int default of 0, so an unset instance already carries this
	 * value.
	 */
	private int health_symptom=1; //'身体症状标识标签',
	private int region_number_count; //体温区域个数,
	private long menses_date; //'用户最近月经时间,',
	private String message; //'计算过程消息,(排查使用)',
	private int todays_type; //当天血型情况:0,未倒,1倒,2正常,
	private String uid; //'用户ID',
	/**
	 * Averages are held as strings, so any arithmetic needs parsing by the caller, and null or
	 * non-numeric text must be handled there.
	 */
	private String high_region_avarage; //'高温区平均温度',
	private String low_region_avarage; //'低温区平均体温',
	private String avarage; //'全体用户体温平均值',
	
	//识别控制参数
	private boolean isDistinguish = false; //是否参与图表绘制
	
	//识别补充说明
	private String displayMsg;
	
	public String getAvarage() {
		return avarage;
	}
	public int getCorpus_function() {
		return corpus_function;
	}
	public String getCreate_time() {
		return create_time;
	}
	public int getDays_after_report() {
		return days_after_report;
	}
	public String getDisplayMsg() {
		return displayMsg;
	}
	public int getHealth_symptom() {
		return health_symptom;
	}
	public String getHigh_region_avarage() {
		return high_region_avarage;
	}
	public String getHomePregnantRate() {
		return homePregnantRate;
	}
	public String getLow_region_avarage() {
		return low_region_avarage;
	}
	public String getMens_cyc() {
		return mens_cyc;
	}
	public long getMenses_date() {
		return menses_date;
	}
	public String getMessage() {
		return message;
	}
	/**
	 * Replaces null with an empty string and stores it, so this getter also writes state; e.g.
	 * after setMetrualcycle(null) the first call sets the field to empty and every later call
	 * returns that same empty string.
	 */
	public String getMetrualcycle() {
		if(metrualcycle==null){
			metrualcycle="";
		}
		return metrualcycle;
	}
	public int getOvu_problem() {
		return ovu_problem;
	}
	public float getPreg_probability() {
		return preg_probability;
	}
	public int getPregnant_suspected() {
		return pregnant_suspected;
	}
	public String getRegion() {
		return region;
	}
	public int getRegion_number_count() {
		return region_number_count;
	}
	public int getTodays_type() {
		return todays_type;
	}
	public String getUid() {
		return uid;
	}
	/**
	 * Named isDistinguish rather than getIsDistinguish, so bean-style tools see a boolean property
	 * called distinguish, matching setDistinguish below.
	 */
	public boolean isDistinguish() {
		return isDistinguish;
	}
	public void setAvarage(String avarage) {
		this.avarage = avarage;
	}
	public void setCorpus_function(int corpus_function) {
		this.corpus_function = corpus_function;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public void setDays_after_report(int days_after_report) {
		this.days_after_report = days_after_report;
	}
	public void setDisplayMsg(String displayMsg) {
		this.displayMsg = displayMsg;
	}
	public void setDistinguish(boolean isDistinguish) {
		this.isDistinguish = isDistinguish;
	}
	public void setHealth_symptom(int health_symptom) {
		this.health_symptom = health_symptom;
	}
	public void setHigh_region_avarage(String high_region_avarage) {
		this.high_region_avarage = high_region_avarage;
	}
	public void setHomePregnantRate(String homePregnantRate) {
		this.homePregnantRate = homePregnantRate;
	}
	public void setLow_region_avarage(String low_region_avarage) {
		this.low_region_avarage = low_region_avarage;
	}
	public void setMens_cyc(String mens_cyc) {
		this.mens_cyc = mens_cyc;
	}
	public void setMenses_date(long menses_date) {
		this.menses_date = menses_date;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * Accepts null; the next getMetrualcycle call turns it back into an empty string.
	 */
	public void setMetrualcycle(String metrualcycle) {
		this.metrualcycle = metrualcycle;
	}
	public void setOvu_problem(int ovu_problem) {
		this.ovu_problem = ovu_problem;
	}
	public void setPreg_probability(float preg_probability) {
		this.preg_probability = preg_probability;
	}
	public void setPregnant_suspected(int pregnant_suspected) {
		this.pregnant_suspected = pregnant_suspected;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public void setRegion_number_count(int region_number_count) {
		this.region_number_count = region_number_count;
	}
	public void setTodays_type(int todays_type) {
		this.todays_type = todays_type;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
}
