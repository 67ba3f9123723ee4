/*
 * Runs the app's launch sequence: it works out the user's city, preloads that city's data into
 * CacheManagerUpdated, and then opens MainActivity_ and finishes itself. The city comes from a
 * stored latitude and longitude reverse-geocoded with Geocoder or, when none is stored, from a
 * city-lookup endpoint; a name matching an active city selects it, and otherwise a city-picker
 * fragment is shown that calls back through goToHomeActivity. From there each Retrofit callback
 * starts the next request in turn: places init, promotions, collections, one page of places
 * (filtered when a home deep link is present), then goToMainScreen. goToMainScreen may first show
 * a loyalty onboarding fragment that returns through endOnboarding, and for a user with an auth
 * token it fetches loyalty points before launching. Every call enqueued here is tracked in
 * apiCalls and cancelled in onStop and onDestroy, and onStart starts the chain again from the
 * location check.
 */
package com.brirorel.android.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.brirorel.android.BranchCustomObjects.HomeDeepLinkParams;
import com.brirorel.android.BranchCustomObjects.PlaceDetailsDeepLinkParams;
import com.brirorel.android.R;
import com.brirorel.android.Util.CustomViews.CustomSocketTimeOut;
import com.brirorel.android.Util.CustomViews.Utils;
import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.Util.GpsUtil;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.Util.UserPropertiesUtil;
import com.brirorel.android.api.objects.CountryCity;
import com.brirorel.android.api.objects.PlaceSummaryInList;
import com.brirorel.android.api.objects.UserBean;
import com.brirorel.android.api.response.CityApiResponse;
import com.brirorel.android.api.response.CollectionsApiResponse;
import com.brirorel.android.api.response.ConnectApiResponse;
import com.brirorel.android.api.response.CountryCityApiResponse;
import com.brirorel.android.api.response.LoyaltyAvailablePointsApiResponse;
import com.brirorel.android.api.response.PlacesInitApiResponse;
import com.brirorel.android.api.response.PlacesPageApiResponse;
import com.brirorel.android.api.response.PromotionsApiResponse;
import com.brirorel.android.constants.Constants;
import com.brirorel.android.fragment.HomeFragment;
import com.brirorel.android.fragment.LoyaltyOnboardingFragment;
import com.brirorel.android.interfaces.CallBackSocketTimeOut;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.interfaces.StartupActivityCommunicator;
import com.brirorel.android.manager.AdjustManager;
import com.brirorel.android.manager.ApplicationFragmentManager;
import com.brirorel.android.manager.BranchManager;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.CityManager;
import com.brirorel.android.manager.FacebookEventManager;
import com.brirorel.android.manager.LoadCitySearchDataManager;
import com.brirorel.android.manager.PlacesFiltersManager;
import com.brirorel.android.manager.PlacesManager;
import com.brirorel.android.manager.PreferenceManager;
import com.brirorel.android.manager.PromotionsFilterManager;
import com.brirorel.android.manager.SelectAvailabilityManager;
import com.brirorel.android.manager.UserProfileManager;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

@EActivity(R.layout.activity_startup)
public class StartupActivity extends AppCompatActivity implements StartupActivityCommunicator, CallBackSocketTimeOut {
    public static boolean goToReferralAfterRegistration = false;
    /**
     * Process-wide cache singleton, taken once in onCreate. The request callbacks store each
     * response in it for later screens, and the deep-link filter helpers read the places-init
     * response back through getInstance.
     */
    private CacheManagerUpdated cacheManagerUpdated;
    /**
     * Set by showSelectCityFragment and removed in goToHomeActivity so the picker leaves the
     * screen once a city is chosen; it stays null when the picker was never shown, and the removal
     * is then skipped.
     */
    private Fragment selectCityFragment;
    /**
     * Stays null unless onboarding ends through endOnboarding; launchActivity passes it on as the
     * SELECTED_MENU_ITEM extra either way.
     */
    private Integer selectedMenuItem;
    private LoyaltyOnboardingFragment loyaltyOnboardingFragment;
    @ViewById(R.id.logoImg)
    ImageView logoImg;
    @ViewById(R.id.mainLayout)
    RelativeLayout mMainLayout;
    /**
     * Connection-error view: setCustomSocketTimeOut configures it and hides it,
     * setHideViewIfNoConnection swaps it with mMainLayout, and its try-again action calls back
     * onClickTryAgainIfSocketTimeOut.
     */
    @ViewById(R.id.custom_socket_timeout_start_activity)
    CustomSocketTimeOut mCustomSocketTimeOut;

    /**
     * Work done once per instance, before any view is injected: analytics events, a background
     * re-login when a durable token is stored, and a reset of place and promotion filters. The
     * city and data chain itself starts in onStart, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtils.setFullScreen(this);
        cacheManagerUpdated = CacheManagerUpdated.getInstance();
        FacebookEventManager.logEvent(this, "open app");
        AdjustManager.addEvent("launch_app");
        // An empty durable-token preference means there is no saved session, so no re-login
        // request is made. The comparison calls equals on the result, so readPreference must
        // return a non-null string for a missing key.
        if (!PreferenceManager.readPreference(this,
                "RO_PREF_DURABLE_TOKEN").equals("")) {

            reLoginUsingDurableToken();
        }

        // Filters and the places user location are cleared on every launch, before any places
        // request is built, so values from an earlier session do not reach this session's
        // requests.
        PlacesFiltersManager.clearAllFilters(this);
        PlacesFiltersManager.clearUserLocation(this);
        PromotionsFilterManager.clearAllFilters(this);
        PreferenceManager.savePreference(this, "SHOWN_AT_THIS_SESSION", "");
        new UserProfileManager(this).getUserProfileData();

    }


    /**
     * Reached through StartupActivityCommunicator once onboarding is over. goToMainScreen already
     * stored the current APP_VERSION before showing onboarding, so this second pass through it
     * skips onboarding and goes on to startMainActivity.
     */
    @Override
    public void endOnboarding(Integer selectedMenuItem) {
        this.mMainLayout.setVisibility(View.GONE);
        this.selectedMenuItem = selectedMenuItem;
        goToMainScreen();
    }

