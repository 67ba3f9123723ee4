/*
 * Keeps in-memory, process-wide copies of API responses and place and tag lists behind a lazily
 * created shared instance, plus a static read-once flag. Two setters also reset paging counters
 * held by other managers: storing a promotions response sets
 * PromotionsFilterManager.promotionPageNumber to 0, and storing a loaded-places list sets
 * PlacesManager.pageNumber to 1, so a new data set restarts paging. clearPlaces empties the loaded
 * list in place and then calls PlacesManager.clearAvailability. Nothing here is written to
 * storage.
 */
package com.brirorel.android.manager;

import com.brirorel.android.api.objects.PlaceSummaryInList;
import com.brirorel.android.api.objects.SearchTag;
import com.brirorel.android.api.response.CollectionsApiResponse;
import com.brirorel.android.api.response.CountryCityApiResponse;
import com.brirorel.android.api.response.PlacesInitApiResponse;
import com.brirorel.android.api.response.PromotionsApiResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CacheManagerUpdated {
    private static CacheManagerUpdated instance = null;

    private PlacesInitApiResponse placesInitApiResponse;
    /**
     * Starts null, unlike loadedCityPlaces and searchTags, so readers must handle null until the
     * setter runs.
     */
    private List<PlaceSummaryInList> recentlyViewedCityPlaces;
    /**
     * The initial list is copy-on-write, so iterating it works on a snapshot while other code adds
     * to it.
     */
    private List<PlaceSummaryInList> loadedCityPlaces = new CopyOnWriteArrayList<>();
    private PromotionsApiResponse selectedPromotionsApiResponse;
    private CollectionsApiResponse selectedCollectionsApiResponse;
    private List<SearchTag> searchTags = new ArrayList<>();
    private CountryCityApiResponse selectedCountryCityApiResponse;
    /**
     * Static, so it is independent of the instance and is read through the consuming getter below.
     */
    private static Boolean appEnteredFromBackground = false;

    /**
     * Protected constructor.
     * <p/>
     * Use that in order to extend the class.
     */
    protected CacheManagerUpdated() {
    }

    public static CacheManagerUpdated getInstance() {
        if (instance == null) {
            instance = new CacheManagerUpdated();
        }
        return instance;
    }

    /**
     * Read-once flag: it returns the stored value and resets it to false. Only the first caller
     * after setAppEnteredFromBackground(true) sees true. It starts false, so the first call (the
     * promotion screen's onResume) does not unbox a null.
     */
    public static Boolean getAppEnteredFromBackground() {
        // Unboxing here requires that the setter was never given null, or this line throws.
        boolean res = appEnteredFromBackground;
        appEnteredFromBackground = false;
        return res;
    }

    public static void setAppEnteredFromBackground(Boolean appEnteredFromBackground) {
        CacheManagerUpdated.appEnteredFromBackground = appEnteredFromBackground;
    }

    public List<PlaceSummaryInList> getRecentlyViewedCityPlaces() {
        return recentlyViewedCityPlaces;
    }

    public void setRecentlyViewedCityPlaces(List<PlaceSummaryInList> recentlyViewedCityPlaces) {
        this.recentlyViewedCityPlaces = recentlyViewedCityPlaces;
    }

    public List<SearchTag> getSearchTags() {
        return searchTags;
    }

    public void setSearchTags(List<SearchTag> searchTags) {
        this.searchTags = searchTags;
    }

    public PlacesInitApiResponse getPlacesInitApiResponse() {
        return placesInitApiResponse;
    }

    public void setPlacesInitApiResponse(PlacesInitApiResponse placesInitApiResponse) {
        this.placesInitApiResponse = placesInitApiResponse;
    }

    public CollectionsApiResponse getSelectedCollectionsApiResponse() {
        return selectedCollectionsApiResponse;
    }

    public void setSelectedCollectionsApiResponse(CollectionsApiResponse selectedCollectionsApiResponse) {
        this.selectedCollectionsApiResponse = selectedCollectionsApiResponse;
    }

    public PromotionsApiResponse getSelectedPromotionsApiResponse() {
        return selectedPromotionsApiResponse;
    }

    public void setSelectedPromotionsApiResponse(PromotionsApiResponse selectedPromotionsApiResponse) {
        this.selectedPromotionsApiResponse = selectedPromotionsApiResponse;
        // A new promotions response restarts promotion paging at 0.
        PromotionsFilterManager.promotionPageNumber = 0;
    }

    public CountryCityApiResponse getSelectedCountryCityApiResponse() {
        return selectedCountryCityApiResponse;
    }

    public void setSelectedCountryCityApiResponse(CountryCityApiResponse selectedCountryCityApiResponse) {
        this.selectedCountryCityApiResponse = selectedCountryCityApiResponse;
    }

    public List<PlaceSummaryInList> getLoadedCityPlaces() {
        return loadedCityPlaces;
    }

    public void setLoadedCityPlaces(List<PlaceSummaryInList> loadedCityPlaces) {
        this.loadedCityPlaces = loadedCityPlaces;
        // A new place list restarts place paging at 1. The two managers count pages from different
        // bases, 0 and 1.
        PlacesManager.pageNumber = 1;
    }

    public void clearPlaces() {
        // Clears the list object itself instead of assigning a new one, so any reference already
        // handed out by getLoadedCityPlaces also becomes empty.
        loadedCityPlaces.clear();
        PlacesManager.clearAvailability();
    }
}
