/*
 * Supplies four place tabs: overview, menu, promotions and reviews. Their titles come from string
 * resources, and the tab count is fixed at that array's length. getItem creates a fresh fragment
 * per position and passes the place summary and the cached places-init response in a Bundle. It
 * adds availability values and the offline flag for overview, the promotions response for
 * promotions and the reviews response for reviews. The promotions tab title carries the number of
 * promotions.
 */
package com.brirorel.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brirorel.android.R;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.response.PlacePromotionsApiResponse;
import com.brirorel.android.api.response.ReviewsApiResponse;
import com.brirorel.android.fragment.PlaceMenuFragment_;
import com.brirorel.android.fragment.PlaceOverviewFragment_;
import com.brirorel.android.fragment.PlacePromotionsFragment;
import com.brirorel.android.fragment.PlaceReviewsFragment_;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.objects.AvailabilityValues;

/**
 * FragmentStatePagerAdapter can destroy pages that leave view and call getItem again for them, so
 * each re-creation re-reads CacheManagerUpdated and gets the cache as it is at that time.
 */
public class PagerAdapter_all_place_tabs extends FragmentStatePagerAdapter {
    private String[] mTitles;
    private ReviewsApiResponse reviewsApiResponse;
    private PlaceSummary placeSummary;
    private PlacePromotionsApiResponse placePromotionsApiResponse;
    /**
     * Reaches only the overview page, under IS_OFFLINE_PLACES.
     */
    private boolean isOfflineRestaurant;
    private final AvailabilityValues availabilityValues;


    public PagerAdapter_all_place_tabs(FragmentManager fm, Context context, PlaceSummary placeSummary, ReviewsApiResponse reviewsApiResponse, PlacePromotionsApiResponse placePromotionsApiResponse,boolean isOfflineRestaurant, final AvailabilityValues availabilityValues) {
        super(fm);
        // The order here fixes each tab's position and must match the switch cases in getItem and
        // the promotions check in getPageTitle.
        this.mTitles = new String[]{context.getResources().getString(R.string.place_tabs_overview), context.getResources().getString(R.string.place_tabs_menu), context.getResources().getString(R.string.place_tabs_promotions), context.getResources().getString(R.string.place_tabs_reviews)};
        this.placeSummary = placeSummary;
        this.reviewsApiResponse = reviewsApiResponse;
        this.placePromotionsApiResponse = placePromotionsApiResponse;
        this.isOfflineRestaurant = isOfflineRestaurant;
        this.availabilityValues=availabilityValues;
    }

    public Fragment getItem(int position) {
        Fragment fragment = null;

        Bundle bundle = new Bundle();
        switch (position) {
            case 0:
                //Place Overview Fragment
                fragment = new PlaceOverviewFragment_();
                bundle.putSerializable("PLACE_SUMMARY", this.placeSummary);
                bundle.putSerializable("AVAILABILITY_VALUES",availabilityValues);
                bundle.putBoolean("IS_OFFLINE_PLACES", isOfflineRestaurant);
                bundle.putSerializable("PLACES_INIT_API_RESPONSE", CacheManagerUpdated.getInstance().getPlacesInitApiResponse());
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
                //Place Promotions Fragment
                fragment = new PlacePromotionsFragment();
                bundle.putSerializable("PLACE_SUMMARY", this.placeSummary);
                // This key is lower camel case, unlike the others, so the promotions fragment has
                // to read it under the same spelling.
                bundle.putSerializable("placePromotionsApiResponse", this.placePromotionsApiResponse);
                bundle.putSerializable("PLACES_INIT_API_RESPONSE", CacheManagerUpdated.getInstance().getPlacesInitApiResponse());
                fragment.setArguments(bundle);
                break;
            case 3:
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

    public CharSequence getPageTitle(int position) {
        // With three promotion results this gives the promotions title followed by " (3)";
        // placePromotionsApiResponse and its result list must be non-null whenever this title is
        // requested.
        if (position == 2) {
            return this.mTitles[position] + " (" + this.placePromotionsApiResponse.getResult().size() + ")";
        }
        return this.mTitles[position];
    }
}
