/*
 * Shows one restaurant's details screen: text details, a horizontal photo strip, feature tag
 * buttons, a static map image and an availability area. onCreateView reads the place, availability
 * values and lookup tables from saved state, the cache or the arguments. addAvailabilityArea then
 * hands the view to PlaceAvailabilityManager, which reports back through the overridden
 * communicator methods. The annotation-driven prepare() fills the details, loads the map and swaps
 * it for a snapshot bitmap once the tiles are drawn. Tapping a tag or the neighbourhood rewrites
 * the stored filters, fetches the first page of filtered places and restarts the main screen;
 * requests collected in apiCalls are cancelled in onStop.
 */
package com.brirorel.android.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EFragment;
import com.brirorel.android.R;
import com.brirorel.android.Util.CustomViews.CustomLayout;
import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.Util.UtilSinglePermission;
import com.brirorel.android.activities.DescriptionActivity;
import com.brirorel.android.activities.GlobalApplication;
import com.brirorel.android.activities.LoyaltyLandingActivity;
import com.brirorel.android.activities.MainActivity_;
import com.brirorel.android.activities.OfflineSimilarRestaurantsActivity;
import com.brirorel.android.activities.OfflineSimilarRestaurantsActivity_;
import com.brirorel.android.activities.PlaceImagesActivity;
import com.brirorel.android.activities.PlaceImagesPagerActivity;
import com.brirorel.android.activities.RestaurantMapActivity;
import com.brirorel.android.activities.RestaurantMapActivity_;
import com.brirorel.android.adapter.GalleryPhotosAdapter;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.PlaceSummaryInList;
import com.brirorel.android.api.response.PlacesInitApiResponse;
import com.brirorel.android.api.response.PlacesPageApiResponse;
import com.brirorel.android.constants.Constants;
import com.brirorel.android.interfaces.PermissionCallBack;
import com.brirorel.android.interfaces.PlaceOverviewAvailabilityCommunicator;
import com.brirorel.android.interfaces.RecyclerViewClickListener;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.interfaces.SearchAvailabilityCommunicator;
import com.brirorel.android.interfaces.TabParentFragmentCommunicator;
import com.brirorel.android.manager.AdjustManager;
import com.brirorel.android.manager.AvailabilityManager;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.CleverTapManager;
import com.brirorel.android.manager.FacebookEventManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;
import com.brirorel.android.manager.PlaceAvailabilityManager;
import com.brirorel.android.manager.PlacesFiltersManager;
import com.brirorel.android.manager.PlacesManager;
import com.brirorel.android.manager.PreferenceManager;
import com.brirorel.android.objects.AvailabilityValues;
import com.brirorel.android.objects.PhotosResturants.GalleryPhotos;
import com.brirorel.android.objects.availability.CapacityReservationQueryResult;

import java.io.Serializable;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Place overview screen.
 */
@EFragment
public class PlaceOverviewFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, GoogleMap.SnapshotReadyCallback, RecyclerViewClickListener, PlaceOverviewAvailabilityCommunicator,SearchAvailabilityCommunicator,PermissionCallBack {
    /**
     * Place shown by this screen, read from the PLACE_SUMMARY argument in onCreateView. Many
     * methods dereference it without a null check; only onMapReady guards against null.
     */
    private PlaceSummary placeSummary;
    /**
     * Lookup tables from id strings to display names for cuisines, features and styles.
     * onCreateView restores it from saved state when present, otherwise reads it from the cache,
     * and onSaveInstanceState writes it back so a recreated fragment gets the same tables.
     */
    private PlacesInitApiResponse placesInitApiResponse;
    /**
     * Adapter for the horizontal photo strip, built in initializeView from addPhotos(); this
     * fragment is its click listener.
     */
    private GalleryPhotosAdapter mGalleryPhotosAdapter;
    /**
     * Container that addCustomButton appends one row per named feature to. It is assigned in
     * initializeView, which prepare runs before adding any buttons.
     */
    private CustomLayout mCustomLayoutRecommendedBtn;

    // Static preview image of the map; opens the full map when tapped.
    private ImageView imgMapSnapshotPreview;

    /**
     * Set in onMapReady only when a place exists. onMapLoaded reads it, and it can only run after
     * that assignment because the loaded callback is registered in the same branch.
     */
    private GoogleMap mMap;

    /**
     * Requests started for this screen. The list is also handed to PlaceAvailabilityManager at
     * setup, and cancelActiveApiCalls cancels and empties it when the fragment stops.
     */
    private List<Call> apiCalls = new ArrayList<>();
    /**
     * Holder for the map preview row. It is assigned in initializeView, which must run before
     * setSnapShotMap adds to it.
     */
    private RelativeLayout myRLayoutSnapshotMap;
    /**
     * Availability values from the AVAILABILITY_VALUES argument, passed unchanged to the
     * availability manager.
     */
    private AvailabilityValues availabilityValues;
    /**
     * Kept so onSnapshotReady can hide the live map once its bitmap is shown.
     */
    private SupportMapFragment mapFragment;
    /**
     * Analytics tracker fetched from the application in onCreateView and used by every logging
     * call on this screen.
     */
    private Tracker mTracker;
    /**
     * Shared manager obtained with this fragment as its communicator in addAvailabilityArea. It is
     * later used to fetch and recheck availability and to test whether slots are free.
     */
    private PlaceAvailabilityManager placeAvailabilityManager;
    /**
     * Time from the latest availability request, stored in onSelectAvailabilityParametersChanged.
     */
    private String requestedTime;
    /**
     * Set when the show-number link is tapped and cleared in onPause. onResume shows the call
     * dialog only when both this and isShowNumber are true.
     */
    private boolean isShowPhoneNumberClick;
    /**
     * Becomes true once CALL_PHONE is seen as granted in onResume, and it is never reset.
     */
    private  boolean isShowNumber;

