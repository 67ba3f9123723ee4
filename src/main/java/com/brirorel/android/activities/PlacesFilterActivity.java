/*
 * Lets the user edit restaurant filters and sort order, which are kept as shared preferences. The
 * user then either applies them, which fetches the first page of filtered places, or leaves, which
 * restores the values held on entry. During setContentView the view binding runs prepare(), which
 * writes defaults for missing filter keys and draws every control from the stored values; onCreate
 * then snapshots those values so finishAndDiscard() can write them back. Neighborhood, cuisine,
 * features and styles are picked in a child screen whose result onActivityResult saves, while the
 * price buttons edit an in-memory list that reaches its preference only on apply or on a child
 * result. Applying enqueues a Retrofit call, tracked for cancellation on stop, whose success
 * refreshes the cached place list, sends analytics events and finishes with a result code chosen
 * by whether a collection screen opened this one.
 */
package com.brirorel.android.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.brirorel.android.Dialog.GpsDialog;
import com.brirorel.android.R;
import com.brirorel.android.Util.GpsUtil;
import com.brirorel.android.Util.UtilSinglePermission;
import com.brirorel.android.api.objects.PlaceSummaryInList;
import com.brirorel.android.api.response.PlacesInitApiResponse;
import com.brirorel.android.api.response.PlacesPageApiResponse;
import com.brirorel.android.constants.Constants;
import com.brirorel.android.interfaces.PermissionCallBack;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.manager.ActionbarManager;
import com.brirorel.android.manager.AdjustManager;
import com.brirorel.android.manager.AppResourcesManager;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.CleverTapManager;
import com.brirorel.android.manager.FacebookEventManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;
import com.brirorel.android.manager.PlacesFiltersManager;
import com.brirorel.android.manager.PreferenceManager;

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

import static com.brirorel.android.objects.enumClass.PriceRangeItem.PRICE_RANGE_ITEM_FOUR;
import static com.brirorel.android.objects.enumClass.PriceRangeItem.PRICE_RANGE_ITEM_ONE;
import static com.brirorel.android.objects.enumClass.PriceRangeItem.PRICE_RANGE_ITEM_THREE;
import static com.brirorel.android.objects.enumClass.PriceRangeItem.PRICE_RANGE_ITEM_TWO;

@EActivity
public class PlacesFilterActivity extends AppCompatActivity implements PermissionCallBack {

    /**
     * Holds the same object as this; the code uses the two interchangeably for preference,
     * permission and analytics calls.
     */
    private Context mContext = this;

    @ViewById(R.id.tool_bar)
    Toolbar toolbar;

    @ViewById(R.id.btnDistanceSort)
    Button btnDistanceSort;

    @ViewById(R.id.btnRatingSort)
    Button btnRatingSort;

    @ViewById(R.id.btnPopularitySort)
    Button btnPopularitySort;

    @ViewById(R.id.btn_price_range_one)
    Button mBtnPriceRangeOne;

    @ViewById(R.id.btn_price_range_two)
    Button mBtnPriceRangeTwo;

    @ViewById(R.id.btn_price_range_three)
    Button mBtnPriceRangeThree;

    @ViewById(R.id.btn_price_range_four)
    Button mBtnPriceRangeFour;

    @ViewById(R.id.mainLayout)
    RelativeLayout mainLayout;

    @ViewById(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * Filter option maps from the launching intent. The four option-row handlers dereference it,
     * so the intent must carry it before any of those rows is tapped.
     */
    @Extra("PLACES_INIT_API_RESPONSE")
    PlacesInitApiResponse PlacesInitApiResponse;

    @ViewById(R.id.txtNeighborhood)
    TextView txtNeighborhood;
    @ViewById(R.id.txtCuisine)
    TextView txtCuisine;
    @ViewById(R.id.txtFeatures)
    TextView txtFeatures;
    @ViewById(R.id.txtStyles)
    TextView txtStyles;
    @ViewById(R.id.switchAvailableOnly)
    SwitchCompat switchAvailableOnly;
    @ViewById(R.id.switchExclusiveOffers)
    SwitchCompat mSwitchExclusiveOffers;
    @ViewById(R.id.switch_where_to_redeem)
    SwitchCompat mSwitchRedeemPoints;
    @ViewById(R.id.viewSelectNeighborhood)
    RelativeLayout viewSelectNeighborhood;
    @ViewById(R.id.viewSelectCuisine)
    RelativeLayout viewSelectCuisine;
    @ViewById(R.id.viewSelectFeatures)
    RelativeLayout viewSelectFeatures;
    @ViewById(R.id.viewSelectStyles)
    RelativeLayout viewSelectStyles;

    @ViewById(R.id.btnSeeAllRestaurants)
    Button btnSeeAllRestaurants;

    /**
     * Snapshot of the filter preferences, taken in onCreate after defaults exist. Switches, sort
     * buttons and child results save to preferences while the screen is open, and discardChanges
     * writes these values back verbatim to undo all of that on back or up.
     */
    private String neighborhoodBackUp;
    private String featureBackUp;
    private String styleBackUp;
    private String cuisineBackUp;
    private String priceRangeBackUp;
    private String sortByBackUp;
    private String mExclusivePromo;
    private String mRedeemPoints;

    /**
     * Read from the extras. It decides whether apply and discard finish with
     * REFRESH_DISCOVER_ITEM_OF_LIST or with codes 2 and 3, and whether a successful request
     * replaces the cached city place list.
     */
    public boolean mIsFilterByCollectionActivity ;
    /**
     * Used only as the "list name" value of the discount and redeem-points events; it stays null
     * when the intent has no extras or no such key.
     */
    private String mPlaceListName;


    private LocationManager mLocationManager;
    /**
     * Every enqueued request is kept here so that cancelActiveApiCalls can cancel it when the
     * activity stops or is destroyed.
     */
    private List<Call> apiCalls = new ArrayList<>();

    /**
     * Working price selection, holding getKeyString() values. The price buttons change it without
     * touching preferences; setPriceRangeToSharedPref serializes it on apply and after each child
     * result.
     */
    private List<String> mListSelectedPriceRange = new ArrayList<>();

    /**
     * Each flag mirrors whether the matching key is in mListSelectedPriceRange. The click handlers
     * choose between add and remove by the flag alone, so a flag and the list must always change
     * together.
     */
    private boolean mIsClickPriceOne;
    private boolean mIsClickPriceTwo;
    private boolean mIsClickPriceThree;
    private boolean mIsClickPriceFour;

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restarts the app and returns before any view, preference or location work when the
        // app-wide resources are reported as killed.
        if(AppResourcesManager.isAppResourcesKilled()){
            AppResourcesManager.restartApp(this);
            return;
        }
        // Obtain the shared Tracker instance.
        GlobalApplication application = (GlobalApplication) getApplication();
        mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);

