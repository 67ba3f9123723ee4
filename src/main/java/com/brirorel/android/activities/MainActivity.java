/*
 * Runs the app's main screen: a drawer side menu whose rows swap fragments into content_frame, a
 * search fragment above the content, and a loading view that cross-fades with the main layout. The
 * drawer shows either a guest list or a logged-in list, chosen by whether the
 * RO_PREF_DURABLE_TOKEN preference is empty, and selectItemGuest and selectItem map each list's
 * positions to screens. Changing city runs a chain of Retrofit requests (places init, promotions,
 * collections, a first page of restaurants, then bulk availability), each started from the
 * previous step's success callback, and only near the end are the new city's responses written to
 * CacheManagerUpdated and home shown. Requests enqueued by most methods are kept in apiCalls so
 * onStop and onDestroy can cancel them. Deep-link parameters held by BranchManager are applied on
 * every onResume until a handler clears them.
 */
package com.brirorel.android.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.livechatinc.inappchat.ChatWindowFragment;
import com.brirorel.android.BranchCustomObjects.PlaceDetailsDeepLinkParams;
import com.brirorel.android.BranchCustomObjects.VisitDetailsDeepLinkParams;
import com.brirorel.android.R;
import com.brirorel.android.Util.CustomViews.CustomProgressBarWithText;
import com.brirorel.android.Util.CustomViews.CustomSocketTimeOut;
import com.brirorel.android.Util.CustomViews.Utils;
import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.Util.UtilSinglePermission;
import com.brirorel.android.Util.Validator;
import com.brirorel.android.adapter.SlideMenuListAdapter;
import com.brirorel.android.api.objects.CountryCity;
import com.brirorel.android.api.objects.LatestPendingReview;
import com.brirorel.android.api.objects.PlaceSummaryInList;
import com.brirorel.android.api.objects.SingleReservation;
import com.brirorel.android.api.response.BulkAvailabilityApiResponse;
import com.brirorel.android.api.response.CollectionsApiResponse;
import com.brirorel.android.api.response.ConnectApiResponse;
import com.brirorel.android.api.response.FavoritesApiResponse;
import com.brirorel.android.api.response.LatestPendingReviewApiResponse;
import com.brirorel.android.api.response.PastReservationApiResponse;
import com.brirorel.android.api.response.PlacesInitApiResponse;
import com.brirorel.android.api.response.PlacesPageApiResponse;
import com.brirorel.android.api.response.PromotionsApiResponse;
import com.brirorel.android.api.response.ReservationsApiResponse;
import com.brirorel.android.api.response.ReviewsApiResponse;
import com.brirorel.android.api.response.SingleReservationApiResponse;
import com.brirorel.android.api.response.UserProfileResponse;
import com.brirorel.android.constants.Constants;
import com.brirorel.android.fragment.AboutFragment_;
import com.brirorel.android.fragment.FavoritesFragment_;
import com.brirorel.android.fragment.FeedbackFragment;
import com.brirorel.android.fragment.HomeFragment;
import com.brirorel.android.fragment.HomeFragment_;
import com.brirorel.android.fragment.LoadingFragmentNew;
import com.brirorel.android.fragment.LoginFragment_;
import com.brirorel.android.fragment.LoyaltyLandingFragment;
import com.brirorel.android.fragment.LoyaltyProfileFragment;
import com.brirorel.android.fragment.MyReservationMainFragment;
import com.brirorel.android.fragment.PreferencesFragment;
import com.brirorel.android.fragment.PrivacyFragment;
import com.brirorel.android.fragment.ReviewsFragment_;
import com.brirorel.android.fragment.SearchFragment;
import com.brirorel.android.fragment.SignupFragment_;
import com.brirorel.android.fragment.UserProfileFragment;
import com.brirorel.android.interfaces.CallBackSocketTimeOut;
import com.brirorel.android.interfaces.MainActivityCommunicator;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.interfaces.SearchAvailabilityCommunicator;
import com.brirorel.android.manager.ActionbarManager;
import com.brirorel.android.manager.AdjustManager;
import com.brirorel.android.manager.AppResourcesManager;
import com.brirorel.android.manager.ApplicationFragmentManager;
import com.brirorel.android.manager.AvailabilityManager;
import com.brirorel.android.manager.BranchManager;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.CityManager;
import com.brirorel.android.manager.CleverTapManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;
import com.brirorel.android.manager.ImageManager;
import com.brirorel.android.manager.LoadCitySearchDataManager;
import com.brirorel.android.manager.PlacesFiltersManager;
import com.brirorel.android.manager.PlacesManager;
import com.brirorel.android.manager.PreferenceManager;
import com.brirorel.android.manager.PromotionsFilterManager;
import com.brirorel.android.manager.RateAppManager;
import com.brirorel.android.manager.SelectAvailabilityManager;
import com.brirorel.android.manager.UserProfileManager;
import com.brirorel.android.objects.availability.CapacityReservationQueryResult;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

