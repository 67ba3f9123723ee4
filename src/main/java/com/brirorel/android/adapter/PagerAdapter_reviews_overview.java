/*
 * Supplies two place tabs, overview and reviews, with no menu or promotions pages. Titles come
 * from string resources, and their count sets the number of tabs. getItem builds a fresh fragment
 * each time and passes the place summary and the cached places-init response. It adds the offline
 * flag and availability values for overview, or the reviews response for reviews.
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
import com.brirorel.android.fragment.PlaceOverviewFragment_;
import com.brirorel.android.fragment.PlaceReviewsFragment_;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.objects.AvailabilityValues;

public class PagerAdapter_reviews_overview extends FragmentStatePagerAdapter {
    private String[] mTitles;
    private ReviewsApiResponse reviewsApiResponse;
    private PlaceSummary placeSummary;
    private boolean isOfflineRestaurant;
    private final AvailabilityValues availabilityValues;

    public PagerAdapter_reviews_overview(FragmentManager fragmentManager, Context context, PlaceSummary currentPlaceSummary, ReviewsApiResponse currentReviewsApiResponse, boolean isOfflineRestaurant, final AvailabilityValues availabilityValues) {
        super(fragmentManager);
        // Position 0 is overview and 1 is reviews; reordering this array without changing the
        // switch would mislabel the tabs.
        this.mTitles = new String[]{context.getResources().getString(R.string.place_tabs_overview), context.getResources().getString(R.string.place_tabs_reviews)};
        this.placeSummary = currentPlaceSummary;
        this.reviewsApiResponse = currentReviewsApiResponse;
        this.isOfflineRestaurant = isOfflineRestaurant;
        this.availabilityValues = availabilityValues;
    }

    public Fragment getItem(int position) {
        Fragment fragment = null;

        Bundle bundle = new Bundle();
        // Any position other than 0 or 1 returns null.
        switch (position) {
            case 0:
                //Place Overview Fragment
                fragment = new PlaceOverviewFragment_();
                bundle.putBoolean("IS_OFFLINE_PLACES", isOfflineRestaurant);
                bundle.putSerializable("AVAILABILITY_VALUES", availabilityValues);
                bundle.putSerializable("PLACE_SUMMARY", this.placeSummary);
                // Read from the cache singleton at creation time rather than stored, so a page
                // rebuilt by FragmentStatePagerAdapter gets the current cached value.
                bundle.putSerializable("PLACES_INIT_API_RESPONSE", CacheManagerUpdated.getInstance().getPlacesInitApiResponse());
                fragment.setArguments(bundle);
                break;
            case 1:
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
        return this.mTitles[position];
    }
}
