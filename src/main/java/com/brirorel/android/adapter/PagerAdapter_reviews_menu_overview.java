/*
 * Supplies three place tabs (overview, menu and reviews) with no promotions page; titles come from
 * string resources and the tab count equals their number. Each getItem call builds a new fragment
 * whose Bundle carries the place summary and the cached places-init response. The overview page
 * also gets the offline flag, the availability values and whether the place list was filtered by
 * collection. Because FragmentStatePagerAdapter may rebuild pages, the cached response is read
 * again at each rebuild.
 */
package com.brirorel.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brirorel.android.R;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.response.ReviewsApiResponse;
import com.brirorel.android.fragment.PlaceMenuFragment_;
import com.brirorel.android.fragment.PlaceOverviewFragment_;
import com.brirorel.android.fragment.PlaceReviewsFragment_;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.objects.AvailabilityValues;

public class PagerAdapter_reviews_menu_overview extends FragmentStatePagerAdapter {
    private String[] mTitles;
    private ReviewsApiResponse reviewsApiResponse;
    private PlaceSummary placeSummary;
    private boolean isOfflineRestaurant;
    private final AvailabilityValues availabilityValues;
    /**
     * Only the overview page receives this, under FILTER_BY_COLLECTION_ACTIVITY.
     */
    private boolean isFilterByCollectionList;

    public PagerAdapter_reviews_menu_overview(FragmentManager fragmentManager, Context context, PlaceSummary currentPlaceSummary, ReviewsApiResponse currentReviewsApiResponse, boolean isOfflineRestaurant, final AvailabilityValues availabilityValues, boolean isFilterByCollectionList) {
        super(fragmentManager);
        // The array order defines positions 0 to 2 and must stay in step with getItem's cases.
        this.mTitles = new String[]{context.getResources().getString(R.string.place_tabs_overview), context.getResources().getString(R.string.place_tabs_menu), context.getResources().getString(R.string.place_tabs_reviews)};
        this.placeSummary = currentPlaceSummary;
        this.reviewsApiResponse = currentReviewsApiResponse;
        this.isOfflineRestaurant = isOfflineRestaurant;
        this.availabilityValues = availabilityValues;
        this.isFilterByCollectionList = isFilterByCollectionList;
    }

    public Fragment getItem(int position) {
        Fragment fragment = null;

        Bundle bundle = new Bundle();
        // Positions outside 0 to 2 fall through and return null; getCount keeps the pager within
        // that range.
        switch (position) {
            case 0:
                //Place Overview Fragment
                fragment = new PlaceOverviewFragment_();
                bundle.putBoolean("IS_OFFLINE_PLACES", isOfflineRestaurant);
                bundle.putSerializable("AVAILABILITY_VALUES", availabilityValues);
                bundle.putSerializable("PLACE_SUMMARY", this.placeSummary);
                bundle.putSerializable("PLACES_INIT_API_RESPONSE", CacheManagerUpdated.getInstance().getPlacesInitApiResponse());
                bundle.putBoolean("FILTER_BY_COLLECTION_ACTIVITY", isFilterByCollectionList);
                fragment.setArguments(bundle);
                break;
            case 1:
                //Place Menu Fragment
                fragment = new PlaceMenuFragment_();
                bundle.putSerializable("PLACE_SUMMARY", this.placeSummary);
                bundle.putSerializable("PLACES_INIT_API_RESPONSE", CacheManagerUpdated.getInstance().getPlacesInitApiResponse());
                fragment.setArguments(bundle);
                break;
            case 2:
                //Place Reviews Fragment
                fragment = new PlaceReviewsFragment_();
                bundle.putSerializable("PLACE_SUMMARY", this.placeSummary);
                bundle.putSerializable("REVIEWS_API_RESPONSE", this.reviewsApiResponse);
                bundle.putSerializable("PLACES_INIT_API_RESPONSE", CacheManagerUpdated.getInstance().getPlacesInitApiResponse());
                fragment.setArguments(bundle);
                break;
        }
        return fragment;
    }

    public int getCount() {
        return this.mTitles.length;
    }


    /**
     * Titles carry no count here, unlike the adapters that include a promotions tab.
     */
    public CharSequence getPageTitle(int position) {
        return this.mTitles[position];
    }
}
