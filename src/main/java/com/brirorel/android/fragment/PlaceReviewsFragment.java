/*
 * Shows a place's reviews tab. onCreateView reads a PlaceSummary and a ReviewsApiResponse from the
 * fragment arguments, and initializeView uses them to build the per-category rating row, the
 * review count, the review list and the review button. The button's click target depends on
 * whether the outlet can be reviewed, whether an auth token is stored, and whether the response
 * already holds the user's review; the chosen path starts either the login screen or the review
 * screen with the place summary attached. Tracking events fire from setMenuVisibility each time
 * the tab is shown while attached to an activity.
 */
package com.brirorel.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.Tracker;
import com.googlecode.androidannotations.annotations.EFragment;
import com.brirorel.android.R;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.activities.AddReviewLoginActivity;
import com.brirorel.android.activities.GlobalApplication;
import com.brirorel.android.activities.ReviewActivity;
import com.brirorel.android.activities.ReviewActivity_;
import com.brirorel.android.adapter.RestaurantsReviewsListAdapter;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.RestaurantReview;
import com.brirorel.android.api.response.ReviewsApiResponse;
import com.brirorel.android.interfaces.TabParentFragmentCommunicator;
import com.brirorel.android.manager.AdjustManager;
import com.brirorel.android.manager.FacebookEventManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;
import com.brirorel.android.manager.PreferenceManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@EFragment
public class PlaceReviewsFragment extends Fragment {

	/**
	 * Set from the fragment arguments in onCreateView; initializeView and the button handlers read
	 * them without null checks.
	 */
	private PlaceSummary placeSummary;
	private ReviewsApiResponse reviewsApiResponse;
	/**
	 * Context of the inflated view, used only to resolve the rating value color in getRatingsView.
	 */
	private Context mContext;
	private Tracker mTracker;

