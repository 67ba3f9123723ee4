/*
 * Supplies the pages of a three-page onboarding ViewPager, mapping indexes 0, 1 and 2 to the three
 * onboarding sub-fragments.
 */
package com.brirorel.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brirorel.android.fragment.LoyaltyLandingFragment;
import com.brirorel.android.fragment.LoyaltyOnBoardingSubFragment_1;
import com.brirorel.android.fragment.LoyaltyOnBoardingSubFragment_2;
import com.brirorel.android.fragment.LoyaltyOnBoardingSubFragment_3;

public class MyBoardingAdapter extends FragmentPagerAdapter {

    public MyBoardingAdapter(FragmentManager fm){
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        // A new fragment is made on each call; FragmentPagerAdapter calls getItem only when it
        // holds no fragment for that page yet.
        Fragment fragment;
        switch (i){
            case 0:
                fragment = new LoyaltyOnBoardingSubFragment_1();
                break;
            case 1:
                fragment = new LoyaltyOnBoardingSubFragment_2();
                break;
            case 2:
                fragment = new LoyaltyOnBoardingSubFragment_3();
                break;

            // Because getCount returns 3, the pager only asks for indexes 0 to 2. The landing
            // fragment is returned for any other index.
            default:
                fragment = new LoyaltyLandingFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