    /**
     * Scroll container; its listener expands the host's app bar when the content is scrolled back
     * to the top.
     */
    private NestedScrollView nestedScrollView;
    private boolean isFilterByCollectionList;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PlaceOverviewFragment() {
    }

    /**
     * Reads the tracker and the screen's inputs, inflates the layout and attaches the scroll
     * listener. The host activity must implement TabParentFragmentCommunicator, because the
     * listener casts to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Get tracker
        GlobalApplication application = (GlobalApplication) getActivity().getApplication();
        mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);

        // The key is checked as well as the bundle, so a saved bundle without the response still
        // falls back to the cache.
        if (savedInstanceState != null && savedInstanceState.getSerializable("PLACES_INIT_API_RESPONSE") != null) {
            placesInitApiResponse = (PlacesInitApiResponse) savedInstanceState.getSerializable("PLACES_INIT_API_RESPONSE");
        } else {
            placesInitApiResponse = CacheManagerUpdated.getInstance().getPlacesInitApiResponse();
        }
        // These arguments are required: a fragment created without PLACE_SUMMARY fails later when
        // views are filled.
        placeSummary = (PlaceSummary) getArguments().getSerializable("PLACE_SUMMARY");
        availabilityValues = (AvailabilityValues) getArguments().getSerializable("AVAILABILITY_VALUES");
        isFilterByCollectionList = getArguments().getBoolean("FILTER_BY_COLLECTION_ACTIVITY");

        // Inflated without a parent; the framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_place_overview, null);
        nestedScrollView = (NestedScrollView) view.findViewById(R.id.scroll);
        nestedScrollView.setOnScrollChangeListener(new  NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY,
                                       int oldScrollX, int oldScrollY) {
                View view = v.getChildAt(0);
                // The child's top equals scrollY only when the content is back at its start, for
                // example scrollY 0 with the child at top 0, so the app bar reopens only there.
                if (scrollY == view.getTop()) {
                    ((TabParentFragmentCommunicator)getActivity()).expandAppBar();
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Sets up the availability area as soon as the view hierarchy exists.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addAvailabilityArea(view);
    }

    /**
     * Reads whether the place is offline and gives the manager the activity, child fragment
     * manager, place, lookup tables, shared apiCalls list, root view and availability values. The
     * manager is obtained with this fragment as its communicator, so its callbacks arrive in the
     * overridden methods below.
     */
    private void addAvailabilityArea(View view) {
        boolean isOfflineRestaurant = getArguments().getBoolean("IS_OFFLINE_PLACES");
        placeAvailabilityManager = PlaceAvailabilityManager.getInstance(this);
        placeAvailabilityManager.InitializeAvailabilityView(getActivity(), isOfflineRestaurant,
                getChildFragmentManager(), placeSummary, placesInitApiResponse,
                apiCalls,view,availabilityValues);
    }

