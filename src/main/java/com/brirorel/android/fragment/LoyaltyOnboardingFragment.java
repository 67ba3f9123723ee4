/*
 * Builds the onboarding screen: a three-dot page indicator over a pager of child fragments, plus
 * login, sign-up and skip controls. onCreateView fetches the application's analytics tracker, logs
 * the onboarding start, then wires the views. Page changes and each tap are reported to Google
 * Analytics. Each tap also asks the hosting activity, if it implements
 * StartupActivityCommunicator, to end onboarding with 0 for login, 1 for sign-up or null for skip.
 */
package com.brirorel.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.brirorel.android.R;
import com.brirorel.android.Util.CustomViews.PagerIndicator;
import com.brirorel.android.activities.GlobalApplication;
import com.brirorel.android.adapter.MyBoardingAdapter;
import com.brirorel.android.interfaces.StartupActivityCommunicator;
import com.brirorel.android.manager.CleverTapManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;

public class LoyaltyOnboardingFragment extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * Kept as a field so the pager is held by the fragment after initializeView returns.
     */
    ViewPager mViewPager;
    /**
     * Shared by the click listeners and onPageSelected, so it must be set before initializeView
     * registers them.
     */
    private Tracker mTracker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loyalty_onboarding, null);
        GlobalApplication application = (GlobalApplication) getActivity().getApplication();
        // Fetched before initializeView so every listener sees a non-null tracker.
        mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);
        CleverTapManager.pushEvent(getActivity(), "on-boarding start");
        initializeView(view);
        return view;
    }

    private void initializeView(final View view) {
        mViewPager = (ViewPager)view.findViewById(R.id.view_pager);
        Button btnLogin = (Button) view.findViewById(R.id.btn_login_boarding);
        Button btnSignUp = (Button) view.findViewById(R.id.btn_sign_up_boarding);
        TextView skipTxt = (TextView) view.findViewById(R.id.tv_skip_boarding);

        // The child fragment manager ties the page fragments' lifecycle to this fragment rather
        // than to the activity.
        MyBoardingAdapter myViewPagerAdapter = new MyBoardingAdapter(getChildFragmentManager());
        mViewPager.setAdapter(myViewPagerAdapter);
        // Registering this fragment routes the pager's scroll and selection callbacks to the three
        // overrides below.
        mViewPager.addOnPageChangeListener(this);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleAnalyticsManager.sendScreenEvent(getActivity(),
                        mTracker, "UI Action", "Tap Event", "boarding_login");
                // The instanceof check makes the tap a no-op in any host that does not implement
                // the interface, apart from the analytics event.
                if (getActivity() instanceof StartupActivityCommunicator)
                    ((StartupActivityCommunicator) getActivity()).endOnboarding(0);

            }
        });
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleAnalyticsManager.sendScreenEvent(getActivity(),
                        mTracker, "UI Action", "Tap Event", "boarding_signup");
                if (getActivity() instanceof StartupActivityCommunicator)
                    ((StartupActivityCommunicator) getActivity()).endOnboarding(1);
                // Sent after endOnboarding, so it runs with whatever activity is still attached.
                CleverTapManager.pushEvent(getActivity(),"Onboarding_1 signup");

            }
        });
        skipTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleAnalyticsManager.sendScreenEvent(getActivity(),
                        mTracker, "UI Action", "Tap Event", "boarding_skip");
                if (getActivity() instanceof StartupActivityCommunicator)
                    ((StartupActivityCommunicator) getActivity()).endOnboarding(null);

            }
        });
        setIndicator(view);

    }

    private void setIndicator(View view){
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.layout_indicator);
        // The count of 3 is fixed here, independent of how many pages the adapter returns.
        PagerIndicator pagerIndicator = new PagerIndicator(getActivity(), 3);

        relativeLayout.addView(pagerIndicator.getPagerIndicator());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Runs on every scroll frame, with position as the page at the pager's left edge, so the
        // highlighted dot changes as the swipe progresses.
        PagerIndicator.setSelectedPage(position);
    }

    @Override
    public void onPageSelected(int position) {
        // The label appends a literal "1" after the index, so position 2 produces "boarding_21".
        GoogleAnalyticsManager.sendScreenEvent(getActivity(),
                mTracker, "UI Action", "Tap Event", "boarding_" + position + "1");
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
