/*
 * Serializable base holder for an availability query: place id, cover count, and arrival and
 * departure lists of long values. The fields are protected, so subclasses such as
 * CapacityReservationQueryResult can reach them directly. Setters store the given list references
 * as passed, with no copying or null check.
 */
package com.brirorel.android.objects.availability;

import java.io.Serializable;
import java.util.List;

public class ReservationQueryResult implements Serializable{

	private static final long serialVersionUID = 1L;
	
	protected long placeId;
	protected int covers;
	protected List<Long> arrival;
	protected List<Long> departure;
	
	public long getPlaceId() {
		return placeId;
	}
	public void setPlaceId(long placeId) {
		this.placeId = placeId;
	}
	public int getCovers() {
		return covers;
	}
	public void setCovers(int covers) {
		this.covers = covers;
	}
	public List<Long> getArrival() {
		return arrival;
	}
	public void setArrival(List<Long> arrival) {
		this.arrival = arrival;
	}
	public List<Long> getDeparture() {
		return departure;
	}
	public void setDeparture(List<Long> departure) {
		this.departure = departure;
	}
	

}
