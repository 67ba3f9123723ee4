/*
 * Shows a place's reviews from a response passed in arguments, or a no-reviews label when the
 * response is absent or holds no reviews. Both the response and the place summary come from
 * arguments, and the list adapter is built straight from the response.
 */
package com.brirorel.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.EFragment;
import com.brirorel.android.R;
import com.brirorel.android.adapter.ReviewsListAdapter;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.response.ReviewsApiResponse;

@EFragment
public class ReviewsFragment extends Fragment {

	private PlaceSummary placeSummary;
	 private ReviewsApiResponse reviewsApiResponse;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		System.gc();
		placeSummary = (PlaceSummary) getArguments().getSerializable("PLACE_SUMMARY");
		// May be absent; initializeView treats a null response like an empty one.
		reviewsApiResponse = (ReviewsApiResponse) getArguments().getSerializable("REVIEWS_API_RESPONSE");
		View view = inflater.inflate(R.layout.fragment_reviews, null);
		initializeView(view);
		initializeView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void initializeView(View view){
		// A non-null response must carry a result with a non-null review list, since both are
		// dereferenced before the size test.
		if(reviewsApiResponse != null && reviewsApiResponse.getResult().getReviews().size() > 0){
			// Initialize Reviews list
						ListView reviewsListView= (ListView) view.findViewById(R.id.reviewsListView);
						// The adapter gets both the whole response and its review list, along with
						// the place summary.
						ReviewsListAdapter adapter = new ReviewsListAdapter(getActivity(), reviewsApiResponse, reviewsApiResponse.getResult().getReviews(), placeSummary , false);
						reviewsListView.setAdapter(adapter);
		}else{
			TextView noReviewsTxt = (TextView) view.findViewById(R.id.noReviewsTxt);
			// Only the label's visibility changes in this case; the list view is given no adapter.
			noReviewsTxt.setVisibility(View.VISIBLE);
		}
	}
}
