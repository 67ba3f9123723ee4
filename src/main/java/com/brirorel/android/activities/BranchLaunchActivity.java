/*
 * Picks the city for a launch that may come from a Branch deep link, then preloads that city's
 * data into the shared CacheManagerUpdated before opening MainActivity_. onResume starts a Branch
 * session: a link with city_id goes straight to an id match, and a link without one connects the
 * Google location client, whose callbacks geocode the last fix or ask the server for the user's
 * city by name. A matched city continues through goToHomeActivity into a request chain (places
 * init, collections, then places and promotions in an order set by the link) that ends in
 * goToMainScreen; no match shows a city picker instead. Steps share state through preferences such
 * as PREF_SELECTED_CITY_ID and RO_PREF_AUTH_TOKEN and through static managers. Every request is
 * tracked in apiCalls so onStop and onDestroy can cancel the whole chain.
 */
package com.brirorel.android.activities;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.brirorel.android.BranchCustomObjects.HomeDeepLinkParams;
import com.brirorel.android.R;
import com.brirorel.android.Util.CustomViews.Utils;
import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.api.objects.CountryCity;
import com.brirorel.android.api.objects.PlaceSummaryInList;
import com.brirorel.android.api.response.CityApiResponse;
import com.brirorel.android.api.response.CollectionsApiResponse;
import com.brirorel.android.api.response.ConnectApiResponse;
import com.brirorel.android.api.response.CountryCityApiResponse;
import com.brirorel.android.api.response.PlacesInitApiResponse;
import com.brirorel.android.api.response.PlacesPageApiResponse;
import com.brirorel.android.api.response.PromotionsApiResponse;
import com.brirorel.android.constants.Constants;
import com.brirorel.android.fragment.HomeFragment;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.interfaces.StartupActivityCommunicator;
import com.brirorel.android.manager.AdjustManager;
import com.brirorel.android.manager.ApplicationFragmentManager;
import com.brirorel.android.manager.BranchManager;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.CityManager;
import com.brirorel.android.manager.LoadCitySearchDataManager;
import com.brirorel.android.manager.PlacesFiltersManager;
import com.brirorel.android.manager.PlacesManager;
import com.brirorel.android.manager.PreferenceManager;
import com.brirorel.android.manager.PromotionsFilterManager;
import com.brirorel.android.manager.SelectAvailabilityManager;
import com.brirorel.android.manager.UserProfileManager;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

