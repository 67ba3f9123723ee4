/*
 * Carries loyalty settings: whether loyalty is on, the minimum points to redeem, and a list of
 * CollectablePoint entries that the two lookup methods search by fixed key strings.
 */
package com.brirorel.android.api.objects;

import java.io.Serializable;
import java.util.List;

public class Loyalty implements Serializable{

	private static final long serialVersionUID = 1L;
	private LoyaltyPoints minPointsToRedeem;
	private List<CollectablePoint> collectablePoints;
	private boolean loyaltyEnabled;
	
	public LoyaltyPoints getMinPointsToRedeem() {
		return minPointsToRedeem;
	}

	public void setMinPointsToRedeem(LoyaltyPoints minPointsToRedeem) {
		this.minPointsToRedeem = minPointsToRedeem;
	}

	public List<CollectablePoint> getCollectablePointList(){
		return collectablePoints;
	}
	
	public void setCollectablePointList(List<CollectablePoint> collectablePointList){
		this.collectablePoints = collectablePointList;
	}

	public boolean isLoyaltyEnabled() {
		return loyaltyEnabled;
	}

	public void setLoyaltyEnabled(boolean loyaltyEnabled) {
		this.loyaltyEnabled = loyaltyEnabled;
	}
	
	/**
	 * Complete Profile points
	 */
	public CollectablePoint getCompleteProfilePoints(){
		CollectablePoint p = null;
		// Linear scan that returns the first entry whose key matches, or null when none does. A
		// null list throws NullPointerException, and every entry must have a non-null key because
		// equals is called on it.
		for(CollectablePoint point :this.collectablePoints){
			if(point.getKey().equals("COMPLETE_USER_PROFILE")){
				p = point;
				break;
			}			
		}
		return p;
	}
	
	/**
	 * Bonus points for completed reservations in a month.
	 */
	public CollectablePoint getReservationBonusPoints(){
		CollectablePoint p = null;
		// Same first-match search as getCompleteProfilePoints, with a different key.
		for(CollectablePoint point :this.collectablePoints){
			if(point.getKey().equals("COMPLETED_USER_RESERVATIONS_IN_MONTH")){
				p = point;
				break;
			}			
		}		
		return p;
	}
}
