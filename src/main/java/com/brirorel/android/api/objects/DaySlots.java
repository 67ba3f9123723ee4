/*
 * Holds one day's schedule for serialization: a day name and a list of time slots, each slot being
 * a list of Long values. The slots are exposed through getTimes and setTimes, which read and write
 * the timeslots field.
 */
package com.brirorel.android.api.objects;

import java.io.Serializable;
import java.util.List;

public class DaySlots implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dayName;
	/**
	 * No length or order is enforced on the inner lists here.
	 */
	private List<List<Long>> timeslots;

	/**
	 * 
	 * @return The dayName
	 */
	public String getDayName() {
		return dayName;
	}

	/**
	 * 
	 * @param dayName
	 *            The dayName
	 */
	public void setDayName(String dayName) {
		this.dayName = dayName;
	}

	/**
	 * 
	 * @return The timeslots
	 */
	public List<List<Long>> getTimes() {
		return timeslots;
	}

	/**
	 * 
	 * @param times
	 *            The times
	 */
	public void setTimes(List<List<Long>> times) {
		this.timeslots = times;
	}

	/**
	 * The ordinals run from SUNDAY at 0 to SATURDAY at 6, and nothing in this class links them to
	 * dayName.
	 */
	public enum Weekdays {

		SUNDAY,
		MONDAY,
		TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY
	};
}
