/*
 * Lists the user's upcoming reservations and handles the invite-guest action that needs storage
 * permission. onAttach takes a ReservationsApiResponse from the arguments, and onCreateView sorts
 * its visits and either shows an empty-state layout or binds them to a
 * MyReservationsRecyclerAdapter that reports taps back to this fragment. A tap on an active place
 * opens DetailMyReservationActivity. An invite-guest tap checks WRITE_EXTERNAL_STORAGE and, if it
 * is missing, starts a UtilSinglePermission request. The request can end in
 * onRequestPermissionsResult with onPermissionGranted, or in onActivityResult after the user
 * returns from the settings screen, and each granted path calls
 * recyclerAdapter.accessToInviteGuest. onResume reports the screen to Google Analytics and Adjust.
 */
package com.brirorel.android.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.googlecode.androidannotations.annotations.EFragment;
import com.brirorel.android.R;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.Util.UtilSinglePermission;
import com.brirorel.android.activities.DetailMyReservationActivity;
import com.brirorel.android.activities.GlobalApplication;
import com.brirorel.android.adapter.MyReservationsRecyclerAdapter;
import com.brirorel.android.api.objects.Visit;
import com.brirorel.android.api.response.ReservationsApiResponse;
import com.brirorel.android.constants.Constants;
import com.brirorel.android.interfaces.PermissionCallBack;
import com.brirorel.android.interfaces.RecyclerViewClickListener;
import com.brirorel.android.manager.AdjustManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;
import com.brirorel.android.manager.MyLinearLayoutManager;
import com.brirorel.android.manager.PreferenceManager;

import java.util.Collections;
import java.util.List;

@EFragment
public class MyReservationFragment extends Fragment implements View.OnClickListener, RecyclerViewClickListener, PermissionCallBack {


	protected RecyclerView mRecyclerView;

	protected List<Visit> visits;

	protected MyReservationsRecyclerAdapter recyclerAdapter;


	private ReservationsApiResponse reservationsApiResponse;

	private Context mContext;

	private Tracker mTracker;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The response is read in onAttach, so it is present before onCreateView uses it; with no
		// arguments it stays null.
		Bundle bundle = getArguments();
		if (bundle != null) {
			reservationsApiResponse = (ReservationsApiResponse) bundle.getSerializable("RESERVATIONS_API_RESPONSE");
			bundle.getBoolean("HISTORY");


		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		GlobalApplication application = (GlobalApplication) getActivity().getApplication();
		mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);

		View view = inflater.inflate(R.layout.fragment_my_reservations, container, false);

		mContext = view.getContext();
		LinearLayout mDisplayContentUpcoming = (LinearLayout) view.findViewById(R.id.ly_content_no_upcoming_reserve);
		Button goToHomePage = (Button) view.findViewById(R.id.btn_go_to_home_screen);
		goToHomePage.setOnClickListener(this);

		// A null response, or any other exception from getResult, shows the empty-state layout and
		// returns early, leaving mRecyclerView and recyclerAdapter unset.
		try {

			visits = reservationsApiResponse.getResult();
		} catch (Exception e) {
			mDisplayContentUpcoming.setVisibility(View.VISIBLE);
			return view;
		}

		// Sorts by Visit's natural ordering before the adapter gets the list, so the positions
		// passed to onRecycleViewClicked index this sorted order.
		Collections.sort(visits);

		if (visits.size() == 0) {
			mDisplayContentUpcoming.setVisibility(View.VISIBLE);
		} else {

			mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_my_reservation);
			mRecyclerView.setLayoutManager(new MyLinearLayoutManager(getActivity()));

			// Passes this fragment as the listener, so row taps and invite-guest taps arrive in
			// the two RecyclerViewClickListener callbacks below.
			recyclerAdapter = new MyReservationsRecyclerAdapter(getActivity(), visits, false, mRecyclerView, this);

			mRecyclerView.setAdapter(recyclerAdapter);
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		GoogleAnalyticsManager.sendScreenView(getActivity(), mTracker, "Upcoming Reservations");
		AdjustManager.addEvent("Upcoming Reservations");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The settings screen returns no grant results, so the permission is checked again here;
		// if it is still denied, nothing happens.
		if (requestCode == Constants.PERMISSION_REQUEST_SETTING) {
			// comeback from  permission state in setting android.
			if (UtilSinglePermission.checkPermissionGranted(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				recyclerAdapter.accessToInviteGuest();
			}
		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {

			case R.id.btn_go_to_home_screen:
				UIUtils.goToRestaurantFragment(getActivity());
				break;
			default:
				break;
		}
	}


	@Override
	public void onRecycleViewClicked(View v, int position) {
		// Reservations at inactive places only show a toast; active ones open the detail screen
		// with the Visit as the "VISIT" extra.
		if (!visits.get(position).isActivePlace()) {
			Toast.makeText(getContext(), getResources().getString(R.string.restaurant_not_available), Toast.LENGTH_SHORT).show();
		} else {
			Intent i = new Intent(mContext, DetailMyReservationActivity.class);
			i.putExtra("VISIT", visits.get(position));
			// onActivityResult handles only the settings request code, so a result for request
			// code 4 causes no action here.
			startActivityForResult(i, 4);
		}
	}

	/**
	 * Runtime permission requests exist only from API 23 (M), which is why this path is marked
	 * with RequiresApi.
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	@Override
	public void onRecycleViewClickOnInviteGuest() {
		if (!UtilSinglePermission.checkPermissionGranted(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			addPermissionWriteExternalStorage();
		} else {
			recyclerAdapter.accessToInviteGuest();
		}

	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	private void addPermissionWriteExternalStorage() {
		PreferenceManager.readPreference(getContext(), "PERMISSION_WRITE_EXTERNAL_STORAGE");
		// The request code set here must match the one that onRequestPermissionsResult hands back
		// to the helper, so that it can recognise this request.
		new UtilSinglePermission(getContext())
				.setKeySharedPref("PERMISSION_WRITE_EXTERNAL_STORAGE")
				.setNameManifestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.setCustomRequestCode(Constants.PERMISSION_CALLBACK_CONSTANT)
				.setTitleDialog(getString(R.string.text_permission_title_storage))
				.setMessageBodyDialog(getString(R.string.text_permission_desc_storage))
				.setFragment(MyReservationFragment.this)
				.addSinglePermission();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Gives the helper the grant results, the same request code as the request and a settings
		// request code, which later arrives in onActivityResult. This fragment is passed as the
		// PermissionCallBack, so a grant continues in onPermissionGranted.
		new UtilSinglePermission(getContext())
				.setGrantResultsArray(grantResults)
				.setRequestCode(requestCode)
				.setCustomRequestCode(Constants.PERMISSION_CALLBACK_CONSTANT)
				.setNameManifestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.setTitleDialog(getString(R.string.text_permission_title_storage))
				.setMessageBodyDialog(getString(R.string.text_permission_desc_storage))
				.setPermissionName(getString(R.string.text_storage))
				.setCustomRequestPermissionSetting(Constants.PERMISSION_REQUEST_SETTING)
				.setFragment(MyReservationFragment.this)
				.setPermissionCallBack(this)
				.checkOnRequestPermissionsResult();

	}

	@Override
	public void onPermissionGranted() {
		// Resumes the invite action that was waiting on the storage permission.
		recyclerAdapter.accessToInviteGuest();
	}
}