	private RecyclerView reviewsListView;
	private TextView noOfReviewsTxt;
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The host activity's application must be a GlobalApplication or this cast throws;
		// getArguments() must also carry both serialized objects under the two keys read below.
		GlobalApplication application = (GlobalApplication) getActivity().getApplication();
		mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);

		placeSummary  = (PlaceSummary)getArguments().getSerializable("PLACE_SUMMARY");
		reviewsApiResponse  = (ReviewsApiResponse)getArguments().getSerializable("REVIEWS_API_RESPONSE");

		// With a null parent, the layout_ attributes on the layout's root are ignored when
		// inflating.
		View view = inflater.inflate(R.layout.fragment_place_reviews, null);
		mContext = view.getContext();
		initializeView(view);
		return view;
	}





	/**
	 * Pager-style hosts call this with true when this tab becomes the visible page; the
	 * getActivity check skips tracking while the fragment is detached, because trackReviewSelected
	 * needs the activity.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (menuVisible && getActivity() != null) {
			trackReviewSelected();
		}
	}

	/**
	 * Logs the same screen to Facebook, Google Analytics and Adjust, then asks the host activity
	 * to record a restaurant-viewed event tagged reviews; the host must implement
	 * TabParentFragmentCommunicator or the cast fails.
	 */
	private void  trackReviewSelected(){
		FacebookEventManager.logEvent(getActivity(), "tap restaurant reviews");
		GoogleAnalyticsManager.sendScreenView(FacebookSdk.getApplicationContext(), mTracker

				, "Restaurant Details - Reviews");
		AdjustManager.addEvent("Restaurant Details - Reviews");
		((TabParentFragmentCommunicator) getActivity()).addRestaurantViewedEventToCleverTap("reviews");

	}

	@Override public void onResume() {
		super.onResume();
	}

	/**
	 * Builds one column of the rating row: zero width with weight 1 makes every column added to
	 * ratingView share the width evenly.
	 */
	private View getRatingsView(String title, String value) {
		LinearLayout.LayoutParams containerLP = new LinearLayout.LayoutParams(UIUtils.dpToPx(getActivity(), 0), LinearLayout.LayoutParams.WRAP_CONTENT);

		// value must be numeric text, because Double.parseDouble throws NumberFormatException
		// otherwise and nothing here catches it; for example "4.26" is shown as "4.3", and "4" as
		// "4.0" since String.valueOf formats a double.
		value = String.valueOf(roundTwoDecimals(Double.parseDouble(value)));
		containerLP.weight = 1;
		LinearLayout container = new LinearLayout(getActivity());
		container.setLayoutParams(containerLP);
		container.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams txtLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		txtLP.gravity = Gravity.CENTER;

		TextView txtTitle = new TextView(getActivity());
		txtTitle.setLayoutParams(txtLP);
		txtTitle.setText(title);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		txtTitle.setGravity(Gravity.CENTER);

		TextView txtValue = new TextView(getActivity());
		txtValue.setLayoutParams(txtLP);
		txtValue.setText(value);
		txtValue.setGravity(Gravity.CENTER);
		txtValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

		txtValue.setTextColor(ContextCompat.getColor(mContext, R.color.yellow_text_color));
		txtValue.setTextAppearance(getActivity(), R.style.bold);

		// The value is added first, so it sits above the title in this vertical container.
		container.addView(txtValue);
		container.addView(txtTitle);

		return container;
	}

	/**
	 * The rating sections are shown and filled only when the result has a non-empty review list;
	 * the button and the list are set up whenever a result exists, and getReviews() must not be
	 * null once getResult() is.
	 */
	private void initializeView(View view) {
		noOfReviewsTxt = (TextView)view.findViewById(R.id.noOfReviewsTxt);
		reviewsListView  = (RecyclerView)view.findViewById(R.id.reviewsListView);

		LinearLayout ratingView = (LinearLayout)view.findViewById(R.id.ratingView);
		TextView overallRatingTxt = (TextView)view.findViewById(R.id.overallRatingTxt);
		if (reviewsApiResponse.getResult() != null && reviewsApiResponse.getResult().getReviews().size() != 0) {
			LinearLayout noReviewsView = (LinearLayout)view.findViewById(R.id.noReviewsView);
			noReviewsView.setVisibility(View.VISIBLE);
			ratingView.setVisibility(View.VISIBLE);
			LinearLayout showOverAllRating = (LinearLayout) view.findViewById(R.id.ly_show_overall_rating);
			// When the place has no overall rate, the overall rating block keeps its layout
			// default visibility.
			if (placeSummary.getOverallRate() != null) {
				String valueOverall = String.valueOf(roundTwoDecimals(placeSummary.getOverallRate().doubleValue()));
				overallRatingTxt.setText(valueOverall);
				showOverAllRating.setVisibility(View.VISIBLE);
			}

			// Each rating entry must be a list with the category title at index 0 and its numeric
			// value at index 1; any other shape throws at the cast or at get.
			for (Object obj : placeSummary.getRatings()) {
				List<String> lst = (ArrayList<String>) obj;
				ratingView.addView(getRatingsView(String.valueOf(lst.get(0)), String.valueOf(lst.get(1))));
			}
		}

		if (reviewsApiResponse.getResult() != null) {
			initReviewBtn(view);
		}
		// One-item list holding a review with id -1, given to the adapter only when the result's
		// review list is empty.
		List<RestaurantReview> emptyReviewsList = new ArrayList<RestaurantReview>();
		RestaurantReview r1 = new RestaurantReview();
		r1.setReviewId(-1L);
		emptyReviewsList.add(r1);
		if (reviewsApiResponse.getResult() != null) {

			if (reviewsApiResponse.getResult().getReviews().size() == 1) {
				noOfReviewsTxt.setText(getResources().getString(R.string.review));
			}
			noOfReviewsTxt.setText(""+reviewsApiResponse.getResult().getRestaurantReviewCount());
			// bind the list here
			LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
			reviewsListView.setLayoutManager(mLayoutManager);
			// The adapter receives the real reviews when there are any, otherwise the one-item
			// list built above.
			reviewsListView.setAdapter(new RestaurantsReviewsListAdapter(reviewsApiResponse.getResult().getReviews().size() == 0? emptyReviewsList : reviewsApiResponse.getResult().getReviews(), getActivity(), true, placeSummary));

			int height = UIUtils.dpToPx(getActivity(), 150 );

		}

	}

	/**
	 * Two inputs decide the button: isCanPersonReviewOutlet and whether the stored auth token is
	 * non-empty. Reviewable and logged in opens the review screen, either for a new review or,
	 * when getUserReview is set, relabelled and with that review passed along. Not logged in opens
	 * login in both cases. Logged in but not allowed hides the button. This is only called when
	 * getResult() is non-null.
	 */
	private void initReviewBtn(View view) {
		Button leaveReviewBtn = (Button)view.findViewById(R.id.leaveReviewBtn);
		// If customer can leave a review then enable the button to lauch activity
		if (reviewsApiResponse.getResult().isCanPersonReviewOutlet()) {
			// If customer is loggedin then start the review activity


			//The text should be update review if already exist
			if (!PreferenceManager.readPreference(getActivity(), "RO_PREF_AUTH_TOKEN").equals("")) {

				if (reviewsApiResponse.getResult().getUserReview() == null) {
					leaveReviewBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startReviewActivity();
		}
	});
} else{
	//If Customer has already reviewed the restaurant then he can update that his previous review
	leaveReviewBtn.setText(getResources().getString(R.string.update_review));
	leaveReviewBtn.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startReviewActivity(reviewsApiResponse.getResult().getUserReview());
		}
	});

}
} else {
// Start login activity
leaveReviewBtn.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		startLoginActivity();
	}
});
}
} else {
// If already logged in then hide the button
if (!PreferenceManager.readPreference(getActivity(), "RO_PREF_AUTH_TOKEN").equals("")) {
	leaveReviewBtn.setVisibility(View.GONE);
} else {
	leaveReviewBtn.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startLoginActivity();
}
});

}
}
}