@EActivity
public class MainActivity extends AppCompatActivity implements MainActivityCommunicator, SearchAvailabilityCommunicator,
        UserProfileManager.CallBackUserProfileFragment, SearchFragment.CallBackSearchFragment, LoadCitySearchDataManager.RefreshSearchCallback, CallBackSocketTimeOut {

    /**
     * Drawer list positions. RESERVATION and the *_USER values index the logged-in list, while
     * SIGN_IN_GUEST, SIGN_UP_GUEST and LOYALTY_LANDING_GUEST index the guest list. Some are also
     * passed to the other list by value: selectItem(SIGN_IN_GUEST) is home (0) in the logged-in
     * list, and position 5 (RATE_APP_POSITION_GUEST) runs logout there. RESERVATION and
     * SIGN_UP_GUEST are both 1.
     */
    public static final int RESERVATION = 1;
    public static final int SIGN_IN_GUEST = 0;
    public static final int SIGN_UP_GUEST = 1;
    public static final int LOYALTY_LANDING_GUEST = 3;
    public static final int LOYALTY_LANDING_USER = 2;
    public static final int USER_PROFILE_INDEX = 4;
    public static final int RATE_APP_POSITION_GUEST = 5;
    public static final int RATE_APP_POSITION_USER = 7;
    /**
     * Static flags shared by every instance of this activity. onStart rebuilds the side menu when
     * either is true and then clears both, so the rebuild happens once; onCityChangedListner sets
     * cityChangeInProgress and the bulk availability response clears it again.
     */
    public static boolean cityChangeInProgress = false;
    public static boolean reservationLoggedIn = false;
    private CharSequence mTitle;
    private ListView mDrawerList;
    private DrawerLayout mDrawerLayout;
    private SlideMenuListAdapter slideMenuListAdapter;
    @ViewById(R.id.tool_bar)
    Toolbar toolbar;
    @ViewById(R.id.mDrawerListLayout)
    LinearLayout mDrawerListLayout;
    /**
     * Labels of whichever drawer list is active. Its indexes line up with the positions given to
     * selectItem and selectItemGuest, and both the action bar title and changeSelectedItem read
     * textArray[position], so a position outside the active list's length would throw.
     */
    private String[] textArray;
    @ViewById(R.id.content_frame)
    FrameLayout content_frame;
    @ViewById(R.id.mainLinearLayout)
    LinearLayout mainLinearLayout;
    @ViewById(R.id.loading_spinner)
    View mLoadingView;
    /**
     * Whether mainLinearLayout (true) or mLoadingView (false) is showing.
     * showContentOrLoadingIndicator() flips it instead of setting it, so every call that shows the
     * spinner must be matched by exactly one later call that hides it, or content and spinner swap
     * meaning for all later calls.
     */
    private boolean mContentLoaded = true;
    /**
     * Drawable ids per menu row, normal and selected. The guest arrays hold 9 entries and the user
     * arrays 11, each index-aligned with the label array handed to SlideMenuListAdapter together
     * with them.
     */
    private Integer[] guestImageIds, guestImageSelectedIds;
    /**
     * Fragment last put into content_frame by this activity. isHomePage tests it,
     * CallBackResponseUserProfileFragment may re-add it, and refreshRestaurantsPage removes it
     * during a city change.
     */
    private Fragment selectedFragment = null;
    private LinearLayout mShowContentSideMenuHeader;
    /**
     * True only while the logged-in list is active; it decides whether the drawer header with
     * name, email and points is shown, and whether it is refreshed each time the drawer opens.
     */
    private boolean isShowContentSideMenuHeader;
    /**
     * Created once in onStart by createSearchFragment. signIn and
     * refreshSearchViewWithSuggestionsFragment call it with no null check, so they rely on onStart
     * having already run.
     */
    private SearchFragment searchFragment;
    private Integer[] userImageIds = new Integer[11], userImageSelectedIds = new Integer[11];
    /**
     * Calls registered here are cancelled, and the list emptied, by cancelActiveApiCalls when the
     * activity stops or is destroyed.
     */
    private List<Call> apiCalls = new ArrayList<>();
    /**
     * The activity itself; getReservationsPast casts it to MainActivityCommunicator, which holds
     * because this class implements that interface.
     */
    private Context mContext = this;
    private final int SETTING_POSITION = 4;
    private final int LOGOUT_POSITION = 5;
    private final int BROWSE_GUEST = 2;
    private final int BROWSE_USER = 0;

    /**
     * Latest current and past reservation responses. goToMyReservations and getReservationsPast
     * fill them in turn, and FragmentTransactionMyReservation hands both to the reservations
     * fragment.
     */
    private ReservationsApiResponse mReservationsApiResponse;
    private PastReservationApiResponse mPastApiResponse;
    private Tracker mTracker;
    /**
     * City id of the last change request, kept so the try-again and swipe-refresh callbacks of the
     * no-connection view can replay onCityChangedListner. While it is empty or null those retries
     * do nothing.
     */
    private String mSelectedCity;
    /**
     * Progress fragment shown during a city change; each chain step calls updateProgress on it
     * when it is non-null. hideCircularProgressBar(true) drops this reference so the next change
     * adds a new fragment, while false keeps it for resetProgress.
     */
    private LoadingFragmentNew circularProgressFragment;

    /**
     * Menu position requested through the SELECTED_MENU_ITEM intent extra, or by the
     * select*FromSideMenu callbacks; null means the default home row. initializeSideMenu applies
     * it, and onStop, signIn and doLogout reset it to null so a later rebuild falls back to home.
     */
    @Extra("SELECTED_MENU_ITEM")  //extra item to be selected
    Integer selectedMenuItem;
    /**
     * No-connection view shown by hideCircularProgressBar(true). Its retry actions come back to
     * onClickTryAgainIfSocketTimeOut and onStartSwipeRefresh.
     */
    private CustomSocketTimeOut mCustomSocketTimeOut;
    /**
     * Visibility last reported by the search fragment for its suggestion view; onBackPressed
     * closes the search bar instead of backgrounding the task when it equals View.VISIBLE. The
     * field starts at 0, which equals View.VISIBLE, so before any report the first back press
     * closes the search bar and sets it to GONE.
     */
    private int mSearchFragmentWithSuggestionViewVisible;

    /**
     * Builds the full screen only on a fresh start, when savedInstanceState is null; on recreation
     * only the layout, toolbar and tracker are set up here. The API 23 mark matches
     * addPermissionUserLocation, which this method calls.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When AppResourcesManager reports the app's resources as killed, the app is restarted and
        // the method returns before setContentView, so no view setup runs for an activity that is
        // being replaced.
        if (AppResourcesManager.isAppResourcesKilled()) {
            AppResourcesManager.restartApp(this);
            return;
        }

        setContentView(R.layout.activity_main);


        setToolbar();


        // Obtain the shared Tracker instance.
        GlobalApplication application = (GlobalApplication) getApplication();
        mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);

        // The spinner starts hidden to match mContentLoaded's initial value of true, so the first
        // showContentOrLoadingIndicator() call shows it.
        mLoadingView.setVisibility(View.GONE);

        if (savedInstanceState == null) {

            // This checks only that the cached responses exist; onStart also checks their results.
            // restartApp() starts the startup activity and calls finish(), and the method returns
            // here, since the steps below need those responses.
            if (CacheManagerUpdated.getInstance().getPlacesInitApiResponse() == null || CacheManagerUpdated.getInstance()
                    .getSelectedCollectionsApiResponse() == null || CacheManagerUpdated.getInstance()
                    .getSelectedPromotionsApiResponse() == null || CacheManagerUpdated.getInstance()
                    .getSelectedCountryCityApiResponse() == null) {
                restartApp();
                return;
            }

            // initializeView must run before initializeSideMenu, because it assigns mDrawerLayout,
            // which the menu setup uses to attach listeners and close the drawer.
            initializeView();
            initializeSideMenu();

            // SHOWN_AT_THIS_SESSION is to show points pop up once.
            if (PreferenceManager.readPreference(MainActivity.this, "SHOWN_AT_THIS_SESSION").equals("")) {
                // The flag is written before the popups are built, so a later creation in the same
                // session finds it non-empty and skips both popups.
                PreferenceManager.savePreference(MainActivity.this, "SHOWN_AT_THIS_SESSION", "yes");
                handleLoyaltyAndReviewPopup();
            }

            /**
             * if Success = true => That means user has just submit a review
             * if update = true => That means user has just success update a review
             * **/
            if (getIntent() != null && getIntent().getExtras() != null && (getIntent().getExtras().containsKey("SUCCESS") || getIntent().getExtras().containsKey("UPDATE"))) {
                // SUCCESS is checked first; if both keys are present and SUCCESS is false, UPDATE
                // decides. Whenever either key is present, the location permission request is
                // skipped for this start.
                if (getIntent().getExtras().getBoolean("SUCCESS"))
                    showReviewAddedSuccessfullyMessage(getResources().getString(R.string.review_added_succesfully));
                else if (getIntent().getExtras().getBoolean("UPDATE"))
                    showReviewAddedSuccessfullyMessage(getResources().getString(R.string.review_updated_succesfully));

            } else {
                addPermissionUserLocation();
            }

        }

    }

    /**
     * Configures UtilSinglePermission with a preference key, the fine-location manifest
     * permission, the request code Constants.PERMISSION_CALLBACK_CONSTANT and the dialog title and
     * message, then asks for that one permission.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void addPermissionUserLocation() {

        PreferenceManager.readPreference(this, "PERMISSION_STATUS_ACCESS_FINE_LOCATION");
        new UtilSinglePermission(mContext)
                .setKeySharedPref("PERMISSION_STATUS_ACCESS_FINE_LOCATION")
                .setNameManifestPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                .setCustomRequestCode(Constants.PERMISSION_CALLBACK_CONSTANT)
                .setTitleDialog(mContext.getString(R.string.text_permission_title_location))
                .setMessageBodyDialog(mContext.getString(R.string.text_permission_location))
                .addSinglePermission();
    }

    /**
     * Handles an intent delivered to the running activity. REFRESH_RESERVATIONS reloads the
     * reservations and skips the rest; otherwise a SELECTED_MENU_ITEM of 0 rebuilds the menu on
     * home. getInt returns 0 when the key is absent, so any extras bundle without that key also
     * goes home.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().getBoolean("REFRESH_RESERVATIONS")) {
                selectReservationFromSideMenu();
                return;
            }

            if (intent.getExtras().getInt("SELECTED_MENU_ITEM") == 0) {
                selectBrowseFromSideMenu();
            }
        }
    }

    public void setToolbar() {
        setSupportActionBar(toolbar);
        // An elevation of 0 removes the shadow under the toolbar-backed action bar.
        getSupportActionBar().setElevation(0);
    }

    /**
     * Shows msg in the coordinator layout with the app's snackbar color. make() is given
     * LENGTH_LONG, but setDuration then sets LENGTH_SHORT, and the short duration is the one used.
     */
    private void showReviewAddedSuccessfullyMessage(String msg) {

        Snackbar snackbar = Snackbar
                .make((CoordinatorLayout) findViewById(R.id.coordinatorLayout), msg, Snackbar.LENGTH_LONG);
        snackbar.setDuration(Snackbar.LENGTH_SHORT);
        View sbView = snackbar.getView();
        sbView.setBackgroundResource(R.color.snack_bar_color);
        snackbar.show();

    }

    /**
     * Fetches the user's latest visit still waiting for a review in the selected city, using the
     * auth token, and shows the review popup for it. A dismissed visit's id is stored as a string
     * in PENDING_VISIT_REVIEW_DISMISSED, so only that same visit stays hidden; a newer visit with
     * another id shows the popup again.
     */
    public void getLatestPendingReview() {
        // A new Retrofit instance and service are built for each request, as in the other request
        // methods of this class.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT).addConverterFactory(GsonConverterFactory.create()).build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<LatestPendingReviewApiResponse> call = service.getLatestPendingReview(PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN"), PreferenceManager.readPreference(this, "PREF_SELECTED_CITY_ID"));
        apiCalls.add(call);
        call.enqueue(new Callback<LatestPendingReviewApiResponse>() {
            @Override
            public void onResponse(final Response<LatestPendingReviewApiResponse> response, Retrofit retrofit) {
                // The popup needs both a body and a result; an empty body or a missing result ends
                // here without any message.
                if (response.body() != null && response.body().getResult() != null) {
                    if (response.body().getSuccess()) {
                        String valuePendingVisit = PreferenceManager.readPreference(MainActivity.this, "PENDING_VISIT_REVIEW_DISMISSED");
                        String valueVisitId = String.valueOf(response.body().getResult().getVisitId());
                        if (!valuePendingVisit.equals(valueVisitId)) {
                            showPendingReviewPopup(response.body().getResult());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Unknown host, socket timeouts and a SocketException whose message equals the
                // socket_timeout string show no_connectivity; any other SocketException is silent;
                // every other failure shows error_occured. Most request callbacks below follow
                // this pattern, with small differences in which SocketException is silent.
                if ((t instanceof UnknownHostException) || (t instanceof java.net.SocketTimeoutException) || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                else if (!(t instanceof SocketException))
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds the review popup from popup_review_restaurant. Dismiss records the visit id and
     * closes the dialog; touching the rating bar opens the review screen with the chosen rating
     * and closes the dialog.
     */
    private void showPendingReviewPopup(final LatestPendingReview latestPendingReview) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        final View view = getLayoutInflater().inflate(R.layout.popup_review_restaurant, null);


        ImageView restaurantImg = (ImageView) view.findViewById(R.id.restaurantImg);
        TextView restaurantNameTxt = (TextView) view.findViewById(R.id.restaurantNameTxt);
        TextView dismissTxt = (TextView) view.findViewById(R.id.dismissTxt);
        RatingBar ratingbar = (RatingBar) view.findViewById(R.id.ratingbar);

        final ImageView finalRestaurantImg = restaurantImg;
        ViewTreeObserver vto = restaurantImg.getViewTreeObserver();
        // The image size is known only after layout, so the load waits for the first pre-draw. The
        // listener removes itself first so it runs once, and the measured width and height go into
        // the size prefix of the URL, which is built as PREF_IMAGES_PREFIX, then
        // ImageManager.urlPrefix(width, height), then the restaurant image path.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                finalRestaurantImg.getViewTreeObserver().removeOnPreDrawListener(this);
                int width = finalRestaurantImg.getMeasuredWidth();
                int height = finalRestaurantImg.getMeasuredHeight();
                ImageManager.loadImg(MainActivity.this,
                        PreferenceManager.readPreference(MainActivity.this, "PREF_IMAGES_PREFIX") + ImageManager.urlPrefix(width, height) + latestPendingReview.getRestaurantImageUrl(), finalRestaurantImg,
                        R.drawable.wide_placeholder, width, height);
                return true;
            }
        });


        dismissTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String valueVisitId = String.valueOf(latestPendingReview.getVisitId());
                PreferenceManager.savePreference(MainActivity.this, "PENDING_VISIT_REVIEW_DISMISSED", valueVisitId);
                alertDialog.dismiss();
            }
        });

        // Any rating change opens the review; fromUser is not checked, so a rating set from code
        // would also open it.
        ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            @RequiresApi(api = 21)
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                startReviewActivity(view, latestPendingReview, rating);
                alertDialog.dismiss();
            }
        });

        restaurantNameTxt.setText(latestPendingReview.getRestaurantName());

        alertDialog.setView(view);
        alertDialog.show();

    }

    /**
     * Passes the pending review and the rating to ReviewActivity_. On API 21 and above the
     * restaurant name view is a shared element, matched on the other screen by the review string
     * used as its transition name.
     */
    @RequiresApi(api = 21)
    private void startReviewActivity(View view, LatestPendingReview latestPendingReview, float rating) {
        Intent intent = new Intent(this, ReviewActivity_.class);
        intent.putExtra("LATEST_PENDING_REVIEW", latestPendingReview);
        intent.putExtra("RATING", rating);

        if (Build.VERSION.SDK_INT >= 21) {
            TextView transitionView = (TextView) view.findViewById(R.id.restaurantNameTxt);
            ActivityOptions transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(this, transitionView, getResources().getString(R.string.review)); // Shared element, Transitionname
            startActivity(intent, transitionActivityOptions.toBundle());
        } else {
            startActivity(intent);
        }
    }


    /**
     * Exchanges the durable token for a new session. A successful body is saved through
     * storeUserData; a body with success false, or no body at all, clears the logged-in
     * preferences, so the next menu build shows the guest list.
     */
    private void reLoginUsingDurableToken() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT).addConverterFactory(GsonConverterFactory.create()).build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<ConnectApiResponse> call = service.reLoginUsingDurableToken(PreferenceManager.readPreference(this, "RO_PREF_DURABLE_TOKEN"));
        apiCalls.add(call);
        call.enqueue(new Callback<ConnectApiResponse>() {
            @Override
            public void onResponse(final Response<ConnectApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        storeUserData(response.body());
                    } else {
                        PreferenceManager.clearLoggedInUserPreferences(MainActivity.this);
                    }
                } else {
                    PreferenceManager.clearLoggedInUserPreferences(MainActivity.this);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A failure that is not an I/O error also clears the logged-in preferences; a
                // network error or a cancellation keeps the login.
                if (!(t instanceof java.io.IOException))
                    PreferenceManager.clearLoggedInUserPreferences(MainActivity.this);

                System.out.println("trace   " + t.toString());
                if ((t instanceof UnknownHostException) || (t instanceof java.net.SocketTimeoutException) || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                else if (!(t instanceof SocketException))
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Runs only for a logged-in user (non-empty auth token) whose token Validator does not report
     * as expired. If the monthly target flag equals "true" in any case and the cached loyalty data
     * has reservation bonus points, the bonus popup shows after 1000 ms and nothing else runs;
     * otherwise the loyalty points popup may show and the pending review is fetched.
     */
    private void handleLoyaltyAndReviewPopup() {
        //Check user login and the current token is not expired
        if (!PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN").equals("") && !Validator.isExpiredToken(this)) {
            /* Check completedReservationTargetForMonth and hasBonusPoints*/
            if (PreferenceManager.readPreference(this, "COMPLETED_RESERVATION_TARGET_FOR_MONTH").equalsIgnoreCase("true") && CacheManagerUpdated.getInstance()
                    .getPlacesInitApiResponse().getResult().getLoyalty().getReservationBonusPoints() != null) {
                //When User reach target of min number of reservation in one month
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showReservationBonusPopUp();
                    }
                }, 1000);
            } else {
                //When User reach loyalty points target
                if (PreferenceManager.readPreference(this, "DONT_SHOW_USER_AVAILABLE_LOYALTY_POINT_POP_UP").equals(""))
                    loyaltyReachPointsPopup();

                //Then handle review popup
                getLatestPendingReview();
            }
        }
    }


    /**
     * Copies the re-login result into preferences. PREF_TOKEN_LAST_DATE is set to the current
     * time, and appending "" turns the values it is applied to into strings, so a null value there
     * would be stored as the text "null". The date of birth is reformatted to the API date format,
     * and gender is written only when present.
     */
    private void storeUserData(ConnectApiResponse connectApiResponse) {
        PreferenceManager.savePreference(this, "PREF_USER_ID", connectApiResponse.getResult().getPersonId());
        PreferenceManager.savePreference(this, "PREF_TOKEN_LAST_DATE", DateTime.now().toString());
        PreferenceManager.savePreference(this, "RO_PREF_DURABLE_TOKEN", connectApiResponse.getResult().getDurableToken());
        PreferenceManager.savePreference(this, "RO_PREF_AUTH_TOKEN", connectApiResponse.getResult().getToken());
        PreferenceManager.savePreference(this, "RO_PREF_LOGGED_IN_EMAIL", connectApiResponse.getResult().getEmail());
        PreferenceManager.savePreference(this, "RO_PREF_LOGGED_IN_PHONE", connectApiResponse.getResult().getPhone() + "");
        Utils.saveFirstAndLastName(MainActivity.this, connectApiResponse.getResult().getName());
        PreferenceManager.savePreference(this, "RO_PREF_LOGGED_IN_COUNTRY_ID", connectApiResponse.getResult().getCountryId() + "");
        PreferenceManager.savePreference(this, "RO_PREF_LOGGED_IN_COUNTRY_CODE", connectApiResponse.getResult().getCountryCode() + "");
        PreferenceManager.savePreference(this, "RO_PREF_LOGGED_IN_ISO_CODE", connectApiResponse.getResult().getCountryIso2() + "");
        PreferenceManager.savePreference(this, "PREF_LOGGED_IN_IMAGE_URL", connectApiResponse.getResult().getImage());

        if (connectApiResponse.getResult().getDob() != null) {
            LocalDate dob = DateTimeUtil.getLocalDate(connectApiResponse.getResult().getDob());
            PreferenceManager.savePreference(this, "PREF_LOGGED_IN_DOB", dob.toString(DateTimeUtil.dateApiFormat));
        }

        if (connectApiResponse.getResult().getGender() != null)
            PreferenceManager.savePreference(this, "PREF_LOGGED_IN_GENDER", connectApiResponse.getResult().getGender() + "");
    }

    /**
     * Assigns the drawer layout and configures the no-connection view; it runs only on a fresh
     * start.
     */
    private void initializeView() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        setCustomSocketTimeOut();
    }

    /**
     * Adds the search fragment once into searchFragmentContainer with the cached places-init
     * response and registers this activity for its callbacks; when searchFragment is already set
     * the call does nothing.
     */
    private void createSearchFragment() {
        if (searchFragment == null) {
            searchFragment = ApplicationFragmentManager.addSearchFragment(getSupportFragmentManager(),
                    R.id.searchFragmentContainer, CacheManagerUpdated.getInstance().getPlacesInitApiResponse(), false);
            searchFragment.setCallBackSearchFragment(this);
        }
    }

    /**
     * Stores the suggestion view visibility that onBackPressed checks.
     */
    @Override
    public void onSearchBarStatusWithSuggestionView(int viewVisible) {
        mSearchFragmentWithSuggestionViewVisible = viewVisible;
    }

    /**
     * Checks each cached response and its result on every start. If one is missing, restartApp
     * starts the startup activity and finishes this one; no return follows, so the steps below
     * still run during this call.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (CacheManagerUpdated.getInstance().getPlacesInitApiResponse() == null || CacheManagerUpdated.getInstance()
                .getPlacesInitApiResponse().getResult() == null || CacheManagerUpdated.getInstance()
                .getSelectedCollectionsApiResponse() == null || CacheManagerUpdated.getInstance()
                .getSelectedCollectionsApiResponse().getResult() == null || CacheManagerUpdated.getInstance()
                .getSelectedPromotionsApiResponse() == null || CacheManagerUpdated.getInstance()
                .getSelectedPromotionsApiResponse().getResult() == null || CacheManagerUpdated.getInstance()
                .getSelectedCountryCityApiResponse() == null || CacheManagerUpdated.getInstance()
                .getSelectedCountryCityApiResponse().getResult() == null) {
            restartApp();
        }

        // Rebuilds the menu after a city change or a reservation login, then clears both flags so
        // the rebuild is not repeated on the next start.
        if (cityChangeInProgress || reservationLoggedIn) {
            initializeSideMenu();
            cityChangeInProgress = false;
            reservationLoggedIn = false;
        }

        createSearchFragment();

    }

    /**
     * Sends the pending deep link to one handler, picked by the first BranchManager check that
     * matches in this order; invite-friend and home links both go to the home handler. Most
     * handlers clear the parameters, so the link is not applied again on the next onResume; the
     * place, promotion and collection handlers leave them set.
     */
    private void applyBranchDeepLinking() {
        if (BranchManager.getInstance().isLoyaltyLanding() || BranchManager.getInstance().isLoyaltyProfile()) {
            applyLoyaltyDeepLink();
        } else if (BranchManager.getInstance().isSrcProfile()) {
            applyProfileDeepLink();
        } else if (BranchManager.getInstance().isInviteFriend()) {
            applyHomeDeepLink();
        } else if (BranchManager.getInstance().isLogin()) {
            applyLoginDeepLink();
        } else if (BranchManager.getInstance().is_referral_invite()) {
            applyReferralInviteLink();
        } else if (BranchManager.getInstance().isSignUp()) {
            applySignupDeepLink();
        } else if (BranchManager.getInstance().isRestaurantPage()) {
            applyPlaceDeepLink();
        } else if (BranchManager.getInstance().isPromotionPage()) {
            applyPromotionDeepLink();
        } else if (BranchManager.getInstance().isCollectionPage()) {
            applyCollectionDeepLink();
        } else if (BranchManager.getInstance().isHome()) {
            applyHomeDeepLink();
        } else if (BranchManager.getInstance().isReservation()) {
            applyReservationDeepLink();
        }
    }

    /**
     * Turns the link parameters into text, parses that JSON with Gson into
     * VisitDetailsDeepLinkParams, loads that visit, and then clears the parameters.
     */
    private void applyReservationDeepLink() {
        if (BranchManager.getInstance().isReservation()) {
            Gson gson = new Gson();
            VisitDetailsDeepLinkParams reservationParams = gson.fromJson(BranchManager.getInstance().getBranchParameters().toString(), VisitDetailsDeepLinkParams.class);
            String visitId = reservationParams.getVisit_id();
            getVisitDetails(visitId);
            BranchManager.getInstance().setBranchParameters(null);
        }
    }

    /**
     * Opens the rewards screens only when the cached places-init data has loyalty enabled;
     * otherwise shows a snackbar for 7000 ms saying the city does not support loyalty.
     */
    private void applyLoyaltyDeepLink() {
        if (CacheManagerUpdated.getInstance().getPlacesInitApiResponse().getResult().getLoyalty().isLoyaltyEnabled()) {
            if (BranchManager.getInstance().isLoyaltyLanding()) {
                applyLoyaltyLandingDeepLink();
            } else if (BranchManager.getInstance().isLoyaltyProfile()) {
                applyLoyaltyProfileDeepLink();
            }
        } else {
            CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinatorLayout);
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, getResources().getString(R.string.city_does_not_support_loyalty), Snackbar.LENGTH_LONG);
            snackbar.setDuration(7000);
            View sbView = snackbar.getView();
            sbView.setBackgroundResource(R.color.snack_bar_color);
            snackbar.show();
        }
    }

    /**
     * Clears the link first. A logged-in user gets the rewards row of their list (position 2), a
     * guest the rewards row of theirs (position 3).
     */
    private void applyLoyaltyProfileDeepLink() {
        BranchManager.getInstance().setBranchParameters(null);
        if (!PreferenceManager.readPreference(this, "RO_PREF_DURABLE_TOKEN").equals("")) {
            selectItem(LOYALTY_LANDING_USER);
        } else {
            selectItemGuest(LOYALTY_LANDING_GUEST);
        }
    }


    /**
     * Same routing as the loyalty profile link, and for a logged-in user LoyaltyLandingActivity is
     * also started on top of the rewards row.
     */
    private void applyLoyaltyLandingDeepLink() {
        BranchManager.getInstance().setBranchParameters(null);
        if (!PreferenceManager.readPreference(this, "RO_PREF_DURABLE_TOKEN").equals("")) {
            selectItem(LOYALTY_LANDING_USER);
            Intent intent = new Intent(this, LoyaltyLandingActivity.class);
            startActivity(intent);
        } else {
            selectItemGuest(LOYALTY_LANDING_GUEST);
        }
    }

    /**
     * With referral enabled for the selected city this opens the rewards row of the current list;
     * otherwise home (logged-in position 0, guest position 2).
     */
    private void applyReferralInviteLink() {
        BranchManager.getInstance().setBranchParameters(null);
        if (CityManager.getSelectedCity().isReferralEnabled()) {
            if (!PreferenceManager.readPreference(this, "RO_PREF_DURABLE_TOKEN").equals("")) {
                selectItem(LOYALTY_LANDING_USER);

            } else {
                selectItemGuest(LOYALTY_LANDING_GUEST);
            }
        } else {
            BranchManager.getInstance().setBranchParameters(null);
            if (!PreferenceManager.readPreference(this, "RO_PREF_DURABLE_TOKEN").equals("")) {
                selectItem(SIGN_IN_GUEST);
            } else {
                selectItemGuest(2);
            }
        }
    }

    /**
     * A logged-in user is sent to position 5, which in the logged-in list runs logout; a guest
     * gets the sign-in screen.
     */
    private void applyLoginDeepLink() {
        BranchManager.getInstance().setBranchParameters(null);
        if (!PreferenceManager.readPreference(this, "RO_PREF_DURABLE_TOKEN").equals("")) {
            selectItem(5);
        } else {
            selectItemGuest(SIGN_IN_GUEST);
        }
    }

    /**
     * As with the login link, a logged-in user goes to position 5 (logout), while a guest gets the
     * sign-up screen.
     */
    private void applySignupDeepLink() {
        BranchManager.getInstance().setBranchParameters(null);
        if (!PreferenceManager.readPreference(this, "RO_PREF_DURABLE_TOKEN").equals("")) {
            selectItem(5);
        } else {
            selectItemGuest(SIGN_UP_GUEST);
        }
    }

    /**
     * Logged-in users open the profile screen; guests land on home.
     */
    private void applyProfileDeepLink() {
        BranchManager.getInstance().setBranchParameters(null);
        if (!PreferenceManager.readPreference(this, "RO_PREF_DURABLE_TOKEN").equals("")) {
            selectItem(USER_PROFILE_INDEX);
        } else {
            selectItemGuest(2);
        }
    }

    /**
     * Clears the link and shows the home row of whichever list is active.
     */
    private void applyHomeDeepLink() {
        BranchManager.getInstance().setBranchParameters(null);
        if (!PreferenceManager.readPreference(this, "RO_PREF_DURABLE_TOKEN").equals("")) {
            selectItem(SIGN_IN_GUEST);
        } else {
            selectItemGuest(2);
        }
    }

    /**
     * Shows home first, then opens PlaceActivity_ on top. The place id from the link parameters is
     * compared only with the keys of the cached contentRestaurants map, and a match sets
     * IS_OFFLINE_PLACES to true. The place id itself is not put into the intent.
     */
    private void applyPlaceDeepLink() {
        if (!PreferenceManager.readPreference(this, "RO_PREF_DURABLE_TOKEN").equals("")) {
            selectItem(SIGN_IN_GUEST);
        } else {
            selectItemGuest(2);
        }

        Gson gson = new Gson();
        PlaceDetailsDeepLinkParams placeParams = gson.fromJson(BranchManager.getInstance().
                getBranchParameters().toString(), PlaceDetailsDeepLinkParams.class);
        String place_id = placeParams.getPlace_id();
        PlacesInitApiResponse placesInitApiResponse = CacheManagerUpdated.getInstance()
                .getPlacesInitApiResponse();
        boolean isOfflinePlaces = false;
        isOfflinePlaces = checkIsRestaurantOffline(place_id, placesInitApiResponse.getResult()
                .getContentRestaurants());
        Intent intent = new Intent(this, PlaceActivity_.class);
        intent.putExtra("IS_OFFLINE_PLACES", isOfflinePlaces);
        intent.putExtra("SOURCE_SCREEN", "MAIN_SCREEN");
        startActivity(intent);
        overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    /**
     * Shows home, then opens the promotion screen with the slide-in animation.
     */
    private void applyPromotionDeepLink() {
        if (!PreferenceManager.readPreference(this, "RO_PREF_DURABLE_TOKEN").equals("")) {
            selectItem(SIGN_IN_GUEST);
        } else {
            selectItemGuest(2);
        }
        Intent intent = new Intent(this, PromotionActivity_.class);
        startActivity(intent);
        overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }


    /**
     * Shows home, then opens the collection screen with the slide-in animation.
     */
    private void applyCollectionDeepLink() {
        if (!PreferenceManager.readPreference(this, "RO_PREF_DURABLE_TOKEN").equals("")) {
            selectItem(SIGN_IN_GUEST);
        } else {
            selectItemGuest(2);
        }
        Intent intent = new Intent(this, CollectionActivityUpdated.class);
        startActivity(intent);
        overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    /**
     * Loads one reservation by visit id for the stored user id. If the server marks it as the same
     * user's, the reservations list is shown underneath; either way the detail screen opens with
     * request code 4. A body with success false shows the server's error text, and no body shows
     * somthing_went_wrong.
     */
    public void getVisitDetails(String visitId) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT).addConverterFactory(GsonConverterFactory.create()).build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<SingleReservationApiResponse> call = service.getSingleReservation(visitId, PreferenceManager.readPreference(MainActivity.this, "PREF_USER_ID"));
        apiCalls.add(call);
        call.enqueue(new Callback<SingleReservationApiResponse>() {
            @Override
            public void onResponse(final Response<SingleReservationApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        SingleReservation singleReservation = response.body().getResult();
                        if (singleReservation.isSameUser())
                            selectItem(RESERVATION);

                        Intent i = new Intent(mContext, DetailMyReservationActivity.class);
                        i.putExtra("SINGLE_RESERVATION", singleReservation);
                        MainActivity.this.startActivityForResult(i, 4);
                    } else {
                        Toast.makeText(MainActivity.this, response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.somthing_went_wrong), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if ((t instanceof UnknownHostException) || (t instanceof java.net.SocketTimeoutException) || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                else if (!(t instanceof SocketException))
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * On every resume: re-login when a stored auth token is reported expired, apply any pending
     * deep link, and refresh the search suggestions. The last step needs searchFragment, which
     * onStart creates before onResume runs.
     */
    @Override
    protected void onResume() {
        super.onResume();


        /**
         * The user has login and Expired token
         * **/
        if (!PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN").equals("") && Validator.isExpiredToken(this)) {
            reLoginUsingDurableToken();
        }

        if (BranchManager.getInstance().getBranchParameters() != null)
            applyBranchDeepLinking();

        refreshSearchViewWithSuggestionsFragment();

    }

    /**
     * Linear scan over the map's keys; for a non-null id it gives the same answer as containsKey.
     * Example: keys {"12", "40"} with place_id "40" return true, and with "7" return false.
     */
    private boolean checkIsRestaurantOffline(String place_id, Map<String, String> contentRestaurants) {
        for (String restaurantId : contentRestaurants.keySet()) {
            if (restaurantId.equals(place_id))
                return true;
        }
        return false;
    }

    /**
     * When the points target is reached and DONT_SHOW_RATE is empty, the points popup is shown
     * after 1000 ms.
     */
    private void loyaltyReachPointsPopup() {
        if (hasUserReachLoyaltyTarget()) {
            Handler handler = new Handler();
            if (PreferenceManager.readPreference(this, "DONT_SHOW_RATE").equals("")) {

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLoyaltyPopUp();
                    }
                }, 1000);
            }
        }
    }

    /**
     * True when the points popup has not been shown yet, stored points are present, and they are
     * at least the cached minimum to redeem. Example: 1200 stored points against a minimum of 1000
     * gives true, and 900 gives false. Integer.valueOf throws NumberFormatException if the stored
     * points are not a whole number.
     */
    private boolean hasUserReachLoyaltyTarget() {
        return PreferenceManager.readPreference(this, "DONT_SHOW_USER_AVAILABLE_LOYALTY_POINT_POP_UP").equals("") &&
                !PreferenceManager.readPreference(this, "USER_AVAILABLE_LOYALTY_POINT").equals("") &&
                Integer.valueOf(PreferenceManager.readPreference(this, "USER_AVAILABLE_LOYALTY_POINT")) >= Integer.valueOf(CacheManagerUpdated.getInstance().getPlacesInitApiResponse().getResult()
                        .getLoyalty().getMinPointsToRedeem().getValue());
    }


    /**
     * Marks the popup as shown before building it, so it appears once until that preference is
     * cleared. The message is HTML assembled from three string resources around the redeemable
     * points, currency and converted value preferences, each of them in bold.
     */
    private void showLoyaltyPopUp() {
        PreferenceManager.savePreference(this, "DONT_SHOW_USER_AVAILABLE_LOYALTY_POINT_POP_UP", "YES");
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        View view = getLayoutInflater().inflate(R.layout.loyalty_custom_popup_redeem, null);
        alertDialog.setView(view);
        TextView txtNo = (TextView) view.findViewById(R.id.tv_current_points);
        ImageView imageView = (ImageView) view.findViewById(R.id.img_close_popup);
        TextView tv_convert_your_points = (TextView) view.findViewById(R.id.tv_convert_your_points);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });


        txtNo.setText(PreferenceManager.readPreference(this, "USER_AVAILABLE_LOYALTY_POINT"));



        tv_convert_your_points.setText(Html.fromHtml(getResources().getString(R.string.loyalty_congrats_popup_1) +
                " <b><font color=\"#c5c5c5\">" +
                PreferenceManager.readPreference(this, "USER_REDEEMABLE_LOYALTY_POINT") +
                "</font></b> " +
                getResources().getString(R.string.loyalty_congrats_popup_2) +
                " <b><font color=\"#c5c5c5\">" +
                PreferenceManager.readPreference(this, "USER_REDEEMABLE_LOYALTY_CURRENCY") + "</font></b>" +
                " <b><font color=\"#c5c5c5\">" +
                PreferenceManager.readPreference(this, "USER_REDEEMABLE_LOYALTY_CONVERTED_VALUE") + "</font></b> " +
                getResources().getString(R.string.loyalty_congrats_popup_3)));


        alertDialog.show();
    }

    /**
     * Reuses the redeem popup layout: the points field shows the cached reservation bonus value,
     * and the text shows the monthly reservation count preference. It sets the same DONT_SHOW flag
     * as the loyalty popup, so after it shows, handleLoyaltyAndReviewPopup no longer shows the
     * points popup.
     */
    private void showReservationBonusPopUp() {
        PreferenceManager.savePreference(this, "DONT_SHOW_USER_AVAILABLE_LOYALTY_POINT_POP_UP", "YES");
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        View view = getLayoutInflater().inflate(R.layout.loyalty_custom_popup_redeem, null);
        alertDialog.setView(view);
        TextView txtNo = view.findViewById(R.id.tv_current_points);
        ImageView imageView = view.findViewById(R.id.img_close_popup);
        TextView tv_convert_your_points = view.findViewById(R.id.tv_convert_your_points);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        txtNo.setText(CacheManagerUpdated.getInstance().getPlacesInitApiResponse()
                .getResult().getLoyalty().getReservationBonusPoints().getValue().getValue());

        tv_convert_your_points.setText("You Completed " + PreferenceManager
                .readPreference(this, "COMPLETED_USER_RESERVATIONS_IN_MONTH") +
                " reservations in one month");
        alertDialog.show();


    }

    /**
     * Acts only when the home fragment is showing: clears the chosen date and time, then resubmits
     * what SelectAvailabilityManager returns after that clear, together with the current covers.
     */
    private void refreshTime() {
        if (isHomePage()) {
            SelectAvailabilityManager.clearDateAndTime();
            onSelectAvailabilityParametersChanged(SelectAvailabilityManager.getDate(), SelectAvailabilityManager.getTime(), SelectAvailabilityManager.getCovers());
        }
    }

    private boolean isHomePage() {
        return selectedFragment instanceof HomeFragment_;
    }

    /**
     * Starts the startup activity in a new, cleared task and finishes this one.
     * FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, so both are
     * set.
     */
    private void restartApp() {
        Intent intent = new Intent(this, StartupActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Guest icons, index-aligned with the guest_side_menu labels; indexes 7 and 8 share the about
     * icon.
     */
    private void initializeGuestImageIds() {
        guestImageIds = null;
        guestImageIds = new Integer[9];
        guestImageIds[0] = R.drawable.side_menu_login; //sign in
        guestImageIds[1] = R.drawable.side_menu_signup;//get start
        guestImageIds[2] = R.drawable.side_menu_browse; //home
        guestImageIds[3] = R.drawable.icon_sidebar; //rewards
        guestImageIds[4] = R.drawable.menu_chat; //chat us
        guestImageIds[5] = R.drawable.rate_app_side_menu; //rate us
        guestImageIds[6] = R.drawable.side_menu_feedback; //feed back
        guestImageIds[7] = R.drawable.side_menu_about; //about
        guestImageIds[8] = R.drawable.side_menu_about; //about


    }

    /**
     * Selected-state guest icons, in the same order as guestImageIds; the rate row uses the same
     * icon in both states.
     */
    private void initializeGuestSelectedImageIds() {
        guestImageSelectedIds = null;
        guestImageSelectedIds = new Integer[9];
        guestImageSelectedIds[0] = R.drawable.side_menu_login_selected; //sign in
        guestImageSelectedIds[1] = R.drawable.side_menu_signup_selected;//get start
        guestImageSelectedIds[2] = R.drawable.side_menu_browse_selected; //home
        guestImageSelectedIds[3] = R.drawable.icon_sidebar_red; //rewards
        guestImageSelectedIds[4] = R.drawable.menu_chat_selected; //chat us
        guestImageSelectedIds[5] = R.drawable.rate_app_side_menu; //rate us
        guestImageSelectedIds[6] = R.drawable.side_menu_feedback_selected; //feed back
        guestImageSelectedIds[7] = R.drawable.side_menu_about_selected; //about
        guestImageSelectedIds[8] = R.drawable.side_menu_about_selected;

    }

    /**
     * Switches the adapter to the guest labels and icons, binds the drawer list view, and hides
     * the profile header.
     */
    private void initializeGuestList() {
        textArray = getResources().getStringArray(R.array.guest_side_menu);

        initializeGuestImageIds();
        initializeGuestSelectedImageIds();

        slideMenuListAdapter = new SlideMenuListAdapter(this, textArray, guestImageIds, guestImageSelectedIds);

        mDrawerList = findViewById(R.id.left_drawer);

        isShowContentSideMenuHeader = false;
        setHeaderData(isShowContentSideMenuHeader);

    }

    /**
     * Logged-in icons for the 11 rows of the side_menu labels; row 5 is logout, matching what
     * selectItem runs for position 5.
     */
    private void initializeUserImageIds() {
        userImageIds = null;
        userImageIds = new Integer[11];
        userImageIds[0] = R.drawable.side_menu_browse; // home
        userImageIds[1] = R.drawable.side_menu_reservations;//reservations
        userImageIds[2] = R.drawable.icon_sidebar; //rewards
        userImageIds[3] = R.drawable.side_menu_favorites; //favorites
        userImageIds[4] = R.drawable.icon_drawer_user_profile;//Edit profile
        userImageIds[5] = R.drawable.side_menu_logout;//Logout
        userImageIds[6] = R.drawable.menu_chat; //chat us
        userImageIds[7] = R.drawable.rate_app_side_menu;//rate us
        userImageIds[8] = R.drawable.side_menu_feedback; //feed back
        userImageIds[9] = R.drawable.side_menu_about; //About
        userImageIds[10] = R.drawable.side_menu_about; //About

    }

    /**
     * Selected-state logged-in icons in the same order as userImageIds; the rate row again uses
     * one icon for both states.
     */
    private void initializeUserSelectedImageIds() {
        userImageSelectedIds = null;
        userImageSelectedIds = new Integer[11];
        userImageSelectedIds[0] = R.drawable.side_menu_browse_selected; // home
        userImageSelectedIds[1] = R.drawable.side_menu_reservations_selected;//reservations
        userImageSelectedIds[2] = R.drawable.icon_sidebar_red; //rewards
        userImageSelectedIds[3] = R.drawable.side_menu_favorites_selected; //favorites
        userImageSelectedIds[4] = R.drawable.icon_drawer_user_profile_red;//Edit profile
        userImageSelectedIds[5] = R.drawable.side_menu_logout_selected;//Logout
        userImageSelectedIds[6] = R.drawable.menu_chat_selected; //chat us
        userImageSelectedIds[7] = R.drawable.rate_app_side_menu;//rate us
        userImageSelectedIds[8] = R.drawable.side_menu_feedback_selected; //feed back
        userImageSelectedIds[9] = R.drawable.side_menu_about_selected; //About
        userImageSelectedIds[10] = R.drawable.side_menu_about_selected; //About
    }

    /**
     * Switches to the logged-in labels and icons, binds the drawer list view, and fills and shows
     * the profile header.
     */
    private void initializeUserList() {
        textArray = getResources().getStringArray(R.array.side_menu);

        initializeUserImageIds();
        initializeUserSelectedImageIds();

        slideMenuListAdapter = new SlideMenuListAdapter(this, textArray, userImageIds, userImageSelectedIds);
        mDrawerList = findViewById(R.id.left_drawer);

        isShowContentSideMenuHeader = true;
        setHeaderData(isShowContentSideMenuHeader);
    }

    private View getFooterView() {
        return getLayoutInflater().inflate(R.layout.side_menu_footer_view, null);
    }


    /**
     * With true, fills the drawer header from preferences: full name, email, points (the row is
     * hidden when no points are stored), avatar and profile-completion progress, and wires the
     * name and progress areas to the profile screen. With false it only hides the header. It runs
     * on every drawer open for logged-in users, so it reads current preferences each time.
     */
    private void setHeaderData(boolean isShowContentSideMenuHeader) {
        mShowContentSideMenuHeader = findViewById(R.id.ly_content_side_menu_header);
        if (isShowContentSideMenuHeader) {
            mShowContentSideMenuHeader.setVisibility(View.VISIBLE);
            TextView nameTxt = findViewById(R.id.nameTxt);
            TextView emailTxt = findViewById(R.id.emailTxt);
            ImageView imgUser = findViewById(R.id.imgUser);
            TextView tv_side_menu_set_points = findViewById(R.id.tv_side_menu_set_points);
            TextView tvNumberOfPointsToCompleteProfile = findViewById(R.id.tv_number_of_points_to_complete_profile);
            LinearLayout linearLayout = findViewById(R.id.llayout_side_menu_header);
            LinearLayout side_menu_set_points = findViewById(R.id.side_menu_set_points);
            RelativeLayout layoutClickProgressBar = findViewById(R.id._rL_profile_name);
            CustomProgressBarWithText progressBar = findViewById(R.id.progress_bar_complete_profile);
            View view_separator = findViewById(R.id.view_to_complete_profile);


            nameTxt.setText(PreferenceManager.readPreference(this, "RO_PREF_LOGGED_IN_USERNAME") + " " + PreferenceManager.readPreference(this, "USER_PROFILE_IN_USER_LAST_NAME"));
            emailTxt.setText(PreferenceManager.readPreference(this, "RO_PREF_LOGGED_IN_EMAIL"));
            String pointsToCompleteProfile = PreferenceManager.readPreference(mContext, "USER_LOYALTY_COMPLETE_PROFILE_POINTS_VALUE");
            tvNumberOfPointsToCompleteProfile.setText(Html.fromHtml(new StringBuilder().append("Get <b>")
                    .append(pointsToCompleteProfile)
                    .append("</b>  points when you complete your profile!")
                    .toString()));
            if (!PreferenceManager.readPreference(this, "USER_AVAILABLE_LOYALTY_POINT").equals("")) {
                tv_side_menu_set_points.setText(PreferenceManager.readPreference(this, "USER_AVAILABLE_LOYALTY_POINT"));
                side_menu_set_points.setVisibility(View.VISIBLE);
            } else {
                side_menu_set_points.setVisibility(View.GONE);
            }


            // The avatar is requested at 180 by 250 dp converted to pixels, and "webp/" is removed
            // from the size prefix built for those pixel sizes.
            int height = UIUtils.dpToPx(mContext, 250);
            int width = UIUtils.dpToPx(mContext, 180);
            String imagePrefix = PreferenceManager.readPreference(mContext, "PREF_IMAGES_PREFIX") + ImageManager.urlPrefix(width, height).replace("webp/", "");
            String urlImage = PreferenceManager.readPreference(mContext, "PREF_LOGGED_IN_IMAGE_URL");
            // A leading slash is dropped so the prefix and the path join with a single slash.
            // Example: "/users/a.jpg" becomes "users/a.jpg".
            if (!TextUtils.isEmpty(urlImage))
                if (!TextUtils.isEmpty(urlImage) && urlImage.substring(0, 1).equals("/"))
                    urlImage = urlImage.replaceFirst("/", "");
            // A URL containing "facebook" is loaded as it is, with no image prefix; any other
            // non-empty path gets the prefix; an empty path loads the bare prefix.
            if (PreferenceManager.readPreference(mContext, "PREF_LOGGED_IN_IMAGE_URL").contains("facebook")) {
                ImageManager.loadImgCircle(mContext, urlImage, imgUser);
            } else if (!TextUtils.isEmpty(urlImage) && !urlImage.equals("")) {
                ImageManager.loadImgCircle(mContext, imagePrefix + urlImage, imgUser);
            }
            if (TextUtils.isEmpty(urlImage))
                ImageManager.loadImgCircle(mContext, imagePrefix + urlImage, imgUser);

            System.out.println("trace " + PreferenceManager.readPreference(this, "PREF_IMAGES_PREFIX") + "crop/100x100/webp/" + PreferenceManager.readPreference(this, "PREF_LOGGED_IN_IMAGE_URL"));


            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToSetting();
                    GoogleAnalyticsManager.sendScreenView(v.getContext(), mTracker, "Click_Profile - From the user name");
                }
            });
            layoutClickProgressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToSetting();
                    GoogleAnalyticsManager.sendScreenView(v.getContext(), mTracker, "Click_Profile - From progress_drawer");
                }
            });

            // Boolean.valueOf gives true only for "true" in any case, so an empty or missing
            // preference counts as an incomplete profile and shows the progress bar.
            Boolean isAlreadyCompletedProfile = Boolean.valueOf(PreferenceManager.readPreference(mContext, "USER_PROFILE_IS_ALREADY_COMPLETED_PROFILE"));
            if (isAlreadyCompletedProfile) {
                view_separator.setVisibility(View.GONE);
            } else {
                view_separator.setVisibility(View.VISIBLE);
                if (progressBar != null) {
                    progressBar.setMax(100);
                    // Progress is set only when the percentage preference is non-empty;
                    // Integer.parseInt throws if it holds anything other than an integer.
                    if (!TextUtils.isEmpty(PreferenceManager.readPreference(mContext, "USER_PROFILE_IN_PERCENTAGE_PROGRESS_BAR")))
                        progressBar.setProgress(Integer.parseInt(PreferenceManager.readPreference(mContext, "USER_PROFILE_IN_PERCENTAGE_PROGRESS_BAR")));
                    progressBar.setReachedBarHeightDP(1, 35f);
                    progressBar.setProgressTextSizeSP(2, 10f);
                    progressBar.setShowPercentageWithProgress(true);
                    progressBar.setProgressTextColor(Color.WHITE);
                    progressBar.setReachedBarColor(ContextCompat.getColor(mContext, R.color.green_35));
                    progressBar.setProgressTextVisibility(CustomProgressBarWithText.ProgressTextVisibility.Visible);
                }
            }
        } else
            mShowContentSideMenuHeader.setVisibility(View.GONE);

    }

    /**
     * Rebuilds the drawer for the current login state, then selects a row: the default home row
     * (guest 2, logged-in 0) when selectedMenuItem is null, otherwise that position. It runs on
     * create, from onStart after a city change or reservation login, on sign-in, after logout and
     * from several communicator callbacks; each call sets a new item click listener and drawer
     * listener, which replace the previous ones.
     */
    private void initializeSideMenu() {
        if (PreferenceManager.readPreference(this, "RO_PREF_DURABLE_TOKEN").equals("")) {
            // selectedPosition is static, shared by every SlideMenuListAdapter, so it is set
            // before the adapter for the new list is built.
            SlideMenuListAdapter.selectedPosition = 2;
            initializeGuestList();
        } else {
            SlideMenuListAdapter.selectedPosition = SIGN_IN_GUEST;
            initializeUserList();
        }

        mTitle = getTitle();

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        mDrawerList.setAdapter(slideMenuListAdapter);

        slideMenuListAdapter.notifyDataSetChanged();
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            // Opening the drawer hides the soft keyboard and, while the logged-in list is active,
            // rebuilds the header so changed points or names show.
            public void onDrawerOpened(View drawerView) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null)
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                invalidateOptionsMenu();
                if (isShowContentSideMenuHeader)
                    setHeaderData(isShowContentSideMenuHeader);
            }

            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }

            public void onDrawerStateChanged(int newState) {
            }

        });

        if (selectedMenuItem == null) {
            if (PreferenceManager.readPreference(this, "RO_PREF_DURABLE_TOKEN").equals("")) {
                selectItemGuest(2);
            } else {
                selectItem(0);
            }
        } else {
            if (PreferenceManager.readPreference(this, "RO_PREF_DURABLE_TOKEN").equals("")) {
                selectItemGuest(selectedMenuItem);
            } else {
                selectItem(selectedMenuItem);
            }

            // The highlight is forced to the requested row after selection, because not every
            // branch of selectItem and selectItemGuest calls changeSelectedItem.
            SlideMenuListAdapter.selectedPosition = selectedMenuItem;
            slideMenuListAdapter.notifyDataSetChanged();
        }

        mDrawerLayout.closeDrawer(mDrawerListLayout);
    }

    /**
     * Receives the loaded profile. It calls getUserProfileData on a new UserProfileManager and
     * shows the profile under the tag "Fr": when a UserProfileFragment with that tag exists but is
     * hidden, content_frame is replaced with selectedFragment; when none exists, a new
     * UserProfileFragment gets the response in its arguments.
     */
    @Override
    public void CallBackResponseUserProfileFragment(UserProfileResponse mUserProfileResponse, boolean refresh) {
        new UserProfileManager(mContext).getUserProfileData();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fr = getSupportFragmentManager().findFragmentByTag("Fr");
        if (fr != null && fr instanceof UserProfileFragment) {
            if (!fr.isVisible())
                fragmentTransaction.replace(R.id.content_frame, selectedFragment, "Fr").commitAllowingStateLoss();
        } else {
            selectedFragment = new UserProfileFragment();
            Bundle args = new Bundle();
            args.putParcelable("USER_PROFILE_LOOK_UP_DATA_RESPONSE", mUserProfileResponse);
            selectedFragment.setArguments(args);
            fragmentTransaction.replace(R.id.content_frame, selectedFragment, "Fr").commitAllowingStateLoss();
        }
    }

    /**
     * Selects the restaurants tab with filters on, then toggles the loading indicator through
     * hideProgress. Home is re-shown only when some places filter is set, as applyPlacesFilters
     * decides.
     */
    @Override
    public void goToRestaurantsPage() {
        HomeFragment.selectedTab = Constants.RESTAURANTS_PAGE_NUMBER;
        PlacesManager.applyFilters = true;
        applyPlacesFilters();
        hideProgress();
    }


    /**
     * Shows the search bar only on the home row of the current list (guest 2, logged-in 0) and
     * hides it elsewhere; positions 5 and 7 leave it unchanged. The list is judged here by the
     * auth token, while the menu itself uses the durable token. Example: onCityChangedListner
     * passes -1, which matches neither home row and so hides the bar.
     */
    private void showHideSearchView(int position) {
        FrameLayout searchFragmentContainer = findViewById(R.id.searchFragmentContainer);
        if (position != RATE_APP_POSITION_GUEST && position != RATE_APP_POSITION_USER) {
            if (PreferenceManager.readPreference(MainActivity.this, "RO_PREF_AUTH_TOKEN").equals("")) {
                if (position == 2)
                    searchFragmentContainer.setVisibility(View.VISIBLE);
                else
                    searchFragmentContainer.setVisibility(View.GONE);
            } else {
                if (position == 0)
                    searchFragmentContainer.setVisibility(View.VISIBLE);
                else
                    searchFragmentContainer.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Navigates within the logged-in list. It removes live chat, closes the drawer, sets the
     * action bar (the city bar for home, the row title otherwise, unchanged for 5 and 7), then
     * runs the row's action. Logout (5) and rate app (7) do not change the highlight.
     */
    public void selectItem(int position) {

        showHideSearchView(position);

        hideLiveChatFragmentIfExist();

        mDrawerLayout.closeDrawer(mDrawerListLayout);

        if (position != RATE_APP_POSITION_GUEST) {
            if (position == 0) {
                ActionbarManager.cutomizeActionbarHomePage(this, getSupportActionBar(), CacheManagerUpdated
                        .getInstance().getSelectedCountryCityApiResponse());
            } else if (position != RATE_APP_POSITION_USER) {
                ActionbarManager.cutomizeMainActionbarWithTitle(this, getSupportActionBar(), textArray[position]);
            }
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        switch (position) {
            case 0: // Home
                selectedFragment = new HomeFragment_();
                Bundle args = new Bundle();
                selectedFragment.setArguments(args);
                // Home gets a new HomeFragment_ with empty arguments every time.
                // commitAllowingStateLoss lets this run from network callbacks even after the
                // activity's state has been saved, where a plain commit would throw.
                fragmentTransaction.replace(R.id.content_frame, selectedFragment).commitAllowingStateLoss();
                changeSelectedItem(position);
                break;
            case RESERVATION: // My Reservations
                goToMyReservations();
                changeSelectedItem(position);
                break;
            case 3: // My Favorites
                goToMyFavorites();
                changeSelectedItem(position);
                break;
            case LOYALTY_LANDING_USER: // Rewards
                goToLoyalty(position);
                changeSelectedItem(position);
                break;
            case USER_PROFILE_INDEX://My Setting -> Profile screen
                changeSelectedItem(position);

                GoogleAnalyticsManager.sendScreenView(this, mTracker, "Click_Profile - Side Menu");
                // With no "Fr" fragment yet, a UserProfileManager is created with this activity as
                // its callback, and the method returns before closeSearchBar; the profile arrives
                // later through CallBackResponseUserProfileFragment. A hidden profile fragment
                // leads to the same manager creation, and a visible one leads to nothing more.
                Fragment fr = getSupportFragmentManager().findFragmentByTag("Fr");
                if (fr == null) {
                    new UserProfileManager(mContext, this, false);
                    return;
                } else if (fr != null && fr instanceof UserProfileFragment && !fr.isVisible())
                    new UserProfileManager(mContext, this, false);

                break;

            // In the logged-in list, position 5 (RATE_APP_POSITION_GUEST) runs logout.
            case RATE_APP_POSITION_GUEST:
                logout();
                break;
            case 6: // Chat With us
                goToChatWithUs();
                changeSelectedItem(position);
                break;
            case RATE_APP_POSITION_USER:
                goToRateApp();
                break;
            case 8: // Feedback
                goToFeedback();
                changeSelectedItem(position);
                break;
            case 9: // About
                goToAbout();
                changeSelectedItem(position);
                break;
            case 10: // Privacy
                goToPrivacy();
                changeSelectedItem(position);
                break;
        }

        // View.GONE is passed here as the visibility for the search bar's tool views.
        closeSearchBar(View.GONE);

    }

    /**
     * Clears the search fragment and applies status to its tool views; when its no-result fragment
     * is still displayed, the tools are hidden regardless of status.
     */
    private void closeSearchBar(int status) {
        if (searchFragment != null) {
            searchFragment.hideComponentToolsOnSearchBar(status);
            searchFragment.clear();
            if (searchFragment.isNoResultFragStillDisplay())
                searchFragment.hideComponentToolsOnSearchBar(View.GONE);
        }
    }

    /**
     * Logs the event, then puts the live chat fragment into content_frame through the platform
     * fragment manager, tagged and added to the back stack as "chat_fragment". Because it lives
     * outside the support manager, hideLiveChatFragmentIfExist has to remove it separately before
     * another row is shown.
     */
    private void goToChatWithUs() {
        CleverTapManager.pushEvent(this, "live chat");
        GoogleAnalyticsManager.sendScreenEvent(this, mTracker, "UI Action", "Tap Event", "Side Menu - Chat with us");

        getFragmentManager().beginTransaction().replace(R.id.content_frame,
                ChatWindowFragment.newInstance(getResources().getString(R.string.live_chat_group_number),
                        getResources().getString(R.string.live_chat_group_id)), "chat_fragment").addToBackStack(
                "chat_fragment").commit();
    }

    /**
     * Guests (empty auth token) get the loyalty landing with the cached places-init response;
     * logged-in users get the loyalty profile. The analytics label is "My rewards" for position 2
     * and "Rewards" for any other position.
     */
    private void goToLoyalty(int position) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN").equals("")) {
            selectedFragment = new LoyaltyLandingFragment();
            Bundle args = new Bundle();
            args.putSerializable("PLACES_INIT_API_RESPONSE", CacheManagerUpdated.getInstance().getPlacesInitApiResponse());
            selectedFragment.setArguments(args);
        } else {
            selectedFragment = new LoyaltyProfileFragment();
        }

        fragmentTransaction.replace(R.id.content_frame, selectedFragment).commitAllowingStateLoss();

        if (position == LOYALTY_LANDING_USER)
            GoogleAnalyticsManager.sendScreenEvent(mContext, mTracker, "UI Action", "Tap Event", "Side menu - My rewards");
        else
            GoogleAnalyticsManager.sendScreenEvent(mContext, mTracker, "UI Action", "Tap Event", "Side menu - Rewards");
    }

    /**
     * Hides the search container directly, then shows the about screen in content_frame.
     */
    private void goToAbout() {
        ((FrameLayout) findViewById(R.id.searchFragmentContainer)).setVisibility(View.GONE);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        selectedFragment = new AboutFragment_();
        fragmentTransaction.replace(R.id.content_frame, selectedFragment).commitAllowingStateLoss();
    }

    /**
     * Hides the search container directly, then shows the privacy screen in content_frame.
     */
    private void goToPrivacy() {
        ((FrameLayout) findViewById(R.id.searchFragmentContainer)).setVisibility(View.GONE);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        selectedFragment = new PrivacyFragment();
        fragmentTransaction.replace(R.id.content_frame, selectedFragment).commitAllowingStateLoss();
    }

    private void goToSetting() {
        selectItem(USER_PROFILE_INDEX);
    }

    /**
     * Sends a screen view, then leaves the rating flow to RateAppManager; neither the content nor
     * the highlight changes.
     */
    private void goToRateApp() {
        GoogleAnalyticsManager.sendScreenView(this, mTracker, "rate_app_sidemenu");

        RateAppManager.rate(this);

    }

    private void goToFeedback() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        selectedFragment = new FeedbackFragment();
        fragmentTransaction.replace(R.id.content_frame, selectedFragment).commitAllowingStateLoss();
    }

    private void goToMyPreferences() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        selectedFragment = new PreferencesFragment();
        fragmentTransaction.replace(R.id.content_frame, selectedFragment).commitAllowingStateLoss();
    }

    /**
     * Shows the spinner and fetches the user's favorites; success shows FavoritesFragment_ with
     * the response in its arguments, success false shows the server error. onResponse toggles the
     * indicator at its start and onFailure at its end, so each path toggles exactly once more and
     * the spinner goes away.
     */
    private void goToMyFavorites() {
        showContentOrLoadingIndicator();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT).addConverterFactory(GsonConverterFactory.create()).build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        // This asks for favorites from offset "0"; the flip above shows the spinner until a
        // response arrives.
        Call<FavoritesApiResponse> call = service.getUserFavorites(PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN"), "0");
        apiCalls.add(call);
        call.enqueue(new Callback<FavoritesApiResponse>() {
            @Override
            public void onResponse(final Response<FavoritesApiResponse> response, Retrofit retrofit) {
                showContentOrLoadingIndicator();
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        selectedFragment = new FavoritesFragment_();
                        Bundle args = new Bundle();
                        args.putSerializable("FAVORITES_API_RESPONSE", response.body());
                        selectedFragment.setArguments(args);
                        fragmentTransaction.replace(R.id.content_frame, selectedFragment).commitAllowingStateLoss();
                    } else {
                        Toast.makeText(MainActivity.this, response.body().getError(), Toast.LENGTH_LONG).show();
                    }

                }
            }

            @Override
            public void onFailure(Throwable t) {
                System.out.println("trace " + t.toString());
                System.out.println("trace test " + t.getMessage());
                if ((t instanceof UnknownHostException) || (t instanceof java.net.SocketTimeoutException) || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                else if (!((t instanceof SocketException) && (getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())))) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
                showContentOrLoadingIndicator();
            }
        });
    }

    /**
     * Same pattern as goToMyFavorites for the user's reviews: spinner on, request, then one toggle
     * in each callback, and ReviewsFragment_ on success.
     */
    private void goToMyReviews() {
        showContentOrLoadingIndicator();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT).addConverterFactory(GsonConverterFactory.create()).build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<ReviewsApiResponse> call = service.getUserReviews(PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN"));
        apiCalls.add(call);
        call.enqueue(new Callback<ReviewsApiResponse>() {
            @Override
            public void onResponse(final Response<ReviewsApiResponse> response, Retrofit retrofit) {
                showContentOrLoadingIndicator();
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        selectedFragment = new ReviewsFragment_();
                        Bundle args = new Bundle();
                        args.putSerializable("REVIEWS_API_RESPONSE", response.body());
                        selectedFragment.setArguments(args);
                        fragmentTransaction.replace(R.id.content_frame, selectedFragment).commitAllowingStateLoss();
                    } else {
                        Toast.makeText(MainActivity.this, response.body().getError(), Toast.LENGTH_LONG).show();
                    }

                }
            }

            @Override
            public void onFailure(Throwable t) {
                System.out.println("trace " + t.toString());
                System.out.println("trace test " + t.getMessage());
                if ((t instanceof UnknownHostException) || (t instanceof java.net.SocketTimeoutException) || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                else if (!((t instanceof SocketException) && (getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())))) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
                showContentOrLoadingIndicator();
            }
        });
    }

    /**
     * Two-step load: current reservations for the selected city first, then past ones in
     * getReservationsPast, whose success builds the screen. A body with success false shows the
     * error but keeps the previous mReservationsApiResponse and still goes on to the past request;
     * no body ends the load after the toggle.
     */
    private void goToMyReservations() {
        showContentOrLoadingIndicator();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT).addConverterFactory(GsonConverterFactory.create()).build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        String cityId = PreferenceManager.readPreference(this, "PREF_SELECTED_CITY_ID");
        Call<ReservationsApiResponse> call = service.getMyReservations(PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN"), cityId);
        apiCalls.add(call);
        call.enqueue(new Callback<ReservationsApiResponse>() {
            @Override
            public void onResponse(final Response<ReservationsApiResponse> response, Retrofit retrofit) {
                // This toggle hides the spinner shown at the start; getReservationsPast shows it
                // again and hides it in its own callbacks, so the toggles stay paired.
                showContentOrLoadingIndicator();
                if (response.body() != null) {
                    System.out.println("goToMyReservations " + response.body().getResult());
                    // The success flag may be null; that case is treated as success with an empty
                    // result list, so the reservations screen still opens.
                    if (response.body().getSuccess() == null) {
                        response.body().setResult(new ArrayList<>());
                        mReservationsApiResponse = response.body();
                    } else if (response.body().getSuccess()) {
                        mReservationsApiResponse = response.body();
                    } else {
                        Toast.makeText(MainActivity.this, response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                    getReservationsPast();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                System.out.println("trace " + t.toString());
                System.out.println("trace test " + t.getMessage());
                if ((t instanceof UnknownHostException) || (t instanceof java.net.SocketTimeoutException) || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                else if (!((t instanceof SocketException) && (getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())))) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                    System.out.println("goToMyReservations " + t.getMessage());
                }
                showContentOrLoadingIndicator();
            }
        });
    }

    /**
     * The fragment receives whatever both responses currently hold. mReservationsApiResponse is
     * replaced only when the current-reservations request succeeds or has no success flag.
     */
    private void FragmentTransactionMyReservation() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        selectedFragment = new MyReservationMainFragment();
        Bundle args = new Bundle();
        args.putSerializable("RESERVATIONS_API_RESPONSE", mReservationsApiResponse);
        args.putSerializable("RESERVATIONS_API_RESPONSE_PAST", mPastApiResponse);
        args.putSerializable("HISTORY", true);
        selectedFragment.setArguments(args);
        fragmentTransaction.replace(R.id.content_frame, selectedFragment).commitAllowingStateLoss();
    }

    /**
     * Requests the first 10 past reservations (offset "0", count "10") for the selected city. Only
     * a successful body stores the response and builds the reservations fragment from both
     * responses; every callback path ends with hideProgress.
     */
    private void getReservationsPast() {
        ((MainActivityCommunicator) mContext).showProgress();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT).addConverterFactory
                (GsonConverterFactory.create()).build();
        String cityId = PreferenceManager.readPreference(mContext, "PREF_SELECTED_CITY_ID");
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<PastReservationApiResponse> call = service.getMyReservationsPast
                (PreferenceManager.readPreference(mContext, "RO_PREF_AUTH_TOKEN"), cityId, "0", "10");
        apiCalls.add(call);
        call.enqueue(new Callback<PastReservationApiResponse>() {
            @Override
            public void onResponse(final Response<PastReservationApiResponse> response, Retrofit
                    retrofit) {
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        System.out.println("getReservationsPast " + response.body().getResult());
                        mPastApiResponse = response.body();
                        FragmentTransactionMyReservation();
                    } else {
                        Toast.makeText(mContext, response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                }
                ((MainActivityCommunicator) mContext).hideProgress();
            }

            @Override
            public void onFailure(Throwable t) {
                if ((t instanceof UnknownHostException) || (t instanceof java.net.SocketTimeoutException) || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
                    Toast.makeText(mContext, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                else if (!((t instanceof SocketException) && (getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())))) {
                    System.out.println("getReservationsPast " + t.toString());
                    Toast.makeText(mContext, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
                ((MainActivityCommunicator) mContext).hideProgress();
            }
        });
    }

    // onclick listview item
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (PreferenceManager.readPreference(MainActivity.this, "RO_PREF_DURABLE_TOKEN").equals("")) {
                selectItemGuest(position);
            } else {
                selectItem(position);
            }
        }
    }

    /**
     * Checks the row, sets the title from textArray, hides the keyboard and stores the shared
     * highlight index; position must be valid for the active list.
     */
    public void changeSelectedItem(int position) {
        mDrawerList.setItemChecked(position, true);
        setTitle(textArray[position]);
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        SlideMenuListAdapter.selectedPosition = position;
        slideMenuListAdapter.notifyDataSetChanged();
    }

    /**
     * The chat fragment is held by the platform fragment manager, so the support transactions that
     * replace content_frame do not remove it; this removal runs before each row is shown.
     */
    private void hideLiveChatFragmentIfExist() {
        if (getFragmentManager().findFragmentByTag("chat_fragment") != null) {
            android.app.Fragment fragment = getFragmentManager().findFragmentByTag("chat_fragment");
            getFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * Guest counterpart of selectItem. Sign in, sign up, home, feedback, about, privacy and
     * unknown positions return early without closing the search bar; rewards, chat and rate app
     * reach closeSearchBar. Rate app (5) keeps the current title and highlight.
     */
    private void selectItemGuest(int position) {

        showHideSearchView(position);

        hideLiveChatFragmentIfExist();

        if (position == 2) {
            ActionbarManager.cutomizeActionbarHomePage(this, getSupportActionBar(), CacheManagerUpdated
                    .getInstance().getSelectedCountryCityApiResponse());
        } else if (position != RATE_APP_POSITION_GUEST) {
            ActionbarManager.cutomizeMainActionbarWithTitle(this, getSupportActionBar(), textArray[position]);
        }

        // mDrawerLayout is null when initializeView has not run, and the drawer is then left
        // alone.
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawer(mDrawerListLayout);


        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        switch (position) {
            case SIGN_IN_GUEST: // Sign in
                selectedFragment = new LoginFragment_();
                fragmentTransaction.replace(R.id.content_frame, selectedFragment).commitAllowingStateLoss();
                changeSelectedItem(position);
                return;
            case SIGN_UP_GUEST: // Sign up
                selectedFragment = new SignupFragment_();
                fragmentTransaction.replace(R.id.content_frame, selectedFragment).commitAllowingStateLoss();
                changeSelectedItem(position);
                return;
            case 2: // Home
                selectedFragment = new HomeFragment_();
                fragmentTransaction.replace(R.id.content_frame, selectedFragment).commitAllowingStateLoss();
                changeSelectedItem(position);
                return;
            case LOYALTY_LANDING_GUEST: // Rewards
                goToLoyalty(position);
                changeSelectedItem(position);
                break;
            case 4: // Chat with us
                goToChatWithUs();
                changeSelectedItem(position);

                break;
            case RATE_APP_POSITION_GUEST: // Rate the app
                goToRateApp();
                break;
            case 6: // Feedback
                goToFeedback();
                changeSelectedItem(position);
                return;
            case 7: // About
                goToAbout();
                changeSelectedItem(position);
                return;
            case 8: // Privacy
                goToPrivacy();
                changeSelectedItem(position);
                return;
            default:
                return;
        }

        closeSearchBar(View.GONE);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title is also set on the support action bar, which setToolbar made from the toolbar.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Starts a city change: remembers the id for retry, clears and hides search, resets the home
     * tab to discover, sets cityChangeInProgress, disables the city spinner, clears places and
     * promotions filters, and starts the request chain behind the circular progress view. Each
     * failure callback of the chain re-enables the spinner.
     */
    @Override
    public void onCityChangedListner(String cityId) {

        closeSearchBar(View.GONE);
        mSelectedCity = cityId;
        showHideSearchView(-1);
        HomeFragment.selectedTab = Constants.DISCOVER_PAGE_NUMBER;
        cityChangeInProgress = true;
        citySelectEnabled(false);
        PlacesFiltersManager.clearAllFilters(this);
        PromotionsFilterManager.clearAllFilters(this);
        refreshAllPages(cityId);
        GoogleAnalyticsManager.sendScreenEvent(this, mTracker, "UI Action", "Tap Event", "Home - Change City Request");
        AdjustManager.addEvent("Home - Change City Request");

    }

    /**
     * Enables or disables the city spinner inside the action bar's custom view; when the action
     * bar, the custom view or the spinner is missing, it does nothing.
     */
    private void citySelectEnabled(boolean enabled) {
        if (getSupportActionBar() != null && getSupportActionBar().getCustomView() != null &&
                getSupportActionBar().getCustomView().findViewById(R.id.citySpinner) != null)
            getSupportActionBar().getCustomView().findViewById(R.id.citySpinner).setEnabled(enabled);
    }

    /**
     * Shows the circular progress first, then starts the chain with places init.
     */
    private void refreshAllPages(String cityId) {
        showCircularProgressBar();
        getPlacesInit(cityId);
    }

    /**
     * Rejects a date and time already in the past with a toast. Otherwise clears cached
     * availability, stores covers, time and date, shows the home row of the current list, and
     * reports the request to analytics and CleverTap together with the weekday. Example: today's
     * date with a time earlier than now is rejected.
     */
    @Override
    public void onSelectAvailabilityParametersChanged(String date, String time, String covers) {
        if (isPastTime(date, time))
            Toast.makeText(this, getResources().getString(R.string.passed_time_error), Toast.LENGTH_LONG).show();
        else {
            PlacesManager.clearAvailability();
            SelectAvailabilityManager.setCovers(covers);
            SelectAvailabilityManager.setTime(time);
            SelectAvailabilityManager.setDate(date);

            if (PreferenceManager.readPreference(this, "RO_PREF_DURABLE_TOKEN").equals(""))
                selectItemGuest(2);
            else
                selectItem(0);

            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("UI Action")
                    .setAction("Tap Event")
                    .setLabel("Home - Find Availability Request")
                    .build());

            LocalDate date1 = DateTimeUtil.getLocalDateOfFormat(date, DateTimeUtil.dateApiFormat);

            String dayOfWeek = DateTimeUtil.getDayOfWeek(date1.getDayOfWeek());

            addEventToCleverTap(covers, time, date, dayOfWeek);

        }
    }

    /**
     * Builds the event from covers, time, date, day and the selected city id and sends it to
     * CleverTap and Adjust. The loop reads at most the first 10 loaded places; with 3 loaded
     * places max becomes 3 and indexes 0 to 2 are read, skipping null entries.
     */
    private void addEventToCleverTap(String covers, String time, String date, String day) {
        HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
        prodViewedAction.put("covers", covers);
        prodViewedAction.put("time", time);
        prodViewedAction.put("date", date);
        prodViewedAction.put("day", day);
        String restaurants = "";
        String restaurantsids = "";
        int max = 10;
        if (CacheManagerUpdated.getInstance().getLoadedCityPlaces().size() < 10)
            max = CacheManagerUpdated.getInstance().getLoadedCityPlaces().size();
        for (int i = 0; i < max; i++) {
            if (CacheManagerUpdated.getInstance().getLoadedCityPlaces().get(i) != null) {
                restaurants += CacheManagerUpdated.getInstance().getLoadedCityPlaces().get(i).getName() + ", ";
                restaurantsids += CacheManagerUpdated.getInstance().getLoadedCityPlaces().get(i).getPlaceId() + ", ";
            }
        }


        prodViewedAction.put("city_id", PreferenceManager.readPreference(this, "PREF_SELECTED_CITY_ID"));
        CleverTapManager.pushEvent(this, prodViewedAction, "availability requested");
        AdjustManager.addEvent("availability requested", "ADJUST_EVENT_TOKEN");
    }

    @Override
    public void hideReserveButtonArea() {
    }

    @Override
    public void showReserveButtonArea() {

    }

    /**
     * Joins date and time with a space, parses them with the API date and time patterns in the
     * default time zone, and compares the result with now. A string that does not match the
     * patterns makes Joda throw IllegalArgumentException.
     */
    private boolean isPastTime(String date, String time) {
        String timeString = date + " " + time;
        DateTimeFormatter formatter = DateTimeFormat.forPattern(DateTimeUtil.dateApiFormat + " " + DateTimeUtil
                .timeApiFormat);
        DateTime dt = formatter.parseDateTime(timeString);
        return dt.isBefore(DateTime.now());
    }


    /**
     * Removes the current content fragment before continuing the chain with the collections
     * request; selectedFragment is expected to be set by then.
     */
    private void refreshRestaurantsPage(String cityId, PlacesInitApiResponse placesInitApiResponse, PromotionsApiResponse promotionsApiResponse) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(selectedFragment).commitAllowingStateLoss();
        getCollectionsOfSelectedCity(cityId, promotionsApiResponse, placesInitApiResponse);
    }

    /**
     * First step of the city change chain. On success it sets the progress step size, saves the
     * image prefix and the referral reward amount and currency, advances the progress and requests
     * promotions, passing this response along. The search adapter is then updated with whatever
     * body arrived.
     */
    private void getPlacesInit(final String newCityId) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT).addConverterFactory(GsonConverterFactory.create()).build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<PlacesInitApiResponse> call = service.selectedCityPlacesInit(newCityId);
        apiCalls.add(call);
        call.enqueue(new Callback<PlacesInitApiResponse>() {
            @Override
            public void onResponse(final Response<PlacesInitApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        calculateProgressIncrease(response.body());
                        PreferenceManager.savePreference(MainActivity.this, "PREF_IMAGES_PREFIX", response.body().getResult().getImagePrefix());

                        if (response.body().getResult().getReferral() != null) {
                            PreferenceManager.savePreference(MainActivity.this, "PREF_REFERRAL_AMOUNT_CURRENCY", response.body().getResult().getReferral().get(getString(R.string.text_referral_rewardCurrency)));
                            PreferenceManager.savePreference(MainActivity.this, "PREF_REFERRAL_AMOUNT", response.body().getResult().getReferral().get(getString(R.string.text_referral_rewardAmount)));
                        }

                        if (circularProgressFragment != null)
                            circularProgressFragment.updateProgress();

                        getPromotionsOfSelectedCity(newCityId, response.body());
                    } else {
                        Toast.makeText(MainActivity.this, response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                }

                if (searchFragment != null)
                    searchFragment.updateSearchAdapter(response.body());

            }

            @Override
            public void onFailure(Throwable t) {
                System.out.println("trace " + t.toString());
                System.out.println("trace test " + t.getMessage());
                // A timeout-type failure shows the no-connection view for a retry; a socket_closed
                // failure only hides the progress; any other failure shows error_occured and the
                // no-connection view.
                if ((t instanceof UnknownHostException) || (t instanceof java.net.SocketTimeoutException) || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    hideCircularProgressBar(true);
                } else if ((t instanceof SocketException) && (getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage()))) {
                    hideCircularProgressBar(false);
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                    hideCircularProgressBar(true);
                }

                citySelectEnabled(true);
            }
        });
    }

    /**
     * Sets each chain step to a quarter of the bar: 1.0 / 4 * 100 = 25. Four updateProgress calls
     * follow, after places init, promotions, collections and the restaurants page.
     */
    private void calculateProgressIncrease(PlacesInitApiResponse body) {
        double apiCallsSuccess = 0;
        apiCallsSuccess += 4;
        double one_item = 1.0 / apiCallsSuccess;
        double result = one_item * 100;

        if (circularProgressFragment != null)
            circularProgressFragment.setProgressValue(result);
    }

    /**
     * Converts place ids to strings, in list order, for the bulk availability query.
     */
    private List<String> getListIds(List<PlaceSummaryInList> loadedCityPlaces) {
        List<String> list = new ArrayList<>();
        for (PlaceSummaryInList placeSummaryInList : loadedCityPlaces) {
            list.add("" + placeSummaryInList.getPlaceId());
        }
        return list;
    }

    /**
     * Fourth step: requests a page of 20 restaurants for the new city with only the
     * exclusive-promotions and redeem-points filters. On success it replaces the cached places,
     * commits the new city to the cache and preferences, and requests availability for those
     * places; an unsuccessful response hides the progress and re-enables the spinner.
     */
    private void getPageRestaurantsOfSelectedCity(final String newCityId, final CollectionsApiResponse
            collectionsApiResponse, final PromotionsApiResponse promotionsApiResponse, final PlacesInitApiResponse placesInitApiResponse) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT).addConverterFactory(GsonConverterFactory.create()).build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        // The post-increment sends the current page number and then raises it;
        // getCollectionsOfSelectedCity sets it to 0 just before, so page 0 is requested and 1 is
        // left for the next page.
        Call<PlacesPageApiResponse> call = service.getPageRestaurantsOfSelectedCity(newCityId, (PlacesManager.pageNumber++) + "", "20", null, null, null, null, null, null, PlacesFiltersManager.hasExclusivePromotions(this), PlacesFiltersManager.hasRedeemPoints(this), null, null, null);
        apiCalls.add(call);
        call.enqueue(new Callback<PlacesPageApiResponse>() {
            @Override
            public void onResponse(final Response<PlacesPageApiResponse> response, Retrofit retrofit) {
                if (response.body() != null && response.body().getSuccess()) {
                    CacheManagerUpdated.getInstance().clearPlaces();
                    for (PlaceSummaryInList pl : response.body().getResult().getPlaces()) {
                        CacheManagerUpdated.getInstance().getLoadedCityPlaces().add(pl);
                    }

                    if (circularProgressFragment != null)
                        circularProgressFragment.updateProgress();

                    // The new city's responses become the cached ones only here, after the earlier
                    // steps have all succeeded; a failure before this point leaves the cached
                    // responses and selected city id unchanged.
                    updateCache(newCityId, collectionsApiResponse, promotionsApiResponse, placesInitApiResponse);

                    getRestaurantsPageBulkAvailability(getListIds(CacheManagerUpdated.getInstance()
                            .getLoadedCityPlaces()));
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.somthing_went_wrong), Toast.LENGTH_LONG).show();
                    hideCircularProgressBar(false);
                    citySelectEnabled(true);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if ((t instanceof UnknownHostException) || (t instanceof java.net.SocketTimeoutException) || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    hideCircularProgressBar(true);
                } else if ((t instanceof SocketException) && (getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage()))) {
                    hideCircularProgressBar(false);
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                    hideCircularProgressBar(false);
                }

                citySelectEnabled(true);
            }
        });
    }

    /**
     * Saves the city id and the three responses, and takes the selected city object from the
     * action bar's city spinner. This needs the home action bar with citySpinner in place, and the
     * spinner's selected item must be a CountryCity for the cast.
     */
    private void updateCache(String newCityId, CollectionsApiResponse collectionsApiResponse, PromotionsApiResponse
            promotionsApiResponse, PlacesInitApiResponse placesInitApiResponse) {
        PreferenceManager.savePreference(this, "PREF_SELECTED_CITY_ID", newCityId);
        CacheManagerUpdated.getInstance().setSelectedPromotionsApiResponse(promotionsApiResponse);
        CacheManagerUpdated.getInstance().setSelectedCollectionsApiResponse(collectionsApiResponse);
        CacheManagerUpdated.getInstance().setPlacesInitApiResponse(placesInitApiResponse);
        CityManager.setSelectedCity((CountryCity) ((Spinner) (getSupportActionBar().getCustomView()).findViewById(R.id
                .citySpinner)).getSelectedItem());
    }


    /**
     * Last step: asks availability for the given place ids with the current covers, date and time.
     * On success each result is grouped by AvailabilityManager and stored per place id, the
     * spinner is re-enabled and home is shown again. cityChangeInProgress is cleared on any
     * response but not on failure.
     */
    private void getRestaurantsPageBulkAvailability(List<String> restaurantsIds) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT).addConverterFactory(GsonConverterFactory.create()).build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<BulkAvailabilityApiResponse> call = service.getBulkAvailability(SelectAvailabilityManager.getCovers(), SelectAvailabilityManager.getDate(), SelectAvailabilityManager.getTime(), restaurantsIds, true, true);
        apiCalls.add(call);
        call.enqueue(new Callback<BulkAvailabilityApiResponse>() {
            @Override
            public void onResponse(final Response<BulkAvailabilityApiResponse> response, Retrofit retrofit) {
                System.out.println(response.raw().request().urlString());
                // The progress view is hidden before the body is checked, so an empty or
                // unsuccessful response also returns to the main layout.
                hideCircularProgressBar(false);
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        for (CapacityReservationQueryResult availabilityResult : response.body().getResult()) {
                            CapacityReservationQueryResult capacityReservationQueryResult = AvailabilityManager.groupAvailability(MainActivity.this, availabilityResult);
                            PlacesManager.putAvailability(capacityReservationQueryResult.getPlaceId(), capacityReservationQueryResult);
                        }
                        citySelectEnabled(true);
                        if (PreferenceManager.readPreference(MainActivity.this, "RO_PREF_DURABLE_TOKEN").equals(""))
                            selectItemGuest(2);
                        else
                            selectItem(0);
                    } else {
                        Toast.makeText(MainActivity.this, response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                }

                cityChangeInProgress = false;
            }

            @Override
            public void onFailure(Throwable t) {
                System.out.println("trace " + t.toString());
                System.out.println("trace test " + t.getMessage());
                if ((t instanceof UnknownHostException) || (t instanceof java.net.SocketTimeoutException) || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    hideCircularProgressBar(true);
                } else if ((t instanceof SocketException) && (getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage()))) {
                    hideCircularProgressBar(false);
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                    hideCircularProgressBar(false);
                }
                citySelectEnabled(true);
            }
        });
    }

    /**
     * Second step: the first 20 promotions for the new city with only the date filter, then
     * refreshRestaurantsPage with the places-init and promotions responses. A body with success
     * false shows the server error and the chain stops there.
     */
    public void getPromotionsOfSelectedCity(final String newCityId, final PlacesInitApiResponse
            placesInitApiResponse) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT).addConverterFactory(GsonConverterFactory.create()).build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<PromotionsApiResponse> call = service.getPromotionsOfSelectedCity(newCityId, "0", "20", PromotionsFilterManager.getDateFilter(this), null, null, null, null, null, null, null);
        apiCalls.add(call);
        call.enqueue(new Callback<PromotionsApiResponse>() {
            @Override
            public void onResponse(final Response<PromotionsApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    if (response.body().getSuccess()) {

                        if (circularProgressFragment != null)
                            circularProgressFragment.updateProgress();

                        refreshRestaurantsPage(newCityId, placesInitApiResponse, response.body());
                    } else {
                        Toast.makeText(MainActivity.this, response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if ((t instanceof UnknownHostException) || (t instanceof java.net.SocketTimeoutException) || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    hideCircularProgressBar(true);
                } else if ((t instanceof SocketException) && (getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage()))) {
                    hideCircularProgressBar(false);
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                    hideCircularProgressBar(true);
                }

                citySelectEnabled(true);
            }
        });
    }

    /**
     * Third step: collections for the new city, sent with the auth token, the stored user location
     * and "2" as the last parameter. Success resets PlacesManager.pageNumber to 0 and requests the
     * first restaurants page. The city's search data is loaded after any response, whatever its
     * outcome.
     */
    public void getCollectionsOfSelectedCity(final String newCityId, final PromotionsApiResponse
            promotionsApiResponse, final PlacesInitApiResponse placesInitApiResponse) {
        String latitude = PreferenceManager.readPreference(this, "PREF_USER_LOCATION_LAT");
        String longitude = PreferenceManager.readPreference(this, "PREF_USER_LOCATION_LONG");
        String token = PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN");
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT).addConverterFactory(GsonConverterFactory.create()).build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<CollectionsApiResponse> call = service.getCollectionsOfSelectedCity(token, newCityId, longitude, latitude, "2");
        apiCalls.add(call);
        call.enqueue(new Callback<CollectionsApiResponse>() {
            @Override
            public void onResponse(final Response<CollectionsApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        if (circularProgressFragment != null)
                            circularProgressFragment.updateProgress();

                        PlacesManager.pageNumber = 0;
                        getPageRestaurantsOfSelectedCity(newCityId, response.body(), promotionsApiResponse, placesInitApiResponse);
                    } else {
                        Toast.makeText(MainActivity.this, response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                }

                LoadCitySearchDataManager.loadSearchData(MainActivity.this, newCityId);

            }

            @Override
            public void onFailure(Throwable t) {
                if ((t instanceof UnknownHostException) || (t instanceof java.net.SocketTimeoutException) || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    hideCircularProgressBar(true);
                } else if ((t instanceof SocketException) && (getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage()))) {
                    hideCircularProgressBar(false);
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                    hideCircularProgressBar(true);
                }
                citySelectEnabled(true);

            }
        });
    }

    /**
     * Discover and restaurants open the places filter, and discover also sets the home tab to
     * discover; promotions opens the promotions filter. Any other value does nothing.
     */
    @Override
    public void goToFilterPage(int fragmentPosition) {
        switch (fragmentPosition) {
            case Constants.DISCOVER_PAGE_NUMBER:
                goToPlacesFilter();
                HomeFragment.selectedTab = Constants.DISCOVER_PAGE_NUMBER;
                break;
            case Constants.RESTAURANTS_PAGE_NUMBER:
                goToPlacesFilter();
                break;
            case Constants.PROMOTIONS_PAGE_NUMBER:
                goToPromotionsFilter();
                break;
        }
    }


    /**
     * Opens the places filter with the cached places-init response and request code 2.
     */
    private void goToPlacesFilter() {
        Intent intent = new Intent(this, PlacesFilterActivity_.class);
        intent.putExtra("PLACES_INIT_API_RESPONSE", CacheManagerUpdated.getInstance().getPlacesInitApiResponse());
        startActivityForResult(intent, 2); //request code 2 for the places filter
        overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    private void goToPromotionsFilter() {
        Intent intent = new Intent(this, PromotionsFilterActivity_.class);
        intent.putExtra("PLACES_INIT_API_RESPONSE", CacheManagerUpdated.getInstance().getPlacesInitApiResponse());
        startActivityForResult(intent, 3); //request code 3 for the promotions filter
        overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }


    /**
     * Branches on resultCode, not requestCode: 2 applies places filters and selects the
     * restaurants tab, 3 applies promotions filters. Any other result, including RESULT_OK (-1)
     * and RESULT_CANCELED (0), does nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 2) {
            applyPlacesFilters();
            HomeFragment.selectedTab = Constants.RESTAURANTS_PAGE_NUMBER;
            PlacesManager.applyFilters = true;
        }

        if (resultCode == 3)
            applyPromotionsFilters();

    }

    /**
     * Shows home again only when at least one places filter is set; with none set the current
     * screen stays.
     */
    private void applyPlacesFilters() {
        if (!filtersAreEmpty()) {
            if (PreferenceManager.readPreference(MainActivity.this, "RO_PREF_DURABLE_TOKEN").equals(""))
                selectItemGuest(2);
            else
                selectItem(0);

        }
    }

    /**
     * Flags the promotions filter for the home fragment and shows home again whether or not any
     * filter is set.
     */
    @Override
    public void applyPromotionsFilters() {
        PromotionsFilterManager.applyPromotionsFilter = true;
        if (PreferenceManager.readPreference(MainActivity.this, "RO_PREF_DURABLE_TOKEN").equals(""))
            selectItemGuest(2);
        else
            selectItem(0);
    }

    /**
     * True only when every places filter preference is empty and the promotion filter equals "0".
     * Example: any stored cuisine value makes it false.
     */
    private boolean filtersAreEmpty() {
        return PreferenceManager.readPreference(this, "PREF_FILTER_CUISINE").equals("") &&
                PreferenceManager.readPreference(this, "PREF_FILTER_STYLES").equals("") &&
                PreferenceManager.readPreference(this, "PREF_FILTER_NEIBORHOOD").equals("") &&
                PreferenceManager.readPreference(this, "PREF_FILTER_PRICE_RANGE").equals("") &&
                PreferenceManager.readPreference(this, "PREF_FILTER_FEATURES").equals("") &&
                PreferenceManager.readPreference(this, "PREF_FILTER_PROMOTION").equals("0");

    }


    /**
     * Back never finishes this activity: it closes the drawer if it is open, then either closes
     * the search suggestions or moves the task to the background. Any exception here, for example
     * from a drawer layout that was never assigned, also moves the task to the background.
     */
    @Override
    public void onBackPressed() {
        try {
            if (mDrawerLayout.isDrawerOpen(mDrawerListLayout))
                mDrawerLayout.closeDrawer(mDrawerListLayout);

            if (mSearchFragmentWithSuggestionViewVisible == View.VISIBLE) {
                closeSearchBar(View.GONE);
                mSearchFragmentWithSuggestionViewVisible = View.GONE;
            } else {
                moveTaskToBack(true);
            }
        } catch (Exception e) {
            moveTaskToBack(true);
        }
    }

    /**
     * Toggles between content and spinner. Example: starting from true, one call shows the spinner
     * and the next shows content again. showProgress and hideProgress both use this toggle, so
     * their names hold only while calls alternate.
     */
    public void showContentOrLoadingIndicator() {
        mContentLoaded = !mContentLoaded;
        showContentOrLoadingIndicator(mContentLoaded);
    }

    /**
     * Cross-fades over Constants.mShortAnimationDuration: the view to show is made fully
     * transparent and visible and then faded in, while the other fades out and becomes GONE when
     * its animation ends.
     */
    private void showContentOrLoadingIndicator(boolean showContent) {

        // Decide which view to hide and which to show.
        final View hideView;
        final View showView;
        int mShortAnimationDuration = Constants.mShortAnimationDuration;
        if (showContent) {
            showView = mainLinearLayout;
            hideView = mLoadingView;
        } else {
            showView = mLoadingView;
            hideView = mainLinearLayout;
        }

        // Set the "show" view to 0% opacity, but visible, so that it can be
        // animated
        // to 100%.
        // Then start the animation.
        showView.setAlpha(0f);
        showView.setVisibility(View.VISIBLE);
        // The listener is cleared before alpha() cancels a fade-out still running on this view,
        // or that fade-out's end would set the view just shown back to GONE.
        showView.animate().setListener(null).alpha(1f).setDuration(mShortAnimationDuration);

        // Animate the "hide" view to 0% opacity. After the animation ends, set
        // its
        // visibility to GONE as an optimization step (it won't participate in
        // layout passes, etc.)
        hideView.animate().alpha(0f).setDuration(mShortAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hideView.setVisibility(View.GONE);
                    }
                });

    }


    /**
     * Called after login: clears any requested row, refreshes search suggestions, rebuilds the
     * menu as logged in on home, and runs the loyalty and review popup check.
     */
    @Override
    public void signIn() {
        selectedMenuItem = null;

        searchFragment.setDisplayAndRefreshSearchSuggestionsFragment();

        SlideMenuListAdapter.selectedPosition = 0;

        initializeSideMenu();

        handleLoyaltyAndReviewPopup();
    }

    /**
     * Reads the city id before the logged-in preferences are cleared, reloads search data for that
     * city, and refreshes collections; the menu switches to the guest list in doLogout once that
     * request ends.
     */
    private void logout() {

        String cityId = PreferenceManager.readPreference(this, "PREF_SELECTED_CITY_ID");
        PreferenceManager.clearLoggedInUserPreferences(MainActivity.this);

        LoadCitySearchDataManager.loadSearchData(mContext, cityId);
        getCollectionsOfSelectedCity();


    }

    @Override
    public void refreshSearchViewWithSuggestionsFragment() {
        // Needs searchFragment, which onStart creates.
        searchFragment.setDisplayAndRefreshSearchSuggestionsFragment();
    }

    /**
     * This runs once the post-logout collections request completes or fails. It ends the social login
     * session and rebuilds the menu as guest.
     */
    private void doLogout() {

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("UI Action")
                .setAction("Tap Event")
                .setLabel("Logout")
                .build());

        // With selectedMenuItem null, initializeSideMenu picks the default guest home row (2).
        selectedMenuItem = null;
        SlideMenuListAdapter.selectedPosition = 2;

        LoginManager.getInstance().logOut();
        initializeSideMenu();

    }

    /**
     * Picks the rewards row of the current list, judged by the auth token, then rebuilds the menu,
     * which selects it.
     */
    @Override
    public void selectInviteFriendsFromSideMenu() {
        if (!PreferenceManager.readPreference(MainActivity.this, "RO_PREF_AUTH_TOKEN").equals(""))
            selectedMenuItem = LOYALTY_LANDING_USER;
        else
            selectedMenuItem = LOYALTY_LANDING_GUEST;

        initializeSideMenu();
    }

    /**
     * Opens the reservations screen without changing the drawer highlight.
     */
    @Override
    public void selectReservationFromSideMenu() {
        goToMyReservations();
    }

    @Override
    public void selectUserProfile() {
        selectItem(USER_PROFILE_INDEX);
    }

    /**
     * Requests the home row of the current list and rebuilds the menu to show it.
     */
    @Override
    public void selectBrowseFromSideMenu() {
        if (PreferenceManager.readPreference(MainActivity.this, "RO_PREF_AUTH_TOKEN").equals(""))
            selectedMenuItem = 2;
        else
            selectedMenuItem = 0;

        initializeSideMenu();
    }

    /**
     * Collections refresh used by logout for the stored city. It runs after
     * clearLoggedInUserPreferences, so the token sent is whatever remains after that clearing.
     * Both callbacks hide the progress and then run doLogout, so the menu becomes the guest list
     * whatever the outcome.
     */
    public void getCollectionsOfSelectedCity() {
        showProgress();
        String latitude = PreferenceManager.readPreference(this, "PREF_USER_LOCATION_LAT");
        String longitude = PreferenceManager.readPreference(this, "PREF_USER_LOCATION_LONG");
        String token = PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN");
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT).addConverterFactory(GsonConverterFactory.create()).build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<CollectionsApiResponse> call = service.getCollectionsOfSelectedCity(token, PreferenceManager.readPreference(this, "PREF_SELECTED_CITY_ID"), longitude, latitude, "2");
        call.enqueue(new Callback<CollectionsApiResponse>() {
            @Override
            public void onResponse(final Response<CollectionsApiResponse> response, Retrofit retrofit) {
                hideProgress();
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        CacheManagerUpdated.getInstance().setSelectedCollectionsApiResponse(response.body());
                    }
                }

                // The menu switches to the guest list whatever the collections outcome. The
                // logged-in preferences are already cleared before the request starts.
                doLogout();
            }

            @Override
            public void onFailure(Throwable t) {
                hideProgress();
                doLogout();
                if ((t instanceof UnknownHostException) || (t instanceof java.net.SocketTimeoutException) || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                else if (!(t instanceof SocketException)) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Routes an index from a fragment to the list in use and stores it as the highlight. For a
     * logged-in user index 5 runs logout and returns before the highlight is stored.
     */
    @Override
    public void selectMenuItem(int index) {
        if (PreferenceManager.readPreference(MainActivity.this, "RO_PREF_DURABLE_TOKEN").equals("")) {
            selectItemGuest(index);
        } else {
            selectItem(index);

            if (index == RATE_APP_POSITION_GUEST)
                return;
        }

        SlideMenuListAdapter.selectedPosition = index;

    }

    /**
     * showProgress and hideProgress both toggle the same state, so a caller must pair one with the
     * other.
     */
    @Override
    public void showProgress() {
        showContentOrLoadingIndicator();
    }

    @Override
    public void hideProgress() {
        showContentOrLoadingIndicator();
    }

    /**
     * Acts only when all four cached responses exist: selects the restaurants tab with filters on
     * and fetches the filtered first page.
     */
    @Override
    public void applySearchFilter() {

        if (CacheManagerUpdated.getInstance().getPlacesInitApiResponse() != null && CacheManagerUpdated.getInstance()
                .getSelectedCollectionsApiResponse() != null && CacheManagerUpdated.getInstance()
                .getSelectedPromotionsApiResponse() != null && CacheManagerUpdated.getInstance()
                .getSelectedCountryCityApiResponse() != null) {
            HomeFragment.selectedTab = Constants.RESTAURANTS_PAGE_NUMBER;
            PlacesManager.applyFilters = true;
            getFilteredPlaces();
        }
    }

    @Override
    public void searchCleared() {
        if (searchFragment != null)
            searchFragment.clear();
    }

    /**
     * Shows the spinner and requests page 0 of 20 places for the selected city with every places
     * filter. A non-null body replaces the cached place list and shows home again if any filter is
     * set. Both callbacks do nothing once the activity is finishing, which also skips the toggle
     * that would hide the spinner.
     */
    public void getFilteredPlaces() {
        showContentOrLoadingIndicator();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT).addConverterFactory(GsonConverterFactory.create()).build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<PlacesPageApiResponse> call = service.getPageRestaurantsOfSelectedCity(PreferenceManager.readPreference(MainActivity.this, "PREF_SELECTED_CITY_ID"), 0 + "", "20", PlacesFiltersManager.getSortType(this), PlacesFiltersManager.getCuisineFilter(this), PlacesFiltersManager.getNeighborhoodFilter(this), PlacesFiltersManager.getFeaturesFilter(this), PlacesFiltersManager.getStylesFilter(this), PlacesFiltersManager.getPriceRangeFilter(this), PlacesFiltersManager.hasExclusivePromotions(this), PlacesFiltersManager.hasRedeemPoints(this), null, null, PlacesFiltersManager.getPromotionTypeFilter(this));
        apiCalls.add(call);
        call.enqueue(new Callback<PlacesPageApiResponse>() {
            @Override
            public void onResponse(final Response<PlacesPageApiResponse> response, Retrofit retrofit) {
                if (!isFinishing()) {
                    System.out.println(response.raw().request().urlString());

                    if (response.body() != null) {
                        CacheManagerUpdated.getInstance().setLoadedCityPlaces(new ArrayList<PlaceSummaryInList>());
                        for (PlaceSummaryInList pl : response.body().getResult().getPlaces()) {
                            CacheManagerUpdated.getInstance().getLoadedCityPlaces().add(pl);
                        }
                        applyPlacesFilters();
                    }
                    showContentOrLoadingIndicator();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (!isFinishing()) {
                    if ((t instanceof UnknownHostException) || (t instanceof java.net.SocketTimeoutException) || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                    else if (!(t instanceof SocketException)) {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                    }
                    showContentOrLoadingIndicator();
                }
            }
        });
    }

    /**
     * Shows the spinner and requests the first 20 promotions with every promotion filter. A
     * non-null body becomes the cached promotions, selects the promotions tab and shows home
     * again; each callback toggles the indicator back once.
     */
    @Override
    public void getFilteredPromotions() {
        showContentOrLoadingIndicator();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT).addConverterFactory(GsonConverterFactory.create()).build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<PromotionsApiResponse> call = service.getPromotionsOfSelectedCity(PreferenceManager.readPreference(MainActivity.this, "PREF_SELECTED_CITY_ID"), "0", "20", PromotionsFilterManager.getDateFilter(this), PromotionsFilterManager.getCuisineFilter(this), PromotionsFilterManager.getNeighborhoodFilter(this), PromotionsFilterManager.getFeaturesFilter(this), PromotionsFilterManager.getStylesFilter(this), PromotionsFilterManager.getPriceRangeFilter(this), PromotionsFilterManager.getTypeFilter(this), PromotionsFilterManager.getPromotionTypesFilter(this));
        apiCalls.add(call);
        call.enqueue(new Callback<PromotionsApiResponse>() {
            @Override
            public void onResponse(final Response<PromotionsApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    CacheManagerUpdated.getInstance().setSelectedPromotionsApiResponse(response.body());
                    HomeFragment.selectedTab = Constants.PROMOTIONS_PAGE_NUMBER;
                    applyPromotionsFilters();
                }
                showContentOrLoadingIndicator();
            }

            @Override
            public void onFailure(Throwable t) {
                if ((t instanceof UnknownHostException) || (t instanceof java.net.SocketTimeoutException) || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                else if (!(t instanceof SocketException)) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
                showContentOrLoadingIndicator();
            }
        });
    }

    /**
     * Toggles the drawer, and reports each opening to analytics as the guest or the logged-in side
     * menu.
     */
    @Override
    public void homeClicked() {

        if (mDrawerLayout.isDrawerOpen(mDrawerListLayout))
            mDrawerLayout.closeDrawer(mDrawerListLayout);
        else {
            mDrawerLayout.openDrawer(mDrawerListLayout);
            if (PreferenceManager.readPreference(this, "RO_PREF_DURABLE_TOKEN").equals(""))
                GoogleAnalyticsManager.sendScreenView(this, mTracker, "Side Menu - Guest");
            else
                GoogleAnalyticsManager.sendScreenView(this, mTracker, "Side Menu - Logged In");
        }
    }

    /**
     * Refreshes the header while the logged-in list is active; for guests the call keeps it
     * hidden.
     */
    @Override
    public void updateSideMenuHeader() {
        setHeaderData(isShowContentSideMenuHeader);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("trace _ MAIN _ DESTROY");
        // Cancels any requests still pending when the activity is destroyed.
        cancelActiveApiCalls();
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("trace _ MAIN _ STOP");
        // Stopping cancels every tracked request, so a city change or reservation load still
        // running stops with the screen, and the requested row is cleared so a later rebuild uses
        // the default row.
        cancelActiveApiCalls();
        selectedMenuItem = null;
        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("trace _ MAIN _ PAUSE");

    }

    /**
     * Cancels each tracked call, then empties the list so the same calls are not cancelled again.
     */
    private void cancelActiveApiCalls() {
        for (Call call : apiCalls) {
            call.cancel();
        }
        apiCalls.clear();
    }


    /**
     * Hides the main frame and the no-connection view and shows the circular progress container,
     * either resetting the existing progress fragment or adding a new one.
     */
    private void showCircularProgressBar() {
        LinearLayout main_frame = findViewById(R.id.main_frame);
        main_frame.setVisibility(View.GONE);
        findViewById(R.id.circularLoadingFragmentContainer).setVisibility(View.VISIBLE);
        mCustomSocketTimeOut.setEnableMainLayout(View.GONE);

        //Reset the progress if the fragment already exists
        if (circularProgressFragment != null)
            circularProgressFragment.resetProgress();
        else
            circularProgressFragment =
                    ApplicationFragmentManager.addCircularProgressFragment(getSupportFragmentManager(),
                            R.id.circularLoadingFragmentContainer, ApplicationFragmentManager.FragmentAction.REPLACE, "");
    }

    /**
     * With true, the main frame stays hidden, the no-connection view is shown for a retry, and the
     * progress fragment reference is dropped so the next attempt adds a new one. With false, the
     * no-connection view is hidden and the main frame comes back.
     */
    private void hideCircularProgressBar(boolean hasSocketTimeOutException) {

        if (hasSocketTimeOutException) {
            findViewById(R.id.circularLoadingFragmentContainer).setVisibility(View.GONE);
            mCustomSocketTimeOut.setEnableMainLayout(View.VISIBLE);
            circularProgressFragment = null;
        } else {
            mCustomSocketTimeOut.setEnableMainLayout(View.GONE);
            findViewById(R.id.circularLoadingFragmentContainer).setVisibility(View.GONE);
            LinearLayout main_frame = findViewById(R.id.main_frame);
            main_frame.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Configures the no-connection view: hidden at first, with its message and icon, swipe refresh
     * off, and this activity as the receiver of its retry callbacks.
     */
    private void setCustomSocketTimeOut() {
        mCustomSocketTimeOut = findViewById(R.id.custom_socket_timeout_main);
        mCustomSocketTimeOut.setEnableMainLayout(View.GONE);
        mCustomSocketTimeOut.setTextDescription(getString(R.string.no_connection_try_again));
        mCustomSocketTimeOut.setLogoUsingDrawable(mContext, R.drawable.icon_no_internet_connection);
        mCustomSocketTimeOut.setEnableSwipeRefresh(false);
        mCustomSocketTimeOut.setCallBackSocketTimeOut(this);
    }

    @Override
    public void onClickTryAgainIfSocketTimeOut() {
        if (!TextUtils.isEmpty(mSelectedCity))
            onCityChangedListner(mSelectedCity);
    }

    @Override
    public void onStopSwipeRefresh() {

    }

    @Override
    public void onStartSwipeRefresh() {
        if (!TextUtils.isEmpty(mSelectedCity))
            onCityChangedListner(mSelectedCity);
    }


}
