/*
 * Holds one reading: a temperature, an interval and a timestamp, each boxed and so null until set.
 */
package com.wellarix.thermometer.utils.temperature;

public class TemperatureReading {

	private Float temperature;

	/**
	 * FeverEstimator treats 0 as part of a zero run and values up to 5 as continuous.
	 */
	private Integer interval;
	
	private Long timestamp;

	public Float getTemperature() {
		return temperature;
	}

	public void setTemperature(Float temperature) {
		this.temperature = temperature;
	}

	public Integer getInterval() {
		return interval;
	}

	public void setInterval(Integer interval) {
		this.interval = interval;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

}
