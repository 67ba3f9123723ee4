/*
 * Builds up to three place pages for a pager: overview, menu and reviews. Each page gets the place
 * summary and the cached places-init response through a Bundle, and the reviews page also gets the
 * stored reviews response. The page count is the number of fragments passed to addFragment, but
 * getItem creates new fragments by position rather than returning the added ones. Page titles come
 * from the array given to the constructor.
 */
package com.brirorel.android.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.response.ReviewsApiResponse;
import com.brirorel.android.fragment.PlaceMenuFragment_;
import com.brirorel.android.fragment.PlaceOverviewFragment_;
import com.brirorel.android.fragment.PlaceReviewsFragment_;
import com.brirorel.android.manager.CacheManagerUpdated;

import java.util.ArrayList;
import java.util.List;

public class OfflineViewPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragmentList = new ArrayList();
    private final List<String> mFragmentTitleList = new ArrayList();
    private ReviewsApiResponse mReviewsApiResponse;
    private String[] mTitles;
    private PlaceSummary mPlaceSummary;

    public OfflineViewPagerAdapter(FragmentManager fragmentManager, String[] titles,PlaceSummary currentPlaceSummary) {
        super(fragmentManager);
        this.mTitles = new String[3];
        this.mTitles = titles;
        this.mPlaceSummary = currentPlaceSummary;
    }

    /**
     * Called only for positions with no existing fragment in the manager, so the cache is read
     * when each page is first created; positions above 2 return null.
     */
    public Fragment getItem(int i) {
        Fragment mFragment = null;
        Bundle bundle = new Bundle();
        switch (i) {
            case 0:
                mFragment = new PlaceOverviewFragment_();
                bundle.putSerializable("PLACE_SUMMARY", this.mPlaceSummary);
                bundle.putSerializable("PLACES_INIT_API_RESPONSE", CacheManagerUpdated.getInstance().getPlacesInitApiResponse());
                mFragment.setArguments(bundle);
                break;
            case 1:
                mFragment = new PlaceMenuFragment_();
                bundle.putSerializable("PLACE_SUMMARY",this.mPlaceSummary);
                bundle.putSerializable("PLACES_INIT_API_RESPONSE",CacheManagerUpdated.getInstance().getPlacesInitApiResponse());
                mFragment.setArguments(bundle);
                break;
            case 2:
                mFragment = new PlaceReviewsFragment_();
                bundle.putSerializable("PLACE_SUMMARY", this.mPlaceSummary);
                bundle.putSerializable("REVIEWS_API_RESPONSE", this.mReviewsApiResponse);
                bundle.putSerializable("PLACES_INIT_API_RESPONSE", CacheManagerUpdated.getInstance().getPlacesInitApiResponse());
                mFragment.setArguments(bundle);
                break;
        }
        return mFragment;
    }

    public int getCount() {
        return this.mFragmentList.size();
    }

    /**
     * Each call replaces the stored reviews response, so the reviews page receives the last one
     * passed, provided its fragment is created after that call.
     */
    public void addFragment(Fragment fragment, ReviewsApiResponse reviewsApiResponse) {
        this.mFragmentList.add(fragment);
        this.mReviewsApiResponse = reviewsApiResponse;
    }

    /**
     * The titles array must hold at least as many entries as addFragment calls, or this index goes
     * out of bounds.
     */
    public CharSequence getPageTitle(int i) {
        return this.mTitles[i];
    }
}
