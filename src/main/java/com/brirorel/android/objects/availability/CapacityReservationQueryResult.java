/*
 * Extends the base availability query result with one matched ReservationResultElement and a list
 * of per-area ReservationResultArea entries. It keeps its own serialVersionUID for Java
 * serialization.
 */
package com.brirorel.android.objects.availability;

import java.io.Serializable;
import java.util.List;

public class CapacityReservationQueryResult extends ReservationQueryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private ReservationResultElement match;
	private List<ReservationResultArea> results;
	public ReservationResultElement getMatch() {
		return match;
	}
	public void setMatch(ReservationResultElement match) {
		this.match = match;
	}
	public List<ReservationResultArea> getResults() {
		return results;
	}
	public void setResults(List<ReservationResultArea> results) {
		this.results = results;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	@Override
	public String toString() {
		
		// Reads only results.get(0), so results must be non-null and non-empty. Each missing
		// neighbour prints as the text null, so an area with only current set shows its available
		// value between two null texts, with next first and previous last.
		Object next = results.get(0).getNext() == null ? "null" : results.get(0).getNext().getAvailable();
		Object current = results.get(0).getCurrent() == null ? "null" : results.get(0).getCurrent().getAvailable();
		Object previous  = results.get(0).getPrevious() == null ? "null" : results.get(0).getPrevious().getAvailable();
		
		return next +"  "+ current+"   "+previous;
	}
	

}
