/*
 * Estimates a fever temperature from a list of readings, counting only readings above 35.0. The
 * first pass waits for 30 readings in a row with interval at most 5. It then collects groups of
 * zero-interval readings that follow three zero intervals. Each group whose spread is at most 1.5
 * contributes its maximum, and the two largest maxima are averaged. If no group qualifies and
 * every counted reading had interval 0, a fallback averages the values just below the highest one;
 * otherwise the result is null.
 */
package com.wellarix.thermometer.utils.temperature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FeverEstimator {

	private static final double minBodyTemp = 35.0;
	private static final double maxRange = 1.5;
	private static final Integer minInterval = 5;
	private static final Integer minCount = 30;

	/**
	 * Number of consecutive zero intervals that must pass before later zero-interval readings are
	 * grouped. With intervals 0,0,0,0,0,3, the fourth and fifth readings form one group, which the
	 * 3 closes.
	 */
	private static final Integer zeroRunLimit = 2;

	public static Float estimateFever(List<TemperatureReading> readings)
			throws Exception {

		Float correctedTemp = null;

		List<List<TemperatureReading>> feverReadings = new ArrayList<>();

		// The group being collected. A nonzero interval closes it, and a group still open when the
		// list ends is never added.
		List<TemperatureReading> subFeverReadings = new ArrayList<>();

		Boolean continuousRegionFound = false;

		Integer currentFeverCount = 0;

		Integer totalInterval = 0;

		Integer zeroRunCount = 0;

		for (TemperatureReading reading : readings) {
			if (reading.getTemperature() > minBodyTemp) {

				totalInterval += reading.getInterval();

				if (!continuousRegionFound) {
					if (reading.getInterval() <= minInterval) {
						currentFeverCount++;
						if (zeroRunCount > zeroRunLimit) {
							if (reading.getInterval() == 0) {
								subFeverReadings.add(reading);
							} else if (subFeverReadings.size() > 0) {
								feverReadings.add(subFeverReadings);
								subFeverReadings = new ArrayList<>();
								zeroRunCount = 0;
							} else {
								subFeverReadings = new ArrayList<>();
								zeroRunCount = 0;
							}
						} else if (reading.getInterval() == 0) {
							zeroRunCount++;
						} else {
							zeroRunCount = 0;
						}

					} else {
						// Before the region is found, an interval above 5 restarts the count of 30
						// and discards all groups so far, but zeroRunCount is kept.
						feverReadings = new ArrayList<>();
						subFeverReadings = new ArrayList<>();
						currentFeverCount = 0;
					}

					if (currentFeverCount >= minCount) {
						continuousRegionFound = true;
					}
				} else {
					if (zeroRunCount > zeroRunLimit) {
						if (reading.getInterval() == 0) {
							subFeverReadings.add(reading);
						} else if (subFeverReadings.size() > 0) {
							feverReadings.add(subFeverReadings);
							subFeverReadings = new ArrayList<>();
							zeroRunCount = 0;
						} else {
							subFeverReadings = new ArrayList<>();
							zeroRunCount = 0;
						}
					} else if (reading.getInterval() == 0) {
						zeroRunCount++;
					} else {
						zeroRunCount = 0;
					}
				}
			}
		}

		if (feverReadings.size() > 0) {
			List<Float> fevers = new ArrayList<>();
			for (int i = 0; i < feverReadings.size(); i++) {
				Collections.sort(feverReadings.get(i),
						new Comparator<TemperatureReading>() {
							@Override
							public int compare(TemperatureReading reading1,
									TemperatureReading reading2) {
								return reading1.getTemperature().compareTo(
										reading2.getTemperature());
							}
						});

				List<TemperatureReading> readingList = feverReadings.get(i);

				Float smallestTemp = readingList.get(0).getTemperature();

				Float biggestTemp = readingList.get(readingList.size() - 1)
						.getTemperature();

				Float rangeTemp = biggestTemp - smallestTemp;

				// A group qualifies only if its readings lie within 1.5 degrees; a group from 37.0
				// to 38.2 passes and keeps 38.2.
				if (rangeTemp <= maxRange) {
					fevers.add(biggestTemp);
				}
			}

			if (fevers.size() > 0) {
				Collections.sort(fevers, new Comparator<Float>() {
					@Override
					public int compare(Float f1, Float f2) {
						return f1.compareTo(f2);
					}
				});

				Float highestTemp = fevers.get(fevers.size() - 1);
				Float secondHighestTemp = highestTemp;
				Float doubleTemp = highestTemp;
				int divider = 1;
				// A single qualifying maximum is returned as is; otherwise the two largest are
				// averaged, so 38.2 and 37.8 give 38.0.
				if (fevers.size() > 1) {
					secondHighestTemp = fevers.get(fevers.size() - 2);
					doubleTemp = highestTemp + secondHighestTemp;
					divider = 2;
				}

				correctedTemp = doubleTemp / divider;
			}
		}

		// totalInterval is 0 when every reading above 35.0 had interval 0, or when none was above
		// 35.0.
		if (correctedTemp == null && totalInterval == 0 && readings != null
				&& readings.size() > 0) {
			// Sorts the caller's list in place, highest first, so equal temperatures sit next to
			// each other.
			Collections.sort(readings, new Comparator<TemperatureReading>() {
				@Override
				public int compare(TemperatureReading reading1,
						TemperatureReading reading2) {
					return reading2.getTemperature().compareTo(
							reading1.getTemperature());
				}
			});

			Float highestTemp = readings.get(0).getTemperature();
			Float totalTemp = 0.0f;
			Float repeatTemp1 = 0.0f;
			Float repeatTemp2 = 0.0f;
			Float repeatTemp3 = 0.0f;
			Integer count = 0;

			// Skips every copy of the highest value and averages the next three distinct values,
			// stopping at a fourth. For 37.2, 37.0, 37.0, 36.9, 36.8, 36.5 this gives 147.7 / 4 =
			// 36.925.
			for (TemperatureReading reading : readings) {
				if (!highestTemp.equals(reading.getTemperature())) {
					count++;
					totalTemp += reading.getTemperature();
					if (repeatTemp1.equals(0.0f)) {
						repeatTemp1 = reading.getTemperature();
					} else if (!repeatTemp1.equals(reading.getTemperature())) {
						if (repeatTemp2.equals(0.0f)) {
							repeatTemp2 = reading.getTemperature();
						} else if (!repeatTemp2.equals(reading.getTemperature())) {
							if (repeatTemp3.equals(0.0f)) {
								repeatTemp3 = reading.getTemperature();
							} else if (!repeatTemp3.equals(reading
									.getTemperature())) {
								count--;
								totalTemp -= reading.getTemperature();
								break;
							}
						}
					}
				}
			}

			// Float divided by int is float division, so a count of 0 yields NaN rather than an
			// exception, and the check below turns it into null.
			correctedTemp = totalTemp / count;
			
			if (count == 0 || correctedTemp < minBodyTemp) {
				correctedTemp = null;
			}
		}

		return correctedTemp;
	}

}