    /**
     * Fills the offline notice: the place's message, the find-similar button, and a show-number
     * link that either requests CALL_PHONE or, when it is already granted, logs a screen view and
     * opens the call dialog.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void showOfflineRestaurantView(View view) {
        Button findSimilarButton = (Button) view.findViewById(R.id.btn_find_similar_restaurants);
        TextView setMessageText = (TextView) view.findViewById(R.id.tv_attention_mssg);
        TextView setShowPhoneNumber = (TextView) view.findViewById(R.id.tv_show_phone_number);

        setMessageText.setText(placeSummary.getMessage());
        // Both the flag and a phone object are needed, since showCallWarningDialog reads the
        // country code and number from getPhone(); otherwise the link is removed from the layout.
        if (placeSummary.isShowPhoneNumber() && placeSummary.getPhone() != null) {
            setShowPhoneNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is recorded before the permission check so that onResume can see it.
                    isShowPhoneNumberClick =true;
                    if(!UtilSinglePermission.checkPermissionGranted(getContext(), Manifest.permission.CALL_PHONE)){
                        addPermissionUserPhone();

                    }else {
                        GoogleAnalyticsManager.sendScreenView(getActivity(), mTracker
                                , "Show number");
                        showCallWarningDialog();
                    }
                }
            });
        }else {
            setShowPhoneNumber.setVisibility(View.GONE);
        }

        findSimilarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsManager.sendScreenView(getActivity(), mTracker
                        , "find similar restaurants button clicked");
                addFindSimilarEventToCleverTap();
                goToSimilarRestaurants();
            }
        });
    }

    /**
     * Builds a single-permission request for CALL_PHONE with the shared request code and the
     * rationale texts. setFragment(this) ties the request to this fragment, whose
     * onRequestPermissionsResult uses the same custom request code.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void addPermissionUserPhone() {
        PreferenceManager.readPreference(getContext(), "PERMISSION_CALL_PHONE");
        new UtilSinglePermission(getContext()).setKeySharedPref("PERMISSION_CALL_PHONE")
                .setNameManifestPermission(android.Manifest.permission.CALL_PHONE)
                .setCustomRequestCode(Constants.PERMISSION_CALLBACK_CONSTANT)
                .setTitleDialog(getString(R.string.text_permission_title_phone_call))
                .setMessageBodyDialog(getString(R.string.text_permission_title_call_phone_desc))
                .setFragment(this)
                .addSinglePermission();

    }

    //Adding the event of Find Similar clicked to CleverTap
    private void addFindSimilarEventToCleverTap() {
        // Event attributes are the joined cuisine names and the place's name, id and url, plus the
        // city id and, for a logged-in user, the email.
        HashMap<String, Object> prodViewedAction = new HashMap<>();
        prodViewedAction.put("cuisine", getCuisinesString());
        prodViewedAction.put("restaurant name", placeSummary.getName());
        prodViewedAction.put("restaurant id", placeSummary.getPlaceId());
        prodViewedAction.put("restaurant url", placeSummary.getCleanUrl());

        // Only a non-empty stored auth token counts as logged in, and only then is the stored
        // email sent as user_id.
        if (!PreferenceManager.readPreference(getActivity(), "RO_PREF_AUTH_TOKEN").equals("")) {
            prodViewedAction.put("user_id", PreferenceManager.readPreference(getActivity(), "RO_PREF_LOGGED_IN_EMAIL"));
        }
        String cityId = PreferenceManager.readPreference(getActivity(), "PREF_SELECTED_CITY_ID");
        prodViewedAction.put("city_id", cityId);

        CleverTapManager.pushEvent(getActivity(), prodViewedAction, "find similar restaurants button clicked");

    }

    /**
     * Opens the similar-places screen for this place. The id is sent as a string, so id 42 becomes
     * "42".
     */
    private void goToSimilarRestaurants() {
        Intent intent = new Intent(getActivity(), OfflineSimilarRestaurantsActivity_.class);
        intent.putExtra("PLACE_ID", placeSummary.getPlaceId() + "");
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    /**
     * Shows a confirmation dialog with the full number; only Call now places the call, using
     * ACTION_CALL, which requires CALL_PHONE. The callers reach this dialog after seeing that
     * permission granted.
     */
    private void showCallWarningDialog() {
        final Dialog dialogCallWarning = new Dialog(getActivity());
        dialogCallWarning.setContentView(R.layout.layout_custom_dialog_offline);

        final Button btnCallNow = (Button) dialogCallWarning.findViewById(R.id.btn_call_now);
        Button btnCancel = (Button) dialogCallWarning.findViewById(R.id.btn_cancel);
        TextView tv_phone_number = (TextView) dialogCallWarning.findViewById(R.id.tv_phone_number);

        // The number is "+" followed by the country code and the local number; country code 20 and
        // number 1001234567 give +201001234567.
        final String fullNumber = "+" + placeSummary.getPhone().getCountryCode() + placeSummary.getPhone().getNumber();
        tv_phone_number.setText(fullNumber);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCallWarning.dismiss();
            }
        });
        btnCallNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // A tel: URI carries the number to the dialer action, for example
                // tel:+201001234567.
                callIntent.setData(Uri.parse("tel:" + fullNumber));

                startActivity(callIntent);
                dialogCallWarning.dismiss();
            }
        });
        dialogCallWarning.show();
    }

    /**
     * Ends the loading state: hides the spinner and reveals the slot buttons. INVISIBLE, not GONE,
     * keeps the spinner's space in the layout.
     */
    @Override
    public void showSlots(View view) {
        ProgressBar check_avail_loading_spinner = (ProgressBar) view.findViewById(R.id.check_avail_loading_spinner);
        LinearLayout availBtnsView = (LinearLayout) view.findViewById(R.id.availBtnsView);

        check_avail_loading_spinner.setVisibility(View.INVISIBLE);
        availBtnsView.setVisibility(View.VISIBLE);
    }

    /**
     * Switches to the online layout: hides the offline notice block and shows the availability
     * controls.
     */
    @Override
    public void showOnlineRestaurantView(View view) {
        LinearLayout mShowAvailabilityPlaces = (LinearLayout) view.findViewById(R.id.ly_show_availability_places);
        View myHideShow = view.findViewById(R.id.show_offline_res);
        myHideShow.setVisibility(View.GONE);
        mShowAvailabilityPlaces.setVisibility(View.VISIBLE);
    }

    /**
     * Runs when the user changes the date, time or party size. It remembers the time, shows the
     * spinner with errors and slots hidden, asks the manager for availability in this place's
     * neighbourhood, and logs the request. It uses getView, so it must only be called while the
     * view exists.
     */
    @Override
    public void onSelectAvailabilityParametersChanged(String date,String time, String covers) {
        View view = getView();
        ProgressBar check_avail_loading_spinner = (ProgressBar) view.findViewById(R.id.check_avail_loading_spinner);
        LinearLayout availErrorView = (LinearLayout) view.findViewById(R.id.availErrorView);
        LinearLayout availBtnsView = (LinearLayout) view.findViewById(R.id.availBtnsView);

        requestedTime = time;
        DateTimeUtil.getLocalDateOfFormat(date, DateTimeUtil.dateApiFormat);
        check_avail_loading_spinner.setVisibility(View.VISIBLE);
        availErrorView.setVisibility(View.GONE);
        availBtnsView.setVisibility(View.GONE);

        placeAvailabilityManager.getAvailability(date, time, covers,placeSummary.getNeighborhood());
        GoogleAnalyticsManager.sendScreenEvent(getActivity(), mTracker, "UI Action", "Tap Event", "Restaurant Details - Find Availability Request");
        AdjustManager.addEvent("Restaurant Details - Find Availability Request");
    }


    /**
     * Name of the first cuisine only, or empty when the place lists none. Ids are looked up as
     * strings, so id 7 uses key "7".
     */
    private String getCuisine() {
        String cuisine = "";
        if (placeSummary.getCuisines() != null && placeSummary.getCuisines().size() > 0) {
            cuisine = placesInitApiResponse.getResult().getCuisines().get(placeSummary.getCuisines().get(0) + "");
        }
        return cuisine;
    }

    /**
     * Shows the message in the error area and hides the slot buttons, so only one of the two is
     * visible.
     */
    @Override
    public void showErrorView(View view,CapacityReservationQueryResult capacityReservationQueryResult,String error) {
        LinearLayout availErrorView = (LinearLayout) view.findViewById(R.id.availErrorView);
        LinearLayout availBtnsView = (LinearLayout) view.findViewById(R.id.availBtnsView);
        TextView errorTxt = (TextView) view.findViewById(R.id.errorTxt);

        availBtnsView.setVisibility(View.GONE);
        availErrorView.setVisibility(View.VISIBLE);
        errorTxt.setText(error);
    }

    /**
     * A null view falls back to the fragment's root view, so callers without a view reference can
     * still report errors; getView is itself null before the view is created or after it is
     * destroyed.
     */
    @Override
    public void showErrorView(View view,String error) {
        if(view == null)
            view = getView();
        LinearLayout availErrorView = (LinearLayout) view.findViewById(R.id.availErrorView);
        LinearLayout availBtnsView = (LinearLayout) view.findViewById(R.id.availBtnsView);
        TextView errorTxt = (TextView) view.findViewById(R.id.errorTxt);

        availBtnsView.setVisibility(View.GONE);
        availErrorView.setVisibility(View.VISIBLE);
        errorTxt.setText(error);
    }

    /**
     * Reverses showErrorView: slot buttons visible, error area gone.
     */
    @Override
    public void hideErrorView(View view) {
        LinearLayout availErrorView = (LinearLayout) view.findViewById(R.id.availErrorView);
        LinearLayout availBtnsView = (LinearLayout) view.findViewById(R.id.availBtnsView);
        availBtnsView.setVisibility(View.VISIBLE);
        availErrorView.setVisibility(View.GONE);
    }

    /**
     * Hides the wrapper holding both the slot buttons and the errors. It uses getView, so it needs
     * a live view.
     */
    @Override
    public void hideReserveButtonArea() {
        View view = getView();

        view.findViewById(R.id.availBtnsAndErrorsView)
                .setVisibility(View.GONE);

    }

    /**
     * Brings back the wrapper hidden by hideReserveButtonArea, keeping whichever of slots or error
     * was last shown inside it.
     */
    @Override
    public void showReserveButtonArea() {
        View view = getView();
        view.findViewById(R.id.availBtnsAndErrorsView)
                .setVisibility(View.VISIBLE);

    }

    /**
     * Fills the previous, current and next slot buttons from the first result and gives each one a
     * tap handler that rechecks its own slot. Only results.get(0) is read, so the result list must
     * contain at least one entry.
     */
    @Override
    public void showRegularTimeSlots(View view,final CapacityReservationQueryResult capacityReservationQueryResult) {
        Button btnNext = (Button) view.findViewById(R.id.btnNext);
        Button btnCurrent = (Button) view.findViewById(R.id.btnCurrent);
        Button btnPrev = (Button) view.findViewById(R.id.btnPrev);
        TextView tvSlotAvailable = (TextView) view.findViewById(R.id.tv_slot_available_resturanst);

        AvailabilityManager.fillAvailability(getActivity(), capacityReservationQueryResult, btnPrev, btnCurrent, btnNext);

        // Hidden first so the note reflects only this result. It is shown if any of the three
        // slots is available, for example when only the previous slot has room.
        tvSlotAvailable.setVisibility(View.GONE);
        if (placeAvailabilityManager.IsSlotAvailable(capacityReservationQueryResult.getResults().get(0).getCurrent())
                || placeAvailabilityManager.IsSlotAvailable(capacityReservationQueryResult.getResults().get(0).getNext())
                || placeAvailabilityManager.IsSlotAvailable(capacityReservationQueryResult.getResults().get(0).getPrevious())) {
            tvSlotAvailable.setVisibility(View.VISIBLE);
        }

        // All three handlers toggle progress through the host, recheck availability with the
        // tapped button and its slot, test that slot, and log the tap to three analytics managers.
        // They differ only in which slot they pass.
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContentOrLoadingIndicator();
                placeAvailabilityManager.reCheckAvailability(getActivity(), (Button) v, capacityReservationQueryResult,
                        capacityReservationQueryResult.getResults().get(0).getPrevious());
                placeAvailabilityManager.checkSlotAvailable(capacityReservationQueryResult.getResults().get(0).getPrevious());
                GoogleAnalyticsManager.sendScreenEvent(getActivity(), mTracker, "UI Action", "Tap Event", "Restaurant Details - Time Slot Tap");
                AdjustManager.addEvent("Restaurant Details - Time Slot Tap");
                FacebookEventManager.logEvent(getActivity(), "tap time slot restaurant");
            }
        });

        btnCurrent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContentOrLoadingIndicator();
                placeAvailabilityManager.reCheckAvailability(getActivity(), (Button) v, capacityReservationQueryResult,
                        capacityReservationQueryResult.getResults().get(0).getCurrent());
                placeAvailabilityManager.checkSlotAvailable(capacityReservationQueryResult.getResults().get(0).getCurrent());
                GoogleAnalyticsManager.sendScreenEvent(getActivity(), mTracker, "UI Action", "Tap Event", "Restaurant Details - Time Slot Tap");
                AdjustManager.addEvent("Restaurant Details - Time Slot Tap");
                FacebookEventManager.logEvent(getActivity(), "tap time slot restaurant");
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContentOrLoadingIndicator();
                placeAvailabilityManager.reCheckAvailability(getActivity(), (Button) v, capacityReservationQueryResult,
                        capacityReservationQueryResult.getResults().get(0).getNext());
                placeAvailabilityManager.checkSlotAvailable(capacityReservationQueryResult.getResults().get(0).getNext());
                GoogleAnalyticsManager.sendScreenEvent(getActivity(), mTracker, "UI Action", "Tap Event", "Restaurant Details - Time Slot Tap");
                AdjustManager.addEvent("Restaurant Details - Time Slot Tap");
                FacebookEventManager.logEvent(getActivity(), "tap time slot restaurant");
            }
        });
    }

    /**
     * Delegates to the host's showHideProgress; the host activity must implement
     * TabParentFragmentCommunicator.
     */
    @Override
    public void showContentOrLoadingIndicator() {
        ((TabParentFragmentCommunicator) getActivity()).showHideProgress();
    }

    /**
     * Latches isShowNumber once CALL_PHONE is seen granted, then shows the call dialog if a
     * show-number tap is also pending.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(UtilSinglePermission.checkPermissionGranted(getContext(),android.Manifest.permission.CALL_PHONE)){
             isShowNumber = true;
        }
        if (isShowNumber && isShowPhoneNumberClick) {
            showCallWarningDialog();
        }
    }

    /**
     * Clears the pending show-number tap so that a later resume does not reopen the dialog for it.
     */
    @Override
    public void onPause() {
        super.onPause();
        isShowPhoneNumberClick =false;
    }

    /**
     * Runs after the views are injected. It fills the details, starts the map, then adds one tag
     * button per feature id. initializeView must come first because it assigns the containers that
     * setSnapShotMap and addCustomButton add to.
     */
    @AfterViews
    void prepare() {
        View view = getView();
        initializeView(view);
        setSnapShotMap();
        for (int featureID : placeSummary.getFeatures()) {
            // Feature id 12 is looked up under key "12"; a null or empty name is skipped by
            // addCustomButton.
            addCustomButton(placesInitApiResponse.getResult().getFeatures().get(featureID + ""));
        }
    }

    /**
     * Requests the embedded map asynchronously, with onMapReady following. It also adds an image
     * view into rLayoutSnapshotMap that later receives the snapshot and opens the full map screen
     * when tapped.
     */
    private void setSnapShotMap() {
        mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.mapFragment);
        mapFragment.getMapAsync(this);

        LinearLayout layoutRow = new LinearLayout(getActivity());
        layoutRow.setLayoutParams(new android.view.ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final View mView = getActivity().getLayoutInflater().inflate(R.layout.layout_custom_snapshot_map, null, false);

        imgMapSnapshotPreview = (ImageView) mView.findViewById(R.id.img_snapshot_map);
        layoutRow.addView(mView);

        myRLayoutSnapshotMap.addView(layoutRow);

        imgMapSnapshotPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMap();
            }
        });

    }

    /**
     * Places a marker with the place's name at its coordinates and registers the loaded callback,
     * so a snapshot is taken once the tiles are drawn. With no place, nothing is registered and no
     * snapshot is ever made.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (placeSummary != null) {
            mMap = googleMap;
            LatLng latLng = new LatLng(placeSummary.getLatitude(), placeSummary.getLongitude());
            MarkerOptions marker = new MarkerOptions()
                    .position(latLng)
                    .title(placeSummary
                            .getName());
            marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker));
            mMap.addMarker(marker);
            // The camera jumps to the place first, so the following animation only changes the
            // zoom to 17 instead of panning across the map.
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(
                    latLng, 17);

            mMap.animateCamera(yourLocation);
            mMap.setOnMapLoadedCallback(this);
        }
    }

    /**
     * Requests the bitmap asynchronously; it arrives in onSnapshotReady.
     */
    @Override
    public void onMapLoaded() {
        mMap.snapshot(this);
    }

    /**
     * Stretches the preview to full width, shows the bitmap and hides the live map fragment so
     * that only the static image remains. Any exception, for example when getActivity returns null
     * after detaching, is printed, and the live map is left as it was.
     */
    @Override
    public void onSnapshotReady(Bitmap bitmap) {
        imgMapSnapshotPreview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        try {
            imgMapSnapshotPreview.setImageBitmap(bitmap);
            getActivity().getSupportFragmentManager().beginTransaction().hide(mapFragment).commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addCustomButton(String btnText) {
        if (btnText != null && !btnText.isEmpty()) {
            LinearLayout layoutRow = new LinearLayout(getActivity());
            layoutRow.setLayoutParams(new android.view.ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            View view = getActivity().getLayoutInflater().inflate(R.layout.layout_custom_recommended, null, false);
            Button button = (Button) view.findViewById(R.id.btnCustomRecommended);
            button.setText(btnText);
            button.setSingleLine(true);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            layoutRow.addView(view);
            mCustomLayoutRecommendedBtn.addView(layoutRow);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterByFeature(btnText);
                }
            });
        }
    }

    /**
     * Binds the detail views and containers, builds the horizontal photo strip, and fills the
     * texts from placeSummary and the lookup tables. It also wires the share, show-more/less,
     * learn-more and neighbourhood taps.
     */
    private void initializeView(View view) {
        TextView learn_more = (TextView) view.findViewById(R.id.learn_more);
        LinearLayout loyalty_24_note_view = (LinearLayout) view.findViewById(R.id.loyalty_24_note_view);
        TextView cuisinesTxt = (TextView) view.findViewById(R.id.cuisinesTxt);
        TextView operatingHoursTxt = (TextView) view.findViewById(R.id.operatingHoursTxt);
        final TextView priceTxt = (TextView) view.findViewById(R.id.priceTxt);
        TextView streetLocationName = (TextView) view.findViewById(R.id.tv_street_location_name);
        TextView locationTxt = (TextView) view.findViewById(R.id.locationTxt);
        TextView tvMainNeighborhood = (TextView) view.findViewById(R.id.tv_main_neighborhood_name);
        TextView diningStyleTxt = (TextView) view.findViewById(R.id.diningStyleTxt);
        TextView dressCodeTxt = (TextView) view.findViewById(R.id.dressCodeTxt);
        TextView executiveChefTxt = (TextView) view.findViewById(R.id.executiveChefTxt);
        final TextView descriptionTxt = (TextView) view.findViewById(R.id.descriptionTxt);
        final TextView showMore = (TextView) view.findViewById(R.id.showMore);
        myRLayoutSnapshotMap = (RelativeLayout) view.findViewById(R.id.rLayoutSnapshotMap);
        mCustomLayoutRecommendedBtn = (CustomLayout) view.findViewById(R.id.rLayoutRecommended);
        final Button mBtnShareLocation = (Button) view.findViewById(R.id.btn_share_location);


        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_photo);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mGalleryPhotosAdapter = new GalleryPhotosAdapter(getContext(), addPhotos(), this);
        mRecyclerView.setAdapter(mGalleryPhotosAdapter);
        // The loyalty note stays visible unless the place is flagged isNoneGurenteed.
        if (placeSummary.isNoneGurenteed()) {
            loyalty_24_note_view.setVisibility(View.GONE);
        }

        // Two font spans colour the note text and the learn-more label separately within one
        // TextView.
        learn_more.setText(Html.fromHtml("<font color=\"#1d1d26\">" + getResources().getString(R.string.loyalty_restaurant_note) +
                "</font>" + "<font color=\"#ec1c23\">" + " " + getResources().getString(R.string.learn_more) + "</font>"));

        cuisinesTxt.setText(getCuisines());
        // The description is HTML and is rendered with Html.fromHtml; a null value leaves the
        // view's layout text in place.
        if (placeSummary.getAbout() != null)
            descriptionTxt.setText(Html.fromHtml(placeSummary.getAbout()));

        // Operating hours are also HTML; null shows as empty text.
        operatingHoursTxt.setText(placeSummary.getOperatingHours() != null ? Html.fromHtml(placeSummary.getOperatingHours()) : "");
        priceTxt.setText(UIUtils.getPriceRanges(placeSummary.getPriceRange()));

        // getAddress() is dereferenced directly, so the place must carry an address.
        streetLocationName.setText(placeSummary.getAddress().getStreetName());
        locationTxt.setText(placeSummary.getNeighborhood());
        tvMainNeighborhood.setText(placeSummary.getMainNeighborhood());
        diningStyleTxt.setText(getStylesString());

        dressCodeTxt.setText(placeSummary.getDressCode());
        // A null or empty chef name shows "---" instead.
        if (placeSummary.getExecutiveChef() != null && !placeSummary.getExecutiveChef().isEmpty()) {
            executiveChefTxt.setText(placeSummary.getExecutiveChef());
        } else {
            executiveChefTxt.setText("---");
        }


        // Shares plain text of the form "Name Location : <directions link>". For example, a place
        // at 30.05,31.23 yields a link ending daddr=30.05,31.23&mode=driving.
        mBtnShareLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String PLACES_NAME = placeSummary.getName() + " ";
                String uri = "http://maps.google.com/maps?daddr=" + placeSummary.getLatitude() + "," + placeSummary.getLongitude() + "&mode=driving";
                String AND_LOCATION = "Location : " + uri;
                String fullUri = PLACES_NAME + AND_LOCATION;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, fullUri);
                startActivity(Intent.createChooser(intent, "Share via"));
                mBtnShareLocation.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });

        // A max of 3 lines means collapsed. A tap expands the text to 200 lines and hides the fade
        // shadow; a second tap collapses it and shows the shadow again. The label text follows the
        // state.
        descriptionTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (descriptionTxt.getMaxLines() == 3) {
                    showMore(descriptionTxt);
                    showMore.setText(getResources().getString(R.string.show_less));
                    view.findViewById(R.id.shadow).setVisibility(View.GONE);
                } else {
                    showLess(descriptionTxt);
                    showMore.setText(getResources().getString(R.string.show_more));
                    view.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
                }
            }
        });
        // The label runs the same toggle as the description text, so either view flips the shared
        // state.
        showMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (descriptionTxt.getMaxLines() == 3) {
                    showMore(descriptionTxt);
                    showMore.setText(getResources().getString(R.string.show_less));
                    view.findViewById(R.id.shadow).setVisibility(View.GONE);
                } else {
                    showLess(descriptionTxt);
                    showMore.setText(getResources().getString(R.string.show_more));
                    view.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
                }
            }
        });
        // Logs the rewards touchpoint to two analytics managers and the tap to the tracker, then
        // opens the loyalty landing screen.
        learn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addRewardsTouchPointEventToCleverTap();
                GoogleAnalyticsManager.sendScreenEvent(getActivity(), mTracker, "UI Action", "Tap Event", "Restaurant screen - Learn more");
                Intent intent = new Intent(getActivity(), LoyaltyLandingActivity.class);
                startActivity(intent);
            }
        });
        // The neighbourhood name shown in locationTxt is used as the filter value.
        locationTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterByNeighborhoodLocation(placeSummary.getNeighborhood());
            }
        });
    }

    /**
     * Sends the city id with a fixed "Restaurant link" touchpoint to one manager, and a tokened
     * event to another.
     */
    private void addRewardsTouchPointEventToCleverTap() {
        HashMap<String, Object> prodViewedAction = new HashMap<>();
        String cityId = PreferenceManager.readPreference(getContext(), "PREF_SELECTED_CITY_ID");
        prodViewedAction.put("city_id", cityId);
        prodViewedAction.put("touchpoint", "Restaurant link");
        CleverTapManager.pushEvent(getContext(), prodViewedAction, "rewards touchpoint clicked");
        AdjustManager.addEvent("rewards touchpoint clicked", "ADJUST_TOKEN_REWARDS_TOUCHPOINT");
    }


    /**
     * Wraps each image of the place, in order, into a GalleryPhotos item. No images gives an empty
     * list, but getImages() must not be null.
     */
    private ArrayList addPhotos() {
        ArrayList photoList = new ArrayList();
        for (int i = 0; i < placeSummary.getImages().size(); i++) {
            GalleryPhotos photos = new GalleryPhotos();
            photos.setImage(placeSummary.getImages().get(i));
            photoList.add(photos);
        }
        return photoList;
    }

    /**
     * 200 is the expanded limit. The toggles detect the collapsed state by comparing getMaxLines
     * with 3, so showLess must keep using exactly 3.
     */
    private void showMore(TextView txt) {
        txt.setMaxLines(200);
    }

    private void showLess(TextView txt) {
        txt.setMaxLines(3);
    }

    /**
     * Opens the full map screen with the whole place and records a "restaurant viewed" event with
     * section "map".
     */
    public void goToMap() {
        Intent intent = new Intent(getActivity(), RestaurantMapActivity_.class);
        intent.putExtra("PLACE_SUMMARY", (Serializable) placeSummary);
        getActivity().startActivity(intent);
        addRestaurantViewedEventToCleverTap("map");
    }

    // Adding the event of view restaurant to CleverTap
    private void addRestaurantViewedEventToCleverTap(String section) {
        HashMap<String, Object> prodViewedAction = new HashMap<>();
        prodViewedAction.put("cuisine", getCuisinesString());
        prodViewedAction.put("features", getFeaturesString());
        prodViewedAction.put("neighbourhood", placeSummary.getNeighborhood());
        prodViewedAction.put("restaurant name", placeSummary.getName());
        prodViewedAction.put("neighbourhood", placeSummary.getNeighborhood() + "");
        prodViewedAction.put("restaurant id", placeSummary.getPlaceId() + "");
        prodViewedAction.put("section", section);
        String cityId = PreferenceManager.readPreference(getActivity(), "PREF_SELECTED_CITY_ID");
        prodViewedAction.put("city_id", cityId);
        CleverTapManager.pushEvent(getActivity(), prodViewedAction, "restaurant viewed");
        AdjustManager.addEvent("restaurant viewed", "ADJUST_TOKEN_RESTAURANT_VIEWED");
    }

    /**
     * Joins feature names with ", " and cuts at the last comma: names A and B build "A, B, ",
     * which becomes "A, B". A lookup that returns null is joined as the text null, and no features
     * give "".
     */
    private String getFeaturesString() {
        String features = "";
        for (int featureID : placeSummary.getFeatures()) {
            features += (placesInitApiResponse.getResult().getFeatures().get(
                    featureID + "") + ", ");
        }
        return !features.equals("") ? features.substring(0,
                features.lastIndexOf(",")) : "";
    }

    /**
     * Same join as getFeaturesString but over the cuisine ids; the loop variable name does not
     * change which table is read.
     */
    private String getCuisinesString() {
        String cuisines = "";
        for (int featureID : placeSummary.getCuisines()) {
            cuisines += (placesInitApiResponse.getResult().getCuisines().get(
                    featureID + "") + ", ");
        }
        return !cuisines.equals("") ? cuisines.substring(0,
                cuisines.lastIndexOf(",")) : "";
    }

    /**
     * Joins style names with " - " and cuts at the last separator, so "Casual - Buffet - " becomes
     * "Casual - Buffet".
     */
    private String getStylesString() {
        String styles = "";
        for (int id : placeSummary.getStyles()) {
            styles += (placesInitApiResponse.getResult().getStyles().get(
                    id + "") + " - ");
        }
        return !styles.equals("") ? styles.substring(0,
                styles.lastIndexOf(" - ")) : "";
    }


    /**
     * The cut uses the untrimmed length: "A, B, " (6 chars) trims to "A, B," and substring(0, 4)
     * gives "A, B". No cuisines give "".
     */
    private String getCuisines() {
        String cuisine = "";
        for (int cuisineId : placeSummary.getCuisines()) {
            cuisine += placesInitApiResponse.getResult().getCuisines().get(
                    cuisineId + "") + ", ";
        }
        if (!cuisine.isEmpty())
            cuisine = cuisine.trim().substring(0, cuisine.length() - 2);
        return cuisine;
    }

    /**
     * Replaces all stored filters with just this feature, points the home screen at the
     * restaurants tab and flags PlacesManager to apply filters. It then fetches the filtered list
     * and logs the tap.
     */
    private void filterByFeature(String feature) {
        GoogleAnalyticsManager.sendScreenEvent(getActivity(), mTracker, "UI Action", "Tap Event", "Restaurant Details - Feature Tag Tap");
        AdjustManager.addEvent("Restaurant Details - Feature Tag Tap");

        PlacesFiltersManager.clearAllFilters(getActivity());
        PreferenceManager.savePreference(getActivity(), "PREF_FILTER_FEATURES", feature);
        HomeFragment.selectedTab = Constants.RESTAURANTS_PAGE_NUMBER;
        PlacesManager.applyFilters = true;
        getFilteredPlaces();
    }

    /**
     * Same flow as filterByFeature, with the neighbourhood stored as the only filter.
     */
    private void filterByNeighborhoodLocation(String id) {
        PlacesFiltersManager.clearAllFilters(getActivity());
        PreferenceManager.savePreference(getActivity(), "PREF_FILTER_NEIBORHOOD", id);
        HomeFragment.selectedTab = Constants.RESTAURANTS_PAGE_NUMBER;
        PlacesManager.applyFilters = true;
        getFilteredPlaces();
    }

    /**
     * Opens the description screen with the text and the place, sliding in from the right.
     */
    private void goToDescription(String description) {
        Intent intent = new Intent(getActivity(), DescriptionActivity.class);
        intent.putExtra("DESCRIPTION", description);
        intent.putExtra("PLACE_SUMMARY", (Serializable) placeSummary);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.animator.push_left_in, R.animator
                .push_left_out);
    }

    /**
     * Opens the images screen for the place; both extras are sent as strings ("0" and "FALSE").
     */
    private void goToImages() {
        Intent intent = new Intent(getActivity(), PlaceImagesActivity.class);
        intent.putExtra("PLACE_SUMMARY", (Serializable) placeSummary);
        intent.putExtra("OpenPhotoDirect", "0");
        intent.putExtra("SHOW_IMAGE_DIRECT", "FALSE");
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    /**
     * Toggles progress and requests the first page of the selected city's places, with the stored
     * sort, filters and user location. When a body arrives, it replaces the cached city places and
     * restarts the main activity, finishing this one. Progress is toggled again after the response
     * and, if the fragment is still attached, after a failure.
     */
    public void getFilteredPlaces() {
        FacebookEventManager.logEvent(getActivity(), "use filters");

        ((TabParentFragmentCommunicator) getActivity()).showHideProgress();
        // To create and execute the request
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create()).build();

        // To get the user location in app
        String userDistanceLat = PreferenceManager.readPreference(getActivity(), "PREF_USER_LOCATION_LAT");
        String userDistanceLong = PreferenceManager.readPreference(getActivity(), "PREF_USER_LOCATION_LONG");

        // Location is dropped only when both coordinates are empty; if just one is empty, both
        // stored values are sent.
        if (TextUtils.isEmpty(userDistanceLat) && TextUtils.isEmpty(userDistanceLong)) {
            userDistanceLat = null;
            userDistanceLong = null;
        }

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<PlacesPageApiResponse> call = service.getPageRestaurantsOfSelectedCity(PreferenceManager
                        .readPreference(getActivity(), "PREF_SELECTED_CITY_ID"), "0", "20",
                PlacesFiltersManager.getSortType(getActivity()),
                PlacesFiltersManager.getCuisineFilter(getActivity()),
                PlacesFiltersManager.getNeighborhoodFilter(getActivity()),
                PlacesFiltersManager.getFeaturesFilter(getActivity()),
                PlacesFiltersManager.getStylesFilter(getActivity()),
                PlacesFiltersManager.getPriceRangeFilter(getActivity()),
                PlacesFiltersManager.hasExclusivePromotions(getContext()),
                PlacesFiltersManager.hasRedeemPoints(getContext()),
                userDistanceLat,
                userDistanceLong, null);

        // Tracked so that onStop can cancel the request if it is still running.
        apiCalls.add(call);

        call.enqueue(new Callback<PlacesPageApiResponse>() {
            @Override
            public void onResponse(Response<PlacesPageApiResponse> response, Retrofit retrofit) {
                // A null body skips the cache update and the navigation, but progress is still
                // toggled below.
                if (response.body() != null) {
                    // A fresh list is installed first so that the results replace the previously
                    // loaded places instead of being appended to them.
                    CacheManagerUpdated.getInstance().setLoadedCityPlaces(new ArrayList<PlaceSummaryInList>());
                    for (PlaceSummaryInList place : response.body().getResult().getPlaces()) {
                        CacheManagerUpdated.getInstance().getLoadedCityPlaces().add(place);
                    }
                    Intent intent = new Intent(getActivity(), MainActivity_.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
                }
                ((TabParentFragmentCommunicator) getActivity()).showHideProgress();
            }

            @Override
            public void onFailure(Throwable t) {
                // Runs only while attached, because getResources and the host cast need it.
                // Unknown host, timeout, or a socket error whose message matches the timeout
                // string show the no-connectivity toast. Other socket errors show nothing, and
                // anything else shows a generic error.
                if (isAdded()) {
                    if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG)
                                .show();
                    } else if (!(t instanceof SocketException)) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_occured), Toast.LENGTH_LONG)
                                .show();
                    }
                    ((TabParentFragmentCommunicator) getActivity()).showHideProgress();
                }
            }
        });
    }

    /**
     * Cancels outstanding requests, so their callbacks do not navigate or show toasts after the
     * screen is left.
     */
    @Override
    public void onStop() {
        super.onStop();
        cancelActiveApiCalls();
    }

    @Background
    void cancelActiveApiCalls() {
        for (Call call : apiCalls) {
            call.cancel();
        }
        apiCalls.clear();
    }

    /**
     * Saves the lookup tables so that onCreateView can restore them instead of reading the cache.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("PLACES_INIT_API_RESPONSE", (Serializable) placesInitApiResponse);
    }

    /**
     * Opens the image pager with all of the place's images, starting at the tapped position.
     */
    @Override
    public void onRecycleViewClicked(View v, int position) {
        Intent intent = new Intent(getContext(), PlaceImagesPagerActivity.class);
        intent.putExtra("IMAGES", (Serializable) placeSummary.getImages());
        intent.putExtra("SELECTED_IMAGE_POSITION", position);
        getContext().startActivity(intent);
    }

    /**
     * Invite-guest clicks have no action on this screen.
     */
    @Override
    public void onRecycleViewClickOnInviteGuest() {

    }

    /**
     * Hands the grant results to UtilSinglePermission, configured with the same custom request
     * code, texts and a settings request code. This fragment is registered as the
     * PermissionCallBack, so a reported grant arrives in onPermissionGranted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        new UtilSinglePermission(getContext()).setGrantResultsArray(grantResults)
                .setRequestCode(requestCode)
                .setCustomRequestCode(Constants.PERMISSION_CALLBACK_CONSTANT)
                .setNameManifestPermission(Manifest.permission.CALL_PHONE)
                .setTitleDialog(getString(R.string.text_permission_title_phone_call))
                .setMessageBodyDialog(getString(R.string.text_permission_title_call_phone_desc))
                .setPermissionName(getString(R.string.text_phone))
                .setCustomRequestPermissionSetting(Constants.PERMISSION_REQUEST_SETTING)
                .setFragment(this)
                .setPermissionCallBack(this)
                .checkOnRequestPermissionsResult();
    }


    // Request code 101 is returned when coming back from the settings screen opened for the permission
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from settings re-checks the permission itself rather than relying on
        // resultCode.
        if(requestCode == Constants.PERMISSION_REQUEST_SETTING){
            showCallDialogAfterGrantedPermission();
        }
    }

    /**
     * Goes through the same re-check as the settings return before opening the call dialog.
     */
    @Override
    public void onPermissionGranted() {
       showCallDialogAfterGrantedPermission();
    }

    /**
     * Shows the call dialog only if CALL_PHONE is now granted. Otherwise it does nothing.
     */
    private void showCallDialogAfterGrantedPermission(){
        if(UtilSinglePermission.checkPermissionGranted(getContext(),Manifest.permission.CALL_PHONE)){
            showCallWarningDialog();
        }

    }
}
