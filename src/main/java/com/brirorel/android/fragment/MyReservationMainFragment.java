package com.brirorel.android.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirorel.android.R;
import com.brirorel.android.adapter.MyReservationPagerAdapter;
import com.brirorel.android.api.response.PastReservationApiResponse;
import com.brirorel.android.api.response.ReservationsApiResponse;

/**
 * My reservations screen of the side menu: an upcoming tab and a past tab, each titled with its
 * count. Both responses come in the arguments (RESERVATIONS_API_RESPONSE,
 * RESERVATIONS_API_RESPONSE_PAST, HISTORY); nothing is fetched here.
 */
public class MyReservationMainFragment extends Fragment {

    private ReservationsApiResponse reservationsApiResponse;
    private PastReservationApiResponse pastApiResponse;
    private boolean isHistory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            reservationsApiResponse = (ReservationsApiResponse) bundle.getSerializable("RESERVATIONS_API_RESPONSE");
            pastApiResponse = (PastReservationApiResponse) bundle.getSerializable("RESERVATIONS_API_RESPONSE_PAST");
            isHistory = bundle.getBoolean("HISTORY");
        }

        View view = inflater.inflate(R.layout.fragment_my_reservation_main, container, false);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager_my_reservation_main);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs_my_reservation_main);

        // The pages are nested in this fragment, so they belong to the child fragment manager.
        MyReservationPagerAdapter pagerAdapter = new MyReservationPagerAdapter(getChildFragmentManager(), getActivity(),
                reservationsApiResponse, pastApiResponse, isHistory);
        // Tab order must match the adapter's getItem: upcoming at 0, past at 1.
        pagerAdapter.addTitleFragment(getString(R.string.fragment_my_reservation_main_upcoming), getUpcomingCount());
        pagerAdapter.addTitleFragment(getString(R.string.fragment_my_reservation_main_past), getPastCount());

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    private String getUpcomingCount() {
        if (reservationsApiResponse == null || reservationsApiResponse.getResult() == null)
            return "0";
        return String.valueOf(reservationsApiResponse.getResult().size());
    }

    /**
     * The past list is paged, so the tab shows the server's total rather than the first page's
     * size.
     */
    private String getPastCount() {
        if (pastApiResponse == null || pastApiResponse.getResult() == null
                || pastApiResponse.getResult().getTotalPastReservationCount() == null)
            return "0";
        return pastApiResponse.getResult().getTotalPastReservationCount();
    }
}
