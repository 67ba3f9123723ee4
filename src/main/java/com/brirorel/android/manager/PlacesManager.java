/*
 * Holds process-wide static state for the place list: per-place availability results keyed by
 * place id, plus flags that filter code reads and sets. Loaded places live in the
 * CacheManagerUpdated singleton; the methods here append to it, copy it out or search it by name.
 * Nothing is synchronized, and state lasts as long as the process.
 */
package com.brirorel.android.manager;

import android.content.Context;

import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.PlaceSummaryInList;
import com.brirorel.android.objects.availability.CapacityReservationQueryResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlacesManager {

    /**
     * Keyed by place id; putAvailability replaces any earlier result for the same id.
     */
    private static Map<Long, CapacityReservationQueryResult> placesAvailability = new HashMap<>();
    private static List<PlaceSummary> filteredPlaces = new ArrayList<>();
    public static  Map<String, String> searchFilter = new HashMap<>();
    public static boolean applyFilters = false;
    public static int pageNumber = 0;


    public static void clearAvailability() {
        placesAvailability.clear();
    }


    /**
     * Appends without a duplicate check, so adding a place twice lists it twice.
     */
    public static void addPlace(PlaceSummaryInList place){

        CacheManagerUpdated.getInstance().getLoadedCityPlaces().add(place);


    }

    /**
     * Returns a new list, so adding to or removing from it leaves the cache unchanged, though the
     * place objects are shared.
     */
    public static List<PlaceSummaryInList> getPlacesToBeLoaded(Context context){

        List<PlaceSummaryInList> loadedCityPlaces = new ArrayList<>();
        for(PlaceSummaryInList place : CacheManagerUpdated.getInstance().getLoadedCityPlaces()){
            loadedCityPlaces.add(place);
        }
        return  loadedCityPlaces;
    }

    public static void putAvailability(Long placeId, CapacityReservationQueryResult capacityReservationQueryResult) {
        placesAvailability.put(placeId,capacityReservationQueryResult);
    }


    public static CapacityReservationQueryResult getPlaceAvailability(PlaceSummaryInList place) {
        return placesAvailability.get(place.getPlaceId());
    }

    public static boolean containsAvailability(PlaceSummaryInList place) {
        return placesAvailability.containsKey(place.getPlaceId());
    }


    public static CapacityReservationQueryResult getPlaceAvailability(Long placeID) {
        return placesAvailability.get(placeID);
    }

    /**
     * Linear scan with exact, case-sensitive matching; the first place with that name wins and
     * null means no match.
     */
    public static PlaceSummaryInList getPlaceSummary(Context context,String name){

        for(PlaceSummaryInList place: CacheManagerUpdated.getInstance().getLoadedCityPlaces()){
            if(place.getName().equals(name))
                return place;
        }

        return null;
    }

}
