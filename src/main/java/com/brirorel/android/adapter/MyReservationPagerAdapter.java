/*
 * Supplies the two pages of a reservations pager. Page 0 gets the current reservations response
 * and page 1 gets the past response plus the history flag, each handed to a fresh fragment through
 * a Bundle. Pages exist only after addTitleFragment has been called, because the page count is the
 * number of titles added. Each title shows with the count string added alongside it, so titles and
 * counts must be added in pairs and in page order.
 */
package com.brirorel.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brirorel.android.api.response.PastReservationApiResponse;
import com.brirorel.android.api.response.ReservationsApiResponse;
import com.brirorel.android.fragment.MyReservationFragment_;
import com.brirorel.android.fragment.MyReservationPastFragment;

import java.util.ArrayList;
import java.util.List;

public class MyReservationPagerAdapter extends FragmentPagerAdapter {
    private final List<String> mFragmentTitleList = new ArrayList();
    private final List<String> mFragmentCountList = new ArrayList();
    private Context mContext;
    private ReservationsApiResponse mReservationsApiResponse;
    private PastReservationApiResponse mPastApiResponse;
    private boolean isHistory;

    public MyReservationPagerAdapter(FragmentManager fragmentManager, Context context, ReservationsApiResponse reservationsApiResponse, PastReservationApiResponse pastApiResponse, boolean isHistory) {
        super(fragmentManager);
        this.mContext = context;
        this.mReservationsApiResponse = reservationsApiResponse;
        this.mPastApiResponse = pastApiResponse;
        this.isHistory = isHistory;
    }

    /**
     * FragmentPagerAdapter calls this only when the manager holds no fragment for the position, so
     * pages get the responses captured at construction; positions other than 0 and 1 return null.
     */
    public Fragment getItem(int i) {
        Fragment myReservationsFragment = null;
        Bundle bundle = new Bundle();
        switch (i) {
            case 0:
                myReservationsFragment = new MyReservationFragment_();
                bundle.putSerializable("RESERVATIONS_API_RESPONSE", mReservationsApiResponse);
                myReservationsFragment.setArguments(bundle);
                break;
            case 1:
                myReservationsFragment = new MyReservationPastFragment();
                bundle.putSerializable("RESERVATIONS_API_RESPONSE_PAST", mPastApiResponse);
                bundle.putSerializable("HISTORY", isHistory);
                myReservationsFragment.setArguments(bundle);
                break;
        }
        return myReservationsFragment;
    }

    public int getCount() {
        return this.mFragmentTitleList.size();
    }

    public void addTitleFragment(String title, String count) {
        this.mFragmentTitleList.add(title);
        this.mFragmentCountList.add(count);
    }

    /**
     * Index i of both lists describes page i; for example title "Upcoming" with count "3" shows as
     * "Upcoming (3)".
     */
    public CharSequence getPageTitle(int i) {
        return this.mFragmentTitleList.get(i) + " (" + this.mFragmentCountList.get(i) + ")";
    }
}