        // The generated subclass binds the views and runs prepare() inside this call. That makes
        // toolbar non-null for the next line and writes the default preferences before
        // storeFiltersPreviousState reads them.
        setContentView(R.layout.activity_places_filter);
        setSupportActionBar(toolbar);

        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        ActionbarManager.cutomizeFilterActionbar(getSupportActionBar(), getResources().getString(R.string.restaurants_filter), getResources().getString(R.string.reset));
        getExtraData();

        // The custom bar's up arrow leaves without applying: the preferences are restored and the
        // caller gets the discard result.
        getSupportActionBar().getCustomView().findViewById(R.id.upImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAndDiscard();
            }
        });

        // Has to run after setContentView, so that keys missing on a first visit already hold
        // their defaults, and before any listener or click can save a new value.
        storeFiltersPreviousState();

        // The bar's applyTxt view carries the reset label, so tapping it clears every filter
        // instead of applying them.
        getSupportActionBar().getCustomView().findViewById(R.id.applyTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAll();
            }
        });

        // The switch listeners are attached only after prepare() has set the switches' initial
        // state, so that first draw does not write back to preferences. Later fillSelection calls,
        // after a reset or a child result, do save through them.
        initializeViews();

        GpsUtil.startBroadCastLocation(this);
    }

    /**
     * Does nothing when the intent has no extras, leaving the flag false and the name null.
     * Bundle.getBoolean returns false for a missing key, and the flag is persisted as the string
     * "true" or "false".
     */
    private void getExtraData(){
        Bundle extras =  getIntent().getExtras();
        if(extras!=null){
            mIsFilterByCollectionActivity = extras.getBoolean("FILTER_BY_COLLECTION_ACTIVITY");
            mPlaceListName = extras.getString("FILTER_BY_COLLECTION_PLACE_LIST_NAME");
            PreferenceManager.savePreference(this, "FILTER_BY_COLLECTION_ACTIVITY", String.valueOf(mIsFilterByCollectionActivity));
        }
    }

    /**
     * Each switch writes its state as "true" or "false" on every change, so a toggle is stored at
     * once, before apply; discardChanges reverts it.
     */
    private void initializeViews(){
        mSwitchExclusiveOffers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceManager.savePreference(PlacesFilterActivity.this,
                        "PREF_FILTER_EXCLUSIVE_PROMOTIONS_ONLY", String.valueOf(isChecked));
            }
        });
        mSwitchRedeemPoints.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceManager.savePreference(PlacesFilterActivity.this,
                        "PREF_FILTER_REDEEM_POINTS_ONLY", String.valueOf(isChecked));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sends the screen view and event on every resume, including a return from a child filter
        // screen.
        GoogleAnalyticsManager.sendScreenView(this,mTracker,"Home - Restaurants Filter");
        AdjustManager.addEvent("Home - Restaurants Filter");
    }

    /**
     * Covers the same eight keys that discardChanges writes back.
     */
    private void storeFiltersPreviousState(){
        neighborhoodBackUp = PreferenceManager.readPreference(this, "PREF_FILTER_NEIBORHOOD");
        featureBackUp = PreferenceManager.readPreference(this, "PREF_FILTER_FEATURES");
        styleBackUp = PreferenceManager.readPreference(this, "PREF_FILTER_STYLES");
        cuisineBackUp = PreferenceManager.readPreference(this, "PREF_FILTER_CUISINE");
        priceRangeBackUp = PreferenceManager.readPreference(this, "PREF_FILTER_PRICE_RANGE");
        sortByBackUp = PreferenceManager.readPreference(this, "PREF_FILTER_SORT");
        mExclusivePromo = PreferenceManager.readPreference(this, "PREF_FILTER_EXCLUSIVE_PROMOTIONS_ONLY");
        mRedeemPoints = PreferenceManager.readPreference(this, "PREF_FILTER_REDEEM_POINTS_ONLY");
    }

    /**
     * Writes a default only where the key is absent, so it never replaces a choice. The defaults
     * are "All" for the four list filters and the price, "false" for both switches, and "0" for
     * availability and sort. fillSelection and the analytics helpers therefore always find a
     * stored key.
     */
    private void initializeFiltersPreferences(){
        if (!PreferenceManager.containsProperty(this, "PREF_FILTER_CUISINE"))
            PreferenceManager.savePreference(this, "PREF_FILTER_CUISINE", "All");

        if (!PreferenceManager.containsProperty(this, "PREF_FILTER_NEIBORHOOD"))
            PreferenceManager.savePreference(this, "PREF_FILTER_NEIBORHOOD", "All");

        if (!PreferenceManager.containsProperty(this, "PREF_FILTER_PRICE_RANGE"))
            PreferenceManager.savePreference(this, "PREF_FILTER_PRICE_RANGE", "All");

        if (!PreferenceManager.containsProperty(this, "PREF_FILTER_FEATURES"))
            PreferenceManager.savePreference(this, "PREF_FILTER_FEATURES", "All");

        if (!PreferenceManager.containsProperty(this, "PREF_FILTER_STYLES"))
            PreferenceManager.savePreference(this, "PREF_FILTER_STYLES", "All");

        if (!PreferenceManager.containsProperty(this, "PREF_FILTER_EXCLUSIVE_PROMOTIONS_ONLY"))
            PreferenceManager.savePreference(this, "PREF_FILTER_EXCLUSIVE_PROMOTIONS_ONLY", "false");

        if (!PreferenceManager.containsProperty(this, "PREF_FILTER_REDEEM_POINTS_ONLY"))
            PreferenceManager.savePreference(this, "PREF_FILTER_REDEEM_POINTS_ONLY", "false");

        if (!PreferenceManager.containsProperty(this, "PREF_FILTER_AVAILABILITY"))
            PreferenceManager.savePreference(this, "PREF_FILTER_AVAILABILITY", "0");

        if (!PreferenceManager.containsProperty(this, "PREF_FILTER_SORT"))
            PreferenceManager.savePreference(this, "PREF_FILTER_SORT", "0");
    }

    /**
     * Runs once, from the binding step inside setContentView in onCreate.
     */
    @AfterViews
    void prepare() {
        initializeFiltersPreferences();

        fillSelection();
    }

    /**
     * Draws every control from the stored preferences. It is called at start, after a reset, and
     * after each return from a child screen.
     */
    private void fillSelection() {
        txtCuisine.setText(PreferenceManager.readPreference(this, "PREF_FILTER_CUISINE"));
        txtFeatures.setText(PreferenceManager.readPreference(this, "PREF_FILTER_FEATURES"));
        txtStyles.setText(PreferenceManager.readPreference(this, "PREF_FILTER_STYLES"));
        txtNeighborhood.setText(PreferenceManager.readPreference(this, "PREF_FILTER_NEIBORHOOD"));

        // Boolean.parseBoolean returns true only for "true" in any letter case, and returns false
        // for null, so a missing or unexpected value shows the switch as off.
        mSwitchExclusiveOffers.setChecked(Boolean.parseBoolean(
                PreferenceManager.readPreference(mContext, "PREF_FILTER_EXCLUSIVE_PROMOTIONS_ONLY")));
        mSwitchRedeemPoints.setChecked(Boolean.parseBoolean(
                PreferenceManager.readPreference(mContext, "PREF_FILTER_REDEEM_POINTS_ONLY")));

        setListSelectedPriceRange();

        // An empty value resets all three sort buttons to the unselected look. The three names
        // written by sort() select one button each. Any other value, such as the default "0",
        // matches no case.
        String sortType = PreferenceManager.readPreference(this, "PREF_FILTER_SORT");
        if (sortType.equalsIgnoreCase("")) {
            btnDistanceSort.setBackgroundResource(R.drawable.sort_by_bg);
            btnRatingSort.setBackgroundResource(R.drawable.sort_by_bg);
            btnPopularitySort.setBackgroundResource(R.drawable.sort_by_bg);
            refreshUnSelectedItem();
        } else
            switch (sortType) {
                case "POPULARITY":
                    selectPopularity();
                    break;
                case "RATING":
                    selectRating();
                    break;
                case "DISTANCE":
                    selectDistance();
                    break;
            }
    }

    /**
     * Each stored entry is compared, ignoring case, against every item's getKeyStringLength(). A
     * match highlights that button, sets its flag and appends the item's getKeyString() to the
     * working list. The list is only appended to in this branch, so a redraw must start from an
     * empty list, as onActivityResult ensures. A null or empty stored filter instead unselects all
     * four buttons, clears the flags and empties the list.
     */
    private void setListSelectedPriceRange(){
        // The stored price range filter may be null or empty
        if(PlacesFiltersManager.getPriceRangeFilter(this) != null
                && !PlacesFiltersManager.getPriceRangeFilter(this).isEmpty()){
            for (String keyPrice :
                    PlacesFiltersManager.getPriceRangeFilter(this)) {
                if(keyPrice.equalsIgnoreCase(PRICE_RANGE_ITEM_ONE.getKeyStringLength())){
                    mIsClickPriceOne = true;
                    addItemSelectedToListPriceAndEffectPriceButton(mBtnPriceRangeOne, PRICE_RANGE_ITEM_ONE.getKeyString());
                }
                if (keyPrice.equalsIgnoreCase(PRICE_RANGE_ITEM_TWO.getKeyStringLength())){
                    mIsClickPriceTwo =true;
                    addItemSelectedToListPriceAndEffectPriceButton(mBtnPriceRangeTwo, PRICE_RANGE_ITEM_TWO.getKeyString());
                }
                if (keyPrice.equalsIgnoreCase(PRICE_RANGE_ITEM_THREE.getKeyStringLength())){
                    mIsClickPriceThree =true;
                    addItemSelectedToListPriceAndEffectPriceButton(mBtnPriceRangeThree, PRICE_RANGE_ITEM_THREE.getKeyString());
                }
                if (keyPrice.equalsIgnoreCase(PRICE_RANGE_ITEM_FOUR.getKeyStringLength())){
                    mIsClickPriceFour =true;
                    addItemSelectedToListPriceAndEffectPriceButton(mBtnPriceRangeFour, PRICE_RANGE_ITEM_FOUR.getKeyString());
                }
            }
        } else{

            cancelEffectSelectedButton(mBtnPriceRangeOne);
            cancelEffectSelectedButton(mBtnPriceRangeTwo);
            cancelEffectSelectedButton(mBtnPriceRangeThree);
            cancelEffectSelectedButton(mBtnPriceRangeFour);
            mIsClickPriceOne = false;
            mIsClickPriceTwo = false;
            mIsClickPriceThree = false;
            mIsClickPriceFour = false;
            mListSelectedPriceRange.clear();

        }
    }

    /**
     * Keeps the highlight and the list append in one step, so the button look and the working list
     * stay in step during a restore.
     */
    private void addItemSelectedToListPriceAndEffectPriceButton(Button button,String item){
        addEffectSelectedButton(button);
        mListSelectedPriceRange.add(item);
    }

    /**
     * Changes text colors only; the caller sets the backgrounds.
     */
    private void refreshUnSelectedItem(){
        btnDistanceSort.setTextColor(ContextCompat.getColor(this, R.color.filter_text));
        btnRatingSort.setTextColor(ContextCompat.getColor(this, R.color.filter_text));
        btnPopularitySort.setTextColor(ContextCompat.getColor(this, R.color.filter_text));
    }

    /**
     * Each of the three select methods sets the background and text color of all three sort
     * buttons, so exactly one shows as chosen whatever the previous state was.
     */
    private void selectDistance() {
        btnDistanceSort.setBackgroundResource(R.color.dark_red);
        btnRatingSort.setBackgroundResource(R.drawable.sort_by_bg);
        btnPopularitySort.setBackgroundResource(R.drawable.sort_by_bg);

        btnDistanceSort.setTextColor(ContextCompat.getColor(this, R.color.white));
        btnRatingSort.setTextColor(ContextCompat.getColor(this, R.color.filter_text));
        btnPopularitySort.setTextColor(ContextCompat.getColor(this, R.color.filter_text));
    }

    private void selectRating() {
        btnDistanceSort.setBackgroundResource(R.drawable.sort_by_bg);
        btnRatingSort.setBackgroundResource(R.color.dark_red);
        btnPopularitySort.setBackgroundResource(R.drawable.sort_by_bg);

        btnDistanceSort.setTextColor(ContextCompat.getColor(this, R.color.filter_text));
        btnRatingSort.setTextColor(ContextCompat.getColor(this, R.color.white));
        btnPopularitySort.setTextColor(ContextCompat.getColor(this, R.color.filter_text));
    }

    private void selectPopularity() {
        btnDistanceSort.setBackgroundResource(R.drawable.sort_by_bg);
        btnRatingSort.setBackgroundResource(R.drawable.sort_by_bg);
        btnPopularitySort.setBackgroundResource(R.color.dark_red);

        btnDistanceSort.setTextColor(ContextCompat.getColor(this, R.color.filter_text));
        btnRatingSort.setTextColor(ContextCompat.getColor(this, R.color.filter_text));
        btnPopularitySort.setTextColor(ContextCompat.getColor(this, R.color.white));
    }

    /**
     * Builds a fine-location request with its own request code and preference key for the
     * permission status, and with dialog texts from resources. The answer comes back through
     * onRequestPermissionsResult.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void addPermissionUserLocation(){
        PreferenceManager.readPreference(this, "PERMISSION_STATUS_ACCESS_FINE_LOCATION");

        new UtilSinglePermission(mContext)
                .setKeySharedPref("PERMISSION_STATUS_ACCESS_FINE_LOCATION")
                .setNameManifestPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .setCustomRequestCode(Constants.PERMISSION_CALLBACK_CONSTANT)
                .setTitleDialog(getString(R.string.text_permission_title_location))
                .setMessageBodyDialog(getString(R.string.text_permission_location))
                .addSinglePermission();
    }

    /**
     * Without the location permission, the distance sort is neither highlighted nor saved; the
     * method only asks for the permission. It runs again from onPermissionGranted or from
     * onActivityResult after the settings screen once the permission is granted.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Click(R.id.btnDistanceSort)
    void distanceSort() {
        if(!UtilSinglePermission.checkPermissionGranted(mContext,Manifest.permission.ACCESS_FINE_LOCATION)){
            addPermissionUserLocation();
        }else{
            selectDistance();
            sort(PlacesFiltersManager.SortType.DISTANCE);
            // A disabled GPS provider only brings up a prompt; the distance sort is still saved
            // and the location fetch still starts.
            if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                GpsDialog.showGPSAlertToUser(this,btnDistanceSort);
            }
            GpsUtil.startGetLocation(this);
        }
    }

    /**
     * Like the other sort buttons, this saves the choice to preferences at once; discarding
     * reverts it.
     */
    @Click(R.id.btnRatingSort)
    void ratingSort() {
        selectRating();
        sort(PlacesFiltersManager.SortType.RATING);

    }

    @Click(R.id.btnPopularitySort)
    void popularitySort() {
        selectPopularity();
        sort(PlacesFiltersManager.SortType.POPULARITY);
    }

    //Price Range
    @Click(R.id.btn_price_range_one)
    void setOnClickPriceRangeOne(){
        // Toggle: an unselected button is highlighted, flagged and has its key appended; a
        // selected one is reset, unflagged and has its key removed. The three other price handlers
        // repeat this for their own button and item.
        if(!mIsClickPriceOne){
            addEffectSelectedButton(mBtnPriceRangeOne);
            mIsClickPriceOne = true;
            mListSelectedPriceRange.add(PRICE_RANGE_ITEM_ONE.getKeyString());
        }else{
            mIsClickPriceOne = false;
            cancelEffectSelectedButton(mBtnPriceRangeOne);
            removeUnSelectedPriceRange(PRICE_RANGE_ITEM_ONE.getKeyString());
        }
    }

    @Click(R.id.btn_price_range_two)
    void setOnClickPriceRangeTwo(){
        if(!mIsClickPriceTwo){
            addEffectSelectedButton(mBtnPriceRangeTwo);
            mIsClickPriceTwo = true;
            mListSelectedPriceRange.add(PRICE_RANGE_ITEM_TWO.getKeyString());
        }else{
            mIsClickPriceTwo = false;
            cancelEffectSelectedButton(mBtnPriceRangeTwo);
            removeUnSelectedPriceRange(PRICE_RANGE_ITEM_TWO.getKeyString());
        }
    }
    @Click(R.id.btn_price_range_three)
    void setOnClickPriceRangeThree(){
        if(!mIsClickPriceThree){
            addEffectSelectedButton(mBtnPriceRangeThree);
            mIsClickPriceThree = true;
            mListSelectedPriceRange.add(PRICE_RANGE_ITEM_THREE.getKeyString());
        }else{
            mIsClickPriceThree = false;
            cancelEffectSelectedButton(mBtnPriceRangeThree);
            removeUnSelectedPriceRange(PRICE_RANGE_ITEM_THREE.getKeyString());
        }
    }
    @Click(R.id.btn_price_range_four)
    void setOnClickPriceRangeFour(){
        if(!mIsClickPriceFour){
            addEffectSelectedButton(mBtnPriceRangeFour);
            mIsClickPriceFour = true;
            mListSelectedPriceRange.add(PRICE_RANGE_ITEM_FOUR.getKeyString());
        }else{
            mIsClickPriceFour = false;
            cancelEffectSelectedButton(mBtnPriceRangeFour);
            removeUnSelectedPriceRange(PRICE_RANGE_ITEM_FOUR.getKeyString());
        }
    }

    private void addEffectSelectedButton(Button button){
        button.setBackgroundResource(R.color.dark_red);
        button.setTextColor(ContextCompat.getColor(this, R.color.white));
    }

    /**
     * Restores the default look shared by unselected price and sort buttons.
     */
    private void cancelEffectSelectedButton(Button button){
        button.setBackgroundResource(R.drawable.sort_by_bg);
        button.setTextColor(ContextCompat.getColor(this, R.color.filter_text));
    }

    /**
     * Removes only the first entry that matches, ignoring case. The break ends the loop right
     * after the removal, because remove shifts the later entries down. A key that is absent leaves
     * the list unchanged.
     */
    private void removeUnSelectedPriceRange(String removeString) {
        for (int pos = 0; pos < mListSelectedPriceRange.size(); pos++) {
            if (mListSelectedPriceRange.get(pos).equalsIgnoreCase(removeString)) {
                mListSelectedPriceRange.remove(pos);
                break;
            }
        }
    }

    /**
     * List.toString gives "[A, B]" for the entries A and B; stripping the brackets stores "A, B".
     * An empty list stores "", not the "All" default, and the price analytics treats that value as
     * no filter.
     */
    private void setPriceRangeToSharedPref(List<String> stringList){
        String strSelectedPriceRange = stringList.toString().replace("[", "").replace("]", "");
        PreferenceManager.savePreference(this, "PREF_FILTER_PRICE_RANGE", strSelectedPriceRange);
    }

    /**
     * Stores sortType.toString(), the text that fillSelection compares against "POPULARITY",
     * "RATING" and "DISTANCE".
     */
    private void sort(PlacesFiltersManager.SortType sortType) {
        PreferenceManager.savePreference(this, "PREF_FILTER_SORT", sortType.toString());
    }

    /**
     * The backups are left untouched, so discarding after a reset still restores the values held
     * on entry. Redrawing may fire the switch listeners, which save the reset switch states again.
     */
    private void clearAll() {
        PlacesFiltersManager.clearAllFilters(this);

        fillSelection();
    }

    /**
     * The price list is the only filter not saved when it changes, so it is written to its
     * preference before the request is built.
     */
    @Click(R.id.btnSeeAllRestaurants)
    void seeAllRestaurant() {
        setPriceRangeToSharedPref(mListSelectedPriceRange);
        finishAndApply();
    }

    @Click(R.id.viewSelectNeighborhood)
    void viewSelectNeighborhoodClicked() {
        // The map's values are copied into an ArrayList, which is Serializable, for the extra. The
        // stored choice goes along as the initial value.
        List<String> valueList = new ArrayList<>(PlacesInitApiResponse.getResult()
                .getNeighborhoods()
                .values());

        Intent intent = new Intent(PlacesFilterActivity.this, InnerFilterActivity_.class);
        intent.putExtra("INNER_FILTER_TITLE", getResources().getString(R.string.neighborhood));
        intent.putExtra("INNER_FILTER_VALUES", (Serializable) valueList);
        intent.putExtra("INNER_FILTER_INITIAL_VALUES", PreferenceManager.readPreference(this, "PREF_FILTER_NEIBORHOOD"));
        // onActivityResult ignores request code 1 and tells the four option screens apart only by
        // the title the child sends back.
        startActivityForResult(intent, 1);

        overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    @Click(R.id.viewSelectCuisine)
    void selectCuisine() {
        // Same launch as the neighborhood row, using the cuisine map, title and preference; the
        // features and styles rows below follow the same pattern.
        List<String> valueList = new ArrayList<>(PlacesInitApiResponse.getResult()
                .getCuisines().values());

        Intent intent = new Intent(PlacesFilterActivity.this, InnerFilterActivity_.class);
        intent.putExtra("INNER_FILTER_TITLE", getResources().getString(R.string.cuisine));
        intent.putExtra("INNER_FILTER_VALUES", (Serializable) valueList);
        intent.putExtra("INNER_FILTER_INITIAL_VALUES", PreferenceManager.readPreference(this, "PREF_FILTER_CUISINE"));
        startActivityForResult(intent, 1);

        overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    @Click(R.id.viewSelectFeatures)
    void selectFeatures() {
        List<String> valueList = new ArrayList<>(PlacesInitApiResponse.getResult()
                .getFeatures().values());

        Intent intent = new Intent(PlacesFilterActivity.this, InnerFilterActivity_.class);
        intent.putExtra("INNER_FILTER_TITLE", getResources().getString(R.string.features));
        intent.putExtra("INNER_FILTER_VALUES", (Serializable) valueList);
        intent.putExtra("INNER_FILTER_INITIAL_VALUES", PreferenceManager.readPreference(this, "PREF_FILTER_FEATURES"));
        startActivityForResult(intent, 1);

        overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    @Click(R.id.viewSelectStyles)
    void selectStyles() {
        List<String> valueList = new ArrayList<>(PlacesInitApiResponse.getResult()
                .getStyles().values());

        Intent intent = new Intent(PlacesFilterActivity.this, InnerFilterActivity_.class);
        intent.putExtra("INNER_FILTER_TITLE", getResources().getString(R.string.styles));
        intent.putExtra("INNER_FILTER_VALUES", (Serializable) valueList);
        intent.putExtra("INNER_FILTER_INITIAL_VALUES", PreferenceManager.readPreference(this, "PREF_FILTER_STYLES"));
        startActivityForResult(intent, 1);

        overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 1 with data means the child returned a selection, which is stored under
        // the preference that the returned title names. The data must carry INNER_FILTER_TITLE,
        // since a switch on a null String throws NullPointerException. A title that matches none
        // of the four literal names changes nothing.
        if (resultCode == 1 && data != null) {
            Bundle bundle = data.getExtras();

            switch (bundle.getString("INNER_FILTER_TITLE")) {
                case "Neighborhood":
                    PreferenceManager.savePreference(this,
                            "PREF_FILTER_NEIBORHOOD",
                            bundle.getString("INNER_FILTER_SELECTED_VALUE"));
                    break;
                case "Cuisine":
                    PreferenceManager.savePreference(this,
                            "PREF_FILTER_CUISINE",
                            bundle.getString("INNER_FILTER_SELECTED_VALUE"));
                    break;
                case "Features":
                    PreferenceManager.savePreference(this,
                            "PREF_FILTER_FEATURES",
                            bundle.getString("INNER_FILTER_SELECTED_VALUE"));
                    break;
                case "Styles":
                    PreferenceManager.savePreference(this,
                            "PREF_FILTER_STYLES",
                            bundle.getString("INNER_FILTER_SELECTED_VALUE"));
                    break;

            }
        }
        // Checked whatever the result code is: on return from the permission settings screen,
        // distanceSort runs again if the location permission is now granted.
        if(requestCode == Constants.PERMISSION_REQUEST_SETTING){
            if(UtilSinglePermission.checkPermissionGranted(mContext,Manifest.permission.ACCESS_FINE_LOCATION)){
               distanceSort();
            }
        }
        // Redraws the controls on every return, since any branch above may have changed the stored
        // filters. The price buttons change only mListSelectedPriceRange, so their choice is stored
        // first and the list emptied: the redraw refills both from the preference.
        setPriceRangeToSharedPref(mListSelectedPriceRange);
        mListSelectedPriceRange.clear();
        fillSelection();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The preferences are restored and the result set before super.onBackPressed() runs.
        finishAndDiscard();
        super.onBackPressed();
    }

    private void finishAndApply() {
        // The event is logged before the request, so it is recorded even when the request then
        // fails.
        FacebookEventManager.logEvent(this,"use filters");

        getFilteredPlaces();
    }

    /**
     * Showing the progress bar always hides the main layout. Hiding the bar shows the layout again
     * only when asked, which lets a successful request keep the form hidden while the activity
     * finishes.
     */
    private void showProgress(boolean show, boolean showMainLayout){
        if (show){
            progressBar.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
        }else {
            if (showMainLayout) {
                mainLayout.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    public void getFilteredPlaces(){

        showProgress(true,true);

        // A new Retrofit client with the Gson converter is built for each apply.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        String userDistanceLat = PreferenceManager.readPreference(this, "PREF_USER_LOCATION_LAT");
        String userDistanceLong = PreferenceManager.readPreference(this, "PREF_USER_LOCATION_LONG");

        // Both coordinates are set to null only when both are empty; if just one is empty, both
        // are sent as they are.
        if(TextUtils.isEmpty(userDistanceLat) && TextUtils.isEmpty(userDistanceLong)){
            userDistanceLat = null;
            userDistanceLong = null;
        }

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<PlacesPageApiResponse> call = service.getPageRestaurantsOfSelectedCity(
                PreferenceManager.readPreference(this, "PREF_SELECTED_CITY_ID"),
                "0",
                "20",
                PlacesFiltersManager.getSortType(this),
                PlacesFiltersManager.getCuisineFilter(this),
                PlacesFiltersManager.getNeighborhoodFilter(this),
                PlacesFiltersManager.getFeaturesFilter(this),
                PlacesFiltersManager.getStylesFilter(this),
                PlacesFiltersManager.getPriceRangeFilter(this),
                PlacesFiltersManager.hasExclusivePromotions(this),
                PlacesFiltersManager.hasRedeemPoints(this),
                userDistanceLat,
                userDistanceLong,
                null);

        // Recorded before enqueueing, so stopping the activity while the request is in flight
        // cancels it.
        apiCalls.add(call);
        call.enqueue(new Callback<PlacesPageApiResponse>() {
            @Override
            public void onResponse(Response<PlacesPageApiResponse> response, Retrofit retrofit) {
                // A null body, for example from an unsuccessful HTTP status, takes the else
                // branch: an error toast, after which the form is shown again.
                if (response.body() != null) {
                    if(!mIsFilterByCollectionActivity) {
                        // A new empty list replaces the cache before it is filled, so places from
                        // earlier filters do not remain. Any exception while copying, such as a
                        // null result or place list, is swallowed, leaving the places copied up to
                        // that point.
                        List<PlaceSummaryInList> listCityPlaces = new ArrayList<>();
                        CacheManagerUpdated.getInstance().setLoadedCityPlaces(listCityPlaces);
                        try {
                            for (PlaceSummaryInList place : response.body().getResult().getPlaces()) {
                                CacheManagerUpdated.getInstance().getLoadedCityPlaces().add(place);
                            }
                        } catch (Exception e) {

                        }
                    }

                    // The analytics helpers read the saved preferences and the current switch
                    // states, so they record exactly what was applied.
                    addFilterEventToCleverTap();
                    addSortingUsedToCleverTap();
                    addDiscountsOnlyToCleverTap();

                    // The collection path finishes with the refresh result and returns early,
                    // after hiding the progress bar without bringing the form back.
                    if(mIsFilterByCollectionActivity){
                        goToCollectionActivityUpdated();
                        showProgress(false,false);
                        return;
                    }
                    Intent intent = new Intent(PlacesFilterActivity.this, MainActivity_.class);
                    // Result code 2 marks applied filters for the caller; finishAndDiscard uses 3
                    // for discarded ones.
                    setResult(2, intent);
                    finish();
                    overridePendingTransition(R.anim.slide_out_up, R.anim.no_change);
                } else {
                    Toast.makeText(PlacesFilterActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
                // On success this runs after finish() and passes false, so the form stays hidden;
                // after an error it passes true and the form reappears.
                showProgress(false, response.body() == null);

            }

            @Override
            public void onFailure(Throwable t) {
                // An unknown host, a timeout, or a SocketException whose message equals the
                // socket_timeout string shows the no-connectivity toast. Any other SocketException
                // shows nothing, and every other failure shows the generic error. The form is
                // always shown again.
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(PlacesFilterActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (!(t instanceof SocketException)) {
                    Toast.makeText(PlacesFilterActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
                showProgress(false,true);
            }
        });
    }

    /**
     * The intent carries no extras, so the caller receives only the result code. setResult runs
     * before finish so the code reaches the caller.
     */
    private void goToCollectionActivityUpdated(){
        Intent intent = new Intent(PlacesFilterActivity.this, CollectionActivityUpdated.class);
        setResult(Constants.REFRESH_DISCOVER_ITEM_OF_LIST, intent);
        overridePendingTransition(R.anim.slide_out_up, R.anim.no_change);
        finish();
    }

    /**
     * Called from both the up arrow and back. The result code depends on the caller type, but the
     * restore happens in both cases.
     */
    private void finishAndDiscard() {
        discardChanges();
        if(mIsFilterByCollectionActivity){
            goToCollectionActivityUpdated();
        }else {
            Intent intent = new Intent(PlacesFilterActivity.this, MainActivity_.class);
            setResult(3, intent);
            overridePendingTransition(R.anim.slide_out_up, R.anim.no_change);
            finish();
        }
    }

    /**
     * Writes back all eight snapshot values taken in onCreate, which undoes every change saved
     * while the screen was open.
     */
    private void discardChanges(){
        PreferenceManager.savePreference(this, "PREF_FILTER_NEIBORHOOD", neighborhoodBackUp);
        PreferenceManager.savePreference(this, "PREF_FILTER_CUISINE", cuisineBackUp);
        PreferenceManager.savePreference(this, "PREF_FILTER_FEATURES", featureBackUp);
        PreferenceManager.savePreference(this, "PREF_FILTER_STYLES", styleBackUp);
        PreferenceManager.savePreference(this, "PREF_FILTER_PRICE_RANGE", priceRangeBackUp);
        PreferenceManager.savePreference(this, "PREF_FILTER_SORT", sortByBackUp);
        PreferenceManager.savePreference(mContext, "PREF_FILTER_EXCLUSIVE_PROMOTIONS_ONLY", mExclusivePromo);
        PreferenceManager.savePreference(mContext, "PREF_FILTER_REDEEM_POINTS_ONLY", mRedeemPoints);
    }

    /**
     * Every list filter that is not "All" sends one event with the filter name, its stored value
     * and the page name. nameEvent and value are reassigned inside each block, so no value carries
     * over from one filter to the next.
     */
    private void addFilterEventToCleverTap(){

        String pageName = getResources().getString(R.string.restaurants_filter);
        String nameEvent = "", value = "";
        if (!PreferenceManager.readPreference(this, "PREF_FILTER_NEIBORHOOD").equals("All")) {
            nameEvent = "neighborhood filter";
            value = PreferenceManager.readPreference(this, "PREF_FILTER_NEIBORHOOD");

            addClevertapFilter(nameEvent, value, pageName);
        }
        if (!PreferenceManager.readPreference(this, "PREF_FILTER_FEATURES").equals("All")) {
            nameEvent = "features filter";
            value = PreferenceManager.readPreference(this, "PREF_FILTER_FEATURES");
            addClevertapFilter(nameEvent, value, pageName);
        }
        if (!PreferenceManager.readPreference(this, "PREF_FILTER_CUISINE").equals("All")) {
            nameEvent = "cuisine filter";
            value = PreferenceManager.readPreference(this, "PREF_FILTER_CUISINE");
            addClevertapFilter(nameEvent, value, pageName);

            // Cuisine is the only list filter that also sends a second event through the
            // install-tracking manager.
            AdjustManager.addEvent(nameEvent, "YOUR_ADJUST_EVENT_TOKEN_CUISINE_FILTER");
        }
        if (!PreferenceManager.readPreference(this, "PREF_FILTER_STYLES").equals("All")) {
            nameEvent = "styles filter";
            value = PreferenceManager.readPreference(this, "PREF_FILTER_STYLES");
            addClevertapFilter(nameEvent, value, pageName);
        }
        // The price also has to be non-empty, because applying with no price selected stores "".
        if(!PreferenceManager.readPreference(this, "PREF_FILTER_PRICE_RANGE").equals("All") &&
                !PreferenceManager.readPreference(this, "PREF_FILTER_PRICE_RANGE").equals("")){
            nameEvent = "price filter";
            value = PreferenceManager.readPreference(this, "PREF_FILTER_PRICE_RANGE");
            addClevertapFilter(nameEvent, value, pageName);
        }
    }

    /**
     * An empty filter name sends nothing. A null or empty value leaves out the "feature name"
     * entry, while the selected city id is always added.
     */
    private void addClevertapFilter(String filterName,String value,String pageName){
        if (! filterName.equals("")) {
            HashMap<String, Object> prodViewedAction = new HashMap<>();
            prodViewedAction.put("page name", pageName);

            if(value != null) {
                if (! value.equals("")) {
                    prodViewedAction.put("feature name", value);
                }
            }
            prodViewedAction.put("city_id", PreferenceManager.readPreference(this,"PREF_SELECTED_CITY_ID"));
            CleverTapManager.pushEvent(PlacesFilterActivity.this,prodViewedAction, filterName);
        }
    }

    private void addSortingUsedToCleverTap () {
        // Skips the "0" default and the empty value, so the event fires only after a sort button
        // has saved a real choice.
        if (! PreferenceManager.readPreference(this, "PREF_FILTER_SORT").equals("0")
                && !PreferenceManager.readPreference(this, "PREF_FILTER_SORT").equals("")) {
            String value = PreferenceManager.readPreference(this, "PREF_FILTER_SORT");
            HashMap<String, Object> prodViewedAction = new HashMap<>();
            prodViewedAction.put("list name", value);
            prodViewedAction.put("city_id", PreferenceManager.readPreference(this, "PREF_SELECTED_CITY_ID"));
            CleverTapManager.pushEvent(PlacesFilterActivity.this,prodViewedAction, "sorting used");

            AdjustManager.addEvent("sorting used", "YOUR_ADJUST_EVENT_TOKEN_SORTING_USED");
        }
    }

    private void addDiscountsOnlyToCleverTap() {
        // Reads the switches themselves instead of their preferences; on this path the two always
        // agree, because each change is saved at once.
        if (mSwitchExclusiveOffers.isChecked()) {
            HashMap<String, Object> prodViewedAction = new HashMap<>();
            prodViewedAction.put("list name", mPlaceListName);
            CleverTapManager.pushEvent(PlacesFilterActivity.this, prodViewedAction, "discounts only filter");

            AdjustManager.addEvent("discounts only filter", "YOUR_ADJUST_EVENT_TOKEN_DISCOUNTS_ONLY");
        }

        if (mSwitchRedeemPoints.isChecked()) {
            HashMap<String, Object> prodViewedAction = new HashMap<>();
            prodViewedAction.put("list name", mPlaceListName);
            CleverTapManager.pushEvent(PlacesFilterActivity.this, prodViewedAction,
                    "where to redeem my points filter");
        }
    }

    /**
     * Every call is cancelled, including ones that have already finished, and the list is then
     * emptied so it does not grow across visits.
     */
    private void cancelActiveApiCalls() {
        for (Call call : apiCalls) {
            call.cancel();
        }
        apiCalls.clear();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Runs from both onStop and onDestroy; the second pass finds an empty list.
        cancelActiveApiCalls();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        cancelActiveApiCalls();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the grant results to the permission helper together with this activity as its
        // callback. It passes the same custom request code used in addPermissionUserLocation and
        // the settings request code that onActivityResult checks for.
        new UtilSinglePermission(mContext)
                .setGrantResultsArray(grantResults)
                .setRequestCode(requestCode)
                .setCustomRequestCode(Constants.PERMISSION_CALLBACK_CONSTANT)
                .setNameManifestPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .setTitleDialog(getString(R.string.text_permission_title_location))
                .setMessageBodyDialog(getString(R.string.text_permission_location))
                .setPermissionName(getString(R.string.text_location))
                .setCustomRequestPermissionSetting(Constants.PERMISSION_REQUEST_SETTING)
                .setPermissionCallBack(this)
                .checkOnRequestPermissionsResult();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onPermissionGranted() {
        // Checks the permission again before rerunning distanceSort, which now takes its granted
        // branch and saves the distance sort.
        if(UtilSinglePermission.checkPermissionGranted(mContext,Manifest.permission.ACCESS_FINE_LOCATION)){
            distanceSort();
        }
    }
}
