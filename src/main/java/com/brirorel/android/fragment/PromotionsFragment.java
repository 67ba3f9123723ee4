/*
 * Shows a list of promotions, taken from saved instance state or from the CacheManagerUpdated
 * singleton, with a filter summary bar, a clear-all control and a home filter child fragment.
 * onCreateView reads the arguments first, then initViews loads the promotions before it sets the
 * empty-state label and builds the adapter, so that order must be kept. The filter summary text is
 * built from promotion filter keys in preferences. Clearing them calls removeAllFilters, which
 * refetches an unfiltered list, stores it in the cache and refills the same list object the
 * adapter was given. A blank overlay, toggled through the communicator interface, opens or closes
 * the home filter when tapped.
 */
package com.brirorel.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.EFragment;
import com.brirorel.android.R;
import com.brirorel.android.activities.PromotionsFilterActivity_;
import com.brirorel.android.adapter.PromotionListAdapter;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.api.response.PromotionsApiResponse;
import com.brirorel.android.constants.Constants;
import com.brirorel.android.interfaces.MainActivityCommunicator;
import com.brirorel.android.interfaces.PromotionsAndRestaurantFragmentCommunicator;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.PreferenceManager;
import com.brirorel.android.manager.PromotionsFilterManager;
import com.brirorel.android.manager.SearchAvailabilityFragmentManager;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

@EFragment(R.layout.fragment_restaurants)
public class PromotionsFragment extends Fragment implements PromotionsAndRestaurantFragmentCommunicator {
	
	private ListView promotionssListView;
	private PromotionListAdapter promotionListAdapter = null; 
	private LinearLayout content;
	/**
	 * Replaced in initMainPromotionList by the response's own list; removeAllFilters then clears
	 * and refills that list in place.
	 */
	private List<PromotionSummary> promotions = new ArrayList<PromotionSummary>();
	private PromotionsApiResponse promotionsApiResponse;
	private PlaceSummary placeSummary;
	private boolean isPlacePromotionsList;
	private boolean mContentLoaded = true;
	private ProgressBar progressBar;
	private boolean noPaging;
	private View collectionHeader=null;
	private PromotionHomefilterFragment promotionHomefilterFragment;
	/**
	 * The API's total count, kept apart from the size of the loaded list; passed to the adapter
	 * and updated after a refetch.
	 */
	private int promotionCount=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so no layout params from the container are applied to the
		// root.
		View view = inflater.inflate(R.layout.fragment_promotions, null);
		
