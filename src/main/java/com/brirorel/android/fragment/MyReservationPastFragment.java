/*
 * Lists past reservations and loads further pages as the user scrolls. onCreate reads the first
 * page and a HISTORY flag from the arguments. onCreateView shows an empty-state layout or binds
 * the visits to a MyReservationsRecyclerAdapter with the total count, and attaches an
 * endless-scroll listener. Each time the listener fires, getMoreReservationsHistory requests a
 * page of 10 through Retrofit and appends it to the shared visits list. isLoading blocks
 * overlapping requests, and noMoreReservation stops loading once a page comes back empty. Tapping
 * an active place opens DetailMyReservationActivity with the HISTORY flag.
 */
package com.brirorel.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.brirorel.android.R;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.activities.DetailMyReservationActivity;
import com.brirorel.android.activities.GlobalApplication;
import com.brirorel.android.adapter.EndlessRecyclerOnScrollListener;
import com.brirorel.android.adapter.MyReservationsRecyclerAdapter;
import com.brirorel.android.api.objects.Visit;
import com.brirorel.android.api.response.PastReservationApiResponse;
import com.brirorel.android.interfaces.RecyclerViewClickListener;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.manager.GoogleAnalyticsManager;
import com.brirorel.android.manager.PreferenceManager;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class MyReservationPastFragment extends Fragment implements View.OnClickListener, RecyclerViewClickListener {

	protected RecyclerView mRecyclerView;
	protected List<Visit> visits;
	private PastReservationApiResponse mPastReservationApiResponse;
	protected MyReservationsRecyclerAdapter recyclerAdapter;
	private boolean history;

	private Tracker mTracker;
	private boolean isLoading;
	private boolean noMoreReservation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			mPastReservationApiResponse = (PastReservationApiResponse)
					bundle.getSerializable("RESERVATIONS_API_RESPONSE_PAST");

			history = bundle.getBoolean("HISTORY");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		GlobalApplication application = (GlobalApplication) getActivity().getApplication();
		mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);

		View view = inflater.inflate(R.layout.fragment_my_reservation_past, container, false);
		LinearLayout mDisplayContentUpcoming = (LinearLayout) view.findViewById(R.id.ly_content_past_reserve);
		Button goToHomePage = (Button) view.findViewById(R.id.btn_go_to_home_screen);
		goToHomePage.setOnClickListener(this);

		// A missing response, or any exception from reading its past reservations, shows the
		// empty-state layout and returns before any list or scroll listener is set up.
		try {

			visits = mPastReservationApiResponse.getResult().getPastReservations();

		} catch (Exception e) {

			mDisplayContentUpcoming.setVisibility(View.VISIBLE);
			return view;
		}


		if (visits.size() == 0) {

			mDisplayContentUpcoming.setVisibility(View.VISIBLE);

		} else {

			mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_past_reservation);

			final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

			mRecyclerView.setHasFixedSize(true);

			mRecyclerView.setLayoutManager(linearLayoutManager);

			// Besides the first page, the adapter gets the total past-reservation count from the
			// first response and the history flag read in onCreate.
			recyclerAdapter = new MyReservationsRecyclerAdapter(getActivity(),
					visits,
					Integer.valueOf(mPastReservationApiResponse.getResult().getTotalPastReservationCount()),
					history,
					mRecyclerView,
					this);

			mRecyclerView.setAdapter(recyclerAdapter);

			mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
				@Override
				public void onLoadMore(int page) {
					// Ignores a trigger while a page is still loading or after an empty page. For
					// example, if page 3 fires while page 2 is still outstanding, nothing is sent.
					if (!isLoading && !noMoreReservation) {
						recyclerAdapter.setLoaded(true);
						getMoreReservationsHistory(page);
					}
				}
			});
		}

		return view;

	}

	@Override
	public void onResume() {
		super.onResume();
		GoogleAnalyticsManager.sendScreenView(getActivity(), mTracker, "Past Reservations");

	}

	private void getMoreReservationsHistory(final int current_page) {
		// Set before the call is queued so that further scroll events are rejected until a
		// callback clears it.
		isLoading = true;
		recyclerAdapter.notifyDataSetChanged();
		// The Gson converter turns the JSON reply into a PastReservationApiResponse.
		final Retrofit retrofit1 = new Retrofit.Builder()
				.baseUrl(BrirorelAPIV2.END_POINT)
				.addConverterFactory(GsonConverterFactory.create())
				.build();


		BrirorelAPIV2 service = retrofit1.create(BrirorelAPIV2.class);
		String cityId = PreferenceManager.readPreference(getActivity(), "PREF_SELECTED_CITY_ID");

		// The auth token and selected city come from preferences, then the page number and a fixed
		// page size of "10", both as strings.
		Call<PastReservationApiResponse> call = service.getMyReservationsPast(PreferenceManager.readPreference(getActivity(), "RO_PREF_AUTH_TOKEN"),
				cityId,
				String.valueOf(current_page), "10");

		call.enqueue(new Callback<PastReservationApiResponse>() {
			@Override
			public void onResponse(Response<PastReservationApiResponse> response, Retrofit retrofit) {
				// A null body skips every change to the list but still falls through to the reset
				// below.
				if (response.body() != null) {
					if (response.body().getSuccess()) {
						// A non-empty page is appended to visits, the list given to the adapter at
						// creation; an empty page marks the history as exhausted.
						if (response.body().getResult().getPastReservations().size() > 0) {
							visits.addAll(response.body().getResult().getPastReservations());

						} else {
							// The end-of-list flag is set only while the fragment still has an
							// activity.
							if (getActivity() != null)
								noMoreReservation = true;
						}
					} else {
						// When the server reports failure, its error text is shown and the list is
						// left unchanged.
						Toast.makeText(getActivity(), response.body().getError(), Toast.LENGTH_LONG).show();
						recyclerAdapter.setLoaded(false);
					}
				}
				// Runs after every response, and clearing isLoading lets the next scroll fetch
				// again.
				recyclerAdapter.notifyDataSetChanged();
				recyclerAdapter.setLoaded(false);
				isLoading = false;
			}

			@Override
			public void onFailure(Throwable t) {
				// Cleared before the attachment check, so a detached fragment does not stay marked
				// as loading.
				isLoading = false;
				// getResources needs an attached fragment, so when it is detached the method stops
				// here without a message.
				if (!isAdded()) return;

				// Unknown host, a timeout, or a SocketException whose message equals the
				// socket_timeout text counts as lost connectivity. A message equal to
				// socket_closed shows nothing, and any other failure shows the generic error.
				if (t instanceof UnknownHostException || t instanceof SocketTimeoutException
						|| (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
					Toast.makeText(getActivity(), getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
				} else if (t instanceof SocketException && getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
					// a closed socket shows no message
				} else {
					Toast.makeText(getActivity(), getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
				}
				recyclerAdapter.setLoaded(false);

			}
		});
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
		if (!visits.get(position).isActivePlace()) {
			Toast.makeText(getContext(), getResources().getString(R.string.restaurant_not_available), Toast.LENGTH_SHORT).show();
		} else {
			Intent i = new Intent(getContext(), DetailMyReservationActivity.class);
			i.putExtra("VISIT", visits.get(position));
			// Forwards the history flag to the detail screen, which is started without expecting a
			// result.
			i.putExtra("HISTORY", history);
			startActivity(i);
		}
	}

	/**
	 * Past reservations have no invite-guest action, so this callback does nothing.
	 */
	@Override
	public void onRecycleViewClickOnInviteGuest() {

	}
}