/**
 * Passes the place summary under the same PLACE_SUMMARY key the review screen uses;
 * overridePendingTransition must come right after startActivity to replace that launch's
 * animation.
 */
private void startLoginActivity() {
	Intent intent = new Intent(getActivity(), AddReviewLoginActivity.class);
	intent.putExtra("PLACE_SUMMARY", placeSummary);
	startActivity(intent);
	getActivity().overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
}

private void startReviewActivity() {
	Intent intent = new Intent(getActivity(), ReviewActivity_.class);
	intent.putExtra("PLACE_SUMMARY", placeSummary);
	startActivity(intent);
	getActivity().overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
}

/**
 * Same as the no-argument version, plus the user's existing review under RESTAURANT_REVIEW; used
 * by the update-review button.
 */
private void startReviewActivity(RestaurantReview restaurantReview) {
	Intent intent = new Intent(getActivity(), ReviewActivity_.class);
	intent.putExtra("PLACE_SUMMARY", placeSummary);
	intent.putExtra("RESTAURANT_REVIEW", restaurantReview);
	startActivity(intent);
	getActivity().overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
}

/**
 * Rounds to at most one fractional digit with the #.# pattern, using DecimalFormat's default
 * half-even rounding: 4.26 formats as "4.3", and 3.0 as "3", which parses back to 3.0.
 */
private double roundTwoDecimals(double d) {
	try {
		// Locale.US fixes the decimal separator as a dot so that Double.valueOf can parse the
		// text; if formatting or parsing throws, the unrounded input is returned.
		DecimalFormat twoDForm = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
		return Double.valueOf(twoDForm.format(d));
	}
	catch(Exception e){

	}
	return d;
}
}
