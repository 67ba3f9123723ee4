/*
 * Orders place summaries by the natural ordering of their names, so a sort using it lists them in
 * ascending name order.
 */
package com.brirorel.android.comparator;

import com.brirorel.android.api.objects.PlaceSummary;

import java.util.Comparator;

public class PlaceNameComparator implements Comparator<PlaceSummary> {

	@Override
    public int compare(PlaceSummary place, PlaceSummary anotherPlace) {
        return place.getName().compareTo(anotherPlace.getName());
    }

}
