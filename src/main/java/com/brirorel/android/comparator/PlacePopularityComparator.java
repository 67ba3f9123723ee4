/*
 * Orders place summaries by comparing their overall rates, so a sort using it puts lower rates
 * before higher ones.
 */
package com.brirorel.android.comparator;

import com.brirorel.android.api.objects.PlaceSummary;

import java.util.Comparator;

public class PlacePopularityComparator implements Comparator<PlaceSummary> {

	@Override
    public int compare(PlaceSummary place, PlaceSummary anotherPlace) {
        return place.getOverallRate().compareTo(anotherPlace.getOverallRate());
    }

}