    /**
     * Runs on every start, including a return from the background after onStop cancelled all
     * pending calls. setCustomSocketTimeOut first resets the error view, then the location check
     * restarts the whole city and data chain from the beginning.
     */
    @Override
    public void onStart() {
        super.onStart();
        setCustomSocketTimeOut();
        checkLocationUser();
        UIUtils.deleteSharePhotoFromExternalStorage(this);
        UIUtils.countAppOpen(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent makes getIntent return this new intent, which onClickTryAgainIfSocketTimeOut
        // later starts again; the city lookup is then rerun for it.
        setIntent(intent);
        checkLocationUser();
    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    /**
     * Chooses how the city is found. With both coordinates stored, the name comes from reverse
     * geocoding on this thread and goes straight to the active-city match; an empty name from a
     * failed lookup ends at the city picker. Without them, GpsUtil is started and the server is
     * asked for the user's city.
     */
    private void checkLocationUser() {

        String setLocationLat = PreferenceManager.readPreference(this, "PREF_USER_LOCATION_LAT");
        String setLocationLong = PreferenceManager.readPreference(this, "PREF_USER_LOCATION_LONG");
        String detectedCity;
        // Both values must be non-empty; one without the other is handled as no stored location at
        // all.
        if (!(TextUtils.isEmpty(setLocationLat) )&&
                !(TextUtils.isEmpty(setLocationLong) ))  {
            detectedCity = handleNewLocation(setLocationLat, setLocationLong);
            getActiveCitiesWithoutSelectCityIfDetected(detectedCity);
        } else {
            GpsUtil.startGetLocation(StartupActivity.this);
            GpsUtil.startBroadCastLocation(this);
            getLocationFromOurAPI();

        }

    }

    private void getLocationFromOurAPI() {
        getUserCity();
    }


    /**
     * Asks the city-lookup endpoint for the user's city; this request alone uses
     * SELECT_CITY_END_POINT, every other one uses END_POINT. A successful body passes the returned
     * display name to the active-city match, and an unsuccessful body or an HTTP error status goes
     * to the city picker.
     */
    private void getUserCity() {
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.SELECT_CITY_END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Get an implementation
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        final Call<CityApiResponse> call = service.getUserCity();
        apiCalls.add(call);
        call.enqueue(new retrofit.Callback<CityApiResponse>() {
            @Override
            public void onResponse(Response<CityApiResponse> response, Retrofit retrofit) {
                // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices check
                // isFinishing alone; apart from that check both branches do the same work.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (isDestroyed() || isFinishing()) {
                        // The activity has become invalid
                        return;
                    }
                    if (response.body() != null) {
                        if (response.body().getSuccess()) {
                            getActiveCitiesWithoutSelectCityIfDetected(response.body().getResult().getDisplayName());
                        } else {
                            getActiveCitiesWithSelectCity();

                        }
                    } else if (!response.isSuccess()) {
                        getActiveCitiesWithSelectCity();
                    }
                } else {
                    if (isFinishing()) {
                        return;
                    }
                    if (response.body() != null) {
                        if (response.body().getSuccess()) {
                            getActiveCitiesWithoutSelectCityIfDetected(response.body().getResult().getDisplayName());
                        } else {
                            getActiveCitiesWithSelectCity();

                        }
                    } else if (!response.isSuccess()) {
                        getActiveCitiesWithSelectCity();
                    }
                }

            }

            @Override
            public void onFailure(Throwable t) {
                // A call that is no longer tracked was cancelled by onStop or onDestroy.
                if (!apiCalls.contains(call)) {
                    return;
                }
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (isDestroyed() || isFinishing()) {
                        // The activity has become invalid
                        return;
                    }
                    // Host lookup failures, timeouts and a SocketException whose message equals
                    // the socket_timeout string count as no connection and show the try-again view
                    // in place of the main layout; && binds tighter than ||, so the message test
                    // applies only to SocketException. Any other SocketException ends with nothing
                    // shown, and every other failure falls back to the city picker.
                    if (t instanceof UnknownHostException || t instanceof SocketTimeoutException
                            || t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())) {
                        setHideViewIfNoConnection(View.GONE, View.VISIBLE);
                    } else if (!(t instanceof SocketException)) {
                        System.out.println("trace   " + t.toString());
                        getActiveCitiesWithSelectCity();
                    }
                } else {
                    if (isFinishing()) {
                        return;
                    }
                    if (t instanceof UnknownHostException || t instanceof SocketTimeoutException
                            || t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())) {
                        setHideViewIfNoConnection(View.GONE, View.VISIBLE);
                    } else if (!(t instanceof SocketException)) {
                        System.out.println("trace   " + t.toString());
                        getActiveCitiesWithSelectCity();
                    }
                }

            }
        });
    }

    /**
     * Parses the stored strings as doubles and reverse-geocodes them, returning an empty string
     * when either one is empty. For example "30.5" and "31.25" become 30.5 and 31.25 and are
     * passed to findCity.
     */
    private String handleNewLocation(String locLatitude, String locLongitude) {

        String selectedCity = "";

        if (!TextUtils.isEmpty(locLatitude) && !TextUtils.isEmpty(locLongitude)) {

            double latitude = Double.parseDouble(locLatitude);
            double longitude = Double.parseDouble(locLongitude);
            selectedCity = findCity(latitude, longitude);
        }
        return selectedCity;
    }

    /**
     * Requests at most one address for the point. That address's locality is preferred, and when
     * it is null or empty the admin area is used instead, which may itself be null. An
     * IOException, a null list or no address returns the empty string; both empty and null names
     * are handled by the test in getActiveCitiesWithoutSelectCityIfDetected.
     */
    private String findCity(double latitude, double longitude) {

        Geocoder geocoder;

        List<Address> addresses;
        geocoder = new Geocoder(this, Locale.getDefault());

        String tempCity = "";
        try {

            addresses = geocoder.getFromLocation(latitude, longitude, 1);// 1 num of possible location returned
            if (addresses != null && addresses.size() > 0) {
                tempCity = addresses.get(0).getLocality();
                if (tempCity == null || tempCity.equals("")) {
                    tempCity = addresses.get(0).getAdminArea();
                }
            }

        } catch (IOException e) {
            return tempCity;
        }

        return tempCity;
    }

    /**
     * Exchanges the stored durable token for a fresh session. Nothing in the startup chain waits
     * for this call, so goToMainScreen and startMainActivity act on whichever RO_PREF_AUTH_TOKEN
     * value is stored at the moment they run.
     */
    private void reLoginUsingDurableToken() {
        // Use the API interface and Retrofit builder to generate a Retrofit Service
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();


        // Get an implementation
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<ConnectApiResponse> call = service.reLoginUsingDurableToken(PreferenceManager.readPreference(this,
                "RO_PREF_DURABLE_TOKEN"));
        apiCalls.add(call);
        call.enqueue(new retrofit.Callback<ConnectApiResponse>() {
            @Override
            public void onResponse(Response<ConnectApiResponse> response, Retrofit retrofit) {
                // Only a non-null body whose success flag is true keeps the session; a false flag
                // or a null body, such as from an HTTP error status, clears the logged-in
                // preferences.
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        // Store recieved user data
                        storeUserData(response.body());
                        sendUserPropertiesToCleverTap(StartupActivity.this, response);

                    } else {
                        PreferenceManager.clearLoggedInUserPreferences(StartupActivity.this);
                    }
                } else {
                    PreferenceManager.clearLoggedInUserPreferences(StartupActivity.this);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Logged-in preferences are cleared on a failure that is not a network error or
                // cancellation, as well as on an unsuccessful or empty response.
                if (!(t instanceof IOException)) {
                    PreferenceManager.clearLoggedInUserPreferences(StartupActivity.this);
                }
                System.out.println("trace   " + t.toString());
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException
                        || t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())) {
                    Toast.makeText(StartupActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (!(t instanceof SocketException)) {
                    Toast.makeText(StartupActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Reads the token and user type from the response result and hands them to UserPropertiesUtil;
     * it is called only after the body was found non-null and successful.
     */
    private void sendUserPropertiesToCleverTap(Context context, Response<ConnectApiResponse> response) {
        UserBean userBean = response.body().getResult();
        UserPropertiesUtil.getUserPropertiesResponseCall(context, userBean.getToken(), userBean.getUserType());
    }

    /**
     * Writes the new session to preferences: the login time as DateTime.now().toString() in ISO
     * form, the durable token used on the next launch, the auth token that goToMainScreen and
     * startMainActivity test, and profile fields. Numeric fields are prefixed with "" so they are
     * stored as strings.
     */
    private void storeUserData(ConnectApiResponse connectApiResponse) {
        PreferenceManager.savePreference(this, "PREF_TOKEN_LAST_DATE", DateTime.now().toString());
        PreferenceManager.savePreference(this, "RO_PREF_DURABLE_TOKEN", connectApiResponse.getResult().getDurableToken());
        PreferenceManager.savePreference(this, "RO_PREF_AUTH_TOKEN", connectApiResponse.getResult().getToken());
        PreferenceManager.savePreference(this, "RO_PREF_LOGGED_IN_EMAIL", connectApiResponse.getResult().getEmail());
        PreferenceManager.savePreference(this, "RO_PREF_LOGGED_IN_PHONE", "" + connectApiResponse.getResult().getPhone());
        Utils.saveFirstAndLastName(this, connectApiResponse.getResult().getName());

        PreferenceManager.savePreference(this, "RO_PREF_LOGGED_IN_COUNTRY_ID", "" + connectApiResponse.getResult().getCountryId());
        PreferenceManager.savePreference(this, "RO_PREF_LOGGED_IN_ISO_CODE", "" + connectApiResponse.getResult().getCountryIso2());
        PreferenceManager.savePreference(this, "RO_PREF_LOGGED_IN_COUNTRY_CODE", "" + connectApiResponse.getResult().getCountryCode());
        PreferenceManager.savePreference(this, "PREF_LOGGED_IN_IMAGE_URL", connectApiResponse.getResult().getImage());

        // Date of birth is converted to dateApiFormat and gender is written only when present, so
        // an absent value leaves whatever was stored under that key before.
        if (connectApiResponse.getResult().getDob() != null)
            PreferenceManager.savePreference(this, "PREF_LOGGED_IN_DOB", DateTimeUtil.getLocalDate(connectApiResponse.getResult().getDob()).toString(DateTimeUtil.dateApiFormat));

        if (connectApiResponse.getResult().getGender() != null)
            PreferenceManager.savePreference(this, "PREF_LOGGED_IN_GENDER", "" + connectApiResponse.getResult().getGender());
    }

    /**
     * Entry into the data chain. The detected-city path stores PREF_SELECTED_CITY_ID before
     * calling this, and every request after this point reads that preference to pick the city.
     */
    @Override
    public void goToHomeActivity() {
        if (selectCityFragment != null) {
            // commitAllowingStateLoss lets the removal go through even when the activity state has
            // already been saved, at the cost of the removal not being kept if that state is
            // restored.
            getSupportFragmentManager().beginTransaction().remove(selectCityFragment).commitAllowingStateLoss();
        }

        LoadCitySearchDataManager.loadSearchData(this, PreferenceManager.readPreference(this, "PREF_SELECTED_CITY_ID"));

        getPlacesInit();
    }

    /**
     * First request of the data chain, with 60-second read and connect timeouts. On success it
     * stores the images prefix, stores the referral currency and amount when a referral map is
     * present, caches the response and starts the promotions request. An unsuccessful body shows
     * its error text and ends the chain; a null body ends it with nothing shown.
     */
    private void getPlacesInit() {

        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(60L, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(60L, TimeUnit.SECONDS);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<PlacesInitApiResponse> call = service.selectedCityPlacesInit(
                PreferenceManager.readPreference(StartupActivity.this,
                        "PREF_SELECTED_CITY_ID"));
        apiCalls.add(call);

        call.enqueue(new retrofit.Callback<PlacesInitApiResponse>() {
            @Override
            public void onResponse(Response<PlacesInitApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        PreferenceManager.savePreference(StartupActivity.this, "PREF_IMAGES_PREFIX", response.body().getResult().getImagePrefix());

                        if (response.body().getResult().getReferral() != null) {
                            PreferenceManager.savePreference(StartupActivity.this,
                                    "PREF_REFERRAL_AMOUNT_CURRENCY", response.body().getResult().getReferral().get(getString(R.string.text_referral_rewardCurrency)));
                            PreferenceManager.savePreference(StartupActivity.this, "PREF_REFERRAL_AMOUNT", response.body().getResult().getReferral().get(getString(R.string.text_referral_rewardAmount)));
                        }
                        // Cached before the chain moves on so that applyHomeDeepLink, reached
                        // later, finds the cuisines, neighborhoods and features maps its save
                        // helpers look ids up in.
                        cacheManagerUpdated.setPlacesInitApiResponse(response.body());
                        getPromotionsOfSelectedCity(StartupActivity.this);
                    } else {
                        Toast.makeText(StartupActivity.this, response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                System.out.println("trace   " + t.toString());

                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException
                        || t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())) {
                    Toast.makeText(StartupActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (!(t instanceof SocketException)) {
                    Toast.makeText(StartupActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Make api call
     */
    private void getPageRestaurantsOfSelectedCity() {
        // Unfiltered page fetch, used when no home deep link is present. Its read and connect
        // timeouts are 800 seconds, far longer than the 60 seconds used for the init, promotions
        // and collections requests.
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(800L, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(800L, TimeUnit.SECONDS);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        // pageNumber is read and then incremented, so after the reset in the collections callback
        // this request asks for page "0" of size "20" and leaves the counter at 1 for the next
        // page. Only the exclusive-promotions and redeem-points filters are sent; every other
        // filter slot is null.
        Call<PlacesPageApiResponse> call = service.getPageRestaurantsOfSelectedCity(
                PreferenceManager.readPreference(StartupActivity.this,
                        "PREF_SELECTED_CITY_ID"),
                "" + PlacesManager.pageNumber++,
                "20",
                null,
                null,
                null,
                null,
                null,
                null,
                PlacesFiltersManager.hasExclusivePromotions(this),
                PlacesFiltersManager.hasRedeemPoints(this),
                null, null, null);
        apiCalls.add(call);
        call.enqueue(new retrofit.Callback<PlacesPageApiResponse>() {
            @Override
            public void onResponse(Response<PlacesPageApiResponse> response, Retrofit retrofit) {
                // Only isFinishing is checked here; a null result skips both the caching and the
                // move to the main screen.
                if (!isFinishing() && response.body() != null) {
                    if (response.body().getResult() != null) {
                        for (PlaceSummaryInList place : response.body().getResult().getPlaces()) {
                            // Places are appended to the cached list, emptied in the
                            // collections callback.
                            cacheManagerUpdated.getLoadedCityPlaces().add(place);
                        }
                        // Navigation follows once the page has been appended, and an empty places
                        // list still goes on to the main screen.
                        goToMainScreen();
                    }

                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (!isFinishing()) {
                    System.out.println("trace   " + t.toString());
                    if (t instanceof UnknownHostException || t instanceof SocketTimeoutException
                            || t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())) {
                        Toast.makeText(StartupActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                    } else if (!(t instanceof SocketException)) {
                        Toast.makeText(StartupActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
    }

    /**
     * Gate before leaving. Onboarding is shown only when the stored APP_VERSION differs from the
     * value from UIUtils.getAppVersion and no auth token is stored. The version is saved first so
     * the next call passes the gate: a logged-out user on a new version sees onboarding once, and
     * a user with a stored auth token skips it.
     */
    public void goToMainScreen() {
        String packageName = UIUtils.getAppVersion(this);
        if (!PreferenceManager.readPreference(this,
                "APP_VERSION").equals(packageName) &&
                PreferenceManager.readPreference(this,
                        "RO_PREF_AUTH_TOKEN").equals("")) {
            PreferenceManager.savePreference(this, "APP_VERSION", packageName);
            this.mMainLayout.setVisibility(View.GONE);
            // The onboarding fragment goes into its own container while the main layout is hidden,
            // and the startup activity stays open until endOnboarding calls back.
            this.loyaltyOnboardingFragment = ApplicationFragmentManager.addLoyaltyOnboardingFragment(getSupportFragmentManager(), R.id.on_boarding_fragment_container);

            return;
        }
        startMainActivity();
    }

    /**
     * With an auth token stored, loyalty points are fetched first and launchActivity runs from
     * that request's callbacks; without one the launch is immediate.
     */
    private void startMainActivity() {
        if (!PreferenceManager.readPreference(this,
                "RO_PREF_AUTH_TOKEN").equals("")) {
            getLoyaltyAvailablePoints();
        } else {
            launchActivity();

        }
    }

    /**
     * Fetches the active cities, caches them for the picker and looks for one whose display name
     * equals detectedCity, ignoring case. The first match is stored as PREF_SELECTED_CITY_ID and
     * in CityManager, and goToHomeActivity starts the data chain; a null, empty or unmatched name
     * shows the picker instead. For example, a detected "paris" matches a city displayed as
     * "Paris".
     */
    public void getActiveCitiesWithoutSelectCityIfDetected(final String detectedCity) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);

        final Call<CountryCityApiResponse> call = service.getActiveCities();
        apiCalls.add(call);

        call.enqueue(new retrofit.Callback<CountryCityApiResponse>() {
            @Override
            public void onResponse(Response<CountryCityApiResponse> response, Retrofit retrofit) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (isDestroyed() || isFinishing()) {
                        // The activity has become invalid
                        return;
                    }
                    if (response.body() != null) {
                        // Cached before the loop because showSelectCityFragment builds the picker
                        // from this cached response rather than from the callback's body.
                        cacheManagerUpdated.setSelectedCountryCityApiResponse(response.body());
                        for (CountryCity city : response.body().getResult().getCities()) {
                            // The empty-name test sits inside the loop, so a blank name still
                            // walks every city and then falls through to the picker.
                            if (!(detectedCity == null || detectedCity.equals(""))) {
                                if (city.getDisplayName().equalsIgnoreCase(detectedCity)) {
                                    PreferenceManager.savePreference(StartupActivity.this, "PREF_SELECTED_CITY_ID", String.valueOf(city.getCityId()));
                                    CityManager.setSelectedCity(city);
                                    goToHomeActivity();
                                    return;
                                }
                            }
                        }

                        showSelectCityFragment();
                    }
                } else {
                    if (isFinishing()) {
                        return;
                    }
                    if (response.body() != null) {
                        cacheManagerUpdated.setSelectedCountryCityApiResponse(response.body());
                        for (CountryCity city : response.body().getResult().getCities()) {
                            if (!(detectedCity == null || detectedCity.equals(""))) {
                                if (city.getDisplayName().equalsIgnoreCase(detectedCity)) {
                                    PreferenceManager.savePreference(StartupActivity.this, "PREF_SELECTED_CITY_ID", String.valueOf(city.getCityId()));
                                    CityManager.setSelectedCity(city);
                                    goToHomeActivity();
                                    return;
                                }
                            }
                        }

                        showSelectCityFragment();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Here the two API branches differ: from API 17 on, a network failure shows the
                // try-again view, while older devices only get a no-connectivity toast.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (isDestroyed() || isFinishing()) {
                        // The activity has become invalid
                        return;
                    }
                    if (t instanceof UnknownHostException || t instanceof SocketTimeoutException
                            || t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())) {
                        setHideViewIfNoConnection(View.GONE, View.VISIBLE);
                    } else if (!(t instanceof SocketException)) {
                        Toast.makeText(StartupActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (isFinishing()) {
                        return;
                    }
                    if (t instanceof UnknownHostException || t instanceof SocketTimeoutException
                            || t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())) {
                        Toast.makeText(StartupActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                    } else if (!(t instanceof SocketException)) {
                        Toast.makeText(StartupActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
    }


    /**
     * Used when the city could not be determined: when a body arrives, the active cities are
     * cached and the picker is shown whatever the success flag says. A null body starts nothing,
     * and a failure only shows a toast.
     */
    private void getActiveCitiesWithSelectCity() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);

        final Call<CountryCityApiResponse> call = service.getActiveCities();
        apiCalls.add(call);
        call.enqueue(new retrofit.Callback<CountryCityApiResponse>() {
            @Override
            public void onResponse(Response<CountryCityApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    cacheManagerUpdated.setSelectedCountryCityApiResponse(response.body());
                    showSelectCityFragment();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException
                        || t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())) {
                    Toast.makeText(StartupActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (!(t instanceof SocketException)) {
                    Toast.makeText(StartupActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Builds the picker from the cached country and city response, so it must run after
     * setSelectedCountryCityApiResponse has stored one.
     */
    private void showSelectCityFragment() {
        selectCityFragment = ApplicationFragmentManager.
                addSelectCityFragment(getSupportFragmentManager(),
                        R.id.select_city_fragment_container, cacheManagerUpdated.
                                getSelectedCountryCityApiResponse(), ApplicationFragmentManager.FragmentAction.REPLACE);
    }

    /**
     * This method create connection with  Promotions of City api call
     */
    public void getPromotionsOfSelectedCity(Context context) {
        // Use the API interface and Retrofit builder to generate a Retrofit Service
        OkHttpClient okHttpClient = new OkHttpClient();
        // Second step of the chain: promotions for the selected city, page "0" of size "20", with
        // the date filter from PromotionsFilterManager. A non-null body is cached and the
        // collections request follows; unlike the places-init and collections steps, the success
        // flag is not checked here.
        okHttpClient.setReadTimeout(60L, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(60L, TimeUnit.SECONDS);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        // Get an implementation
        Call<PromotionsApiResponse> call = service.getPromotionsOfSelectedCity(
                PreferenceManager.readPreference(context,
                        "PREF_SELECTED_CITY_ID"),
                "0",
                "20",
                PromotionsFilterManager.getDateFilter(this),
                null,
                null,
                null,
                null,
                null,
                null,
                null
                );
        apiCalls.add(call);

        call.enqueue(new retrofit.Callback<PromotionsApiResponse>() {
            @Override
            public void onResponse(Response<PromotionsApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    cacheManagerUpdated.setSelectedPromotionsApiResponse(response.body());
                    getCollectionsOfSelectedCity();
                }
            }

            @Override
            public void onFailure(Throwable t) {

                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException
                        || t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())) {
                    Toast.makeText(StartupActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (!(t instanceof SocketException)) {
                    Toast.makeText(StartupActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    public void getCollectionsOfSelectedCity() {

        // Use the API interface and Retrofit builder to generate a Retrofit Service
        OkHttpClient okHttpClient = new OkHttpClient();
        // Third step: collections for the selected city, sent with the auth token, which is empty
        // when logged out, and the stored user coordinates, which are empty when none are stored.
        // All three are read once as the request is built, so values stored later are not used by
        // it.
        okHttpClient.setReadTimeout(60L, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(60L, TimeUnit.SECONDS);

        final String userLat = PreferenceManager.readPreference(this, "PREF_USER_LOCATION_LAT");
        final String userLng = PreferenceManager.readPreference(this, "PREF_USER_LOCATION_LONG");
        final String authToken = PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN");

        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);

        // Get an implementation
        Call<CollectionsApiResponse> call = service.getCollectionsOfSelectedCity(authToken,
                PreferenceManager.readPreference(StartupActivity.this,
                        "PREF_SELECTED_CITY_ID"),
                userLng, userLat,
                "2");
        apiCalls.add(call);

        call.enqueue(new retrofit.Callback<CollectionsApiResponse>() {
            @Override
            public void onResponse(Response<CollectionsApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    if (response.body().getSuccess()) {

                        cacheManagerUpdated.setSelectedCollectionsApiResponse(response.body());
                        // The page counter is reset before either branch, so both the filtered and
                        // the unfiltered first page request page 0; the places cached by an earlier
                        // start of this process go with it, or the first page would follow them.
                        PlacesManager.pageNumber = 0;
                        cacheManagerUpdated.clearPlaces();
                        BranchManager branchManager = BranchManager.getInstance();
                        // A home deep link replaces the plain first page with a filtered one. A
                        // restaurant-page link only presets date, time and covers in
                        // SelectAvailabilityManager before the plain page is fetched; any other
                        // state fetches the plain page alone.
                        if (branchManager.isHome()) {
                            applyHomeDeepLink();
                        } else {
                            if (branchManager.isRestaurantPage()) {
                                applyPlaceDeepLinkAvailabilityParameteres();
                            }
                            getPageRestaurantsOfSelectedCity();
                        }

                    } else {
                        Toast.makeText(StartupActivity.this, response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {

                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException
                        || t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())) {
                    Toast.makeText(StartupActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (!(t instanceof SocketException)) {
                    Toast.makeText(StartupActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    /**
     * Converts the stored deep-link parameters, through their string form, into HomeDeepLinkParams
     * with Gson and tidies them with removeExtraChar. The tab and the filter preferences are
     * written before getFilteredPlaces builds its request.
     */
    private void applyHomeDeepLink() {
        Gson gson = new Gson();
        HomeDeepLinkParams homeParams = gson.fromJson(BranchManager.getInstance().getBranchParameters().toString(), HomeDeepLinkParams.class);
        homeParams.removeExtraChar();
        selectHomeTab(homeParams);
        storeDeepLinkParams(homeParams);
        getFilteredPlaces();
    }

    static void applyPlaceDeepLinkAvailabilityParameteres() {
        // Same Gson conversion, into PlaceDetailsDeepLinkParams. Covers and time are copied as
        // they are, and the date is passed through DateTimeUtil.formatDate with the pattern "EEE
        // dd, MM yyyy" and dateApiFormat before it is stored.
        Gson gson = new Gson();
        PlaceDetailsDeepLinkParams placeDetailsDeepLinkParams = gson.fromJson(BranchManager.getInstance().getBranchParameters().toString(), PlaceDetailsDeepLinkParams.class);
        SelectAvailabilityManager.setCovers(placeDetailsDeepLinkParams.getAvailability_covers());
        SelectAvailabilityManager.setTime(placeDetailsDeepLinkParams.getAvailability_time());
        String availability_date = placeDetailsDeepLinkParams.getAvailability_date();
        String formatedDate = DateTimeUtil.formatDate(availability_date,
                "EEE dd, MM yyyy", DateTimeUtil.dateApiFormat);
        SelectAvailabilityManager.setDate(formatedDate);
    }

    /**
     * Maps the link's tab name to one of three page constants held in the static
     * HomeFragment.selectedTab. A tab name not listed here leaves selectedTab as it was.
     */
    private void selectHomeTab(HomeDeepLinkParams homeParams) {
        switch (homeParams.getTab()) {
            case "home_collections":
                HomeFragment.selectedTab = Constants.DISCOVER_PAGE_NUMBER;
                break;
            case "home_restaurants":
                HomeFragment.selectedTab = Constants.RESTAURANTS_PAGE_NUMBER;
                break;
            case "home_promotions":
                HomeFragment.selectedTab = Constants.PROMOTIONS_PAGE_NUMBER;
                break;
        }
    }

    /**
     * Availability values are always copied, even when the link leaves them out. Each id list
     * becomes a filter preference only when present, so a link without cuisines leaves
     * PREF_FILTER_CUISINE as it was.
     */
    private void storeDeepLinkParams(HomeDeepLinkParams homeParams) {
        SelectAvailabilityManager.setCovers(homeParams.getAvailability_covers());
        SelectAvailabilityManager.setTime(homeParams.getAvailability_time());
        String availability_date = homeParams.getAvailability_date();
        String formatedDate = DateTimeUtil.formatDate(availability_date,
                "EEE dd, MM yyyy", DateTimeUtil.dateApiFormat);
        SelectAvailabilityManager.setDate(formatedDate);
        if (!(homeParams.getCuisines_ids() == null)) {
            saveCuisinesPref(homeParams);
        }
        if (!(homeParams.getNeighborhoods_ids() == null)) {
            saveNeighborhoodPref(homeParams);
        }
        if (!(homeParams.getFeatures_ids() == null)) {
            saveFeaturesPref(homeParams);
        }
    }

    private void saveCuisinesPref(HomeDeepLinkParams homeParams) {
        String cuisines = "";
        // Deep-link ids come as a comma-separated list. Each trimmed id is looked up in the
        // cuisines map from the places-init response, and the value's toString is joined with
        // commas. For example, "3, 7" stores the values for keys "3" and "7" as "a,b". Any id
        // that is not a key of that map is skipped.
        for (String s : homeParams.getCuisines_ids().split(",")) {
            Object cuisine = CacheManagerUpdated.getInstance().getPlacesInitApiResponse().getResult().getCuisines().get(s.trim());
            if (cuisine != null) {
                cuisines += cuisine.toString() + ",";
            }
        }
        // Strips the trailing comma; when every id missed, the empty string is still written and
        // overwrites the earlier preference value.
        if (cuisines.equals("")) {
            cuisines = "";
        } else {
            cuisines = cuisines.substring(0, cuisines.length() - 1);
        }
        PreferenceManager.savePreference(this, "PREF_FILTER_CUISINE", cuisines);
    }

    /**
     * Same join as saveCuisinesPref, over the neighborhoods map into PREF_FILTER_NEIBORHOOD. For
     * example ids "4,9" where only "4" is a key store just that one value, with no comma.
     */
    private void saveNeighborhoodPref(HomeDeepLinkParams homeParams) {
        String neighborhood = "";
        for (String s : homeParams.getNeighborhoods_ids().split(",")) {
            Object neighborhoodValue = CacheManagerUpdated.getInstance().getPlacesInitApiResponse().getResult().getNeighborhoods().get(s.trim());
            if (neighborhoodValue != null) {
                neighborhood += neighborhoodValue.toString() + ",";
            }
        }
        if (neighborhood.equals("")) {
            neighborhood = "";
        } else {
            neighborhood = neighborhood.substring(0, neighborhood.length() - 1);
        }
        PreferenceManager.savePreference(this, "PREF_FILTER_NEIBORHOOD", neighborhood);
    }

    /**
     * Same join again over the features map, stored as PREF_FILTER_FEATURES.
     */
    private void saveFeaturesPref(HomeDeepLinkParams homeParams) {

        String features = "";
        for (String s : homeParams.getFeatures_ids().split(",")) {
            Object feature = CacheManagerUpdated.getInstance().getPlacesInitApiResponse().getResult().getFeatures().get(s.trim());
            if (feature != null) {
                features += feature.toString() + ",";
            }
        }
        if (features.equals("")) {
            features = "";
        } else {
            features = features.substring(0, features.length() - 1);
        }
        PreferenceManager.savePreference(this, "PREF_FILTER_FEATURES", features);
    }

    /**
     * Filtered first page for a home deep link: sort, cuisine, neighborhood, features, styles and
     * price range come from PlacesFiltersManager together with the two flags, and pageNumber goes
     * from 0 to 1 as in the unfiltered fetch. It uses a default OkHttp client, without the 60 or
     * 800-second timeouts set elsewhere.
     */
    public void getFilteredPlaces() {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        final Call<PlacesPageApiResponse> call = service.getPageRestaurantsOfSelectedCity(
                PreferenceManager.readPreference(this, "PREF_SELECTED_CITY_ID"),
                "" + PlacesManager.pageNumber++,
                "20",
                PlacesFiltersManager.getSortType(this),
                PlacesFiltersManager.getCuisineFilter(this),
                PlacesFiltersManager.getNeighborhoodFilter(this),
                PlacesFiltersManager.getFeaturesFilter(this),
                PlacesFiltersManager.getStylesFilter(this),
                PlacesFiltersManager.getPriceRangeFilter(this)
                ,
                PlacesFiltersManager.hasExclusivePromotions(this) ,
                PlacesFiltersManager.hasRedeemPoints(this),
                null, null,
                null
        );
        apiCalls.add(call);
        call.enqueue(new retrofit.Callback<PlacesPageApiResponse>() {
            @Override
            public void onResponse(Response<PlacesPageApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    // Unlike the unfiltered fetch, the cached list is replaced with a new one
                    // rather than appended to, so only this page's places remain.
                    cacheManagerUpdated.setLoadedCityPlaces(new ArrayList<PlaceSummaryInList>());
                    for (PlaceSummaryInList place : response.body().getResult().getPlaces()) {
                        cacheManagerUpdated.getLoadedCityPlaces().add(place);
                    }
                    goToMainScreen();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException
                        || t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())) {
                    Toast.makeText(StartupActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (!(t instanceof SocketException)) {
                    Toast.makeText(StartupActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Every request started here is added and stays until cancelActiveApiCalls empties the list.
     * The getUserCity and loyalty callbacks use membership to tell a cancelled call from a real
     * failure. Retrofit delivers callbacks on the Android main thread, so the list is only touched
     * from that thread.
     */
    private List<Call> apiCalls = new ArrayList<>();

    /**
     * Cancels on every stop, so moving to the background abandons the chain; onStart rebuilds it
     * from the location check.
     */
    @Override
    protected void onStop() {
        super.onStop();
        cancelActiveApiCalls();
    }
    @Override
    protected void onDestroy() {
        System.out.println("trace _ STARTUP _ DESTROY");
        super.onDestroy();
        cancelActiveApiCalls();
    }

    /**
     * Cancels and then clears, so a callback that arrives for one of these calls no longer finds
     * it in apiCalls.
     */
    private void cancelActiveApiCalls() {
        for (Call call : apiCalls) {
            call.cancel();
        }
        apiCalls.clear();
    }

    /**
     * Final step: starts MainActivity_ with CLEAR_TOP and NEW_TASK, passes selectedMenuItem and
     * calls CityManager.initialize() before starting it. finish removes this activity so Back from
     * the main screen does not return to it.
     */
    private void launchActivity() {
        Intent intent = new Intent(this, MainActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("SELECTED_MENU_ITEM", selectedMenuItem);
        CityManager.initialize();
        startActivity(intent);
        overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
        finish();
    }

    /**
     * Get available loyalty points for user. This api call returns
     * available points a user have
     */
    public void getLoyaltyAvailablePoints() {
        // Use the API interface and Retrofit builder to generate a Retrofit Service
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Get an implementation
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        // The country id comes from the selected city held by CityManager and is sent as a string,
        // alongside the stored auth token.
        final Call<LoyaltyAvailablePointsApiResponse> call = service.getLoyaltyAvailablePoints(
                PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN"),
                "" + CityManager.getSelectedCity().getCountryId()
        );
        apiCalls.add(call);
        call.enqueue(new retrofit.Callback<LoyaltyAvailablePointsApiResponse>() {
            @Override
            public void onResponse(Response<LoyaltyAvailablePointsApiResponse> response, Retrofit retrofit) {
                // Each part of the result is stored under its own preference key; a false success
                // flag shows the server's error text instead.
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        PreferenceManager.savePreference(StartupActivity.this, "COMPLETED_USER_RESERVATIONS_IN_MONTH",
                                response.body().getResult().getNumberOfCompleterReservationsPerMonth());
                        PreferenceManager.savePreference(StartupActivity.this, "COMPLETED_RESERVATION_TARGET_FOR_MONTH",
                                "" + response.body().getResult().isCompletedTargetForMonth());
                        PreferenceManager.savePreference(StartupActivity.this, "USER_AVAILABLE_LOYALTY_POINT",
                                response.body().getResult().getAvailablePoints().getValue());
                        PreferenceManager.savePreference(StartupActivity.this, "USER_AVAILABLE_LOYALTY_CONVERTED_VALUE",
                                response.body().getResult().getAvailablePoints().getConvertedValue());
                        PreferenceManager.savePreference(StartupActivity.this, "USER_AVAILABLE_LOYALTY_CURRENCY",
                                response.body().getResult().getAvailablePoints().getCurrency());

                        PreferenceManager.savePreference(StartupActivity.this, "USER_REDEEMABLE_LOYALTY_POINT",
                                response.body().getResult().getMaxRedemptionPoints().getValue());
                        PreferenceManager.savePreference(StartupActivity.this, "USER_REDEEMABLE_LOYALTY_CONVERTED_VALUE",
                                response.body().getResult().getMaxRedemptionPoints().getConvertedValue());
                        PreferenceManager.savePreference(StartupActivity.this, "USER_REDEEMABLE_LOYALTY_CURRENCY",
                                response.body().getResult().getMaxRedemptionPoints().getCurrency());

                        PreferenceManager.savePreference(StartupActivity.this, "USER_LOYALTY_COMPLETE_PROFILE_POINTS_VALUE",
                                response.body().getResult().getCompleteProfilePoints().getValue());
                        PreferenceManager.savePreference(StartupActivity.this, "USER_LOYALTY_COMPLETE_PROFILE_CONVERTED_VALUE",
                                response.body().getResult().getCompleteProfilePoints().getConvertedValue());
                        PreferenceManager.savePreference(StartupActivity.this, "USER_LOYALTY_COMPLETE_PROFILE_CURRENCY",
                                response.body().getResult().getCompleteProfilePoints().getCurrency());


                    } else {
                        Toast.makeText(StartupActivity.this, response.body().getError(), Toast.LENGTH_LONG).show();
                    }

                }
                // Launch follows any response, including an unsuccessful one or a null body, so
                // the points only update stored preferences and never hold back the start.
                launchActivity();

            }

            @Override
            public void onFailure(Throwable t) {
                // A call that is no longer tracked was cancelled by onStop or onDestroy, and the
                // restarted chain fetches the points again.
                if (!apiCalls.contains(call)) {
                    return;
                }
                // Launch comes before the toast, so a failed points request still opens the main
                // screen.
                launchActivity();

                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException
                        || t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())) {
                    Toast.makeText(StartupActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (!(t instanceof SocketException)) {
                    Toast.makeText(StartupActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Resets the screen on each start: the main layout shown, the error view hidden with its text,
     * icon and callback set, and swipe refresh disabled so the try-again action is the only way
     * out of it.
     */
    private void setCustomSocketTimeOut() {
        mMainLayout.setVisibility(View.VISIBLE);
        mCustomSocketTimeOut.setEnableMainLayout(View.GONE);
        mCustomSocketTimeOut.setTextDescription(getString(R.string.no_connection_try_again));

        mCustomSocketTimeOut.setLogoUsingDrawable(this, R.drawable.icon_no_internet_connection);
        mCustomSocketTimeOut.setEnableSwipeRefresh(false);

        mCustomSocketTimeOut.setCallBackSocketTimeOut(this);
    }

    @Override
    public void onClickTryAgainIfSocketTimeOut() {
        // Does nothing while still offline. Once online, it restores the main layout and starts
        // the current intent again, the one last set by onNewIntent if any.
        if (UIUtils.isOnlineConnectivity(this)) {
            setHideViewIfNoConnection(View.VISIBLE, View.GONE);
            startActivity(getIntent());
        }
    }

    @Override
    public void onStopSwipeRefresh() {

    }

    @Override
    public void onStartSwipeRefresh() {

    }

    /**
     * The first argument is the main layout's visibility and the second the error view's; for
     * example (GONE, VISIBLE) shows the error screen and (VISIBLE, GONE) brings back the startup
     * screen.
     */
    private void setHideViewIfNoConnection(int stateMainActivity, int stateCustomSocketTimeOut) {
        mMainLayout.setVisibility(stateMainActivity);
        mCustomSocketTimeOut.setEnableMainLayout(stateCustomSocketTimeOut);
    }
}
