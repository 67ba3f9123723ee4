package com.brirorel.android.api.objects;

import java.io.Serializable;
import java.util.List;

/**
 * One page of places of a city.
 */
public class PlacesPage implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<PlaceSummaryInList> places;

	public List<PlaceSummaryInList> getPlaces() {
		return places;
	}
}
