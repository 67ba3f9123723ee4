/*
 * Shows a restaurant list for the selected city. It runs in one of two modes: a paged main list
 * loaded from the server and filtered by the saved filters, or a fixed offline list of similar
 * restaurants passed in the fragment arguments. onCreateView loads the init response, reads the
 * user's location and builds the adapter. From then on, the adapter's getView drives the loading:
 * binding the last row asks for the next page, and binding other rows pulls bulk availability for
 * the next batch of up to 20 places that have none yet. Three collections are shared by the
 * adapter, the network callbacks and the reset paths. allPlaces backs the rows.
 * placesWithAvailability and placesWithoutAvailability split place ids by whether availability has
 * been requested. Every Retrofit call is kept in apiCalls so it can be cancelled. Tapping a time
 * slot re-checks availability, fetches the place details, and passes both to
 * AvailabilityManager.confirm.
 */
package com.brirorel.android.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.googlecode.androidannotations.annotations.EFragment;
import com.brirorel.android.Dialog.SortByDialog;
import com.brirorel.android.R;
import com.brirorel.android.Util.CalculateDistance;
import com.brirorel.android.Util.CustomViews.RatingStarsView;
import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.Util.UtilSinglePermission;
import com.brirorel.android.activities.GlobalApplication;
import com.brirorel.android.activities.MainActivity;
import com.brirorel.android.activities.PlaceActivity_;
import com.brirorel.android.activities.PlacesFilterActivity_;
import com.brirorel.android.api.objects.Badges;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.PlaceSummaryInList;
import com.brirorel.android.api.response.AvailabilityApiResponse;
import com.brirorel.android.api.response.BulkAvailabilityApiResponse;
import com.brirorel.android.api.response.PlaceDetailApiResponse;
import com.brirorel.android.api.response.PlacesInitApiResponse;
import com.brirorel.android.api.response.PlacesPageApiResponse;
import com.brirorel.android.constants.Constants;
import com.brirorel.android.interfaces.MainActivityCommunicator;
import com.brirorel.android.interfaces.PermissionCallBack;
import com.brirorel.android.interfaces.PromotionsAndRestaurantFragmentCommunicator;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.manager.AdjustManager;
import com.brirorel.android.manager.AvailabilityManager;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.CleverTapManager;
import com.brirorel.android.manager.FacebookEventManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;
import com.brirorel.android.manager.ImageManager;
import com.brirorel.android.manager.OkHttpManager;
import com.brirorel.android.manager.PlacesFiltersManager;
import com.brirorel.android.manager.PlacesManager;
import com.brirorel.android.manager.PreferenceManager;
import com.brirorel.android.manager.SearchAvailabilityFragmentManager;
import com.brirorel.android.manager.SelectAvailabilityManager;
import com.brirorel.android.objects.availability.CapacityReservationQueryResult;
import com.brirorel.android.objects.availability.ReservationResultElement;

import java.io.Serializable;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Implements the communicator interface so a host can show or hide the overlay, and implements the
 * permission callback so a granted location permission can re-run the distance sort.
 */
@EFragment(R.layout.fragment_restaurants)
public class RestaurantsFragment extends Fragment implements PromotionsAndRestaurantFragmentCommunicator, PermissionCallBack {

    /**
     * Static, so it is shared by every instance. It is set to true only when the main list starts
     * non-empty, and onResume checks for a collection filter reset only while it is still false.
     */
    public static boolean isSetFromRestaurantsFragment = false;
    /**
     * Supplies the cuisine id to name map used in each row and the total places count that caps
     * paging in getView. It is saved in onSaveInstanceState and restored in getData.
     */
    private PlacesInitApiResponse placesInitApiResponse;
    private ListView restaurantsListView;
    private TextView noRestaurants;
    private RelativeLayout filterTagView;
    /**
     * The adapter is built on this exact list object. It must be assigned before the adapter is
     * created and afterwards only changed in place (add or clear), or the rows stop following it.
     */
    private List<PlaceSummaryInList> allPlaces = new ArrayList<>();
    /**
     * Ids whose availability has been requested or received. getPartOfWithoutAvailList moves ids
     * here before a request, and the bulk callbacks move them back when the request fails.
     */
    private List<Long> placesWithAvailability = new ArrayList<>();
    /**
     * Ids still waiting for an availability request. They are drained 20 at a time by loadMore.
     */
    private List<Long> placesWithoutAvailability = new ArrayList<>();
    /**
     * Once true, getView stops requesting pages and the last row shows its content instead of the
     * loading spinner. It is set true by an empty or bodiless page response or by the offline
     * mode, and set false by resetPlacesList.
     */
    private boolean noMorePlaces;
    private RestaurantListAdapter restaurantListAdapter;
    /**
     * True while the list is shown, false while the loading spinner from a time slot tap is shown.
     * It is flipped by each call to showContentOrLoadingIndicator().
     */
    private boolean mContentLoaded = true;
    private ProgressBar mLoadingView;
    private SortByDialog mSortByDialog;
    /**
     * Every page, availability and place detail request goes here so that clearing filters or
     * stopping the fragment can cancel requests still in flight.
     */
    private List<Call> apiCalls = new ArrayList<>();
    private SelectAvailabilityFragment selectAvailabilityFragment;
    /**
     * Read from preferences as strings. Both are null when no location is saved. They are sent
     * with every page request and parsed to compute row distances.
     */
    private String mUserLocationLat, mUserLocationLong;

