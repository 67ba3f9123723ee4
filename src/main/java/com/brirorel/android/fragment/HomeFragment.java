/*
 * Shows the home screen as a three-page ViewPager tied to a TabLayout, with the pages built by the
 * nested CollectionPagerAdapter and titled from the home_tabs string array. onAttach captures the
 * activity's support action bar, and onCreateView inflates the layout, binds the pager and fetches
 * the app tracker. The @AfterViews prepare step then builds the adapter and reopens the page held
 * in the static selectedTab. Each page switch updates selectedTab and reports to the analytics
 * managers, and onResume reports the Home screen itself.
 */
package com.brirorel.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.Tracker;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.brirorel.android.R;
import com.brirorel.android.activities.GlobalApplication;
import com.brirorel.android.constants.Constants;
import com.brirorel.android.interfaces.TabParentFragmentCommunicator;
import com.brirorel.android.manager.AdjustManager;
import com.brirorel.android.manager.CleverTapManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;
import com.brirorel.android.manager.PreferenceManager;

import java.util.HashMap;

@EFragment
public class HomeFragment extends android.support.v4.app.Fragment implements TabParentFragmentCommunicator  {

	private CollectionPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private ActionBar actionBar ;
	/**
	 * Static, so the last chosen page outlives a recreated fragment and is shared by every
	 * instance. It starts on the discover page and is written by onPageSelected.
	 */
	public static int selectedTab = Constants.DISCOVER_PAGE_NUMBER;

	/**
	 * Static tracker, set on each onCreateView and read by onResume and the page listener.
	 */
	private static Tracker mTracker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Obtain the shared Tracker instance.
		GlobalApplication application = (GlobalApplication) getActivity().getApplication();
		mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);

		final View view = inflater.inflate(R.layout.fragment_home, null);

		// Kept in a field because prepare, initializeViewPager and selectPage all use it, so they
		// depend on this assignment having run first.
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		return view;
	}

	@Override
	public void onResume() {

		super.onResume();

		// Sent on every resume, so coming back to this fragment counts as another Home view.
		GoogleAnalyticsManager.sendScreenView(getActivity(), mTracker,"Home");

		AdjustManager.addEvent("Home");

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Captured before the view exists so initializeViewPager can pass it to the adapter; the
		// cast requires the host to be an AppCompatActivity.
		actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
	}

	/**
	 * AndroidAnnotations calls this after the view has been created, so the pager bound in
	 * onCreateView is ready here.
	 */
	@AfterViews
	void prepare(){

		initializeViewPager(getView());

		// Reopens the page the user last chose, e.g. leaving on promotions and returning opens
		// promotions rather than discover.
		viewPager.setCurrentItem(selectedTab);

	}

	void initializeViewPager(View view) {

		// The child fragment manager nests the page fragments under this fragment, so they live
		// and go with it.
		pagerAdapter = new CollectionPagerAdapter(getChildFragmentManager(), actionBar, getActivity(), getResources().getStringArray(R.array.home_tabs));
		viewPager.setAdapter(pagerAdapter);
		TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);

		// Tab labels come from the adapter's getPageTitle, so the tabs follow the order of the
		// home_tabs array.
		tabLayout.setupWithViewPager(viewPager);

		// Remember the selected tab and report each tab view to the analytics services
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				// Stored first, so prepare reopens this page next time even though the cases below
				// only report.
				selectedTab = position;

				// Positions other than the three page constants only update selectedTab and send
				// nothing.
				switch (position){
					case Constants.DISCOVER_PAGE_NUMBER:
						GoogleAnalyticsManager.sendScreenView(getActivity(), mTracker,"Home - Collections");
						AdjustManager.addEvent("Home - Collections");

						// Only the discover page sends a property map, which carries the stored
						// selected city id.
						HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
						prodViewedAction.put("City ID", PreferenceManager.readPreference(getActivity(), "PREF_SELECTED_CITY_ID"));

						CleverTapManager.pushEvent(getActivity(), prodViewedAction,"discover tap clicked");

						break;
					case Constants.RESTAURANTS_PAGE_NUMBER:
						GoogleAnalyticsManager.sendScreenView(getActivity(), mTracker,"Home - Restaurants");
						AdjustManager.addEvent("Home - Restaurants");

						CleverTapManager.pushEvent(getActivity(), "restaurants tap clicked");

						break;
					case Constants.PROMOTIONS_PAGE_NUMBER:
						GoogleAnalyticsManager.sendScreenView(getActivity(), mTracker,"Home - Promotions");
						AdjustManager.addEvent("Home - Promotions");

						CleverTapManager.pushEvent(getActivity(), "promotions tap clicked");

						AdjustManager.addEvent("promotions tap clicked", "hpr2ps");

						break;
				}
			}
		});

	}


	@Override
	public void selectPage(int page) {
		// Lets a related screen switch pages; when the page changes, the listener above records
		// and reports it like a user swipe.
		viewPager.setCurrentItem(page);
	}

	/**
	 * A pager adapter that represents N objects representing objects
	 */
	public static class CollectionPagerAdapter extends FragmentStatePagerAdapter {

		private ActionBar actionBar;
		private Context mContext;
		private String[] mTitles = new String[3];

		public CollectionPagerAdapter(FragmentManager fm, ActionBar actionBar, Context context, String[] titles) {
			super(fm);
			this.actionBar = actionBar;
			mContext = context;
			mTitles = titles;
		}

		@Override
		public Fragment getItem(int i) {

			Fragment fragment = null;

			// Every page receives an empty arguments bundle.
			Bundle args = new Bundle();
			switch (i){
				case Constants.DISCOVER_PAGE_NUMBER:
					fragment = new DiscoverFragment();
					fragment.setArguments(args);
					break;
				case Constants.RESTAURANTS_PAGE_NUMBER:
					fragment = new RestaurantsFragment_();
					fragment.setArguments(args);
					break;
				case Constants.PROMOTIONS_PAGE_NUMBER:
					fragment = new PromotionsFragment_();
					fragment.setArguments(args);
					break;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			// Fixed at three pages to match the three cases in getItem; the titles array is
			// indexed by the same position, so it needs at least three entries.
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return mTitles[position];
		}


	}

	/**
	 * Empty implementations: this fragment takes no action for these communicator callbacks.
	 */
	@Override
	public void addRestaurantViewedEventToCleverTap(String action) {

	}

	@Override
	public void expandAppBar() {

	}

	@Override
	public void showHideProgress() {

	}
}
