/*
 * Records one month's reservation bonus: the month and a loyalty points value as strings, the
 * reservation count against a target count, the points earned and a completion flag.
 */
package com.brirorel.android.api.objects;

import java.io.Serializable;

public class MonthlyUserReservationsBonus implements Serializable{

	private static final long serialVersionUID = 1L;
	private int earnedPoints;
	/**
	 * Stored as given rather than derived from reservationsCount and targetReservationsCount, so a
	 * count of 2 against a target of 3 can still carry true.
	 */
	private boolean completedTargetForMonth;
	private int reservationsCount;
	private String month,loyaltyPoints;
	private int targetReservationsCount;


	
	/**
	 * Returns the int earnedPoints value despite the is prefix.
	 */
	public int isEarnedPoints() {
		return earnedPoints;
	}
	public void setEarnedPoints(int earnedPoints) {
		this.earnedPoints = earnedPoints;
	}
	
	public boolean isCompletedTargetForMonth() {
		return completedTargetForMonth;
	}
	public void setCompletedTargetForMonth(boolean completedTargetForMonth) {
		this.completedTargetForMonth = completedTargetForMonth;
	}
	public int getReservationsCount() {
		return reservationsCount;
	}
	public void setReservationsCount(int reservationsCount) {
		this.reservationsCount = reservationsCount;
	}

	
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public int getTargetReservationsCount() {
		return targetReservationsCount;
	}
	public void setTargetReservationsCount(int targetReservationsCount) {
		this.targetReservationsCount = targetReservationsCount;
	}

	public String getLoyaltyPoints() {
		return loyaltyPoints;
	}
	public void setLoyaltyPoints(String loyaltyPoints) {
		this.loyaltyPoints = loyaltyPoints;
	}
	
	
	
	
}
