/*
 * Supplies the two profile tabs to a ViewPager. Position 0 is the personal info fragment and
 * position 1 is the preferences fragment. Both get the same UserProfileResponse as a Parcelable
 * argument under one shared key. The page count and titles come only from addTitleOnFragment, so
 * the caller must add the titles, one per page in order, before the pager reads the count.
 */
package com.brirorel.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brirorel.android.api.response.UserProfileResponse;
import com.brirorel.android.fragment.ProfilePreferencesFragment;
import com.brirorel.android.fragment.ProfilePersonalInfoFragment_;

import java.util.ArrayList;
import java.util.List;

public class UserProfileFragmentAdapter extends FragmentPagerAdapter {

    private final List<String> mFragmentTitleList = new ArrayList<>();
    private Context mContext;
    private UserProfileResponse mUserProfileLookupDate;

    public UserProfileFragmentAdapter(FragmentManager fm, Context context, UserProfileResponse userProfileLookUpData) {
        super(fm);
        this.mContext = context;
        this.mUserProfileLookupDate = userProfileLookUpData;
    }

    @Override
    public Fragment getItem(int position) {

        // getItem builds pages only for positions 0 and 1, and leaves fragment as null for any
        // other position.
        Fragment fragment = null;
        // Each call builds a new Bundle, so the two fragments never share an argument object.
        Bundle bundle = new Bundle();
        switch (position) {

            case 0:

                fragment = new ProfilePersonalInfoFragment_();
                bundle.putParcelable("USER_PROFILE_LOOK_UP_DATA_RESPONSE", mUserProfileLookupDate);
                fragment.setArguments(bundle);
                break;

            case 1:

                fragment = new ProfilePreferencesFragment();
                bundle.putParcelable("USER_PROFILE_LOOK_UP_DATA_RESPONSE", mUserProfileLookupDate);
                fragment.setArguments(bundle);
                break;

        }
        return fragment;

    }

    @Override
    public int getCount() {
        // The count is the number of titles added, not the number of fragment cases handled in
        // getItem.
        return mFragmentTitleList.size();
    }

    /**
     * Titles are added in order, so the first call names page 0 and the second names page 1.
     */
    public void addTitleOnFragment(String title) {
        mFragmentTitleList.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // This throws IndexOutOfBoundsException if no title has been added for the position.
        return mFragmentTitleList.get(position);
    }
}
