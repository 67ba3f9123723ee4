/*
 * Builds the pager adapter for a place's tab screen from an AdapterType choice. The caller passes
 * every piece of place data it has, and getAdapter forwards to the chosen adapter only the
 * arguments that adapter's constructor takes. A null or unmatched type yields null, so callers
 * must check the result before attaching it to a pager.
 */
package com.brirorel.android.Factory;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brirorel.android.adapter.PagerAdapter_all_place_tabs;
import com.brirorel.android.adapter.PagerAdapter_reviews_menu_overview;
import com.brirorel.android.adapter.PagerAdapter_reviews_overview;
import com.brirorel.android.adapter.PagerAdapter_reviews_promotions_overview;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.response.PlacePromotionsApiResponse;
import com.brirorel.android.api.response.ReviewsApiResponse;
import com.brirorel.android.objects.AvailabilityValues;

public class PlaceTabsAdapterFactory {


    /**
     * Each constant selects one adapter class in getAdapter; a constant added without a matching
     * branch there makes getAdapter return null for it.
     */
    public enum AdapterType{
        REVIEWS_OVERVIEW,
        ALL,
        REVIEWS_MENU_OVERVIEW,
        REVIEWS_PROMOTIONS_OVERVIEW
    }

    /**
     * placePromotionsApiResponse reaches only the REVIEWS_PROMOTIONS_OVERVIEW and ALL adapters,
     * and isFilterByCollectionList only the REVIEWS_MENU_OVERVIEW one; fm, context, placeSummary,
     * reviewsApiResponse, isOfflineRestaurant and availabilityValues go to every adapter.
     */
    public FragmentStatePagerAdapter getAdapter(AdapterType adapterType, FragmentManager fm,
                                                Context context,
                                                PlaceSummary placeSummary,
                                                ReviewsApiResponse reviewsApiResponse,
                                                PlacePromotionsApiResponse placePromotionsApiResponse,
                                                boolean isOfflineRestaurant,
                                                AvailabilityValues availabilityValues,
                                                boolean isFilterByCollectionList){
        // A null type returns before any adapter is built, so the equals calls below never run on
        // null.
        if(adapterType == null)
            return null;

        // Enum equals matches by identity, so each constant hits exactly one branch and the order
        // of the branches does not change the result.
        if(adapterType.equals(AdapterType.REVIEWS_OVERVIEW))
            return new PagerAdapter_reviews_overview(fm,
                    context,
                    placeSummary,
                    reviewsApiResponse,
                    isOfflineRestaurant,
                    availabilityValues
            );

        else if(adapterType.equals(AdapterType.REVIEWS_PROMOTIONS_OVERVIEW))
            return new PagerAdapter_reviews_promotions_overview(fm,
                    context,
                    placeSummary, reviewsApiResponse,
                    placePromotionsApiResponse,
                    isOfflineRestaurant,
                    availabilityValues);

        else if(adapterType.equals(AdapterType.REVIEWS_MENU_OVERVIEW))
            return new PagerAdapter_reviews_menu_overview(fm,
                    context,
                    placeSummary,
                    reviewsApiResponse,
                    isOfflineRestaurant,
                    availabilityValues,
                    isFilterByCollectionList);

        else if(adapterType.equals(AdapterType.ALL))
            return new PagerAdapter_all_place_tabs(fm,
                    context,
                    placeSummary,
                    reviewsApiResponse,
                    placePromotionsApiResponse,
                    isOfflineRestaurant,
                    availabilityValues);

        // Reached only by a non-null type with no branch above, which none of the four current
        // constants is.
        return null;
    }
}
