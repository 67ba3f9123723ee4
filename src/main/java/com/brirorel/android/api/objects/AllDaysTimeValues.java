package com.brirorel.android.api.objects;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable holder for the time slots, as a list of DaySlots.
 */
public class AllDaysTimeValues implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<DaySlots> daySlots;
	
	

	/**
	 * @return the daySlots
	 */
	public List<DaySlots> getDaySlots() {
		return daySlots;
	}

	/**
	 * @param daySlots
	 *            the daySlots to set
	 */
	public void setDaySlots(List<DaySlots> daySlots) {
		this.daySlots = daySlots;
	}

}
