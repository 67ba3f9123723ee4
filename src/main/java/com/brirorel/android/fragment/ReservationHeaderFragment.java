/*
 * Shows a reservation header with the place name and, depending on whether a durable token is
 * stored in preferences, either the signed-in user's name and avatar or a guest block. The place
 * summary is read from arguments in onCreateView, while the views are filled in onResume on every
 * resume, so a change in login state is picked up when the screen returns.
 */
package com.brirorel.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.EFragment;
import com.brirorel.android.R;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.manager.ImageManager;
import com.brirorel.android.manager.PreferenceManager;

@EFragment
public class ReservationHeaderFragment extends Fragment {

	private PlaceSummary placeSummary;
	private LinearLayout lLayoutProfileHeader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reservation_header, null);

		// PLACE_SUMMARY is required, since both display paths call placeSummary.getName().
		placeSummary = (PlaceSummary) getArguments().getSerializable("PLACE_SUMMARY");
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		initializeView(getView());
	}

	private void initializeView(View view) {

		// Any non-empty RO_PREF_DURABLE_TOKEN counts as signed in.
		if (!PreferenceManager
				.readPreference(getActivity(), "RO_PREF_DURABLE_TOKEN")
				.equals("")) {
			signedIn(view);
		}else{
			guest(view);
		}
	}
	
	private void signedIn(View view){
		TextView LoggedIn = (TextView) view.findViewById(R.id.loggedIn);
		ImageView imgUser = (ImageView) view.findViewById(R.id.imgUser);
		TextView txtRestaurantName = (TextView) view.findViewById(R.id.txtRestaurantName);
		
		LoggedIn.setVisibility(View.VISIBLE);
		view.findViewById(R.id.notLoggedIn).setVisibility(View.GONE);
		// The avatar loads only when an image path is stored; its URL is the images prefix plus
		// "crop/100x100/webp/" plus that path, shown as a circle.
		if(!PreferenceManager.readPreference(getActivity(), "PREF_LOGGED_IN_IMAGE_URL").equals("")){
			ImageManager.loadImgCircle(getActivity(), PreferenceManager.readPreference(getActivity(), "PREF_IMAGES_PREFIX")
					+ "crop/100x100/webp/" + 
					PreferenceManager.readPreference(getActivity(), "PREF_LOGGED_IN_IMAGE_URL"), imgUser);
		}
		// Joins the stored first name and last name with one space.
		LoggedIn.setText(PreferenceManager.readPreference(getActivity(), "RO_PREF_LOGGED_IN_USERNAME") + " " 
				+ PreferenceManager.readPreference(getActivity(), "USER_PROFILE_IN_USER_LAST_NAME"));
		
		txtRestaurantName.setText(placeSummary.getName());
	}
	
	private void guest(View view){
		LinearLayout notLoggedIn = (LinearLayout) view.findViewById(R.id.notLoggedIn);
		TextView txtRestaurantName = (TextView) view.findViewById(R.id.txtRestaurantName);
		
		// Each path shows its own block and hides the other, so only one is visible after a
		// resume.
		notLoggedIn.setVisibility(View.VISIBLE);
		view.findViewById(R.id.loggedIn).setVisibility(View.GONE);
		txtRestaurantName.setText(placeSummary.getName());
	}
}
