/*
 * Displays one collection of places. It first obtains a PlaceList from an intent extra, from the
 * API by id, or by parsing Branch deep-link parameters and re-fetching. It then loads either the
 * collection's promotions or its restaurants into a single RecyclerView. onCreate picks the
 * source, and the fetch callbacks run setAppBar and initView once placeList is known. initView
 * calls getRestaurantsOrPromotionsList, which branches on the list type. Shared state (placeList,
 * allPlaces, availabilityValues, the filter flags and the apiCalls list) ties the availability,
 * sort, filter and permission callbacks back to getCollectionRestaurantsPage. setAppBar must run
 * before initView, because the type branch reads the action bar's custom view.
 */
package com.brirorel.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.brirorel.android.Dialog.SortByDialog;
import com.brirorel.android.R;
import com.brirorel.android.Util.CustomViews.CustomFilterFlag;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.Util.UtilSinglePermission;
import com.brirorel.android.adapter.CollectionPromotionsRecyclerAdapter;
import com.brirorel.android.adapter.CollectionRestaurantsRecyclerAdapter;
import com.brirorel.android.api.objects.PlaceList;
import com.brirorel.android.api.objects.PlaceSummaryInList;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.api.response.CollectionApiResponse;
import com.brirorel.android.api.response.CollectionPlacesPageApiResponse;
import com.brirorel.android.api.response.PromotionsApiResponse;
import com.brirorel.android.constants.Constants;
import com.brirorel.android.fragment.RestaurantsFragment;
import com.brirorel.android.fragment.SelectAvailabilityFragment;
import com.brirorel.android.interfaces.LoaderListner;
import com.brirorel.android.interfaces.PermissionCallBack;
import com.brirorel.android.interfaces.PromotionsAndRestaurantFragmentCommunicator;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.interfaces.SearchAvailabilityCommunicator;
import com.brirorel.android.manager.ActionbarManager;
import com.brirorel.android.manager.AdjustManager;
import com.brirorel.android.manager.AppResourcesManager;
import com.brirorel.android.manager.ApplicationFragmentManager;
import com.brirorel.android.manager.BranchManager;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.CleverTapManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;
import com.brirorel.android.manager.ImageManager;
import com.brirorel.android.manager.PlacesFiltersManager;
import com.brirorel.android.manager.PlacesManager;
import com.brirorel.android.manager.PreferenceManager;
import com.brirorel.android.manager.SearchAvailabilityFragmentManager;
import com.brirorel.android.manager.SelectAvailabilityManager;
import com.brirorel.android.objects.AvailabilityValues;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

/*
    Shows the details of a collection. The collection comes from one of:
1. the PLACE_LIST extra holding a PlaceList object
2. the PLACE_LIST_ID extra holding the place list id, loaded from the API
3. a Branch deep link to a collection page
 */

public class CollectionActivityUpdated extends AppCompatActivity implements SearchAvailabilityCommunicator, PromotionsAndRestaurantFragmentCommunicator, LoaderListner, View.OnClickListener, CustomFilterFlag.CallBackFilterTag, PermissionCallBack {
    private TextView mTvPlaceCount;
    private RecyclerView mRecyclerView;
    /**
     * Every enqueued request is recorded here so onDestroy, up navigation and clear-all can cancel
     * them. The list is emptied after each cancel pass.
     */
    private List<Call> apiCalls = new ArrayList<>();
    /**
     * Set by getData, by the deep-link parse or by a collection response. initView, the request
     * builders and the click handlers read it without null checks, so they must only run once it
     * is set.
     */
    private PlaceList placeList;
    /**
     * Refilled from each restaurants response and cleared before a filtered reload, so each reload
     * replaces the list rather than appending to it.
     */
    private List<PlaceSummaryInList> allPlaces = new ArrayList<>();//use for restaurants adapter
    private TextView mTvNoResultOnRecycle;
    private CollectionRestaurantsRecyclerAdapter mAdapterRestaurants;
    private CollectionPromotionsRecyclerAdapter mAdapterPromotion;
    private TextView mTvFilterBtn;
    private TextView mTvSortBy;
    /**
     * Set true only by addFilterFlag. The first filter or sort tap afterwards clears all stored
     * filters through checkFilterFirstTime. onActivityResult sets it false when filters are
     * active.
     */
    private boolean isFilterFirstTime;
    private SelectAvailabilityFragment selectAvailabilityFragment;
    /**
     * A null or empty value in these three fields means "use SelectAvailabilityManager's value";
     * see getSelectedDate and its siblings.
     */
    private String selectedDate;
    private String selectedCovers;
    private String selectedTime;
    /**
     * Set true when the filter screen opens and false on clear-all. It is sent as the last
     * argument of the restaurants request, passed to the restaurants adapter, and decides the
     * filter flag's visibility in addFilterFlag.
     */
    private boolean isFilterByCollectionList;
    private Context mContext = this;
    /**
     * Recreated each time the sort dialog opens. onActivityResult and onPermissionGranted use the
     * latest instance to load distance-sorted data after location permission is granted.
     */
    private SortByDialog mSortByDialog;
    private CustomFilterFlag mCustomFilterFlag;
    private Tracker mTracker;
    /**
     * Date, time and covers sent with every restaurants request. It is built in
     * getRestaurantsOrPromotionsList, replaced when availability changes, and reused by the sort,
     * filter and clear-all reloads.
     */
    private AvailabilityValues availabilityValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When app resources were killed, the app is restarted and no layout or data loading
        // happens in this instance.
        if (AppResourcesManager.isAppResourcesKilled()) {
            AppResourcesManager.restartApp(this);
        } else {
            setContentView(R.layout.activity_collection_updated);
            // Runs before the branch so that a PLACE_LIST extra is already in placeList when the
            // last branch calls setAppBar and initView.
            getData();
            GlobalApplication application = (GlobalApplication) getApplication();
            mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);

