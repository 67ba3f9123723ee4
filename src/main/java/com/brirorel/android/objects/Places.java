/*
 * Serializable wrapper around a map from id to PlaceSummary that starts out empty.
 */
package com.brirorel.android.objects;

import com.brirorel.android.api.objects.PlaceSummary;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Places implements Serializable {
private static final long serialVersionUID = 1L;
private Map<Long, PlaceSummary> placesMap = new HashMap<Long, PlaceSummary>();

public Map<Long, PlaceSummary> getPlacesMap() {
	return placesMap;
}

public void setPlacesMap(Map<Long, PlaceSummary> placesMap) {
	this.placesMap = placesMap;
}



}