    /**
     * Read from the "OFFLINE_SIMILAR" argument. It chooses the offline mode, which has no paging,
     * no filter tag and no availability selector.
     */
    private boolean isOfflineSimilarRestaurantsList;
    private Tracker mTracker;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {

        // Inflated without a parent; the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_restaurants, null);
        GlobalApplication application = (GlobalApplication) getActivity().getApplication();
        // The tracker is used later by the time slot tap handlers to send screen events.
        mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);
        // Must run before initViews, which reads the offline flag and builds the adapter from the
        // cuisines in placesInitApiResponse.
        getData(savedInstance);
        initViews(view);
        return view;
    }


    /**
     * Prefers the response saved in the bundle over the cached copy, so a recreated fragment keeps
     * the data it was showing.
     */
    private void getData(Bundle savedInstance) {
        if (savedInstance != null && savedInstance.getSerializable("PLACES_INIT_API_RESPONSE") != null)
            placesInitApiResponse = (PlacesInitApiResponse) savedInstance.getSerializable("PLACES_INIT_API_RESPONSE");
        else
            placesInitApiResponse = CacheManagerUpdated.getInstance().getPlacesInitApiResponse();

        // The fragment must be created with an arguments bundle; getArguments() returns null
        // otherwise and this line would fail.
        isOfflineSimilarRestaurantsList = getArguments().getBoolean("OFFLINE_SIMILAR");
    }

    /**
     * Looks up the spinner and the list first, because both modes use them while building the
     * adapter.
     */
    private void initViews(View view) {
        mLoadingView = (ProgressBar) view.findViewById(R.id.loading_spinner);
        mLoadingView.setVisibility(View.GONE);

        restaurantsListView = (ListView) view.findViewById(R.id.restaurantsListView);
        mUserLocationLat = PreferenceManager.readPreference(getActivity(), "PREF_USER_LOCATION_LAT");
        mUserLocationLong = PreferenceManager.readPreference(getActivity(), "PREF_USER_LOCATION_LONG");

        // Both strings are nulled only when both are empty. If just one is empty, both stay as
        // read, and getView later clears them when it falls to its neighborhood-only branch.
        if (TextUtils.isEmpty(mUserLocationLat) && TextUtils.isEmpty(mUserLocationLong)) {
            mUserLocationLat = null;
            mUserLocationLong = null;
        }

        // Offline mode shows only the passed list. The main mode first embeds the availability
        // selector, because its date, time and covers feed the bulk availability requests.
        if (isOfflineSimilarRestaurantsList) {
            isOfflineSimilarRestaurantList(view);
        } else {
            initHomeSelectAvailabilityView(view);
            isMainRestaurantList(view);
        }
        initFilterAndSortFloatingBtn(view);
    }

    /**
     * In offline mode the whole filter and sort bar is hidden. Otherwise the filter button opens
     * the filter screen and the sort button opens a new sort dialog.
     */
    private void initFilterAndSortFloatingBtn(View view) {
        if (isOfflineSimilarRestaurantsList) {
            view.findViewById(R.id.filterView).setVisibility(View.GONE);
        } else {
            //init filter and sort buttons
            TextView filterBtn = (TextView) view.findViewById(R.id.filterBtn);
            filterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToPlacesFilter();
                }
            });

            TextView sortBtn = (TextView) view.findViewById(R.id.sortBtn);
            sortBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A new dialog is built on each tap and kept in mSortByDialog.
                    // onPermissionGranted and onActivityResult use that field later, so those
                    // paths expect the dialog to have been opened first.
                    mSortByDialog = new SortByDialog(RestaurantsFragment.this.getActivity(), new SortByDialog.CallBackSortByDialog() {
                        @RequiresApi(api = Build.VERSION_CODES.M)
                        @Override
                        public void onClickDistanceCallBackSortByDialog() {

                            // Sorting by distance needs fine location. When it is not granted, the
                            // permission flow starts, and a later grant re-runs the sort through
                            // onPermissionGranted.
                            if (!UtilSinglePermission.checkPermissionGranted(RestaurantsFragment.this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION))
                                addPermissionUserLocation();
                        }

                        @Override
                        public void onSuccessCallBackSortByDialog() {
                            // After a sort is applied, the host activity is asked to reload the
                            // restaurants page.
                            if (getActivity() instanceof MainActivityCommunicator)
                                ((MainActivityCommunicator) getActivity()).goToRestaurantsPage();
                            addSortingUsedToCleverTap();
                        }

                        @Override
                        public void onFailureCallBackSortByDialog() {

                        }
                    });
                    mSortByDialog.show();
                }
            });
        }
    }

    /**
     * Logs the sort only when the saved sort preference is something other than "0". The value and
     * the selected city id are sent as analytics events.
     */
    private void addSortingUsedToCleverTap() {
        if (!PreferenceManager.readPreference(getActivity(), "PREF_FILTER_SORT").equals("0")) {
            String value = PreferenceManager.readPreference(getActivity(), "PREF_FILTER_SORT");
            HashMap<String, Object> prodViewedAction = new HashMap<>();
            prodViewedAction.put("sort by", value);
            prodViewedAction.put("city_id", PreferenceManager.readPreference(getActivity(), "PREF_SELECTED_CITY_ID"));
            CleverTapManager.pushEvent(getActivity(), prodViewedAction, "sorting used");
            AdjustManager.addEvent("sorting used", "YOUR_ADJUST_EVENT_TOKEN");
        }
    }

    /**
     * Builds a single-permission request for fine location. It is tied to
     * PERMISSION_CALLBACK_CONSTANT so the answer can be matched in onRequestPermissionsResult, and
     * to this fragment as the requester.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void addPermissionUserLocation() {
        String keyPermissionAccessCoarseLocation = "PERMISSION_STATUS_ACCESS_FINE_LOCATION";
        PreferenceManager.readPreference(getContext(), keyPermissionAccessCoarseLocation);
        UtilSinglePermission utilPermissionMultiple = new UtilSinglePermission(getContext());
        utilPermissionMultiple.setKeySharedPref(keyPermissionAccessCoarseLocation)
                .setNameManifestPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .setCustomRequestCode(Constants.PERMISSION_CALLBACK_CONSTANT)
                .setTitleDialog(getString(R.string.text_permission_title_location))
                .setMessageBodyDialog(getString(R.string.text_permission_location))
                .setFragment(this)
                .addSinglePermission();
    }

    /**
     * Rebuilds the helper with the same permission, request code and dialog texts, plus the code
     * used for the settings screen. Registering this fragment as the callback lets a grant reach
     * onPermissionGranted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        UtilSinglePermission utilPermissionMultiple = new UtilSinglePermission(getContext());
        utilPermissionMultiple
                .setGrantResultsArray(grantResults)
                .setRequestCode(requestCode)
                .setCustomRequestCode(Constants.PERMISSION_CALLBACK_CONSTANT)
                .setNameManifestPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .setTitleDialog(getString(R.string.text_permission_title_location))
                .setMessageBodyDialog(getString(R.string.text_permission_location))
                .setPermissionName(getString(R.string.text_location))
                .setCustomRequestPermissionSetting(Constants.PERMISSION_REQUEST_SETTING)
                .setFragment(this)
                .setPermissionCallBack(this)
                .checkOnRequestPermissionsResult();
    }

    @Override
    public void onPermissionGranted() {
        // Checks the permission again before asking the open sort dialog to fetch data sorted by
        // distance.
        if (UtilSinglePermission.checkPermissionGranted(getContext(), Manifest.permission.ACCESS_FINE_LOCATION))
            mSortByDialog.getDataFromApi(getContext().getString(R.string.distance));

    }


    /**
     * PERMISSION_REQUEST_SETTING is the code given to the helper for the settings screen. On
     * return from there the permission is checked again and, if now granted, the distance sort
     * runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.PERMISSION_REQUEST_SETTING) {
            if (UtilSinglePermission.checkPermissionGranted(getContext(), Manifest.permission.ACCESS_FINE_LOCATION))
                mSortByDialog.getDataFromApi(getContext().getString(R.string.distance));
        }
    }

    /**
     * Passes the cached init response to the filter screen and starts it for a result with request
     * code 2, then slides it up from the bottom.
     */
    private void goToPlacesFilter() {
        Intent i = new Intent(getActivity(), PlacesFilterActivity_.class);
        i.putExtra("PLACES_INIT_API_RESPONSE", CacheManagerUpdated.getInstance().getPlacesInitApiResponse());
        startActivityForResult(i, 2);
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.no_change);
    }

    /**
     * Hides the availability selector and zeroes the list container's margins so the list takes
     * over the freed space.
     */
    private void hideSelectAvailabilityView(View view) {
        FrameLayout selectAvailView = (FrameLayout) view.findViewById(R.id.selectAvailabilityFragmentContainer);
        selectAvailView.setVisibility(View.GONE);

        LinearLayout restaurantsLL = (LinearLayout) view.findViewById(R.id.restaurantsView);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) restaurantsLL.getLayoutParams();
        lp.setMargins(0, 0, 0, 0);
    }


    /**
     * Called through the communicator interface. The blank overlay covers the list, and a tap on
     * it cancels the selector (see initHomeSelectAvailabilityView).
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


    /**
     * Embeds the availability selector as a child fragment in its container and wires the overlay
     * so a tap on it cancels the selector.
     */
    public void initHomeSelectAvailabilityView(View view) {
        selectAvailabilityFragment = SearchAvailabilityFragmentManager.showSelectAvailability(getActivity(), getChildFragmentManager(), R.id.selectAvailabilityFragmentContainer);
        FrameLayout selectAvailabilityFragmentContainer = (FrameLayout) view.findViewById(R.id.selectAvailabilityFragmentContainer);
        // The empty listener makes the container clickable, so taps on it are consumed instead of
        // reaching the list beneath.
        selectAvailabilityFragmentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        FrameLayout blankView = (FrameLayout) view.findViewById(R.id.blankView);
        blankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selector may be null if SearchAvailabilityFragmentManager returned none; in
                // that case the tap does nothing.
                if (selectAvailabilityFragment != null)
                    selectAvailabilityFragment.cancel();
            }
        });

    }


    /**
     * Offline mode: the list comes from arguments, every id starts without availability, and
     * paging is switched off.
     */
    private void isOfflineSimilarRestaurantList(View view) {
        // Assigned to a local variable, not the field, so the filterTagView field is set only in
        // the main mode through initializeFiltersTag.
        RelativeLayout filterTagView = (RelativeLayout) view.findViewById(R.id.filterTagView);
        filterTagView.setVisibility(View.GONE);
        hideSelectAvailabilityView(view);
        // Reassigned before the adapter is created below, so the adapter wraps this argument list.
        allPlaces = (List<PlaceSummaryInList>) getArguments().getSerializable("PLACES");
        for (PlaceSummaryInList placeSummary : allPlaces) {
            placesWithoutAvailability.add(placeSummary.getPlaceId());
        }

        // With no paging, getView's else branch still calls loadMore as rows bind, so availability
        // for the passed places is fetched in batches of 20.
        noMorePlaces = true;

        restaurantListAdapter = new RestaurantListAdapter(getActivity(), placesInitApiResponse.getResult().getCuisines());
        restaurantsListView.setAdapter(restaurantListAdapter);

        //check if places list is empty
        noRestaurants = (TextView) view.findViewById(R.id.noRestaurants);
        if (allPlaces.size() == 0) {
            noRestaurants.setVisibility(View.VISIBLE);
        } else {
            noRestaurants.setVisibility(View.GONE);
        }
    }

    /**
     * Main mode: starts from the places PlacesManager already holds, then fetches more pages as
     * the user scrolls.
     */
    private void isMainRestaurantList(View view) {
        allPlaces = PlacesManager.getPlacesToBeLoaded(getActivity());

        // The adapter must exist before initPlacesWithAvail, because loadMore may call
        // restaurantListAdapter.notifyDataSetChanged() or start a bulk request whose callback uses
        // it.
        restaurantListAdapter = new RestaurantListAdapter(getActivity(), placesInitApiResponse.getResult().getCuisines());
        initPlacesWithAvail();

        restaurantsListView.setAdapter(restaurantListAdapter);
        // Also stores the filterTagView field, which restPlaceListFromCollectionActivity later
        // hides.
        initializeFiltersTag(view);

        //check if places list is empty
        noRestaurants = (TextView) view.findViewById(R.id.noRestaurants);
        if (allPlaces.size() == 0) {
            noRestaurants.setVisibility(View.VISIBLE);
        } else {
            noRestaurants.setVisibility(View.GONE);
            // Marks that this fragment has loaded a non-empty list, so onResume skips the
            // collection filter reset check.
            isSetFromRestaurantsFragment = true;
        }
    }

    /**
     * Shows a tag summarising the active filters. The clear icon drops every filter and reloads
     * from page 0; tapping the tag opens the filter page.
     */
    private void initializeFiltersTag(View view) {
        TextView filterTagTxt = (TextView) view.findViewById(R.id.filterTagTxt);
        filterTagView = (RelativeLayout) view.findViewById(R.id.filterTagView);
        final ImageView clearAllImg = (ImageView) view.findViewById(R.id.clearAllImg);


        // Calls are cancelled first, so responses for the old filter cannot append places to the
        // lists after they are cleared. The reset then runs before the new page-0 request is sent.
        clearAllImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //Cancel any ongoing call
                cancelActiveApiCalls();

                //hide filter view
                filterTagView.setVisibility(View.GONE);

                //clear any active filter
                PlacesFiltersManager.clearAllFilters(getActivity());

                //reset places list so that it is displayed from start according to filter order
                resetPlacesList();

                //Fetch  places acc to filter
                showProgress(true);
                getPageRestaurantsOfSelectedCity();
            }
        });


        //Click Handler
        filterTagView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() instanceof MainActivityCommunicator) {
                    ((MainActivityCommunicator) getActivity()).goToFilterPage(Constants.RESTAURANTS_PAGE_NUMBER);
                }
            }
        });


        // The clear icon is shown only when PlacesFiltersManager reports an active filter; this
        // method never hides it.
        if (PlacesFiltersManager.hasActiveFilter(getActivity()))
            clearAllImg.setVisibility(View.VISIBLE);

        // The tag is hidden only when all four of neighborhood, cuisine, features and styles are
        // empty. Price range and promotion filters are not part of this check.
        if (PlacesFiltersManager.isEmptyFilter(getActivity(), "PREF_FILTER_NEIBORHOOD") && PlacesFiltersManager.isEmptyFilter(getActivity(), "PREF_FILTER_CUISINE")
                && PlacesFiltersManager.isEmptyFilter(getActivity(), "PREF_FILTER_FEATURES") && PlacesFiltersManager.isEmptyFilter(getActivity(), "PREF_FILTER_STYLES")) {
            filterTagView.setVisibility(View.GONE);
        } else {
            filterTagView.setVisibility(View.VISIBLE);

            String styledFilter = PlacesFiltersManager.getFilterString(getActivity());
            // The filter summary is HTML, so it is rendered through Html.fromHtml.
            filterTagTxt.setText(Html.fromHtml(styledFilter));
        }

    }

    /**
     * Splits the starting places by whether PlacesManager already has their availability.
     */
    private void initPlacesWithAvail() {
        for (PlaceSummaryInList placeSummary : allPlaces) {
            if (PlacesManager.containsAvailability(placeSummary)) {
                placesWithAvailability.add(placeSummary.getPlaceId());
            } else {
                placesWithoutAvailability.add(placeSummary.getPlaceId());
            }
        }
        //if no place has availability yet, fetch it for the first places without availability
        if (placesWithAvailability.size() == 0) {
            loadMore();
        }
    }

    /**
     * Animates the text's maxLines up to 100 over 100 ms, which in effect shows the full text.
     */
    private void showMore(TextView txt) {
        ObjectAnimator animation = ObjectAnimator.ofInt(txt, "maxLines", 100);
        animation.setDuration(100).start();
    }

    /**
     * Animates maxLines back down to 2 over 100 ms.
     */
    private void showLess(TextView txt) {
        ObjectAnimator animation = ObjectAnimator.ofInt(txt, "maxLines", 2);
        animation.setDuration(100).start();
    }


    /**
     * Binds each place in allPlaces to a row with name, cuisines, location, rating, badges and
     * three time slot buttons. Binding also starts page and availability loading, and slot taps
     * start the booking checks.
     */
    private class RestaurantListAdapter extends ArrayAdapter<PlaceSummaryInList> {

        private Activity context;
        private Map<String, String> cuisines;

        public RestaurantListAdapter(Activity context, Map<String, String> cuisines) {
            super(context, R.layout.fragment_restaurants, allPlaces);
            this.context = context;
            this.cuisines = cuisines;
        }

        /**
         * Rows are recycled. Every view whose state depends on the place is reset on the recycled
         * branch or set in full below, so one place's state never shows on another row.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolderItem viewHolder = null;
            final PlaceSummaryInList placeSummary = allPlaces.get(position);

            // A new row inflates restaurant_list_item and caches its children in a ViewHolderItem
            // stored as the row's tag.
            if (convertView == null) {
                TextView temp = new TextView(getActivity());
                LayoutInflater inflater = context.getLayoutInflater();
                convertView = inflater.inflate(R.layout.restaurant_list_item, parent, false);

                viewHolder = new ViewHolderItem();
                viewHolder.restaurantCuisineTxt = (TextView) convertView.findViewById(R.id.restaurantCuisineTxt);
                viewHolder.restaurantLocationTxt = (TextView) convertView.findViewById(R.id.restaurantLocationTxt);
                viewHolder.restaurantNameTxt = (TextView) convertView.findViewById(R.id.restaurantNameTxt);
                viewHolder.txtNewlyFlag = (TextView) convertView.findViewById(R.id.tv_newly_flag);
                viewHolder.mTvFlagDiscount = (TextView) convertView.findViewById(R.id.tv_flag_discount_percentage);
                viewHolder.mlyContentFlagDiscount = (LinearLayout) convertView.findViewById(R.id.ly_content_flag_discount_percentage);
                viewHolder.txtBookedCount = (TextView) convertView.findViewById(R.id.tv_booked_count);
                viewHolder.txtPriceRange = (TextView) convertView.findViewById(R.id.txtPriceRange);
                viewHolder.restaurantImg = (ImageView) convertView.findViewById(R.id.restaurantImg);
                viewHolder.promotionBadge = (ImageView) convertView.findViewById(R.id.promotionBadge);
                viewHolder.ratingView = (RelativeLayout) convertView.findViewById(R.id.starsRatingView);
                viewHolder.btnPrev = (Button) convertView.findViewById(R.id.btnPrev);
                viewHolder.btnCurrent = (Button) convertView.findViewById(R.id.btnCurrent);
                viewHolder.btnNext = (Button) convertView.findViewById(R.id.btnNext);
                viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
                viewHolder.mainLayout = (LinearLayout) convertView.findViewById(R.id.mainLayout);
                viewHolder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.parentLayout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderItem) convertView.getTag();
                // The buttons are greyed out only when this place has no availability yet. When it
                // has some, fillAvailability overwrites them anyway.
                if (PlacesManager.getPlaceAvailability(placeSummary.getPlaceId()) == null) {
                    resetButtons(viewHolder);
                }

                viewHolder.promotionBadge.setVisibility(View.GONE);
                // Old rating stars are removed both inside the child layout and from the container
                // itself, because a new stars view is added on every bind.
                if (viewHolder.ratingView.getChildAt(0) != null) {
                    LinearLayout ratingView = (LinearLayout) viewHolder.ratingView.getChildAt(0);
                    ratingView.removeAllViews();
                }
                viewHolder.ratingView.removeAllViews();
                viewHolder.mainLayout.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setVisibility(View.GONE);
            }
            // Asks for the next page when paging is still open, this is the last row, and fewer
            // places are loaded than the server's total. For example, with 40 loaded out of 45,
            // binding position 39 requests the next page. The page callback then calls loadMore
            // itself.
            if (!noMorePlaces && position == allPlaces.size() - 1 && allPlaces.size() <= placesInitApiResponse.getResult().getPlacesCount()) {
                getPageRestaurantsOfSelectedCity();
            } else if (placesWithoutAvailability.size() > 0) {
                loadMore();
            }
            // The last row acts as a loading footer and shows the spinner instead of its place
            // content until more places arrive.
            if (position == allPlaces.size() - 1) {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.mainLayout.setVisibility(View.GONE);
            }

            if (placeSummary != null) {
                // When there are no more places, the footer spinner is undone so the last place
                // shows normally.
                if (noMorePlaces) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.mainLayout.setVisibility(View.VISIBLE);
                }

                RatingStarsView starsRatingView = new RatingStarsView(context, placeSummary.getOverallRate());
                viewHolder.ratingView.addView(starsRatingView.getView());
                // A nonzero promotions count shows the promotion badge; the recycled branch hid it
                // first.
                if (placeSummary.getPromotions() != 0) {
                    viewHolder.promotionBadge.setVisibility(View.VISIBLE);
                }
                viewHolder.txtPriceRange.setText(UIUtils.getPriceRanges(placeSummary.getPriceRange()));
                viewHolder.restaurantCuisineTxt.setText(getCuisine(position));
                viewHolder.restaurantCuisineTxt.setVisibility(View.VISIBLE);

                // Three cases. First, a distance text already cached on the place is reused.
                // Second, with both coordinates present, the distance is computed once and cached
                // on the place. Otherwise only the neighborhood shows.
                if (!TextUtils.isEmpty(placeSummary.getLocationDistanceUser())) {
                    viewHolder.restaurantLocationTxt.setText(placeSummary.getNeighborhood() + placeSummary.getLocationDistanceUser());

                } else if (!TextUtils.isEmpty(mUserLocationLat) && !TextUtils.isEmpty(mUserLocationLong)) {
                    // Distance is rounded to one decimal place. 3.14159 gives "3.1" and 12.78
                    // gives "12.8". The text is cached on the place, so the first branch reuses
                    // it on later binds.
                    String getApproximateValue = String.format(Locale.US, "%.1f", CalculateDistance.calDistance(Double.parseDouble(mUserLocationLat), Double.parseDouble(mUserLocationLong), placeSummary.getLat(), placeSummary.getLng()));
                    // For example, a computed 3.14 gives " (~3.1 KM)", shown right after the
                    // neighborhood.
                    String strSetDistance = " (~" + getApproximateValue + " KM)";
                    placeSummary.setLocationDistanceUser(strSetDistance);
                    viewHolder.restaurantLocationTxt.setText(placeSummary.getNeighborhood() + placeSummary.getLocationDistanceUser());

                } else {
                    viewHolder.restaurantLocationTxt.setText(placeSummary.getNeighborhood());
                    // Reached when the place has no cached distance and either coordinate is
                    // empty. Nulling both means later rows skip the calculation and later page
                    // requests send no location.
                    mUserLocationLat = null;
                    mUserLocationLong = null;
                }

                Badges placeSummaryBadges = placeSummary.getBadges();

                if (placeSummaryBadges != null) {
                    final int bookedCount = placeSummaryBadges.getBookedCount();
                    // Both flags are hidden first so a recycled row drops the previous place's
                    // badges. They are shown again only when this place has them.
                    viewHolder.txtNewlyFlag.setVisibility(View.GONE);
                    viewHolder.mlyContentFlagDiscount.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(placeSummaryBadges.getDicountPercentage())) {
                        viewHolder.mlyContentFlagDiscount.setVisibility(View.VISIBLE);
                        viewHolder.mTvFlagDiscount.setText(placeSummaryBadges.getDicountPercentage());
                    }

                    if (placeSummaryBadges.isNewlyOpned()) {
                        viewHolder.txtNewlyFlag.setVisibility(View.VISIBLE);
                        viewHolder.txtNewlyFlag.setText(getString(R.string.text_newly_opened));

                    }

                    // Set after the newly-opened check, so a place with both flags shows the
                    // newly-added text.
                    if (placeSummaryBadges.isNewlyAdded()) {
                        viewHolder.txtNewlyFlag.setVisibility(View.VISIBLE);
                        viewHolder.txtNewlyFlag.setText(getString(R.string.text_newly_added));
                    }

                    viewHolder.txtBookedCount.setVisibility(View.GONE);
                    // Shown only above 3: a count of 4 reads as booked 4 times today, and a count
                    // of 3 stays hidden.
                    if (bookedCount != 0 && bookedCount > 3) {
                        viewHolder.txtBookedCount.setVisibility(View.VISIBLE);
                        String text = getString(R.string.text_booked) + " " + bookedCount + " " + getString(R.string.text_times_today);
                        viewHolder.txtBookedCount.setText(text);
                    }
                }

                viewHolder.restaurantNameTxt.setText(placeSummary.getName());

                // The image is loaded on the first pre-draw, when the ImageView has its measured
                // size. That width and height choose the image URL prefix and the load size.
                ViewTreeObserver vto = viewHolder.restaurantImg.getViewTreeObserver();
                final ViewHolderItem item = viewHolder;
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself so it runs once per bind, and it returns
                        // true so the frame still draws.
                        item.restaurantImg.getViewTreeObserver().removeOnPreDrawListener(this);
                        int width = item.restaurantImg.getMeasuredWidth();
                        int height = item.restaurantImg.getMeasuredHeight();
                        // The fragment may have left its activity before the row draws; then no
                        // image is loaded.
                        if (getActivity() != null)
                            ImageManager.loadImg(getActivity(), PreferenceManager.readPreference(getActivity(), "PREF_IMAGES_PREFIX") + ImageManager.urlPrefix(width, height) + allPlaces.get(position).getImageUrl(), item.restaurantImg, width, height);
                        return true;
                    }
                });


                // Opens the place screen with the init response and the tapped place, marked as
                // coming from the main screen.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, PlaceActivity_.class);
                        i.putExtra("PLACES_INIT_API_RESPONSE", placesInitApiResponse);
                        i.putExtra("SOURCE_SCREEN", "MAIN_SCREEN");
                        i.putExtra("PLACE_SUMMARY_IN_LIST", (Serializable) allPlaces.get(position));
                        context.startActivity(i);
                        context.overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);

                    }
                });

                fillAvailability(viewHolder, placeSummary);
            }

            return convertView;
        }

        /**
         * Greys out, disables and blanks all three slot buttons for a place whose availability has
         * not arrived.
         */
        private void resetButtons(ViewHolderItem viewHolder) {
            viewHolder.btnPrev.setBackgroundResource(R.drawable.rounded_button_gray_disabled);
            viewHolder.btnCurrent.setBackgroundResource(R.drawable.rounded_button_gray_disabled);
            viewHolder.btnNext.setBackgroundResource(R.drawable.rounded_button_gray_disabled);

            viewHolder.btnPrev.setEnabled(false);
            viewHolder.btnCurrent.setEnabled(false);
            viewHolder.btnNext.setEnabled(false);

            viewHolder.btnPrev.setText("");
            viewHolder.btnCurrent.setText("");
            viewHolder.btnNext.setText("");
        }

        /**
         * Fills the three buttons from the availability cached in PlacesManager, which may be
         * null. Each button's tap re-checks its slot from the first result: previous, current or
         * next.
         */
        private void fillAvailability(final ViewHolderItem viewHolder, final PlaceSummaryInList placeSummary) {
            final CapacityReservationQueryResult capacityReservationQueryResult = PlacesManager.getPlaceAvailability(placeSummary.getPlaceId());

            AvailabilityManager.fillAvailability(getActivity(), capacityReservationQueryResult, viewHolder.btnPrev, viewHolder.btnCurrent, viewHolder.btnNext);

            viewHolder.btnPrev.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap acts only on an enabled button whose place has availability.
                    if (context != null && ((Button) v).isEnabled() && capacityReservationQueryResult != null) {

                        // This first toggle switches to the loading spinner. The toggle in the
                        // availability callback switches back, so the two must stay paired.
                        showContentOrLoadingIndicator();
                        // The slot element passed here must be non-null, because
                        // reCheckAvailability reads its date and time.
                        reCheckAvailability(context, (Button) v, capacityReservationQueryResult, (capacityReservationQueryResult.getResults().get(0)).getPrevious());
                        checkSlotAvailable((capacityReservationQueryResult.getResults().get(0)).getPrevious());
                        GoogleAnalyticsManager.sendScreenEvent(getActivity(), mTracker, "UI Action",
                                "Tap Event", "Home - Time Slot Tap");
                        AdjustManager.addEvent("Home - Time Slot Tap");
                        FacebookEventManager.logEvent(getActivity(), "tap time slot home");
                    }
                }

            });

            viewHolder.btnCurrent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (context != null && ((Button) v).isEnabled() && capacityReservationQueryResult != null) {

                        showContentOrLoadingIndicator();
                        reCheckAvailability(context, (Button) v, capacityReservationQueryResult, (capacityReservationQueryResult.getResults().get(0)).getCurrent());
                        checkSlotAvailable((capacityReservationQueryResult.getResults().get(0)).getCurrent());
                        GoogleAnalyticsManager.sendScreenEvent(getActivity(), mTracker, "UI Action",
                                "Tap Event", "Home - Time Slot Tap");
                        AdjustManager.addEvent("Home - Time Slot Tap");
                        FacebookEventManager.logEvent(getActivity(), "tap time slot home");
                    }
                }

            });

            viewHolder.btnNext.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (context != null && ((Button) v).isEnabled() && capacityReservationQueryResult != null) {

                        showContentOrLoadingIndicator();

                        reCheckAvailability(context, (Button) v, capacityReservationQueryResult, (capacityReservationQueryResult.getResults().get(0)).getNext());
                        checkSlotAvailable((capacityReservationQueryResult.getResults().get(0)).getNext());
                        GoogleAnalyticsManager.sendScreenEvent(getActivity(), mTracker, "UI Action",
                                "Tap Event", "Home - Time Slot Tap");
                        AdjustManager.addEvent("Home - Time Slot Tap");
                        FacebookEventManager.logEvent(getActivity(), "tap time slot home");
                    }
                }
            });
        }

        /**
         * Logs the tapped slot's time when its state is available, and "Waiting list" for any
         * other state or a missing element.
         */
        private void checkSlotAvailable(ReservationResultElement reservationResultElement) {
            if (IsSlotAvailableOnly(reservationResultElement)) {
                String slotValue = reservationResultElement.getTime() + " ";
                addTimeSlotClickedEventToCleverTap("restaurants screen", slotValue);
            } else {
                addTimeSlotClickedEventToCleverTap("restaurants screen", "Waiting list");
            }
        }

        /**
         * Null-safe on the element. Its state is compared, ignoring case, with the available_state
         * string resource.
         */
        private boolean IsSlotAvailableOnly(ReservationResultElement reservationResultElement) {
            return reservationResultElement != null && reservationResultElement.getAvailable().equalsIgnoreCase(getResources().getString(R.string.available_state));
        }

        /**
         * Sends a time slot clicked analytics event with where the slot was tapped, its value and
         * the selected city id.
         */
        private void addTimeSlotClickedEventToCleverTap(String slotLocation, String slotValue) {
            HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
            prodViewedAction.put("slot location", slotLocation);
            prodViewedAction.put("slot value", slotValue);
            prodViewedAction.put("city_id", PreferenceManager.readPreference(getActivity(), "PREF_SELECTED_CITY_ID"));
            CleverTapManager.pushEvent(getActivity(), prodViewedAction, "time slot clicked");
        }

        /**
         * Turns the slot into request fields: the date in the API date pattern, the time through
         * DateTimeUtil, and covers and place id as strings.
         */
        private void reCheckAvailability(final Context context, Button btn, CapacityReservationQueryResult capacityReservationQueryResult, ReservationResultElement reservationResultElement) {

            String date = DateTimeUtil.getLocalDate(reservationResultElement.getDate()).toString(context.getResources().getString(R.string.api_date_pattern));
            String time = DateTimeUtil.getTime(reservationResultElement.getTime());
            String covers = capacityReservationQueryResult.getCovers() + "";
            getAvailability(context, btn, date, time, covers, capacityReservationQueryResult.getPlaceId() + "");
        }

        /**
         * Requests fresh availability for one slot. On success it goes on to the place details,
         * and the result decides the booking step.
         */
        private void getAvailability(final Context context, final Button btn, String date, String time, String covers, final String placeId) {

            // User logged in?
            String authToken = PreferenceManager.readPreference(getActivity(), "RO_PREF_AUTH_TOKEN").equals("") ? null
                    : PreferenceManager.readPreference(getActivity(), "RO_PREF_AUTH_TOKEN");

            // Do we have a previous reservation?
            String visitId = null;

            // Make http call to retrieve data
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BrirorelAPIV2.END_POINT)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
            Call<AvailabilityApiResponse> call = service.getAvailability(authToken, placeId,
                    covers, date, time, visitId, true, true, 3);

            // Tracked so that cancelActiveApiCalls and the lifecycle methods can stop it.
            apiCalls.add(call);
            call.enqueue(new Callback<AvailabilityApiResponse>() {

                @Override
                public void onResponse(Response<AvailabilityApiResponse> response, Retrofit retrofit) {
                    // Toggles back to the list before the body is checked, so the list returns
                    // whether or not the response is usable.
                    showContentOrLoadingIndicator();
                    if (response.body() != null) {
                        // A successful response goes on to fetch the place details; a failed one
                        // shows the server's error text.
                        if (response.body().getSuccess()) {
                            CapacityReservationQueryResult result = response.body().getResult();
                            getPlaceDetails(placeId, result, btn);
                        } else {
                            Toast.makeText(getActivity(), response.body().getError(), Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // getResources needs an attached fragment, so nothing runs after detach.
                    // Unknown host, timeout, or a socket error whose message matches
                    // socket_timeout counts as no connectivity. A socket_closed message is treated
                    // as a cancel and stays silent; anything else shows a generic error.
                    if (isAdded()) {
                        if ((t instanceof UnknownHostException) || ((t instanceof SocketTimeoutException)) || ((t instanceof SocketException) && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                        } else if ((t instanceof SocketException) && getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
                            //do nothing since the request was cancelled
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                        }
                        // Restores the list after any failure, balancing the toggle made on the
                        // tap.
                        showContentOrLoadingIndicator();
                    }
                }

            });
        }


        /**
         * Fetches the place details and passes them to AvailabilityManager.confirm, together with
         * the fresh availability and the ReservationResultElement stored as the button's tag.
         */
        private void getPlaceDetails(String placeId, final CapacityReservationQueryResult capacityReservationQueryResult, final Button btn) {

            // Make http call to retrieve data
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BrirorelAPIV2.END_POINT)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
            Call<PlaceDetailApiResponse> call = service.getPlaceDetails(placeId);
            apiCalls.add(call);

            call.enqueue(new Callback<PlaceDetailApiResponse>() {

                @Override
                public void onResponse(Response<PlaceDetailApiResponse> response, Retrofit retrofit) {
                    if (response.body() != null) {
                        PlaceSummary placeSummary = response.body().getResult();
                        AvailabilityManager.confirm(RestaurantListAdapter.this.context, (ReservationResultElement) btn.getTag(), capacityReservationQueryResult, placeSummary);

                    } else {
                        // Toggles only if the spinner is still up, since the availability callback
                        // normally switched back to the list already.
                        if (!mContentLoaded) showContentOrLoadingIndicator();
                    }

                }

                @Override
                public void onFailure(Throwable t) {
                    // A detached fragment has no resources or activity for toasts, so the callback
                    // stops here.
                    if (!isAdded()) return;
                    if ((t instanceof UnknownHostException) || ((t instanceof SocketTimeoutException)) || ((t instanceof SocketException) && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                    } else if ((t instanceof SocketException) && getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
                        //do nothing since the request was cancelled
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                    }
                    if (!mContentLoaded) showContentOrLoadingIndicator();
                }

            });
        }

        /**
         * Joins the cuisine names of the place in id order. For names A and B it builds "A, B, ",
         * trims to "A, B,", then cuts at the untrimmed length minus 2 (6 − 2 = 4), giving "A, B".
         */
        private String getCuisine(int position) {
            String cuisine = "";
            for (int cuisineId : allPlaces.get(position).getCuisines()) {
                cuisine += cuisines.get(cuisineId + "") + ", ";
            }
            if (!cuisine.isEmpty()) {
                cuisine = cuisine.trim().substring(0, cuisine.length() - 2);
            }

            return cuisine;
        }
    }

    /**
     * Converts place ids to strings for the bulk availability request.
     */
    private static List<String> getListIds(List<Long> places) {
        List<String> placeIds = new ArrayList<String>();
        for (Long placeId : places) {
            placeIds.add(placeId + "");
        }
        return placeIds;
    }

    /**
     * Requests availability for the next batch. With nothing left, it only refreshes the rows so
     * cached availability is drawn.
     */
    private void loadMore() {

        List<Long> places = getPartOfWithoutAvailList();
        if (places.size() != 0) {
            getRestaurantsPageBulkAvailability(places);
        } else {
            restaurantListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests one page of 20 places for the selected city, using every saved filter, the sort and
     * the user's location.
     */
    private void getPageRestaurantsOfSelectedCity() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);


        // Keeps the page number being sent; the argument below uses a post-increment, so the
        // shared counter already points at the next page.
        final long page = PlacesManager.pageNumber;
        Call<PlacesPageApiResponse> call = service.getPageRestaurantsOfSelectedCity(PreferenceManager.readPreference(getActivity(), "PREF_SELECTED_CITY_ID"),
                PlacesManager.pageNumber++ + "", "20", PlacesFiltersManager.getSortType(getActivity()),
                PlacesFiltersManager.getCuisineFilter(getActivity()), PlacesFiltersManager.getNeighborhoodFilter(getActivity()),
                PlacesFiltersManager.getFeaturesFilter(getActivity()), PlacesFiltersManager.getStylesFilter(getActivity()),
                PlacesFiltersManager.getPriceRangeFilter(getActivity()), PlacesFiltersManager.hasExclusivePromotions(getContext()), PlacesFiltersManager.hasRedeemPoints(getContext()),
                mUserLocationLat, mUserLocationLong, PlacesFiltersManager.getPromotionTypeFilter(getActivity()));
        apiCalls.add(call);

        call.enqueue(new Callback<PlacesPageApiResponse>() {

            @Override
            public void onResponse(Response<PlacesPageApiResponse> response, Retrofit retrofit) {

                if (response.body() != null) {
                    // Each new place is appended to the adapter list, to the cache of loaded city
                    // places, and to the ids still needing availability.
                    for (PlaceSummaryInList placeSummary : response.body().getResult().getPlaces()) {
                        allPlaces.add(placeSummary);
                        //Cache loaded places
                        CacheManagerUpdated.getInstance().getLoadedCityPlaces().add(placeSummary);

                        placesWithoutAvailability.add(placeSummary.getPlaceId());
                    }
                    // An empty page marks the end, so getView stops asking for more.
                    if (response.body().getResult().getPlaces().size() == 0)
                        noMorePlaces = true;

                    // Starts availability for the first batch of the new places, or refreshes the
                    // rows if none remain.
                    loadMore();
                } else if (response.body() == null) {
                    noMorePlaces = true;
                }
                showProgress(false);

            }

            @Override
            public void onFailure(Throwable t) {
                // Rolls the counter back only if no other request moved it since. For example,
                // page 2 sent leaves the counter at 3, and a failure sets it back to 2 so the page
                // is tried again.
                if (PlacesManager.pageNumber == page + 1) PlacesManager.pageNumber--;
                if (isAdded()) {
                    showProgress(false);
                    if ((t instanceof UnknownHostException) || ((t instanceof SocketTimeoutException)) || ((t instanceof SocketException) && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                    } else if ((t instanceof SocketException) && getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
                        //do nothing since the request was cancelled
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                    }
                }
            }

        });
    }


    /**
     * Takes the first 20 ids, or fewer if fewer remain, and moves them to placesWithAvailability
     * before the request, so binds in the meantime do not request them again. For example, 45
     * waiting ids leave 25 after one call.
     */
    private List<Long> getPartOfWithoutAvailList() {
        List<Long> places = new ArrayList<Long>();
        int length = 20;
        if (placesWithoutAvailability.size() < 20)
            length = placesWithoutAvailability.size();
        for (int i = 0; i < length; i++) {
            places.add(placesWithoutAvailability.get(i));
        }
        placesWithAvailability.addAll(places);
        placesWithoutAvailability.removeAll(places);
        return places;
    }


    /**
     * Requests availability for a batch of places using the covers, date and time from the
     * availability selector, so every row reflects the user's chosen search.
     */
    private void getRestaurantsPageBulkAvailability(final List<Long> places) {
        final Retrofit retrofit = new Retrofit.Builder().client(OkHttpManager.getOkHttpClient())
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        List<String> placeIds = getListIds(places);

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<BulkAvailabilityApiResponse> call = service.getBulkAvailability(SelectAvailabilityManager.getCovers(), SelectAvailabilityManager.getDate(), SelectAvailabilityManager.getTime(), placeIds, true, true);
        apiCalls.add(call);
        call.enqueue(new Callback<BulkAvailabilityApiResponse>() {

            @Override
            public void onResponse(Response<BulkAvailabilityApiResponse> response, Retrofit retrofit) {
                if (isAdded()) {
                    if (response.body() != null && response.body().getResult() != null) {
                        for (CapacityReservationQueryResult capacityReservationQueryResult : response.body().getResult()) {
                            // Each result is grouped and stored in PlacesManager by place id, and
                            // the rows are redrawn so their buttons fill in.
                            CapacityReservationQueryResult newCapacityReservationQueryResult = AvailabilityManager.groupAvailability(getActivity(), capacityReservationQueryResult);
                            PlacesManager.putAvailability(newCapacityReservationQueryResult.getPlaceId(), newCapacityReservationQueryResult);
                            restaurantListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // With no usable result, the batch goes back to the waiting ids, so later
                        // binds request it again.
                        placesWithoutAvailability.addAll(places);
                        placesWithAvailability.removeAll(places);
                        restaurantListAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Runs even after detach, so the batch is always returned to the waiting ids for a
                // later retry. Only the connectivity case shows a message here.
                placesWithoutAvailability.addAll(places);
                placesWithAvailability.removeAll(places);
                if (isAdded()) {
                    if ((t instanceof UnknownHostException) || ((t instanceof SocketTimeoutException)) || ((t instanceof SocketException) && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                    } else if ((t instanceof SocketException) && getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
                        //do nothing since the request was cancelled
                    }
                    restaurantListAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Flips mContentLoaded and cross-fades to match. Callers must pair calls: the first shows the
     * spinner and the second shows the list again.
     */
    public void showContentOrLoadingIndicator() {
        mContentLoaded = !mContentLoaded;
        showContentOrLoadingIndicator(mContentLoaded);
    }

    /**
     * Fades the chosen view in from alpha 0 while the other fades out and is set to GONE at the
     * end, so it stops taking space and touches.
     */
    private void showContentOrLoadingIndicator(boolean contentLoaded) {
        int mShortAnimationDuration = Constants.mShortAnimationDuration;
        final View showView = contentLoaded ? restaurantsListView : mLoadingView;
        final View hideView = contentLoaded ? mLoadingView : restaurantsListView;

        // Alpha is set to 0 before the view becomes visible, so it does not flash at full opacity
        // before the fade starts.
        showView.setAlpha(0f);
        showView.setVisibility(View.VISIBLE);
        showView.animate()
                .alpha(1f)
                .setDuration(mShortAnimationDuration)
                .setListener(null);
        final View finalHideView = hideView;
        hideView.animate()
                .alpha(0f)
                .setDuration(mShortAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        finalHideView.setVisibility(View.GONE);
                    }
                });
    }


    /**
     * Cancels every tracked call, then clears the list so it does not keep growing and old calls
     * are not cancelled again.
     */
    private void cancelActiveApiCalls() {
        for (Call call : apiCalls) {
            call.cancel();
        }
        apiCalls.clear();
    }

    /**
     * Cancels and clears the tracked calls the same way as cancelActiveApiCalls.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        for (Call call : apiCalls) {
            call.cancel();
        }
        apiCalls.clear();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the screen cancels requests still in flight.
        cancelActiveApiCalls();
    }

    @Override
    public void onDestroy() {
        // Cancels and clears tracked calls the same way as cancelActiveApiCalls.
        super.onDestroy();
        for (Call call : apiCalls) {
            call.cancel();
        }
        apiCalls.clear();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only a hint to the VM, which may ignore it.
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows, since availability held in PlacesManager may have changed while the
        // screen was away.
        restaurantListAdapter.notifyDataSetChanged();
        // The collection filter reset is checked only while no instance has marked the list as
        // loaded.
        if (!isSetFromRestaurantsFragment) {
            restPlaceListFromCollectionActivity();
        }
    }

    /**
     * Resets the places list when a filter was applied from CollectionActivity.
     */
    public void restPlaceListFromCollectionActivity() {
        // Acts only when the stored preference equals "true", ignoring case. It then drops all
        // filters, hides the tag, stores false under the background preference and reloads from
        // page 0.
        if (PreferenceManager.readPreference(getContext(), "FILTER_BY_COLLECTION_ACTIVITY").equalsIgnoreCase(String.valueOf(true))) {
            //clear any active filter
            PlacesFiltersManager.clearAllFilters(getContext());

            filterTagView.setVisibility(View.GONE);
            PreferenceManager.savePreference(getContext(), "CollectionActivityComeFromBackground", String.valueOf(false));
            //reset places list so that it is displayed from start according to filter order
            resetPlacesList();
            //Fetch  places acc to filter
            showProgress(true);
            getPageRestaurantsOfSelectedCity();
        }

    }

    /**
     * Empties every list in place so the adapter still wraps allPlaces. It also clears the cached
     * city places and stored availability, resets paging to page 0 and hides the empty message
     * before a new load.
     */
    private void resetPlacesList() {
        // The host is told the search was cleared before the lists are emptied.
        if (getActivity() instanceof MainActivity) {
            ((MainActivityCommunicator) getActivity()).searchCleared();
        }
        //reset data structures for places
        allPlaces.clear();
        CacheManagerUpdated.getInstance().getLoadedCityPlaces().clear();
        placesWithAvailability.clear();
        placesWithoutAvailability.clear();
        PlacesManager.clearAvailability();
        //refresh pagination data
        PlacesManager.pageNumber = 0;
        noMorePlaces = false;
        restaurantListAdapter.notifyDataSetChanged();
        noRestaurants.setVisibility(View.GONE);
    }


    /**
     * Swaps the spinner and the list at once with no animation, separately from the mContentLoaded
     * toggle, and is used for whole-page loads.
     */
    private void showProgress(boolean show) {
        if (show) {
            mLoadingView.setVisibility(View.VISIBLE);
            restaurantsListView.setVisibility(View.GONE);

        } else {
            mLoadingView.setVisibility(View.GONE);
            restaurantsListView.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Holds a row's child views, stored as the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolderItem {
        TextView restaurantCuisineTxt;
        TextView restaurantLocationTxt;
        TextView restaurantNameTxt;
        TextView txtPriceRange;
        ImageView restaurantImg;
        ImageView promotionBadge;
        RelativeLayout ratingView;
        Button btnPrev;
        Button btnCurrent;
        Button btnNext;
        ProgressBar progressBar;
        LinearLayout mainLayout;
        RelativeLayout parentLayout;
        TextView txtNewlyFlag;
        TextView mTvFlagDiscount;
        TextView txtBookedCount;
        LinearLayout mlyContentFlagDiscount;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so getData restores this response instead of reading the cache when the fragment
        // is recreated.
        outState.putSerializable("PLACES_INIT_API_RESPONSE", placesInitApiResponse);
    }
}