            // An explicit PLACE_LIST_ID takes precedence over a pending Branch collection link.
            // This path sets up the app bar only after the response arrives.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("PLACE_LIST_ID")) {
                String placeListId = getIntent().getExtras().getString("PLACE_LIST_ID");
                getPlaceList(placeListId);

            } else if (BranchManager.getInstance().isCollectionPage()) {
                // handleBranchLink fills placeList from the link parameters synchronously, so
                // setAppBar can show the title before the collection request returns.
                handleBranchLink();
                setAppBar();
            } else {
                // This branch relies on getData having set placeList, since initView reads it
                // directly. Only this path runs addFilterFlag.
                setAppBar();
                initView();
                addFilterFlag();
                addCollectionEventToCleverTap();
            }
        }
    }

    @Override
    public void showOverlayView() {
        // Shows the blank overlay; initSelectAvailabilityView makes a click on it cancel the
        // availability picker.
        FrameLayout blankView = (FrameLayout) findViewById(R.id.blankView);
        blankView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideOverlayView() {
        FrameLayout blankView = (FrameLayout) findViewById(R.id.blankView);
        blankView.setVisibility(View.GONE);
    }

    private String getSelectedDate() {
        // Falls back to the shared manager value when nothing was chosen here. Before any change
        // selectedDate is null, so SelectAvailabilityManager.getDate() is returned. The covers and
        // time getters below follow the same rule.
        return (selectedDate == null || selectedDate.equals("")) ? SelectAvailabilityManager.getDate() : selectedDate;
    }

    private String getSelectedCovers() {
        return (selectedCovers == null || selectedCovers.equals("")) ? SelectAvailabilityManager.getCovers() : selectedCovers;
    }

    private String getSelectedTime() {
        return (selectedTime == null || selectedTime.equals("")) ? SelectAvailabilityManager.getTime() : selectedTime;
    }

    @Override
    public void onSelectAvailabilityParametersChanged(String selectedDate, String selectedTime, String selectedCovers) {
        // Stored locally so that later reloads built through the getters use the picked values
        // instead of the manager defaults.
        this.selectedDate = selectedDate;
        this.selectedTime = selectedTime;
        this.selectedCovers = selectedCovers;
        availabilityValues = new AvailabilityValues(selectedDate,selectedTime,selectedCovers);
        // Rebuilds the adapter at once from the current allPlaces with an empty count, which makes
        // the header fall back to placeList's count. The request on the next line rebuilds it
        // again with the server total.
        initRecycleViewAdapterRestaurants(availabilityValues, "");
        getRestaurantsList(availabilityValues);
    }


    /**
     * This screen toggles no reserve area, so both reserve callbacks have no effect.
     */
    @Override
    public void hideReserveButtonArea() {

    }

    @Override
    public void showReserveButtonArea() {

    }

    /**
     * Installs the toolbar as the action bar with the custom view that holds the share image, and
     * routes share taps to onClick. The collapsing title guards against a null placeList by using
     * an empty title.
     */
    private void setAppBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        ActionbarManager.withTitleAndPromoShareAndFilter(getSupportActionBar(), true);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        getSupportActionBar().getCustomView().findViewById(R.id.shareImg).setOnClickListener(this);
        collapsingToolbarLayout.setTitle((placeList != null) ? placeList.getTitle() : "");
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.ExpandedAppBarCollection);
        collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
    }


    private void getData() {
        // Reads the Serializable PLACE_LIST extra only when present; otherwise placeList keeps its
        // current value.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("PLACE_LIST"))
            placeList = (PlaceList) getIntent().getExtras().getSerializable("PLACE_LIST");
    }

    private void addFilterFlag() {
        isFilterFirstTime = true;
        mCustomFilterFlag = (CustomFilterFlag) findViewById(R.id.rl_content_filter_flag);
        mCustomFilterFlag.setCallBack(this);
        // The filter tag row is shown only when the collection is already being filtered.
        // onActivityResult makes it visible after filters are applied.
        if (!isFilterByCollectionList)
            mCustomFilterFlag.setVisibility(View.GONE);
        else
            mCustomFilterFlag.setVisibility(View.VISIBLE);
    }

    private void handleBranchLink() {
        Gson gson = new Gson();
        // The Branch parameters are deserialized as PlaceList JSON. Only the id is then used, to
        // fetch the full collection.
        placeList = gson.fromJson(BranchManager.getInstance().getBranchParameters().toString(), PlaceList.class);
        placeList.removeExtraChar();
        // The appended space is removed again by getPlaceListForDeepLink, which trims and strips
        // all whitespace; for example an id of 42 becomes "42 " and is sent as "42".
        getPlaceListForDeepLink(placeList.getId()+" ");
    }


    /**
     * Deep-link variant of getPlaceList. It skips setAppBar because onCreate already called it,
     * and after a successful load it clears the stored Branch parameters.
     */
    private void getPlaceListForDeepLink(String placeId) {
        showProgress();
        String authToken = PreferenceManager.readPreference(CollectionActivityUpdated.this, "RO_PREF_AUTH_TOKEN");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);


        // Trimming and then removing every whitespace run means ids with embedded spaces are sent
        // compacted.
        final Call<CollectionApiResponse> call = service.getCollection(authToken, placeId.trim().replaceAll("\\s+", ""));
        // Recorded so onDestroy, up navigation and clear-all can cancel it.
        apiCalls.add(call);
        call.enqueue(new retrofit.Callback<CollectionApiResponse>() {
            @Override
            public void onResponse(Response<CollectionApiResponse> response, Retrofit retrofit) {
                // A null body leaves the screen without content; only the spinner is hidden.
                if (response.body() != null) {
                    placeList = response.body().getResult();
                    initView();
                    addCollectionEventToCleverTap();
                    BranchManager.getInstance().setBranchParameters(null);
                }
                // Runs after initView, so it also hides the spinner that the restaurants request
                // started inside initView; that request hides it again on its own reply.
                hideProgress();
            }

            @Override
            public void onFailure(Throwable t) {
                hideProgress();
                if (!isFinishing()) {
                    // Failures are sorted into three cases. Unknown host, timeout, or a
                    // SocketException whose message matches the socket_timeout string shows a
                    // connectivity toast. A SocketException matching socket_closed returns
                    // silently. Anything else shows a generic error. Nothing is shown once the
                    // activity is finishing.
                    if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
                        Toast.makeText(CollectionActivityUpdated.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                    else if (t instanceof SocketException && getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage()))
                        return;
                    else
                        Toast.makeText(CollectionActivityUpdated.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }

            }
        });
    }


    /**
     * Loads the collection for the PLACE_LIST_ID path. On success setAppBar runs before initView,
     * because getRestaurantsOrPromotionsList reads the action bar's custom view and the title is
     * only known now.
     */
    private void getPlaceList(String placeId) {
        showProgress();
        String authToken = PreferenceManager.readPreference(CollectionActivityUpdated.this, "RO_PREF_AUTH_TOKEN");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);


        // Same whitespace stripping as the deep-link request.
        final Call<CollectionApiResponse> call = service.getCollection(authToken, placeId.trim().replaceAll("\\s+",""));
        apiCalls.add(call);
        call.enqueue(new retrofit.Callback<CollectionApiResponse>() {
            @Override
            public void onResponse(Response<CollectionApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    placeList = response.body().getResult();
                    setAppBar();
                    initView();
                    addCollectionEventToCleverTap();
                }
                hideProgress();
            }

            @Override
            public void onFailure(Throwable t) {
                hideProgress();
                if (!isFinishing()) {
                    // Same failure classification as in getPlaceListForDeepLink.
                    if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
                        Toast.makeText(CollectionActivityUpdated.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                    else if (t instanceof SocketException && getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage()))
                        return;
                    else
                        Toast.makeText(CollectionActivityUpdated.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Expects placeList to be set and the app bar installed. It binds the views that the request
     * callbacks later toggle, then starts the list load.
     */
    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mTvNoResultOnRecycle = (TextView) findViewById(R.id.tv_no_result_found);
        mTvFilterBtn = (TextView) findViewById(R.id.filterBtn);
        mTvSortBy = (TextView) findViewById(R.id.sortBtn);
        final ImageView headerImg = (ImageView) findViewById(R.id.headerImg);
        //handle get number of place in list
        mTvPlaceCount = (TextView) findViewById(R.id.tv_place_count);
        // Shows the collection's own place count followed by the places label. The restaurants
        // adapter may show a filtered total instead.
        mTvPlaceCount.setText((placeList.getPlacesCount() + " " + getString(R.string.places)));

        ViewTreeObserver vto = headerImg.getViewTreeObserver();
        // The header image size is only known after layout, so the load waits for the first
        // pre-draw. The listener removes itself first, so it runs once. The measured width and
        // height go into ImageManager.urlPrefix between the stored image prefix and the image
        // path.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                headerImg.getViewTreeObserver().removeOnPreDrawListener(this);
                int width = headerImg.getMeasuredWidth();
                int height = headerImg.getMeasuredHeight();
                if (CollectionActivityUpdated.this!=null)
                    ImageManager.loadImg(CollectionActivityUpdated.this, PreferenceManager.readPreference(CollectionActivityUpdated.this, "PREF_IMAGES_PREFIX") + ImageManager.urlPrefix(width, height) + placeList.getImage(), headerImg, R.drawable.wide_placeholder);

                // Returning true lets this frame draw.
                return true;
            }
        });

        // Starts the load before the filter and sort buttons get their listeners.
        getRestaurantsOrPromotionsList();
        mTvFilterBtn.setOnClickListener(this);
        mTvSortBy.setOnClickListener(this);

    }


    private void initSelectAvailabilityView() {

        //add select availability fragment if it isn't added
        if (selectAvailabilityFragment == null)
            selectAvailabilityFragment = SearchAvailabilityFragmentManager.showSelectAvailability(this, getSupportFragmentManager(), R.id.selectAvailabilityFragmentContainer);

        //add onClick listener to overlay blank view
        FrameLayout blankView = (FrameLayout) findViewById(R.id.blankView);
        // Tapping the overlay cancels the availability picker.
        blankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectAvailabilityFragment != null) {
                    selectAvailabilityFragment.cancel();
                }
            }
        });


    }


    private void getRestaurantsOrPromotionsList() {
        // PROMOTION lists load promotions and show the share button. Every other type hides
        // sharing and loads restaurants with availability, the filter bar, the search fragment and
        // the availability picker.
        if (placeList.getType().equals(PlaceList.PROMOTION)) {
            getCollectionPromotionsPage();
            getSupportActionBar().getCustomView().findViewById(R.id.shareImg).setVisibility(View.VISIBLE);

        } else {
            getSupportActionBar().getCustomView().findViewById(R.id.shareImg).setVisibility(View.GONE);
            // Built from the getters, so defaults come from SelectAvailabilityManager until the
            // user picks values.
            availabilityValues = new AvailabilityValues(getSelectedDate(), getSelectedTime(), getSelectedCovers());
            getRestaurantsList(availabilityValues);
            LinearLayout filterView = (LinearLayout) findViewById(R.id.filterView);
            filterView.setVisibility(View.VISIBLE);
            filterView.setOnClickListener(this);
            // The search fragment receives the cached places-init response.
            ApplicationFragmentManager.addSearchFragment(getSupportFragmentManager(), R.id.searchFragmentContainer, CacheManagerUpdated.getInstance().getPlacesInitApiResponse(), true);
            initSelectAvailabilityView();
        }
    }


    private String getLatitude() {

        // The stored user latitude is returned only when the collection's category type equals the
        // filter string or the sort type equals the distance string, both compared
        // case-insensitively. Otherwise null is returned. Because && binds tighter than ||, each
        // pair forms one condition.
        return (!TextUtils.isEmpty(placeList.getCategoryType()) && placeList.getCategoryType().equalsIgnoreCase(getString(R.string.filter)) ||
                PlacesFiltersManager.getSortType(mContext) != null && PlacesFiltersManager.getSortType(mContext).equalsIgnoreCase(getString(R.string.distance)))
                ? PreferenceManager.readPreference(mContext, "PREF_USER_LOCATION_LAT") : null;
    }

    private String getLongitude() {
        // Same rule as getLatitude, returning the stored longitude.
        return (!TextUtils.isEmpty(placeList.getCategoryType()) && placeList.getCategoryType().equalsIgnoreCase(getString(R.string.filter)) ||
                PlacesFiltersManager.getSortType(mContext) != null && PlacesFiltersManager.getSortType(mContext).equalsIgnoreCase(getString(R.string.distance)))
                ? PreferenceManager.readPreference(mContext, "PREF_USER_LOCATION_LONG") : null;
    }

    private void getRestaurantsList(AvailabilityValues availabilityValues) {
        getCollectionRestaurantsPage(availabilityValues);

    }

    /**
     * Fetches the collection's restaurants with every stored filter, availability and, when
     * getLatitude and getLongitude allow, location. It shows the spinner while waiting and
     * rebuilds the adapter from the reply.
     */
    private void getCollectionRestaurantsPage(final AvailabilityValues availabilityValues) {
        showProgress();
        String authToken = PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);

        // Filters are read from PlacesFiltersManager at call time, so changes made on the filter
        // screen take effect on the next reload. The fixed "0" and "20" arguments are the same on
        // every call.
        final Call<CollectionPlacesPageApiResponse> call = service.getCollectionsRestaurants(authToken, placeList.getId() + "", "0", "20", PreferenceManager.readPreference(this, "PREF_SELECTED_CITY_ID"),
                PlacesFiltersManager.getSortType(this), PlacesFiltersManager.getCuisineFilter(this), PlacesFiltersManager.getNeighborhoodFilter(this),
                PlacesFiltersManager.getFeaturesFilter(this), PlacesFiltersManager.getStylesFilter(this),
                PlacesFiltersManager.getPriceRangeFilter(this), PlacesFiltersManager.hasExclusivePromotions(mContext), PlacesFiltersManager.hasRedeemPoints(mContext), getLatitude(), getLongitude(), getLongitude(), getLatitude(), isFilterByCollectionList);
        apiCalls.add(call);
        call.enqueue(new retrofit.Callback<CollectionPlacesPageApiResponse>() {
            @Override
            public void onResponse(Response<CollectionPlacesPageApiResponse> response, Retrofit retrofit) {
                // The spinner is hidden before the result check, so it is hidden for empty replies
                // too.
                hideProgress();
                // A null body or result shows the no-result text instead of the list.
                if (response.body() != null && response.body().getResult() != null) {
                    // Cleared before refilling, so a reload replaces the previous page instead of
                    // appending to it.
                    allPlaces.clear();
                    for (PlaceSummaryInList placeSummary : response.body().getResult().getPlaces())
                        allPlaces.add(placeSummary);

                    // The server total is passed as text for the header; a total of 35 becomes
                    // "35".
                    initRecycleViewAdapterRestaurants(availabilityValues, String.valueOf(response.body().getResult().getTotalCount()));
                } else {
                    mTvNoResultOnRecycle.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(Throwable t) {
                hideProgress();
                if (!isFinishing()) {
                    // Same failure classification as the collection requests.
                    if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
                        Toast.makeText(CollectionActivityUpdated.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                    else if (t instanceof SocketException && getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage()))
                        return;
                    else
                        Toast.makeText(CollectionActivityUpdated.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    private void initRecycleViewAdapterRestaurants(AvailabilityValues availabilityValues, String placeCountByFilter) {

        // An empty list shows the no-result view and builds no adapter.
        if (allPlaces == null || allPlaces.size() == 0 || allPlaces.isEmpty()) {
            mTvNoResultOnRecycle.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            // Uses the filtered total when one was passed, otherwise the collection's count. An
            // empty string, as sent from onSelectAvailabilityParametersChanged, selects
            // placeList.getPlacesCount().
            String s = ((placeCountByFilter != null) && !TextUtils.isEmpty(placeCountByFilter)) ? placeCountByFilter : placeList.getPlacesCount();
            if (allPlaces != null && !allPlaces.isEmpty() && allPlaces.size() > 0) {
                // A new adapter is created on every call. It depends on CacheManagerUpdated
                // already holding the places-init response, from which the cuisines are taken.
                mAdapterRestaurants = new CollectionRestaurantsRecyclerAdapter(allPlaces, this, CacheManagerUpdated.getInstance().getPlacesInitApiResponse().getResult().getCuisines(), s, placeList.getId(), availabilityValues, isFilterByCollectionList, placeList);
                initRecycleViewManager(mAdapterRestaurants, null);
            }
        }

    }

    private void initRecycleViewAdapterPromotion(List<PromotionSummary> promotions) {

        // A null or empty promotions list shows the no-result view.
        if (promotions == null || promotions.size() == 0 || promotions.isEmpty()) {
            mTvNoResultOnRecycle.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {

            if (promotions != null && !promotions.isEmpty() && promotions.size() > 0) {
                // The header count for promotions always comes from placeList.
                mAdapterPromotion = new CollectionPromotionsRecyclerAdapter(promotions, this, placeList.getPlacesCount(), placeList.getId());
                initRecycleViewManager(null, mAdapterPromotion);
            }
        }

    }

    /**
     * Exactly one adapter is expected to be non-null, and the restaurants adapter wins when both
     * are given. It makes the list visible and gives it a fresh linear layout manager on each
     * call.
     */
    private void initRecycleViewManager(CollectionRestaurantsRecyclerAdapter adapterRestaurants, CollectionPromotionsRecyclerAdapter adapterPromotion) {
        mRecyclerView.setVisibility(View.VISIBLE);
        mTvNoResultOnRecycle.setVisibility(View.GONE);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        if (adapterRestaurants != null)
            mRecyclerView.setAdapter(adapterRestaurants);
        else
            mRecyclerView.setAdapter(adapterPromotion);
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        // Disables the change cross-fade, so items updated in place are redrawn without flicker.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

    }

    private void addCollectionEventToCleverTap() {
        // Logs the viewed collection's title, id and selected city. Each load path calls this once
        // placeList is known.
        HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
        prodViewedAction.put("collection name", placeList.getTitle());
        prodViewedAction.put("collection id", placeList.getId());
        prodViewedAction.put("city_id", PreferenceManager.readPreference(this,"PREF_SELECTED_CITY_ID"));
        CleverTapManager.pushEvent(this,prodViewedAction,"inspire me collection viewed");
    }

    /**
     * Unlike the restaurants request, this one does not toggle the spinner.
     */
    private void getCollectionPromotionsPage() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        String authToken = PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN");
        final Call<PromotionsApiResponse> call = service.getCollectionsPromotions(authToken, "" + placeList.getId(), "0", "20");
        apiCalls.add(call);
        call.enqueue(new retrofit.Callback<PromotionsApiResponse>() {
            @Override
            public void onResponse(Response<PromotionsApiResponse> response, Retrofit retrofit) {
                // A missing body or result is passed on as null, which shows the no-result view.
                if (response.body() != null && response.body().getResult() != null)
                    initRecycleViewAdapterPromotion(response.body().getResult().getPromotions());
                else
                    initRecycleViewAdapterPromotion(null);
            }

            @Override
            public void onFailure(Throwable t) {
                // Same classification as the other requests, without the isFinishing check.
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
                    Toast.makeText(CollectionActivityUpdated.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                else if (t instanceof SocketException && getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage()))
                    return;
                else
                    Toast.makeText(CollectionActivityUpdated.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen view is sent on every resume, including a return from the filter screen or the
        // settings screen.
        GoogleAnalyticsManager.sendScreenView(this, mTracker, "Collection Details");
        AdjustManager.addEvent("Collection Details");
    }

    private void restartApp() {
        Intent intent = new Intent(this, StartupActivity_.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // finish runs before the default back handling, and the slide transition is applied after
        // both.
        finish();
        super.onBackPressed();
        overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request still recorded, so none of them keeps running after the activity
        // is gone.
        cancelActiveApiCalls();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This result code is returned by the filter screen that goToPlacesFilterActivity
        // launches. It stores the filter-by-collection preference, resets the RestaurantsFragment
        // static flag and reloads the restaurants.
        if (resultCode == Constants.REFRESH_DISCOVER_ITEM_OF_LIST) {
            PreferenceManager.savePreference(this, "FILTER_BY_COLLECTION_ACTIVITY", String.valueOf(true));
            RestaurantsFragment.isSetFromRestaurantsFragment = false;
            if (PlacesFiltersManager.hasActiveFilter(mContext)) {
                isFilterFirstTime = false;

                if (PlacesFiltersManager.getSortType(mContext) != null && PlacesFiltersManager.getSortType(mContext).equalsIgnoreCase(getString(R.string.distance))) {
                    getLatitude();
                    getLongitude();
                }
            }
            // Global flag for PlacesManager. onClearAllFilter turns it back off.
            PlacesManager.applyFilters = true;
            // Cleared before the reload so a failed request does not leave stale rows in
            // allPlaces.
            allPlaces.clear();
            getCollectionRestaurantsPage(availabilityValues);

            try {
                // The filter flag view may never have been bound, because only the extras path
                // runs addFilterFlag, so it is looked up here on demand.
                if (mCustomFilterFlag == null) {
                    mCustomFilterFlag = (CustomFilterFlag) findViewById(R.id.rl_content_filter_flag);
                    mCustomFilterFlag.setCallBack(this);
                }
                mCustomFilterFlag.setVisibility(View.VISIBLE);
                // Refreshes the tag row from the filters now stored.
                mCustomFilterFlag.setView(mContext);
            } catch (Exception e) {
                e.getCause();
            }
        }
        //handle return from the permission settings screen
        if (requestCode == Constants.PERMISSION_REQUEST_SETTING &&
                UtilSinglePermission.checkPermissionGranted(mContext, "android.permission.ACCESS_FINE_LOCATION")) {
            mSortByDialog.getDataFromApi(mContext.getString(R.string.distance));
        }

    }

    private void cancelActiveApiCalls() {
        // Cancels every recorded call, then empties the list so it does not grow and later passes
        // do not cancel the same calls again.
        for (Call call : apiCalls) {
            System.out.println("call cancelled");
            call.cancel();
        }
        apiCalls.clear();
    }

    private void goToPlacesFilterActivity() {
        // Set before launching, so every later restaurants request sends true until clear-all
        // resets it.
        isFilterByCollectionList = true;
        Intent intent = new Intent(this, PlacesFilterActivity_.class);
        intent.putExtra("PLACES_INIT_API_RESPONSE", CacheManagerUpdated.getInstance().getPlacesInitApiResponse());
        intent.putExtra("FILTER_BY_COLLECTION_ACTIVITY", isFilterByCollectionList);
        intent.putExtra("FILTER_BY_COLLECTION_PLACE_LIST_NAME", placeList.getTitle());
        // The result comes back in onActivityResult under the same constant.
        startActivityForResult(intent, Constants.REFRESH_DISCOVER_ITEM_OF_LIST);
        overridePendingTransition(R.anim.slide_in_up, R.anim.no_change);
    }


    @Override
    public void showProgress() {
        // Hides the main content while a request runs. Calls are not counted, so one hideProgress
        // reveals the content even while other requests are pending.
        LinearLayout mainView = (LinearLayout) findViewById(R.id.mainLayout);
        ProgressBar loading_spinner = (ProgressBar) findViewById(R.id.loading_spinner);
        mainView.setVisibility(View.GONE);
        loading_spinner.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        LinearLayout mainView = (LinearLayout) findViewById(R.id.mainLayout);
        ProgressBar loading_spinner = (ProgressBar) findViewById(R.id.loading_spinner);
        loading_spinner.setVisibility(View.GONE);
        mainView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.filterBtn:
                // On the first tap after addFilterFlag, stored filters are wiped before the filter
                // screen opens.
                checkFilterFirstTime();
                goToPlacesFilterActivity();
                break;
            case R.id.shareImg:
                // Sharing is offered only when the collection has a non-empty share link; it is
                // sent through an email intent.
                if (!TextUtils.isEmpty(placeList.getShareLink()))
                    UIUtils.intentSendEmail(mContext, placeList.getTitle(), placeList.getShareLink());
                break;
            case R.id.sortBtn:
                // Same first-tap filter reset as the filter button, then the sort dialog.
                checkFilterFirstTime();
                goToSortByDialog();
                break;
        }
    }

    private void checkFilterFirstTime() {
        // Clears the filters at most once per addFilterFlag run. On paths that never ran
        // addFilterFlag the flag stays false and nothing is cleared.
        if (isFilterFirstTime) {
            isFilterFirstTime = false;
            PlacesFiltersManager.clearAllFilters(this);
        }
    }

    private void goToSortByDialog() {
        // Choosing distance without location permission starts the permission request. A
        // successful sort choice reloads the restaurants and logs the sort. A failure does
        // nothing.
        mSortByDialog = new SortByDialog(mContext, new SortByDialog.CallBackSortByDialog() {
            @Override
            @RequiresApi(api = 23)
            public void onClickDistanceCallBackSortByDialog() {
                if (!UtilSinglePermission.checkPermissionGranted(mContext, "android.permission.ACCESS_FINE_LOCATION"))
                    addPermissionUserLocation();
            }

            @Override
            public void onSuccessCallBackSortByDialog() {
                showProgress();
                getCollectionRestaurantsPage(availabilityValues);
                addSortingUsedToCleverTap();
            }

            @Override
            public void onFailureCallBackSortByDialog() {

            }
        });
        mSortByDialog.show();
    }

    @RequiresApi(api = 23)
    private void addPermissionUserLocation() {
        PreferenceManager.readPreference(mContext, "PERMISSION_STATUS_ACCESS_FINE_LOCATION");
        // Requests fine location with PERMISSION_CALLBACK_CONSTANT and the location dialog texts,
        // storing status under the given preference key. The outcome arrives in
        // onRequestPermissionsResult.
        new UtilSinglePermission(mContext)
                .setKeySharedPref("PERMISSION_STATUS_ACCESS_FINE_LOCATION")
                .setNameManifestPermission("android.permission.ACCESS_FINE_LOCATION")
                .setCustomRequestCode(Constants.PERMISSION_CALLBACK_CONSTANT)
                .setTitleDialog(getString(R.string.text_permission_title_location))
                .setMessageBodyDialog(getString(R.string.text_permission_location))
                .addSinglePermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the grant results to UtilSinglePermission with the same custom request code.
        // PERMISSION_REQUEST_SETTING is the code onActivityResult checks on return from settings,
        // and this activity is registered to receive onPermissionGranted.
        new UtilSinglePermission(mContext)
                .setGrantResultsArray(grantResults)
                .setRequestCode(requestCode)
                .setCustomRequestCode(Constants.PERMISSION_CALLBACK_CONSTANT)
                .setNameManifestPermission("android.permission.ACCESS_FINE_LOCATION")
                .setTitleDialog(getString(R.string.text_permission_title_location))
                .setMessageBodyDialog(getString(R.string.text_permission_location))
                .setPermissionName(getString(R.string.text_location))
                .setCustomRequestPermissionSetting(Constants.PERMISSION_REQUEST_SETTING)
                .setPermissionCallBack(this)
                .checkOnRequestPermissionsResult();
    }

    @Override
    public void onPermissionGranted() {
        // Rechecks the permission before asking the sort dialog for distance data.
        if (UtilSinglePermission.checkPermissionGranted(mContext, "android.permission.ACCESS_FINE_LOCATION")) {
            mSortByDialog.getDataFromApi(mContext.getString(R.string.distance));
        }
    }

    private void addSortingUsedToCleverTap() {
        // Logs to CleverTap and Adjust only when the stored sort preference differs from "0".
        if (!PreferenceManager.readPreference(mContext,"PREF_FILTER_SORT").equals("0")) {
            String value = PreferenceManager.readPreference(mContext,"PREF_FILTER_SORT");
            HashMap<String, Object> prodViewedAction = new HashMap<>();
            prodViewedAction.put("Sort by",value);
            prodViewedAction.put("city_id",PreferenceManager.readPreference(mContext,"PREF_SELECTED_CITY_ID"));
            CleverTapManager.pushEvent(mContext, prodViewedAction, "sorting used");
            AdjustManager.addEvent("sorting used", "YOUR_ADJUST_EVENT_TOKEN");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation finishes with the same slide transition as back and cancels
                // pending requests at once.
                finish();
                overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
                // Pending requests are cancelled here as well as in onDestroy.
                cancelActiveApiCalls();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClearAllFilter() {
        // Pending requests are cancelled first, so an older filtered reply cannot overwrite the
        // unfiltered list. Both filter flags are then reset, so the reload sends
        // isFilterByCollectionList as false.
        cancelActiveApiCalls();
        PlacesFiltersManager.clearAllFilters(this);
        isFilterByCollectionList=false;
        PlacesManager.applyFilters = false;
        showProgress();
        getCollectionRestaurantsPage(availabilityValues);
    }

    @Override
    public void onClickContentFilterTag() {
        // Tapping the filter tag row reopens the filter screen without the first-time filter
        // reset.
        goToPlacesFilterActivity();
    }
}
