/*
 * Holds a snapshot of a user's loyalty standing: available, pending and target points as
 * LoyaltyPoints objects, the redemption options list, a PlaceList of places to redeem at, a
 * monthly reservation bonus and a new-member flag. Every member is a plain field with a getter and
 * setter, and no values are computed, checked or linked here, so keeping them consistent is up to
 * the code that fills them.
 */
package com.brirorel.android.api.objects;

import java.io.Serializable;
import java.util.List;

public class LoyaltyInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private LoyaltyPoints availablePoints,pendingPoints,targetPoints;
	private PlaceList redeemPlaceList;
	/**
	 * Kept as a String, so this class neither parses nor validates it as a number.
	 */
	private String	reservationsNeededToRedeemPoints;
	private boolean newLoyaltyMember;
	private List<LoyaltyPoints> redemtionOptions;
	
	private MonthlyUserReservationsBonus monthlyUserReservationsBonus ;


	
	public MonthlyUserReservationsBonus getMonthlyUserReservationsBonus() {
		return monthlyUserReservationsBonus;
	}

	public void setMonthlyUserReservationsBonus(
			MonthlyUserReservationsBonus monthlyUserReservationsBonus) {
		this.monthlyUserReservationsBonus = monthlyUserReservationsBonus;
	}

	public LoyaltyPoints getAvailablePoints() {
		return availablePoints;
	}

	public void setAvailablePoints(LoyaltyPoints availablePoints) {
		this.availablePoints = availablePoints;
	}

	public LoyaltyPoints getPendingPoints() {
		return pendingPoints;
	}

	public void setPendingPoints(LoyaltyPoints pendingPoints) {
		this.pendingPoints = pendingPoints;
	}

	public LoyaltyPoints getTargetPoints() {
		return targetPoints;
	}

	public void setTargetPoints(LoyaltyPoints targetPoints) {
		this.targetPoints = targetPoints;
	}
	
	public String getReservationsNeededToRedeemPoints() {
		return reservationsNeededToRedeemPoints;
	}

	public void setReservationsNeededToRedeemPoints(
			String reservationsNeededToRedeemPoints) {
		this.reservationsNeededToRedeemPoints = reservationsNeededToRedeemPoints;
	}

	public boolean isNewLoyaltyMember() {
		return newLoyaltyMember;
	}

	public void setNewLoyaltyMember(boolean newLoyaltyMember) {
		this.newLoyaltyMember = newLoyaltyMember;
	}

	/**
	 * Hands back the stored list itself, so changes a caller makes to it show up in this object.
	 */
	public List<LoyaltyPoints> getRedemptionOptions(){
		return redemtionOptions;
	}
	
	public void setRedemptionOptions(List<LoyaltyPoints> redemptionOptions){
		this.redemtionOptions = redemptionOptions;
	}

	public PlaceList getRedeemPlaceList() {
		return redeemPlaceList;
	}

	public void setRedeemPlaceList(PlaceList redeemPlaceList) {
		this.redeemPlaceList = redeemPlaceList;
	}

}
