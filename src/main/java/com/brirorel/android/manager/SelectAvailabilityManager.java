/*
 * Holds the reservation party size, time and date as static strings that the whole process shares,
 * filling in defaults when they are unset. Covers defaults to "2". Time and date defaults depend
 * on the current clock, with 19:30 used as the evening cutoff. Computing a default time after
 * 19:30 can also store tomorrow's date, so calling getTime before getDate changes what getDate
 * returns.
 */
package com.brirorel.android.manager;

import com.brirorel.android.Util.DateTimeUtil;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class SelectAvailabilityManager {

	private static String covers;
	private static String time;
	private static String date;

	public static String getCovers() {
		return covers == null ? "2" : covers;
	}

	public static void setCovers(String covers) {
		SelectAvailabilityManager.covers = covers;
	}

	public static String getTime() {
		return (time == null || time.isEmpty()) ? getInitialTime() : time;
	}

	public static void setTime(String time) {
		SelectAvailabilityManager.time = time;
	}

	public static String getDate() {
		// A stored date earlier than today is ignored in favour of the default, so old selections
		// never surface.
		return (date == null || date.isEmpty()||isPastDate(date)) ? getInitialDate() : date;
	}

	/**
	 * Returns true only when today is strictly after the date, so today's date counts as not past.
	 */
	public static boolean  isPastDate(String date){
		LocalDate sDate = DateTimeUtil.getDate(date);
		if (LocalDate.now().isAfter(sDate)) {
			return true;
		}else{
			return false;
		}

	}
	public static void setDate(String date) {

		SelectAvailabilityManager.date = date;
	}

	/**
	 * Picks today's date, or tomorrow's once the clock is past 19:30, in yyyy-MM-dd form.
	 */
	private static String getInitialDate() {
		String date;
		LocalTime nightTime = DateTimeUtil.getLocalTime(19, 30);

		if (LocalTime.now().isAfter(nightTime)) {
			date = LocalDate.now().plusDays(1).toString(
					"yyyy-MM-dd");
		} else {
			date = LocalDate.now().toString("yyyy-MM-dd");
		}

		return date;
	}

	private static String getInitialTime() {

		String time = "";

		if (LocalTime.now().isAfter(new LocalTime(0,0))
				&& LocalTime.now().isBefore(new LocalTime(16,00))) {

			time = "20:00";
		}
		if (LocalTime.now().isAfter(new LocalTime(16, 00))
				&& LocalTime.now().isBefore(new LocalTime(19,30))) {

			// four hours from now, rounded up to the next half hour
			LocalTime tmp = LocalTime.now().plusHours(4);
			// For example, 17:10 becomes 21:10 and rounds to 21:30, while 17:40 becomes 21:40 and
			// rounds to 22:00. A minute value of 0 is left as is.
			int min = tmp.getMinuteOfHour();

			if (min > 0 && min <= 30) {
				tmp = tmp.plusMinutes(30 - min);
			} else if (min > 30 && min <= 60) {
				tmp = tmp.plusMinutes(60 - min);
			}
			time = tmp.toString("HH:mm");
		}
		// When no date is stored, this also sets it to tomorrow as a side effect.
		if (LocalTime.now().isAfter(new LocalTime(19,30))) {
			time = "20:00";
			if (date == null || date.isEmpty()) {
				date = LocalDate.now().plusDays(1).toString(
						"yyyy-MM-dd");
			}
		}

		return time;
	}

	/**
	 * Resets both values, so the next reads recompute defaults from the clock.
	 */
	public static void clearDateAndTime() {
		setDate(null);
		setTime(null);
	}

	
}