@EActivity(R.layout.activity_startup)
public class BranchLaunchActivity extends AppCompatActivity implements StartupActivityCommunicator,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Process-wide cache from CacheManagerUpdated.getInstance(). Response handlers write their
     * results here rather than into this activity, which finishes in goToMainScreen.
     */
    private CacheManagerUpdated cacheManagerUpdated;

    /**
     * Set by showSelectCityFragment and removed by goToHomeActivity when non-null; it stays null
     * when a city is matched without the picker.
     */
    private Fragment selectCityFragment;

    /**
     * Built in onCreate, connected only when the Branch link carries no city_id, and disconnected
     * in onPause.
     */
    private GoogleApiClient mGoogleApiClient;

    @ViewById(R.id.logoImg)
    ImageView logoImg;

    /**
     * Each enqueued request is added here, and entries leave only through cancelActiveApiCalls. A
     * callback can therefore tell whether its call was cancelled by checking whether it is still
     * listed.
     */
    private List<Call> apiCalls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        System.out.println("trace _ STARTUP _ create");
        // Assigned before anything is enqueued, because the success handlers write their results
        // through this field.
        cacheManagerUpdated = CacheManagerUpdated.getInstance();

        AdjustManager.addEvent("launch_app");

        // Only built here. onResume decides whether a location is needed at all.
        buildGoogleApiClient();

        // Refresh the session of a previously logged-in user
        if (!PreferenceManager.readPreference(this, "RO_PREF_DURABLE_TOKEN").equals(""))
            reLoginUsingDurableToken();

        // Filters and user location from an earlier run are cleared now, before any link filters
        // are written asynchronously by storeDeepLinkParams. Clearing them later would wipe the
        // link's filters.
        PlacesFiltersManager.clearAllFilters(this);
        PromotionsFilterManager.clearAllFilters(this);
        PlacesFiltersManager.clearUserLocation(this);

        new UserProfileManager(BranchLaunchActivity.this).getUserProfileData();
    }

    /**
     * Registers this activity for both connection outcomes, so onConnected, onConnectionSuspended
     * or onConnectionFailed always continues the city lookup. Only the location API is added.
     */
    protected synchronized void buildGoogleApiClient()
    {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        UIUtils.countAppOpen(this);
    }

    /**
     * Replacing the stored intent lets the next onResume pass the new link's data URI to Branch;
     * without setIntent, getIntent would still return the launching intent. Only the places
     * filters are cleared here, not the promotions filters.
     */
    @Override
    public void onNewIntent(Intent intent){
        this.setIntent(intent);

        PlacesFiltersManager.clearAllFilters(this);

        System.out.println("trace _ STARTUP _ new intent");
    }

    @Override
    protected void onResume() {
        System.out.println("trace _ STARTUP _ RESUME");

        super.onResume();
        Branch branch = Branch.getInstance();

        // Runs on every resume, so coming back to the activity starts the city resolution again. A
        // non-null BranchError ends the flow here, because neither branch below runs.
        branch.initSession(new Branch.BranchReferralInitListener(){
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    System.out.println("Branch parameters " + referringParams.toString());
                    // Stored on BranchManager so that activeDeepLink, the isHome and
                    // isRestaurantPage checks, and applyHomeDeepLink all read the same parameters.
                    BranchManager.getInstance().setBranchParameters(referringParams);

                    if (BranchManager.getInstance().getBranchParameters().has("city_id")) {
                        try {
                            // The id is saved with all whitespace removed, so " 12 " is stored as
                            // "12". The int overload saves the matched city's id again later.
                            PreferenceManager.savePreference(BranchLaunchActivity.this,
                                    "PREF_SELECTED_CITY_ID",
                                    BranchManager.getInstance().getBranchParameters().get("city_id").toString().replaceAll("\\s+", ""));

                            activeDeepLink();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Without a city id the location path starts. onConnected or one of the
                        // failure callbacks continues it.
                        mGoogleApiClient.connect();
                    }
                }
            }
        }, this.getIntent().getData(), this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // getLastLocation returns null when no fix is available. That case falls back to the
        // server-side lookup in getUserCity.
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (location != null) {
            final String detectedCity = handleNewLocation(location);
            getActiveCitiesWithoutSelectCityIfDetected(detectedCity);
        } else {
            getLocationFromOurAPI();
        }
    }

    /**
     * getInt reads city_id as a number, and the String round trip strips whitespace. The Integer
     * from Integer.valueOf is unboxed, so the int overload is chosen and the city is matched by
     * id, not by name. A city_id that getInt cannot read throws JSONException, which is printed
     * and ends the chain.
     */
    private void activeDeepLink() {
        try {
            getActiveCitiesWithoutSelectCityIfDetected(Integer.valueOf(String.valueOf(BranchManager.getInstance().getBranchParameters().getInt("city_id")).replaceAll("\\s+", "")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getLocationFromOurAPI() {
        getUserCity();
    }

    /**
     * Asks SELECT_CITY_END_POINT for the user's city. A successful body is resolved by display
     * name, the same way as a geocoded name. An unsuccessful body shows the picker, and so does a
     * missing body with a non-2xx status. A missing body with a 2xx status leads to no further
     * step.
     */
    private void getUserCity() {
        Retrofit retrofitClient = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.SELECT_CITY_END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofitClient.create(BrirorelAPIV2.class);
        final Call<CityApiResponse> call = service.getUserCity();
        apiCalls.add(call);
        call.enqueue(new Callback<CityApiResponse>() {
            @Override
            public void onResponse(Response<CityApiResponse> response, Retrofit retrofit) {

                // A reply can arrive after the activity started finishing. isDestroyed exists only
                // from API 17 (JELLY_BEAN_MR1), so older devices check isFinishing alone. The
                // other callbacks repeat this check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (isDestroyed() || isFinishing())
                        return;
                } else {
                    if (isFinishing())
                        return;
                }

                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        // The server's display name goes through the same case-insensitive match
                        // as a geocoded locality.
                        getActiveCitiesWithoutSelectCityIfDetected(response.body().getResult().getDisplayName());
                    } else {
                        getActiveCitiesWithSelectCity();
                    }
                } else {
                    if (!response.isSuccess()) {
                        getActiveCitiesWithSelectCity();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A call that is no longer tracked was cancelled by onStop or onDestroy.
                if (!apiCalls.contains(call))
                    return;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (isDestroyed() || isFinishing())
                        return;
                } else {
                    if (isFinishing())
                        return;
                }

                // Connectivity problems leave the screen as it is
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())) || t instanceof SocketException)
                    return;

                System.out.println("trace   " + t.toString());
                // Any failure that gets past the checks above still leads to the picker, so the
                // user can choose a city by hand.
                getActiveCitiesWithSelectCity();
            }
        });
    }

    /**
     * Returns "" for a null location. Otherwise it returns whatever findCity gives, which can be
     * null when the address has neither a locality nor an admin area.
     */
    private String handleNewLocation(Location location) {
        String detectedCity = "";
        if (location != null) {
            double currentLatitude = location.getLatitude();
            double currentLongitude = location.getLongitude();

            detectedCity = findCity(currentLatitude, currentLongitude);
        }

        return detectedCity;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        // An empty name skips matching, so the picker appears once the active cities arrive.
        getActiveCitiesWithoutSelectCityIfDetected("");
        Log.i("", "onConnectionSuspended.");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i("", "onConnectionFailed.");
        // Same empty-name fallback as for a suspended connection: the active cities are fetched
        // and the picker is shown.
        getActiveCitiesWithoutSelectCityIfDetected("");
    }

    /**
     * Asks the platform Geocoder for at most one address at the point. An IOException, for example
     * when the geocoder has no network, leaves the result "", and so does an empty or null address
     * list.
     */
    private String findCity(double lat, double lng) {

        String findedCity = "";

        final Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> addresses = null;

            addresses = geocoder.getFromLocation(lat, lng, 1);

            if (addresses != null && addresses.size() > 0) {
                findedCity = addresses.get(0).getLocality();

                // Fall back to the region when no locality is known
                if (findedCity == null || findedCity.equals("")) {
                    // getAdminArea can itself be null, so findCity may return null. The String
                    // overload of getActiveCitiesWithoutSelectCityIfDetected checks for null
                    // before matching.
                    findedCity = addresses.get(0).getAdminArea();
                }
            }

        } catch (IOException e) {
        }

        return findedCity;
    }

    /**
     * Exchanges the stored durable token for a fresh session. A failure other than a network error
     * or cancellation, and a non-success body, clear the logged-in preferences. Nothing waits for
     * this call, so getCollectionsOfSelectedCity sends whichever RO_PREF_AUTH_TOKEN is stored when
     * it runs.
     */
    private void reLoginUsingDurableToken() {
        Retrofit retrofitClient = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofitClient.create(BrirorelAPIV2.class);

        // Sends the durable token that onCreate found to be non-empty.
        Call<ConnectApiResponse> call = service.reLoginUsingDurableToken(PreferenceManager.readPreference(this, "RO_PREF_DURABLE_TOKEN"));
        apiCalls.add(call);
        call.enqueue(new Callback<ConnectApiResponse>() {
            @Override
            public void onResponse(Response<ConnectApiResponse> response, Retrofit retrofit) {

                // A missing body (a non-2xx reply) clears the login just like a body that reports
                // failure.
                if (response.body() != null) {

                    if (response.body().getSuccess()) {

                        // Only a successful reply replaces the stored tokens, including the
                        // durable token read on the next launch.
                        storeUserData(response.body());

                    } else {
                        PreferenceManager.clearLoggedInUserPreferences(BranchLaunchActivity.this);

                    }
                } else {
                    PreferenceManager.clearLoggedInUserPreferences(BranchLaunchActivity.this);

                }
            }

            @Override
            public void onFailure(Throwable t) {

                System.out.println("trace   " + t.toString());

                if (!(t instanceof IOException))
                    PreferenceManager.clearLoggedInUserPreferences(BranchLaunchActivity.this);

                // A network error or a cancellation keeps the login. Connectivity errors show
                // no_connectivity, any other SocketException shows nothing, and everything else
                // shows error_occured. The same split is used by the other request callbacks.
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
                    Toast.makeText(BranchLaunchActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                else if (!(t instanceof SocketException))
                    Toast.makeText(BranchLaunchActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Copies the login result into preferences. Phone, country id and ISO code are joined with "",
     * so a null value is stored as the text "null". Date of birth and gender are written only when
     * present; otherwise any older stored value stays.
     */
    private void storeUserData(ConnectApiResponse body) {
        PreferenceManager.savePreference(this, "PREF_USER_ID", body.getResult().getPersonId());
        PreferenceManager.savePreference(this, "RO_PREF_DURABLE_TOKEN", body.getResult().getDurableToken());
        PreferenceManager.savePreference(this, "RO_PREF_AUTH_TOKEN", body.getResult().getToken());
        PreferenceManager.savePreference(this, "RO_PREF_LOGGED_IN_EMAIL", body.getResult().getEmail());

        PreferenceManager.savePreference(this, "RO_PREF_LOGGED_IN_PHONE", body.getResult().getPhone() + "");

        Utils.saveFirstAndLastName(this, body.getResult().getName());

        PreferenceManager.savePreference(this, "RO_PREF_LOGGED_IN_COUNTRY_ID", body.getResult().getCountryId() + "");
        PreferenceManager.savePreference(this, "RO_PREF_LOGGED_IN_ISO_CODE", body.getResult().getCountryIso2() + "");
        PreferenceManager.savePreference(this, "PREF_LOGGED_IN_IMAGE_URL", body.getResult().getImage());
        // The API date is parsed by DateTimeUtil.getLocalDate and written back in dateApiFormat.
        if (body.getResult().getDob() != null)
            PreferenceManager.savePreference(this, "PREF_LOGGED_IN_DOB", DateTimeUtil.getLocalDate(body.getResult().getDob()).toString(DateTimeUtil.dateApiFormat));
        if (body.getResult().getGender() != null) {
            PreferenceManager.savePreference(this, "PREF_LOGGED_IN_GENDER", body.getResult().getGender() + "");
        }
    }

    /**
     * Reached once PREF_SELECTED_CITY_ID holds the chosen city. Removes the picker if it was
     * shown, starts loading search data for that city, and begins the request chain with
     * getPlacesInit.
     */
    @Override
    public void goToHomeActivity() {
        if (selectCityFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(selectCityFragment).commit();
        }

        LoadCitySearchDataManager.loadSearchData(this, PreferenceManager.readPreference(this, "PREF_SELECTED_CITY_ID"));

        getPlacesInit();
    }

    /**
     * Required by StartupActivityCommunicator; it does nothing here.
     */
    @Override
    public void endOnboarding(Integer selectedMenuItem) {

    }

    /**
     * First request of the chain for the selected city. On success it stores the image prefix,
     * caches the response and stores the referral amounts, and only then calls
     * getCollectionsOfSelectedCity. An unsuccessful body shows the server's error text, and a
     * missing body stops the chain without a message.
     */
    private void getPlacesInit() {
        Retrofit retrofitClient = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofitClient.create(BrirorelAPIV2.class);
        Call<PlacesInitApiResponse> call = service.selectedCityPlacesInit(PreferenceManager.readPreference(this, "PREF_SELECTED_CITY_ID"));
        apiCalls.add(call);
        call.enqueue(new Callback<PlacesInitApiResponse>() {
            @Override
            public void onResponse(Response<PlacesInitApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        PreferenceManager.savePreference(BranchLaunchActivity.this, "PREF_IMAGES_PREFIX", response.body().getResult().getImagePrefix());

                        // Must be cached before collections run, because the save*Pref methods
                        // read the styles, cuisines, neighborhoods and features maps from this
                        // response.
                        cacheManagerUpdated.setPlacesInitApiResponse(response.body());

                        // Referral amounts are saved only when the response has a referral map;
                        // otherwise earlier stored amounts remain. The map is read with keys taken
                        // from string resources.
                        if (response.body().getResult().getReferral() != null) {
                            PreferenceManager.savePreference(BranchLaunchActivity.this, "PREF_REFERRAL_AMOUNT_CURRENCY", response.body().getResult().getReferral().get(getString(R.string.text_referral_rewardCurrency)));
                            PreferenceManager.savePreference(BranchLaunchActivity.this, "PREF_REFERRAL_AMOUNT", response.body().getResult().getReferral().get(getString(R.string.text_referral_rewardAmount)));
                        }

                        getCollectionsOfSelectedCity();
                    } else {
                        Toast.makeText(BranchLaunchActivity.this, response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                System.out.println("trace   " + t.toString());

                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
                    Toast.makeText(BranchLaunchActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                else if (!(t instanceof SocketException))
                    Toast.makeText(BranchLaunchActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Last step of the promotions-first order. Requests one page of 20 places for the city with
     * only the exclusive-promotion and redeem-points filters set. On a body it refills the shared
     * place list and opens the main screen.
     */
    private void getPageRestaurantsOfSelectedCity() {
        Retrofit retrofitClient = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BrirorelAPIV2 service = retrofitClient.create(BrirorelAPIV2.class);

        // The post-increment sends the current page and then advances it. After the reset to 0 in
        // the collections handler, this sends "0" and leaves pageNumber at 1.
        Call<PlacesPageApiResponse> call = service.getPageRestaurantsOfSelectedCity(PreferenceManager.readPreference(this, "PREF_SELECTED_CITY_ID"),
                "" + PlacesManager.pageNumber++, "20", null, null, null, null, null, null, PlacesFiltersManager.hasExclusivePromotions(this), PlacesFiltersManager.hasRedeemPoints(this), null, null, null);
        apiCalls.add(call);
        call.enqueue(new Callback<PlacesPageApiResponse>() {
            @Override
            public void onResponse(Response<PlacesPageApiResponse> response, Retrofit retrofit) {

                if (response.body() != null) {
                    // clear() empties the list object the cache already holds, so every holder of
                    // that list sees the new contents. getFilteredPlaces installs a new list
                    // instead.
                    cacheManagerUpdated.getLoadedCityPlaces().clear();

                    for (PlaceSummaryInList place : response.body().getResult().getPlaces()) {
                        cacheManagerUpdated.getLoadedCityPlaces().add(place);
                    }

                    goToMainScreen();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                System.out.println("trace   " + t.toString());

                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
                    Toast.makeText(BranchLaunchActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                else if (!(t instanceof SocketException))
                    Toast.makeText(BranchLaunchActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * CLEAR_TASK together with NEW_TASK starts MainActivity_ as the root of a fresh task.
     * CityManager.initialize runs before the start. finish then ends this activity, and its onStop
     * and onDestroy cancel any calls still tracked.
     */
    private void goToMainScreen() {
        Intent intent = new Intent(this, MainActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CityManager.initialize();

        startActivity(intent);
        finish();
    }

    /**
     * Fetches the active cities, caches the whole list for the picker, and compares each display
     * name with cityName, ignoring case. The first match is saved in PREF_SELECTED_CITY_ID and in
     * CityManager and continues with goToHomeActivity. For example, a locality "rome" matches a
     * city displayed as "Rome".
     */
    private void getActiveCitiesWithoutSelectCityIfDetected(final String cityName) {
        Retrofit retrofitClient = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofitClient.create(BrirorelAPIV2.class);
        Call<CountryCityApiResponse> call = service.getActiveCities();
        apiCalls.add(call);
        call.enqueue(new Callback<CountryCityApiResponse>() {
            @Override
            public void onResponse(Response<CountryCityApiResponse> response, Retrofit retrofit) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (isDestroyed() || isFinishing())
                        return;
                } else {
                    if (isFinishing())
                        return;
                }

                // A missing body ends the flow here, with neither picker nor message.
                if (response.body() != null) {
                    cacheManagerUpdated.setSelectedCountryCityApiResponse(response.body());
                    for (CountryCity city : response.body().getResult().getCities()) {
                        // The name check sits inside the loop, so a null or empty name visits
                        // every city without a match and falls through to the picker.
                        if (cityName != null && !cityName.equals("")) {
                            if (city.getDisplayName().equalsIgnoreCase(cityName)) {
                                PreferenceManager.savePreference(BranchLaunchActivity.this, "PREF_SELECTED_CITY_ID", String.valueOf(city.getCityId()));
                                CityManager.setSelectedCity(city);

                                goToHomeActivity();

                                // Returning here keeps the picker from also being shown after a
                                // match.
                                return;
                            }
                        }
                    }

                    showSelectCityFragment();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (isDestroyed() || isFinishing())
                        return;
                } else {
                    if (isFinishing())
                        return;
                }

                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
                    Toast.makeText(BranchLaunchActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                else if (!(t instanceof SocketException))
                    Toast.makeText(BranchLaunchActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same steps as the name overload, but the match is on the city id read from the Branch link.
     * With active cities 1, 2 and 3, an id of 5 shows the picker.
     */
    private void getActiveCitiesWithoutSelectCityIfDetected(final int cityId) {
        Retrofit retrofitClient = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofitClient.create(BrirorelAPIV2.class);
        Call<CountryCityApiResponse> call = service.getActiveCities();
        apiCalls.add(call);
        call.enqueue(new Callback<CountryCityApiResponse>() {
            @Override
            public void onResponse(Response<CountryCityApiResponse> response, Retrofit retrofit) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (isDestroyed() || isFinishing())
                        return;
                } else {
                    if (isFinishing())
                        return;
                }

                if (response.body() != null) {
                    cacheManagerUpdated.setSelectedCountryCityApiResponse(response.body());
                    for (CountryCity city : response.body().getResult().getCities()) {
                        if (city.getCityId() == cityId) {
                            PreferenceManager.savePreference(BranchLaunchActivity.this, "PREF_SELECTED_CITY_ID", String.valueOf(city.getCityId()));
                            CityManager.setSelectedCity(city);

                            goToHomeActivity();

                            return;
                        }
                    }

                    showSelectCityFragment();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (isDestroyed() || isFinishing())
                        return;
                } else {
                    if (isFinishing())
                        return;
                }

                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
                    Toast.makeText(BranchLaunchActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                else if (!(t instanceof SocketException))
                    Toast.makeText(BranchLaunchActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Used when the server could not tell the user's city. For any body it caches the active
     * cities and shows the picker. Unlike the two matching lookups, it has no finishing or
     * destroyed check.
     */
    private void getActiveCitiesWithSelectCity() {
        Retrofit retrofitClient = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofitClient.create(BrirorelAPIV2.class);
        Call<CountryCityApiResponse> call = service.getActiveCities();
        apiCalls.add(call);
        call.enqueue(new Callback<CountryCityApiResponse>() {
            @Override
            public void onResponse(Response<CountryCityApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    cacheManagerUpdated.setSelectedCountryCityApiResponse(response.body());
                    showSelectCityFragment();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
                    Toast.makeText(BranchLaunchActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                else if (!(t instanceof SocketException))
                    Toast.makeText(BranchLaunchActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showSelectCityFragment() {
        // Places the picker into select_city_fragment_container with REPLACE, filled from the
        // cached country-city response, and keeps the returned fragment so goToHomeActivity can
        // remove it. Each caller caches that response just before calling.
        selectCityFragment = ApplicationFragmentManager.addSelectCityFragment(getSupportFragmentManager(), R.id.select_city_fragment_container, cacheManagerUpdated.getSelectedCountryCityApiResponse(), ApplicationFragmentManager.FragmentAction.REPLACE);
    }

    /**
     * Last step of the places-first order. Requests the first 20 promotions (page "0") with only
     * the date filter applied. Any body, whether or not it reports success, is cached and opens
     * the main screen.
     */
    public void getPromotionsOfSelectedCity() {
        Retrofit retrofitClient = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofitClient.create(BrirorelAPIV2.class);

        Call<PromotionsApiResponse> call = service.getPromotionsOfSelectedCity(PreferenceManager.readPreference(this, "PREF_SELECTED_CITY_ID"),
                "0", "20", PromotionsFilterManager.getDateFilter(this), null, null, null, null, null, null, null);
        apiCalls.add(call);
        call.enqueue(new Callback<PromotionsApiResponse>() {
            @Override
            public void onResponse(Response<PromotionsApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    cacheManagerUpdated.setSelectedPromotionsApiResponse(response.body());

                    goToMainScreen();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
                    Toast.makeText(BranchLaunchActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                else if (!(t instanceof SocketException))
                    Toast.makeText(BranchLaunchActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Second step of the chain. Sends the stored auth token, the city, the stored longitude and
     * latitude (longitude first), and the literal "2". The token is whatever
     * reLoginUsingDurableToken has stored by the time this runs.
     */
    public void getCollectionsOfSelectedCity() {
        String lat = PreferenceManager.readPreference(this, "PREF_USER_LOCATION_LAT");
        String lng = PreferenceManager.readPreference(this, "PREF_USER_LOCATION_LONG");
        String token = PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN");
        Retrofit retrofitClient = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofitClient.create(BrirorelAPIV2.class);
        Call<CollectionsApiResponse> call = service.getCollectionsOfSelectedCity(token,
                PreferenceManager.readPreference(this, "PREF_SELECTED_CITY_ID"), lng, lat, "2");
        apiCalls.add(call);
        call.enqueue(new Callback<CollectionsApiResponse>() {
            @Override
            public void onResponse(Response<CollectionsApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        cacheManagerUpdated.setSelectedCollectionsApiResponse(response.body());

                        // Restarts paging, so the single places request that follows asks for page
                        // 0.
                        PlacesManager.pageNumber = 0;
                        // The Branch parameters decide the next step. A home link goes through
                        // applyHomeDeepLink; any other link fetches promotions first and places
                        // second.
                        if(BranchManager.getInstance().isHome()) {
                            applyHomeDeepLink();
                        } else {
                            // A restaurant link's covers, date and time, as StartupActivity takes them.
                            if (BranchManager.getInstance().isRestaurantPage()) {
                                StartupActivity.applyPlaceDeepLinkAvailabilityParameteres();
                            }
                            getFilteredPromotions();
                        }
                    } else {
                        Toast.makeText(BranchLaunchActivity.this, response.body().getError(), Toast.LENGTH_LONG).show();
                    }

                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
                    Toast.makeText(BranchLaunchActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                else if (!(t instanceof SocketException))
                    Toast.makeText(BranchLaunchActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Gson maps the raw Branch parameter JSON onto HomeDeepLinkParams. The tab is selected first,
     * link filters are stored only when availability_time is present, and the tab then sets the
     * order. home_promotions fetches promotions first; home_restaurants, home_collections and any
     * other tab fetch places first.
     */
    private void applyHomeDeepLink() {
        Gson gson = new Gson();

        HomeDeepLinkParams homeParams = gson.fromJson(BranchManager.getInstance().getBranchParameters().toString(), HomeDeepLinkParams.class);

        selectHomeTab(homeParams);

        // Without availability_time, the link's cuisine, style, neighborhood and feature ids are
        // not saved either, because storeDeepLinkParams is the only place that saves them.
        if(homeParams.getAvailability_time() != null)
            storeDeepLinkParams(homeParams);

        switch(homeParams.getTab()) {
            case "home_restaurants":
                getFilteredPlaces();
                break;
            case "home_promotions":
                getFilteredPromotions();
                break;
            default:
                getFilteredPlaces();
                break;
        }
    }

    /**
     * Starts the places-first order without selecting a tab or storing filters.
     */
    private void applyOpenAppDeepLink() {
        getFilteredPlaces();
    }

    /**
     * Writes the static HomeFragment.selectedTab for the tab named in the link; an unknown tab
     * leaves it unchanged. The tab must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    private void selectHomeTab(HomeDeepLinkParams homeParams) {
        switch(homeParams.getTab()) {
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
     * Stores the covers and time as given, and the date converted by DateTimeUtil.formatDate
     * between "EEE dd, MM yyyy" and dateApiFormat, all in SelectAvailabilityManager. Each id list
     * is saved only when it is non-null and non-empty; otherwise the filter cleared in onCreate
     * stays cleared.
     */
    private void storeDeepLinkParams(HomeDeepLinkParams homeParams) {
        SelectAvailabilityManager.setCovers(homeParams.getAvailability_covers());
        SelectAvailabilityManager.setTime(homeParams.getAvailability_time());

        String date = homeParams.getAvailability_date();

        SelectAvailabilityManager.setDate(DateTimeUtil.formatDate(date, "EEE dd, MM yyyy", (DateTimeUtil.dateApiFormat)));

        if (homeParams.getCuisines_ids() != null && !homeParams.getCuisines_ids().equals("")) {
            saveCuisinesPref(homeParams);
        }

        if (homeParams.getStyles_ids() != null && !homeParams.getStyles_ids().equals("")) {
            savestylesPref(homeParams);
        }

        if (homeParams.getNeighborhoods_ids() != null && !homeParams.getNeighborhoods_ids().equals("")) {
            saveNeighborhoodPref(homeParams);
        }

        if (homeParams.getFeatures_ids() != null && !homeParams.getFeatures_ids().equals("")) {
            saveFeaturesPref(homeParams);
        }
    }

    /**
     * Replaces the comma-separated style ids with the values that the cached places-init styles
     * map holds for them, joined by commas. Ids are trimmed and unknown ids are skipped: with
     * entries 3→A and 9→B and none for 7, "3, 7,9" becomes "A,B". The result goes to the places or
     * promotions key according to the tab. Any other tab saves nothing, and a list of only unknown
     * ids saves "".
     */
    private void savestylesPref(HomeDeepLinkParams homeParams) {
        String pref = "";
        for (String style : homeParams.getStyles_ids().split(",")) {
            Object value = CacheManagerUpdated.getInstance().getPlacesInitApiResponse().getResult().getStyles().get(style.trim());
            if (value != null)
                pref += value.toString() + ",";
        }
        // Drops the trailing comma left by the loop. The guard keeps substring from running on "",
        // where length() - 1 would be -1 and throw.
        if (!pref.equals(""))
            pref = pref.substring(0, pref.length() - 1);

        switch(homeParams.getTab()) {
            case "home_restaurants":
                PreferenceManager.savePreference(this, "PREF_FILTER_STYLES", pref);
                break;
            case "home_promotions":
                PreferenceManager.savePreference(this, "PREF_PROMOTIONS_FILTER_STYLES", pref);
                break;
        }
    }

    /**
     * Same mapping as savestylesPref, using the cuisines map and the two cuisine filter keys.
     */
    private void saveCuisinesPref(HomeDeepLinkParams homeParams) {
        String pref = "";
        for (String cuisine : homeParams.getCuisines_ids().split(",")) {
            Object value = CacheManagerUpdated.getInstance().getPlacesInitApiResponse().getResult().getCuisines().get(cuisine.trim());
            if (value != null)
                pref += value.toString() + ",";
        }
        if (!pref.equals(""))
            pref = pref.substring(0, pref.length() - 1);

        switch(homeParams.getTab()) {
            case "home_restaurants":
                PreferenceManager.savePreference(this, "PREF_FILTER_CUISINE", pref);
                break;
            case "home_promotions":
                PreferenceManager.savePreference(this, "PREF_PROMOTIONS_FILTER_CUISINE", pref);
                break;
        }
    }

    /**
     * Same mapping as savestylesPref, using the neighborhoods map and the two neighborhood filter
     * keys.
     */
    private void saveNeighborhoodPref(HomeDeepLinkParams homeParams) {
        String pref = "";
        for (String neiborhood : homeParams.getNeighborhoods_ids().split(",")) {
            Object value = CacheManagerUpdated.getInstance().getPlacesInitApiResponse().getResult().getNeighborhoods().get(neiborhood.trim());
            if (value != null)
                pref += value.toString() + ",";
        }
        if (!pref.equals(""))
            pref = pref.substring(0, pref.length() - 1);

        switch(homeParams.getTab()) {
            case "home_restaurants":
                PreferenceManager.savePreference(this, "PREF_FILTER_NEIBORHOOD", pref);
                break;
            case "home_promotions":
                PreferenceManager.savePreference(this, "PREF_PROMOTIONS_FILTER_NEIBORHOOD", pref);
                break;
        }
    }

    /**
     * Same mapping as savestylesPref, using the features map and the two features filter keys.
     */
    private void saveFeaturesPref(HomeDeepLinkParams homeParams) {
        String pref = "";
        for (String feature : homeParams.getFeatures_ids().split(",")) {
            Object value = CacheManagerUpdated.getInstance().getPlacesInitApiResponse().getResult().getFeatures().get(feature.trim());
            if (value != null)
                pref += value.toString() + ",";
        }
        if (!pref.equals(""))
            pref = pref.substring(0, pref.length() - 1);

        switch(homeParams.getTab()) {
            case "home_restaurants":
                PreferenceManager.savePreference(this, "PREF_FILTER_FEATURES", pref);
                break;
            case "home_promotions":
                PreferenceManager.savePreference(this, "PREF_PROMOTIONS_FILTER_FEATURES", pref);
                break;
        }
    }

    /**
     * Start of the promotions-first order. Requests the first 20 promotions with every promotions
     * filter, including any a home link just stored, caches them on any body, and continues with
     * getPageRestaurantsOfSelectedCity.
     */
    public void getFilteredPromotions() {
        Retrofit retrofitClient = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofitClient.create(BrirorelAPIV2.class);

        Call<PromotionsApiResponse> call = service.getPromotionsOfSelectedCity(PreferenceManager.readPreference(this, "PREF_SELECTED_CITY_ID"),
                "0", "20", PromotionsFilterManager.getDateFilter(this), PromotionsFilterManager.getCuisineFilter(this), PromotionsFilterManager.getNeighborhoodFilter(this),
                PromotionsFilterManager.getFeaturesFilter(this), PromotionsFilterManager.getStylesFilter(this), PromotionsFilterManager.getPriceRangeFilter(this), PromotionsFilterManager.getTypeFilter(this), PromotionsFilterManager.getPromotionTypesFilter(this));
        apiCalls.add(call);
        call.enqueue(new Callback<PromotionsApiResponse>() {
            @Override
            public void onResponse(Response<PromotionsApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    CacheManagerUpdated.getInstance().setSelectedPromotionsApiResponse(response.body());

                    getPageRestaurantsOfSelectedCity();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
                    Toast.makeText(BranchLaunchActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                else if (!(t instanceof SocketException))
                    Toast.makeText(BranchLaunchActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Start of the places-first order. Requests one page of 20 places with the sort and every
     * places filter, installs a fresh cached list, fills it, and continues with
     * getPromotionsOfSelectedCity.
     */
    public void getFilteredPlaces() {
        Retrofit retrofitClient = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BrirorelAPIV2 service = retrofitClient.create(BrirorelAPIV2.class);

        // On each path exactly one places request follows the reset in the collections handler, so
        // pageNumber is 1 when MainActivity_ starts.
        Call<PlacesPageApiResponse> call = service.getPageRestaurantsOfSelectedCity(PreferenceManager.readPreference(this, "PREF_SELECTED_CITY_ID"),
                "" + PlacesManager.pageNumber++, "20", PlacesFiltersManager.getSortType(this), PlacesFiltersManager.getCuisineFilter(this), PlacesFiltersManager.getNeighborhoodFilter(this),
                PlacesFiltersManager.getFeaturesFilter(this), PlacesFiltersManager.getStylesFilter(this), PlacesFiltersManager.getPriceRangeFilter(this), PlacesFiltersManager.hasExclusivePromotions(this), PlacesFiltersManager.hasRedeemPoints(this), null, null, null);
        apiCalls.add(call);
        call.enqueue(new Callback<PlacesPageApiResponse>() {
            @Override
            public void onResponse(Response<PlacesPageApiResponse> response, Retrofit retrofit) {

                if (response.body() != null) {
                    // A new list object replaces the cached one, so a list held elsewhere keeps
                    // the previous places.
                    CacheManagerUpdated.getInstance().setLoadedCityPlaces(new ArrayList<PlaceSummaryInList>());

                    for (PlaceSummaryInList place : response.body().getResult().getPlaces()) {
                        CacheManagerUpdated.getInstance().getLoadedCityPlaces().add(place);
                    }

                    getPromotionsOfSelectedCity();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
                    Toast.makeText(BranchLaunchActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                else if (!(t instanceof SocketException))
                    Toast.makeText(BranchLaunchActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cancelling on stop, and not only on destroy, ends the chain when the user leaves. The
        // next onResume starts it again through Branch.
        cancelActiveApiCalls();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        cancelActiveApiCalls();
    }

    /**
     * Cancels each tracked call and then empties the list. getUserCity's failure handler relies on
     * the emptying: a cancelled call still reports failure, but it is no longer listed, so no
     * picker appears.
     */
    private void cancelActiveApiCalls() {
        for (Call call : apiCalls) {
            call.cancel();
        }
        apiCalls.clear();
    }

}