		// Arguments must be read before initViews, which passes placeSummary to the adapter and
		// tests isPlacePromotionsList.
		getData();
		initViews(view , savedInstanceState);
		return view;
	}
	
	private void getData(){
		// getArguments() must be non-null here. PLACE_SUMMARY is optional and leaves placeSummary
		// null when absent, and a missing IS_PLACE_PROMOTION_LIST reads as false.
		if(getArguments().containsKey("PLACE_SUMMARY")){
			placeSummary = (PlaceSummary) getArguments().get("PLACE_SUMMARY");
		}
		isPlacePromotionsList = getArguments().getBoolean("IS_PLACE_PROMOTION_LIST");
	}
	
	private void initViews(View view , Bundle savedInstanceState){
		promotionssListView = (ListView) view.findViewById(R.id.promotionsListView);
		// Must run before the size check and the adapter below, since it replaces the promotions
		// list and sets promotionCount.
		initMainPromotionList(savedInstanceState);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		content = (LinearLayout) view.findViewById(R.id.content);
		TextView noPromotions = (TextView) view.findViewById(R.id.noPromotions);
		// Reflects only the first load; after removeAllFilters the label is hidden by the response
		// callback instead.
		if(promotions.size() == 0){
			noPromotions.setVisibility(View.VISIBLE);
		}else{
			noPromotions.setVisibility(View.GONE);
		}
		// A place-specific list gets no filter bar; the general list builds its summary from
		// preferences.
		if(! isPlacePromotionsList)
			initializeFiltersTag(view);
		else{
			hideFilterView(view);
		}
		promotionListAdapter = new PromotionListAdapter(getActivity(),promotions,noPaging,placeSummary ,null,promotionCount,false);
		promotionssListView.setAdapter(promotionListAdapter);
		initHomeFilterView(view);
		initFilterFloatingBtn(view);
	}
	
	private void initFilterFloatingBtn(View view) {
		TextView filterBtn = (TextView) view.findViewById(R.id.filterBtn);
		filterBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToPromotionsFilter();
				
			}
		});
	}

	private void goToPromotionsFilter(){
		// Hands the cached places init response to the filter screen, starts it with request code
		// 3 and uses a slide-up enter animation.
		Intent intent=new Intent(getActivity() , PromotionsFilterActivity_.class); 
		intent.putExtra("PLACES_INIT_API_RESPONSE", CacheManagerUpdated.getInstance().getPlacesInitApiResponse());
		startActivityForResult(intent,3);
		getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.no_change);
	}

	/**
	 * Both overlay methods look the view up through getView(), so the fragment's view must exist
	 * when the communicator calls them.
	 */
	@Override
	public void showOverlayView() {
		FrameLayout blankView = (FrameLayout) getView().findViewById(R.id.blankView);
		blankView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideOverlayView() {
		FrameLayout blankView = (FrameLayout) getView().findViewById(R.id.blankView);
		blankView.setVisibility(View.GONE);
	}

	public void initHomeFilterView(View view){
		 // Kept so the overlay's click handler can toggle it; that handler guards against a null
		 // result.
		 promotionHomefilterFragment = SearchAvailabilityFragmentManager.showPromotionsHomeFilterFragment(getActivity(),getChildFragmentManager(), R.id.promotionsHomeFilterFragmentContainer);
		FrameLayout promotionsHomeFilterFragmentContainer = (FrameLayout) view.findViewById(R.id.promotionsHomeFilterFragmentContainer);
		// An empty listener makes the container clickable, so taps on it are consumed instead of
		// reaching views behind it.
		promotionsHomeFilterFragmentContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		FrameLayout blankView = (FrameLayout) view.findViewById(R.id.blankView);
		// Tapping the overlay made visible by showOverlayView toggles the home filter through
		// showHideSearchAvailability.
		blankView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(promotionHomefilterFragment != null)	
					promotionHomefilterFragment.showHideSearchAvailability();	
			}
		});
	}

	private void initMainPromotionList(Bundle savedInstanceState){
			// A response saved by onSaveInstanceState wins over the cache, so a recreated fragment
			// shows what it had loaded. Either source must give a non-null response with a result,
			// or the calls below throw.
			if(savedInstanceState != null && savedInstanceState.getSerializable("PROMOTIONS_API_RESPONSE") != null){
				promotionsApiResponse = (PromotionsApiResponse) savedInstanceState.getSerializable("PROMOTIONS_API_RESPONSE");
			}else{
				promotionsApiResponse = CacheManagerUpdated.getInstance().getSelectedPromotionsApiResponse();
			}
			promotionCount = promotionsApiResponse.getResult().getTotalCount();
			this.promotions = promotionsApiResponse.getResult().getPromotions();

	}
	
	private void hideFilterView(View view){
		RelativeLayout filterTagView = (RelativeLayout) view.findViewById(R.id.filterTagView);
		filterTagView.setVisibility(View.GONE);
	}
	
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// removeAllFilters replaces promotionsApiResponse, so this saves the last response loaded.
		outState.putSerializable("PROMOTIONS_API_RESPONSE", promotionsApiResponse);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void initializeFiltersTag(View view) {
		TextView filterTagTxt = (TextView)view.findViewById(R.id.filterTagTxt);
		final RelativeLayout filterTagView = (RelativeLayout)view.findViewById(R.id.filterTagView);
		ImageView clearAllImg = (ImageView)view.findViewById(R.id.clearAllImg);
		clearAllImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the tag bar, clears the stored filters through PromotionsFilterManager,
				// then refetches the list.
				filterTagView.setVisibility(View.GONE);
				PromotionsFilterManager.clearAllFilters(getActivity());
				removeAllFilters();
			}
		});
		
		filterTagView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a host implementing MainActivityCommunicator opens the filter page; any
				// other host ignores the tap.
				if (getActivity() instanceof MainActivityCommunicator) {
					((MainActivityCommunicator) getActivity()).goToFilterPage(Constants.PROMOTIONS_PAGE_NUMBER);
				}
			}
		});

		// Only neighborhood, cuisine and features appear in the tag text; the bar is hidden when
		// all three are empty or "All".
		if (isEmptyFilter("PREF_PROMOTIONS_FILTER_NEIBORHOOD") && isEmptyFilter("PREF_PROMOTIONS_FILTER_CUISINE") && isEmptyFilter("PREF_PROMOTIONS_FILTER_FEATURES")) {
			filterTagView.setVisibility(View.GONE);
			
		} else {
			filterTagView.setVisibility(View.VISIBLE);
			int count = 0;

			String tagFilter = getActivity().getResources().getString(R.string.filters);
			// Worked example: neighborhood "a,b" and cuisine "c" build "  (2) <neighborhoods>,
			// (1) <cuisine>, ", and the trailing ", " is cut below.
			String tagComplementedSentence = " ";

			if (!isEmptyFilter("PREF_PROMOTIONS_FILTER_NEIBORHOOD")) {
				tagComplementedSentence += " (";
				count = getFilterCount(PreferenceManager.readPreference(getActivity(), "PREF_PROMOTIONS_FILTER_NEIBORHOOD"));
				tagComplementedSentence += count
						+ ") "
						+ (count <= 1 ? getResources().getString(
								R.string.neighborhood) : getResources()
								.getString(R.string.neighborhoods)) + ", ";
			}

			if (!isEmptyFilter("PREF_PROMOTIONS_FILTER_CUISINE")) {
				tagComplementedSentence += " (";
				count = getFilterCount(PreferenceManager.readPreference(getActivity(), "PREF_PROMOTIONS_FILTER_CUISINE"));
				tagComplementedSentence += count
						+ ") "
						+ (count <= 1 ? getResources().getString(
								R.string.cuisine) : getResources().getString(
								R.string.cuisines)) + ", ";
			}

			if (!isEmptyFilter("PREF_PROMOTIONS_FILTER_FEATURES")) {
				tagComplementedSentence += " (";
				count = getFilterCount(PreferenceManager.readPreference(getActivity(), "PREF_PROMOTIONS_FILTER_FEATURES"));
				tagComplementedSentence += count
						+ ") "
						+ (count <= 1 ? getResources().getString(
								R.string.feature) : getResources().getString(
								R.string.features)) + ", ";
			}

			// This branch runs only when at least one of the three keys is set, so lastIndexOf
			// always finds ", " and substring never gets -1. The label is bold and the counts red,
			// rendered through Html.fromHtml.
			String completedFilter = "<b>" + tagFilter
					+ "</b><font color='red'>"
					+ tagComplementedSentence.substring(0,
							tagComplementedSentence.lastIndexOf(", "))
					+ "</font>";
			filterTagTxt.setText(Html.fromHtml(completedFilter));
			
		}
		
		// Also checks price range, type and date, so the clear icon can show while the tag text
		// names none of those three.
		if(hasActiveFilter()){
			clearAllImg.setVisibility(View.VISIBLE);
		}
	}

	private boolean hasActiveFilter(){
		if(isEmptyFilter("PREF_PROMOTIONS_FILTER_NEIBORHOOD") && isEmptyFilter("PREF_PROMOTIONS_FILTER_CUISINE") && isEmptyFilter("PREF_PROMOTIONS_FILTER_FEATURES") && isEmptyFilter("PREF_PROMOTIONS_FILTER_PRICE_RANGE") && isEmptyFilter("PREF_PROMOTIONS_FILTER_TYPE") && isEmptyFilter("PREF_PROMOTIONS_FILTER_DATE")){
			return false;
		}
		return true;
	}

	private boolean isEmptyFilter(String key) {
		// A key counts as empty when its stored value is the empty string or exactly "All",
		// compared case-sensitively.
		return PreferenceManager.readPreference(getActivity(), key).equals("")	|| PreferenceManager.readPreference(getActivity(), key).equals("All" );
	}

	private int getFilterCount(String filter) {
		// Counts comma-separated entries: "a,b,c" gives 3. String.split drops trailing empty
		// strings, so "a,b," gives 2.
		String arr[] = filter.split(",");
		return arr.length;
	}

	public void removeAllFilters() {

		// Hides the content while loading; each callback path ends with showProgress(false) unless
		// onResponse returns early.
		showProgress(true);

		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(BrirorelAPIV2.END_POINT)
				.addConverterFactory(GsonConverterFactory.create()).build();

		BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
		// Asks for the selected city with "0" and "20" and null for all eight remaining arguments.
		Call<PromotionsApiResponse> call = service.getPromotionsOfSelectedCity(
				(PreferenceManager.readPreference(getActivity(),
						"PREF_SELECTED_CITY_ID")), "0", "20", null,
				null, null, null, null, null, null, null);

		call.enqueue(new Callback<PromotionsApiResponse>() {

			@Override
			public void onResponse(Response<PromotionsApiResponse> response,
					Retrofit retrofit) {
				// A null body leaves the current list untouched and only restores the content
				// view.
				if (response.body() != null) {
					// Stored in the cache so a later initMainPromotionList without saved state
					// starts from this response.
					CacheManagerUpdated.getInstance()
							.setSelectedPromotionsApiResponse(response.body());
					promotionsApiResponse = response.body();
					promotionCount = promotionsApiResponse.getResult().getTotalCount();
					// Clears and refills the existing list object instead of assigning a new one,
					// then gives the adapter the new total and redraws.
					promotions.clear();
					promotions
							.addAll(response.body().getResult().getPromotions());
					promotionListAdapter.setTotalPromotionsCount(promotionCount);
					promotionListAdapter.notifyDataSetChanged();

					// When the fragment's view is already gone, this skips both the label and
					// showProgress(false).
					if (getView() == null) return;
					TextView noPromotions = (TextView) getView().findViewById(
							R.id.noPromotions);
					noPromotions.setVisibility(View.GONE);

				}
				showProgress(false);
			}

			@Override
			public void onFailure(Throwable t) {
				// getResources() below needs an attached fragment, so a callback arriving after
				// detach does nothing.
				if (!isAdded()) return;
				// Unknown host, timeout, or a SocketException whose message equals the
				// socket_timeout string ignoring case shows the connectivity toast. Any other
				// SocketException shows no toast, and every other error shows the generic one.
				if (t instanceof UnknownHostException
						|| t instanceof SocketTimeoutException
						|| (t instanceof SocketException && getResources()
								.getString(R.string.socket_timeout)
								.equalsIgnoreCase(t.getMessage()))) {
					Toast.makeText(PromotionsFragment.this.getActivity(),
							getResources().getString(R.string.no_connectivity),
							Toast.LENGTH_LONG).show();
				} else if (!(t instanceof SocketException)) {
					Toast.makeText(PromotionsFragment.this.getActivity(),
							getResources().getString(R.string.error_occured),
							Toast.LENGTH_LONG).show();
				}
				showProgress(false);
			}
		});
	}
	
	/**
	 * The progress bar and the content are always set to opposite visibility.
	 */
	private void showProgress(boolean show) {
		if(show){
			progressBar.setVisibility(View.VISIBLE);
			content.setVisibility(View.GONE);
		}else{
			progressBar.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
		}
	}
}
