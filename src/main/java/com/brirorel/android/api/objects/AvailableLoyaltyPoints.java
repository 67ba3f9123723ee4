/*
 * Holds a user's loyalty point figures for serialization. There are three LoyaltyPoints values, a
 * flag for reaching the monthly target, and a reservation count kept as a String.
 */
package com.brirorel.android.api.objects;

import java.io.Serializable;

public class AvailableLoyaltyPoints implements Serializable {

	/**
	 * A fixed version id for Java serialization, so that saved instances of this class still load
	 * after recompiling.
	 */
	private static final long serialVersionUID = 1L;
	
	private LoyaltyPoints availablePoints;
	private LoyaltyPoints maxRedemptionPoints;
	private LoyaltyPoints completeProfilePoints;
	private boolean completedTargetForMonth;

    /**
     * The property name differs from the field it reads. Anything that maps by field sees
     * reservationsCount, while bean-style access sees numberOfCompleterReservationsPerMonth.
     */
    public String getNumberOfCompleterReservationsPerMonth() {
        return reservationsCount;
    }

    public void setNumberOfCompleterReservationsPerMonth(String numberOfCompleterReservationsPerMonth) {
        this.reservationsCount = numberOfCompleterReservationsPerMonth;
    }

    /**
     * The field is stored as text, and nothing in this class parses it as a number.
     */
    private String reservationsCount;

	/**
	 * @return the completedTargetForMonth
	 */
	public boolean isCompletedTargetForMonth() {
		return completedTargetForMonth;
	}

	/**
	 * @param completedTargetForMonth
	 *            the completedTargetForMonth to set
	 */
	public void setCompletedTargetForMonth(boolean completedTargetForMonth) {
		this.completedTargetForMonth = completedTargetForMonth;
	}

	/**
	 * 
	 * @return the availablePoints
	 */
	public LoyaltyPoints getAvailablePoints() {
		return availablePoints;
	}

	/**
	 * @param availablePoints
	 *            the availablePoints to set
	 */
	public void setAvailablePoints(LoyaltyPoints availablePoints) {
		this.availablePoints = availablePoints;
	}

	/**
	 * 
	 * @return the maxRedemptionPoints
	 */
	public LoyaltyPoints getMaxRedemptionPoints() {
		return maxRedemptionPoints;
	}

	/**
	 * @param maxRedemptionPoints
	 *            the maxRedemptionPoints to set
	 */
	public void setMaxRedemptionPoints(LoyaltyPoints maxRedemptionPoints) {
		this.maxRedemptionPoints = maxRedemptionPoints;
	}

	/**
	 * @return the completeProfilePoints
	 */
	public LoyaltyPoints getCompleteProfilePoints() {
		return completeProfilePoints;
	}

	/**
	 * @param completeProfilePoints the completeProfilePoints to set
	 */
	public void setCompleteProfilePoints(LoyaltyPoints completeProfilePoints) {
		this.completeProfilePoints = completeProfilePoints;
	}

}
