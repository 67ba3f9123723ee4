/*
 * Supplies three place tabs (overview, promotions and reviews) with no menu page; titles come from
 * string resources and the tab count equals their number. getItem builds a new fragment per
 * request with the place summary and the cached places-init response. It adds availability values
 * and the offline flag for overview, the promotions response for promotions and the reviews
 * response for reviews. The promotions tab sits at position 1 here rather than 2 as in the
 * four-tab adapter, and shows the promotion count in its title.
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
import com.brirorel.android.fragment.PlaceOverviewFragment_;
import com.brirorel.android.fragment.PlacePromotionsFragment;
import com.brirorel.android.fragment.PlaceReviewsFragment_;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.objects.AvailabilityValues;

public class PagerAdapter_reviews_promotions_overview extends FragmentStatePagerAdapter {
    private String[] mTitles;
    private ReviewsApiResponse reviewsApiResponse;
    private PlacePromotionsApiResponse placePromotionsApiResponse;
    private PlaceSummary placeSummary;
    private boolean isOfflineRestaurant;
    private final AvailabilityValues availabilityValues;

    public PagerAdapter_reviews_promotions_overview(FragmentManager fragmentManager, Context context, PlaceSummary currentPlaceSummary, ReviewsApiResponse currentReviewsApiResponse, PlacePromotionsApiResponse placePromotionsApiResponse ,boolean isOfflineRestaurant, final AvailabilityValues availabilityValues) {
        super(fragmentManager);
        // Promotions sits at index 1, matching case 1 in getItem and the position check in
        // getPageTitle; moving it means changing both.
        this.mTitles = new String[]{context.getResources().getString(R.string.place_tabs_overview), context.getResources().getString(R.string.place_tabs_promotions), context.getResources().getString(R.string.place_tabs_reviews)};
        this.placeSummary = currentPlaceSummary;
        this.reviewsApiResponse = currentReviewsApiResponse;
        this.placePromotionsApiResponse = placePromotionsApiResponse;
        this.isOfflineRestaurant = isOfflineRestaurant;
        this.availabilityValues = availabilityValues;
    }

    public Fragment getItem(int position) {
        Fragment fragment = null;

        Bundle bundle = new Bundle();
        // Positions outside 0 to 2 return null.
        switch (position) {
            case 0:
                //Place Overview Fragment
                fragment = new PlaceOverviewFragment_();
                bundle.putSerializable("PLACE_SUMMARY", this.placeSummary);
                bundle.putSerializable("AVAILABILITY_VALUES", availabilityValues);
                bundle.putBoolean("IS_OFFLINE_PLACES", isOfflineRestaurant);
                bundle.putSerializable("PLACES_INIT_API_RESPONSE", CacheManagerUpdated.getInstance().getPlacesInitApiResponse());
                fragment.setArguments(bundle);
                break;
            case 1:
                fragment = new PlacePromotionsFragment();
                bundle.putSerializable("PLACE_SUMMARY", this.placeSummary);
                // The same lowercase key is used by the four-tab adapter, so
                // PlacePromotionsFragment reads its response under one name in both.
                bundle.putSerializable("placePromotionsApiResponse", this.placePromotionsApiResponse);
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


    public CharSequence getPageTitle(int position) {
        // With two promotion results this gives the promotions title followed by " (2)";
        // placePromotionsApiResponse and its result must be non-null, since the size is read on
        // every title request.
        if (position == 1) {
            return this.mTitles[position] + " (" + this.placePromotionsApiResponse.getResult().size() + ")";
        }
        return this.mTitles[position];
    }
}
