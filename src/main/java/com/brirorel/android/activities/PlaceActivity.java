/*
 * Shows one restaurant's detail page and keeps its data loaded while the screen lives. Loading is
 * a chain of Retrofit calls: place details, then reviews, then promotions, and only then
 * initialize() fills the header, action-bar buttons, tabs and title. The chain shares state
 * through fields: placeSummary, reviewsApiResponse and placePromotionsApiResponse must all be set
 * before the views or pager are built. A single flag, mContentLoaded, is flipped on each
 * showContentOrLoadingIndicator() call to cross-fade between the spinner and the content, so
 * callers must pair their calls. Every enqueued call is recorded in apiCalls so onStop can cancel
 * those still pending, and a saved PlaceSummary lets a recreated screen skip the details request.
 */
package com.brirorel.android.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.livechatinc.inappchat.ChatWindowActivity;
import com.brirorel.android.BranchCustomObjects.PlaceDetailsDeepLinkParams;
import com.brirorel.android.Factory.PlaceTabsAdapterFactory;
import com.brirorel.android.R;
import com.brirorel.android.Util.CustomViews.CustomScrollView;
import com.brirorel.android.Util.CustomViews.RatingStarsView;
import com.brirorel.android.Util.CustomViews.Utils;
import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.Util.Validator;
import com.brirorel.android.api.objects.CountryCity;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.PlaceSummaryInList;
import com.brirorel.android.api.response.ConnectApiResponse;
import com.brirorel.android.api.response.IsFavoriteApiResponse;
import com.brirorel.android.api.response.PlaceDetailApiResponse;
import com.brirorel.android.api.response.PlacePromotionsApiResponse;
import com.brirorel.android.api.response.PlacesInitApiResponse;
import com.brirorel.android.api.response.ReviewsApiResponse;
import com.brirorel.android.constants.Constants;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.interfaces.TabParentFragmentCommunicator;
import com.brirorel.android.manager.ActionbarManager;
import com.brirorel.android.manager.AdjustManager;
import com.brirorel.android.manager.AppResourcesManager;
import com.brirorel.android.manager.BranchManager;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.CityManager;
import com.brirorel.android.manager.CleverTapManager;
import com.brirorel.android.manager.FacebookEventManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;
import com.brirorel.android.manager.ImageManager;
import com.brirorel.android.manager.PreferenceManager;
import com.brirorel.android.manager.SelectAvailabilityManager;
import com.brirorel.android.objects.AvailabilityValues;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

@EActivity
public class PlaceActivity extends AppCompatActivity implements TabParentFragmentCommunicator{

	@ViewById(R.id.tool_bar)
	Toolbar toolbar;
	/**
	 * Summary passed in from a list screen; its name titles the action bar and its badges and id
	 * are used before the full details arrive. It may be null when the screen is opened by name,
	 * by deep link or with a PLACE_ID extra.
	 */
	@Extra("PLACE_SUMMARY_IN_LIST")
	PlaceSummaryInList placeSummaryInList;
	/**
	 * Name used to find the place id in the cached name maps when no list summary is given; it is
	 * also the fallback action-bar title.
	 */
	@Extra("PLACE_NAME")
	String placeName;
	/**
	 * When true, the id is looked up in the content-restaurants map instead of the restaurants
	 * map, the favorite button is hidden and the favorite state is never queried.
	 */
	@Extra("IS_OFFLINE_PLACES")
	boolean isOfflineRestaurant;
	@ViewById(R.id.restaurantImg)
	ImageView restaurantImg;
	@ViewById(R.id.cuisineTxt)
	TextView cuisineTxt;
	@ViewById(R.id.priceRangeTxt)
	TextView priceRangeTxt;
	@ViewById(R.id.starsRatingView)
	RelativeLayout ratingView;

	@ViewById(R.id.viewPager)
	ViewPager viewPager;
	/**
	 * Only its presence matters: any non-null value makes initializeViewPager open the reviews
	 * tab, and the integer itself is never used as a page index.
	 */
	@Extra("SELECTED_TAB")
	Integer selectedTab;
	@ViewById(R.id.availBtnsView)
	LinearLayout availBtnsView;
	@ViewById(R.id.errorTxt)
	TextView errorTxt;
	@ViewById(R.id.btnPrev)
	Button btnPrev;
	@ViewById(R.id.btnCurrent)
	Button btnCurrent;
	@ViewById(R.id.btnNext)
	Button btnNext;
	@ViewById(R.id.availErrorView)
	LinearLayout availErrorView;
	@ViewById(R.id.availBtnsAndErrorsView)
	LinearLayout availBtnsAndErrorsView;
	/**
	 * Forwarded to the pager adapter only in the two-tab layout; the other layouts always pass
	 * false.
	 */
	@Extra("FILTER_BY_COLLECTION_ACTIVITY")
	boolean isFilterByCollectionList;

	/**
	 * Collapsing header whose height is set to 250 dp when an exclusive discount banner shows and
	 * 205 dp when no banner shows.
	 */
	@ViewById(R.id.f_layout_collapsing_content)
	FrameLayout mFlCollapsingContent;
	
	@ViewById(R.id.ly_show_availability_places)
	LinearLayout mShowAvailabilityPlaces;

	@ViewById(R.id.rl_content_discount_layout)
	RelativeLayout mRlContentDiscountLayout;
	@ViewById(R.id.tv_title_promo_discount)
	TextView mTvTitleLabelDiscount;

	@ViewById(R.id.check_avail_loading_spinner)
	ProgressBar check_avail_loading_spinner;

	/**
	 * Spinner cross-faded against main_content by showContentOrLoadingIndicator.
	 */
	@ViewById(R.id.loading_spinner)
	View mLoadingView;

	/**
	 * Root content; hidden in onCreate and made visible only by the first indicator toggle.
	 */
	@ViewById(R.id.main_content)
	CoordinatorLayout main_content;

	@ViewById(R.id.collapsing_toolbar)
	CollapsingToolbarLayout mCollapsingToolbarLayout;


	@ViewById(R.id.selectAvailabilityFragmentContainer)
	FrameLayout selectAvailabilityFragmentContainer;

	@ViewById(R.id.btn_get_it_now)
	Button mBtnGetDiscount;
	
	/**
	 * Full place details, null until the details call answers or a saved copy is restored. Most
	 * methods below dereference it, so they may only run after it is set.
	 */
	private PlaceSummary placeSummary;
	/**
	 * Starts false, with the spinner showing. Each showContentOrLoadingIndicator() flips it, so an
	 * odd number of calls leaves content visible and an even number leaves the spinner.
	 */
	private boolean mContentLoaded = false;
	/**
	 * Restored from saved state when present, otherwise taken from the shared cache; getCuisine
	 * reads cuisine names from it.
	 */
	private PlacesInitApiResponse placesInitApiResponse;
	private ReviewsApiResponse reviewsApiResponse;
	private PlacePromotionsApiResponse placePromotionsApiResponse;
	/**
	 * Date, time and covers chosen on an earlier screen, set by initExtras and handed to every
	 * pager adapter; it stays null when SOURCE_SCREEN is absent or has another value.
	 */
	private AvailabilityValues availabilityValues;
	private Tracker mTracker;

	/**
	 * Activity context kept for click listeners, where a bare this would refer to the listener
	 * object.
	 */
	protected Context mContext = this;
	/**
	 * Filled only when BranchManager reports a restaurant deep link; selectViewPagerItem reads it
	 * under the same condition to choose the opening tab.
	 */
	private PlaceDetailsDeepLinkParams placeDetailsDeepLinkParams = null;
	/**
	 * Assigned in initTabLayout each time the pager is built.
	 */
	private TabLayout tabLayout;

	/**
	 * Every enqueued request is added here so onStop can cancel pending ones. The list is
	 * synchronized because cancelActiveApiCalls runs on a background thread while callbacks add
	 * calls from the main thread.
	 */
	private List<Call> apiCalls = Collections.synchronizedList(new ArrayList<Call>());
	@ViewById(R.id.appbar)
	AppBarLayout appbar;
	/**
	 * Maps vertical scroll to action-bar opacity: the clamped offset t, divided by the header
	 * height, scaled to 0-255.
	 */
	private CustomScrollView.OnScrollChangedListener mOnScrollChangedListener = new CustomScrollView.OnScrollChangedListener() {
		@Override
		public void onScrollChanged(ScrollView who, int l, int t, int oldl,
				int oldt) {
			// Header height is 170 dp plus the theme's action-bar size, minus the live action
			// bar's height. When both sizes match it is 170 dp: at density 2 that is 340 px, so t
			// = 170 gives ratio 0.5 and alpha 127, t at or above 340 gives 255, and negative t
			// clamps to 0.
			final int headerHeight = (UIUtils.dpToPx(PlaceActivity.this,
					170) + getActionBarHeight()) - getSupportActionBar().getHeight();
			final float ratio = (float) Math.min(
					Math.max(t, 0), headerHeight) / headerHeight;
			final int newAlpha = (int) (ratio * 255);

			ActionbarManager.setAlpha(PlaceActivity.this,
					getSupportActionBar(), newAlpha);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The overlay feature has to be requested before super.onCreate and before any content is
		// set, or the window rejects it.
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);	
		super.onCreate(savedInstanceState);
		// When the app's shared resources are gone, the app is restarted and none of the setup
		// below runs.
		if(AppResourcesManager.isAppResourcesKilled()) {
			AppResourcesManager.restartApp(this);
		}
		else {
			// Saved state wins over the cache because a recreated process may find the cache
			// empty.
			if(savedInstanceState != null && savedInstanceState.getSerializable("PLACES_INIT_API_RESPONSE") != null) {
				placesInitApiResponse = (PlacesInitApiResponse) savedInstanceState.getSerializable("PLACES_INIT_API_RESPONSE");
			}
			else {
				placesInitApiResponse = CacheManagerUpdated.getInstance().getPlacesInitApiResponse();
			}
			// Get tracker.
			GlobalApplication application = (GlobalApplication) getApplication();
			mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);
			// The layout must be set before the toolbar and other injected views are used below.
			setContentView(R.layout.activity_place_updated);
			setSupportActionBar(toolbar);
			// The title comes from the list summary when present, otherwise from placeName,
			// because the details have not been loaded yet.
			ActionbarManager.cutomizeActionbarPlacePage(this, this.getSupportActionBar(),
					(placeSummaryInList != null) ? placeSummaryInList.getName() : placeName, true);

			// Hide the main content until the place details are loaded.
			main_content.setVisibility(View.GONE);
			// With a saved summary, the details request is skipped; the content-view event is logged
			// and the reviews and promotions are loaded again.
			if(savedInstanceState != null && savedInstanceState.getSerializable("PLACE_SUMMARY") != null) {
				placeSummary = (PlaceSummary) savedInstanceState.getSerializable("PLACE_SUMMARY");
				Bundle parameters = new Bundle();
				parameters.putString("fb_content_id", "" + placeSummary.getPlaceId());
				parameters.putString("fb_content_type", "product");
				FacebookEventManager.logEvent(this, "fb_mobile_content_view", parameters);
				// Going straight to reviews keeps the usual chain order: reviews, then promotions,
				// then initialize().
				getReviews();
			}
			else {
				getPlaceDetails();
			}
			// On a fresh start placeSummary is still null, so only the list summary's badge or the
			// no-banner branch can apply here; the details callback runs this again.
			setLabelDiscountPercentage();
			// A review screen that returns here sets SELECTED_TAB to open reviews and may set
			// SUCCESS or UPDATE; when both are true the "added" message wins.
			if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("SELECTED_TAB")) {
				selectedTab = (Integer) getIntent().getExtras().get("SELECTED_TAB");
				if(getIntent().getExtras().containsKey("SUCCESS") || getIntent().getExtras().containsKey("UPDATE")) {
					if(getIntent().getExtras().getBoolean("SUCCESS")) {
						showReviewUpdatedMsg(getResources().getString(R.string.review_added_succesfully));
					} else if(getIntent().getExtras().getBoolean("UPDATE")){
						showReviewUpdatedMsg(getResources().getString(R.string.review_updated_succesfully));
					}
				}
			}
			// Runs even without SELECTED_TAB so availabilityValues is set from the intent in every
			// case.
			initExtras(getIntent());
		}
	}

	/**
	 * Fires when the running instance receives a new intent, such as a return from the review
	 * screen; the reviews are reloaded and the pager is rebuilt in place.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent != null && intent.getExtras() != null && intent.getExtras().containsKey("SELECTED_TAB")) {
			selectedTab = (Integer) intent.getExtras().get("SELECTED_TAB");
			// This toggle shows the spinner; the toggle in updateReviews' callback brings the
			// content back, so the two must stay paired. placeSummary must already be set because
			// updateReviews uses its id.
			showContentOrLoadingIndicator();
			updateReviews();
			if(intent.getExtras().containsKey("SUCCESS") || intent.getExtras().containsKey("UPDATE")) {
				if(intent.getExtras().getBoolean("SUCCESS")) {
					showReviewUpdatedMsg(getResources().getString(R.string.review_added_succesfully));
				} else if(intent.getExtras().getBoolean("UPDATE")){
					showReviewUpdatedMsg(getResources().getString(R.string.review_updated_succesfully));
				}
			}
		}
		initExtras(intent);
	}

	/**
	 * Picks availability by SOURCE_SCREEN: COLLECTION_SCREEN takes the serialized
	 * AVAILABILITY_VALUES extra, MAIN_SCREEN reads the current date, time and covers from
	 * SelectAvailabilityManager. A missing or other value leaves the field as it was.
	 */
	private void initExtras(Intent intent) {
		if(intent == null || intent.getExtras() == null) {
			return;
		}
		String sourceScreen = intent.getExtras().getString("SOURCE_SCREEN");
		if(sourceScreen != null) {
			if(sourceScreen.equals("COLLECTION_SCREEN")) {
				availabilityValues = (AvailabilityValues)intent.getExtras().getSerializable("AVAILABILITY_VALUES");  
			} else if(sourceScreen.equals("MAIN_SCREEN")) {
				availabilityValues = new AvailabilityValues(SelectAvailabilityManager.getDate(), SelectAvailabilityManager.getTime(), SelectAvailabilityManager.getCovers());
			}
		}
	}


	/**
	 * Chooses the discount banner. A badge on the list summary takes precedence; otherwise the
	 * details' exclusive discount shows the banner with a 250 dp header; with neither, the banner
	 * is hidden and the header is 205 dp.
	 */
	private void setLabelDiscountPercentage(){

		if (placeSummaryInList != null && placeSummaryInList.getBadges() != null
				&& !TextUtils.isEmpty(placeSummaryInList.getBadges().getDicountPercentage())){
			mRlContentDiscountLayout.setVisibility(View.VISIBLE);
			mTvTitleLabelDiscount.setText(Html.fromHtml(getDiscountPercentageText(placeSummaryInList.getBadges()
					.getDicountPercentage())));
		}else if(placeSummary != null && placeSummary.getExclusiveDiscountPromotion() != null &&
				!TextUtils.isEmpty(placeSummary.getExclusiveDiscountPromotion().getDicountPercentage())){

            mFlCollapsingContent.getLayoutParams().height = UIUtils.dpToPx(mContext, 250);
			mRlContentDiscountLayout.setVisibility(View.VISIBLE);
			mTvTitleLabelDiscount.setText(Html.fromHtml(getDiscountPercentageText(placeSummary.getExclusiveDiscountPromotion().getDicountPercentage())));
		}else {
            mFlCollapsingContent.getLayoutParams().height = UIUtils.dpToPx(mContext, 205);
            mFlCollapsingContent.requestLayout();
			mRlContentDiscountLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Splits a discount label into a bold figure and trailing words. For "20% off" the
	 * digit/dot/percent filter yields "20%", whose last '%' is at index 2; the substring of the
	 * original from there is "% off", and removing "% " leaves "off", so the result is "<b>20%</b>
	 * off". The index is found in the filtered text but applied to the original, so it lines up
	 * only when the figure leads the label.
	 */
	private String getDiscountPercentageText( String strDiscountPercentage){

		String finalText="";
		try{
			String title = strDiscountPercentage.substring(strDiscountPercentage.replaceAll("[^0.0-9%]","")
					.lastIndexOf("%")).replace("% ","");
			String htmlText = "<b>"+  strDiscountPercentage.replaceAll("[^0.0-9%]","") +"</b>"  + " " + title;
			finalText =  htmlText;
		}catch (Exception e){
			// Any exception, such as a null label or one with no '%' (lastIndexOf gives -1 and
			// substring throws), is dropped and the method returns empty text.
			e.getCause();
		}
		return finalText;
	}

	/**
	 * The snackbar is created long and then set to short, so it shows for the short duration, with
	 * the app's snackbar background colour.
	 */
	private void showReviewUpdatedMsg(String message) {
		Snackbar snackbar=Snackbar
				.make((CoordinatorLayout)findViewById(R.id.main_content), message, Snackbar.LENGTH_LONG);
		snackbar.setDuration(Snackbar.LENGTH_SHORT);
		snackbar.getView().setBackgroundResource(R.color.snack_bar_color);
		snackbar.show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the field read in onCreate, which a recreated process still holds.
		outState.putSerializable("PLACES_INIT_API_RESPONSE", placesInitApiResponse);
		// May be null if the details had not arrived; onCreate then requests them again instead of
		// taking the restore path.
		outState.putSerializable("PLACE_SUMMARY", placeSummary);
	}

	/**
	 * Renews the session from the stored durable token, called from onResume when the auth token
	 * has expired. A success response stores the new session; a response that is not a success, or
	 * has no body, clears the logged-in preferences.
	 */
	private void reLoginUsingDurableToken() {
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(BrirorelAPIV2.END_POINT)
				.addConverterFactory(GsonConverterFactory.create())
				.build();

		BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);

		Call<ConnectApiResponse> call = service.reLoginUsingDurableToken(
				PreferenceManager.readPreference(this, "RO_PREF_DURABLE_TOKEN")
		);
		apiCalls.add(call);
		call.enqueue(new Callback<ConnectApiResponse>() {
			@Override
			public void onResponse(Response<ConnectApiResponse> response, Retrofit retrofit) {
				if (response.body() != null) {
					if (response.body().getSuccess()) {
						storeUserData(response.body());
					} else {
						PreferenceManager.clearLoggedInUserPreferences(PlaceActivity.this);
					}

				} else {
					PreferenceManager.clearLoggedInUserPreferences(PlaceActivity. this);
				}
			}

			@Override
			public void onFailure(Throwable t) {
				// A failed re-login that is not an I/O error clears the logged-in preferences, so the
				// user is treated as logged out.
				if (!(t instanceof java.io.IOException))
					PreferenceManager.clearLoggedInUserPreferences(PlaceActivity.this);
				// Log error here since request failed
				System.out.println("trace   " + t.toString());
				// Unknown host, timeout, or a socket exception whose message equals the
				// socket_timeout string shows the connectivity toast; any other SocketException is
				// silent here, and everything else shows the generic error toast.
				if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
					Toast.makeText(PlaceActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
				else if (t instanceof SocketException) {
				} else {
					Toast.makeText(PlaceActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Writes the renewed session into preferences. Numeric and possibly-null fields are joined
	 * with "" so they are stored as text, where a null becomes "null". Birth date and gender are
	 * written only when present, so earlier stored values remain otherwise.
	 */
	private void storeUserData(ConnectApiResponse response) {
		PreferenceManager.savePreference(this, "PREF_USER_ID", response.getResult().getPersonId());
		PreferenceManager.savePreference(this, "PREF_TOKEN_LAST_DATE", DateTime.now().toString());
		PreferenceManager.savePreference(this, "RO_PREF_DURABLE_TOKEN", response.getResult().getDurableToken());
		PreferenceManager.savePreference(this, "RO_PREF_AUTH_TOKEN", response.getResult().getToken());
		PreferenceManager.savePreference(this, "RO_PREF_LOGGED_IN_EMAIL", response.getResult().getEmail());
		PreferenceManager.savePreference(this, "RO_PREF_LOGGED_IN_PHONE", "" + response.getResult().getPhone());
		Utils.saveFirstAndLastName(this, response.getResult().getName());
		PreferenceManager.savePreference(this, "RO_PREF_LOGGED_IN_COUNTRY_ID", "" + response.getResult().getCountryId());
		PreferenceManager.savePreference(this, "RO_PREF_LOGGED_IN_COUNTRY_CODE", "" + response.getResult().getCountryCode());
		PreferenceManager.savePreference(this, "RO_PREF_LOGGED_IN_ISO_CODE", "" + response.getResult().getCountryIso2());
		PreferenceManager.savePreference(this, "PREF_LOGGED_IN_IMAGE_URL", response.getResult().getImage());
		if (response.getResult().getDob() != null) {
			// The date is converted to a local date and stored in the API's date format.
			PreferenceManager.savePreference(this, "PREF_LOGGED_IN_DOB", DateTimeUtil.getLocalDate(response.getResult().getDob()).toString(DateTimeUtil.dateApiFormat));
		}
		if (response.getResult().getGender() != null) {
			PreferenceManager.savePreference(this, "PREF_LOGGED_IN_GENDER", "" + response.getResult().getGender());
		}

	}

	/**
	 * Resolves the place id and requests the details that start the loading chain. Id sources, in
	 * order: deep-link parameters, a lookup of placeName in the cached name maps, the list
	 * summary's id, then the intent's PLACE_ID extra.
	 */
	private void getPlaceDetails() {

		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(BrirorelAPIV2.END_POINT)
				.addConverterFactory(GsonConverterFactory.create())
				.build();

		BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);

		String placeId = "";
		if(BranchManager.getInstance().isRestaurantPage()) {
			Gson gson = new Gson();
			// The deep-link parameters are converted to text and parsed with Gson into the params
			// object, which selectViewPagerItem reads later.
			placeDetailsDeepLinkParams = gson.fromJson(BranchManager.getInstance().getBranchParameters().toString(), PlaceDetailsDeepLinkParams.class);
			placeId = placeDetailsDeepLinkParams.getPlace_id();
		}
		else if(placeName != null && ! placeName.equals("")) {
			// Offline places are searched in the content-restaurants map, the others in the
			// restaurants map; both map id to name.
			if(isOfflineRestaurant) {
				Set<Map.Entry<String, String>> entrySetList = CacheManagerUpdated.getInstance().getPlacesInitApiResponse().getResult().getContentRestaurants().entrySet();
				placeId = checkRestaurantDetail(placeId, entrySetList);
			}
			else {
				Set<Map.Entry<String, String>> entrySetList = CacheManagerUpdated.getInstance().getPlacesInitApiResponse().getResult().getRestaurants().entrySet();
				placeId = checkRestaurantDetail(placeId, entrySetList);
			}
		}
		else {
			// With no list summary the id call throws and the PLACE_ID extra is used instead.
			try {
				placeId = String.valueOf(placeSummaryInList.getPlaceId());
			} catch(Exception e) {
				placeId = getIntent().getExtras().getString("PLACE_ID");
			}
		}
		// Removes every whitespace run from the id, so " 12 3" becomes "123".
		placeId = placeId.replaceAll("\\s+","");
		Call<PlaceDetailApiResponse> call = service.getPlaceDetails(
				PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN"),
				placeId
				);

		apiCalls.add(call);

		call.enqueue(new Callback<PlaceDetailApiResponse>() {
			@Override
			public void onResponse(Response<PlaceDetailApiResponse> response, Retrofit retrofit) {
				// A body sets placeSummary, refreshes the banner, logs the content view, checks
				// the favorite state when logged in and online, and moves on to reviews. Without a
				// body the indicator is toggled, which hides the spinner even though nothing was
				// loaded.
				if(response.body() != null) {
					placeSummary = response.body().getResult();
					/** It set label with discount **/
					setLabelDiscountPercentage();
					Bundle parameters = new Bundle();
					try {
						parameters.putString("fb_content_id", "" + placeSummary.getPlaceId());
						parameters.putString("fb_content_type", "product");
						FacebookEventManager.logEvent(PlaceActivity.this, "fb_mobile_content_view", parameters);
					}catch (Exception e){
						e.getCause();
					}
					if(PreferenceManager.readPreference(PlaceActivity.this, "RO_PREF_AUTH_TOKEN") != "" && ! isOfflineRestaurant) {
						isFavorite();
					}
					try {
						getReviews();
					}catch (Exception e){
						e.getCause();
					}
				}
				else
					showContentOrLoadingIndicator();
			}
			@Override
			public void onFailure(Throwable t) {
				// Same error sorting as the other calls, except that only a SocketException whose
				// message equals the socket_closed string is silent; unmatched socket errors show
				// the generic toast. The indicator is toggled in every case.
				if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
					Toast.makeText(PlaceActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
				else if (t instanceof SocketException && getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
				} else {
					Toast.makeText(PlaceActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
				}
				showContentOrLoadingIndicator();
			}
		});


	}

	/**
	 * Gives the collapsing toolbar the place's name and the expanded and collapsed text styles;
	 * runs last in initialize(), once details exist.
	 */
	private void setCollapsed(){
		mCollapsingToolbarLayout.setTitle(placeSummary.getName());
		mCollapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
		mCollapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);

	}

	/**
	 * Scans the id-to-name entries for the first value equal to placeName and returns its key;
	 * e.g. {"12": "A"} with placeName "A" gives "12". With no match the incoming placeId, here an
	 * empty string, is returned unchanged.
	 */
	private String checkRestaurantDetail(String placeId, Set<Map.Entry<String, String>> entrySet) {
		for (Map.Entry entry : entrySet) {
			if(entry.getValue().toString().equals(placeName)) {
				placeId = entry.getKey().toString();
				break;
			}
		}
		return placeId;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-login runs only for a logged-in user, meaning a non-empty auth token, whose token
		// Validator reports as expired.
		if(! PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN").equals("") && Validator.isExpiredToken(this)) {
			reLoginUsingDurableToken();
		}
		// A screen view and the Adjust event are sent on every resume, including returns from
		// child screens.
		GoogleAnalyticsManager.sendScreenView(this, mTracker, "Restaurant Details");
		AdjustManager.addEvent("Restaurant Details");
	}

	/**
	 * Builds the screen once details, reviews and promotions are all loaded; each step below
	 * dereferences placeSummary, and the pager also needs both responses. The System.gc call only
	 * asks for a collection, which the runtime may ignore.
	 */
	private void initialize() {
		System.gc();
		setActionBarHandlers();
		initializeViews();
		initializeViewPager();
		setCollapsed();
	}

	private void initializeViews() {
		// Image loading waits for the pre-draw pass so the view's measured size can be put into
		// the image URL.
		ViewTreeObserver treeObserver = restaurantImg.getViewTreeObserver();	
		treeObserver.addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// The listener removes itself on its first call so the image loads only
						// once; returning true lets the frame draw.
						restaurantImg.getViewTreeObserver().removeOnPreDrawListener(this);
						int width = restaurantImg.getMeasuredWidth();
						int height = restaurantImg.getMeasuredHeight();
						if(placeSummary.getImages().size() > 0) {
							// URL: stored image prefix, size segment from
							// ImageManager.urlPrefix(width, height), first image id, then ".jpg".
							// Nothing is requested when the place has no images.
							ImageManager.loadImg(PlaceActivity.this, PreferenceManager.readPreference(PlaceActivity.this, "PREF_IMAGES_PREFIX")
									+ ImageManager.urlPrefix(width, height) + placeSummary.getImages().get(0) + ".jpg", restaurantImg, R.drawable.wide_placeholder, width, height);
						}

						return true;
					}
				});
		restaurantImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToImages(mContext);
			}
		});

		// The payment icon and its separator dot are shown only for places taking online payment;
		// tapping the icon explains it in a toast.
		if (placeSummary.isAcceptOnlinePayment()) {
			ImageView restaurantRequiresPaymentImg = (ImageView)findViewById(R.id.restaurantRequiresPaymentImg);
			View view = findViewById(R.id.view_add_dot);
			view.setVisibility(View.VISIBLE);
			restaurantRequiresPaymentImg.setVisibility(View.VISIBLE);
			restaurantRequiresPaymentImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(PlaceActivity.this, getResources().getString(R.string.restaurant_requires_payment), Toast.LENGTH_LONG).show();
				}
			});
		}		

		cuisineTxt.setText(getCuisine());
		// The price range is shown only when the selected city id in preferences resolves to a
		// known city.
		CountryCity city = CityManager.getCountryCity(Integer.valueOf(PreferenceManager.readPreference(PlaceActivity.this, "PREF_SELECTED_CITY_ID")));
		if(city != null) {
			priceRangeTxt.setText(UIUtils.getPriceRanges(placeSummary.getPriceRange()));
		}
		// A new stars view for the overall rating is added into the rating container.
		RatingStarsView starsRatingView = new RatingStarsView(this, placeSummary.getOverallRate());
		ratingView.addView(starsRatingView.getView());
	}

	/**
	 * Maps each feature id to its cached name and joins them; ids [3, 5] naming "A" and "B" build
	 * "A, B, ", which is cut at the last comma to "A, B". An id missing from the map adds the text
	 * "null", and no features gives "".
	 */
	private String getFeaturesString() {
		String features = "";
		for (int featureId : placeSummary.getFeatures())
			features += CacheManagerUpdated.getInstance().getPlacesInitApiResponse().getResult().getFeatures().get("" + featureId) + ", ";
		return !features.equals("") ? features.substring(0, features.lastIndexOf(",")) : "";
	}

	/**
	 * Same joining as getFeaturesString, using the cached cuisine names; the loop variable holds
	 * cuisine ids.
	 */
	private String getCuisinesString() {
		String cuisines = "";
		for (int featureId : placeSummary.getCuisines())
			cuisines += CacheManagerUpdated.getInstance().getPlacesInitApiResponse().getResult().getCuisines().get("" + featureId) + ", ";
		return cuisines.equals("") ? "" : cuisines.substring(0, cuisines.lastIndexOf(","));
	}

	/**
	 * Wires the share, chat and favorite icons of the custom action-bar view set up in onCreate;
	 * their handlers use placeSummary, so this runs only from initialize().
	 */
	private void setActionBarHandlers() {
		View view = getSupportActionBar().getCustomView();
		ImageView shareImg = (ImageView) view.findViewById(R.id.shareImg);
		final ImageView favImg = (ImageView) view.findViewById(R.id.favImg);
		ImageView chatImg = (ImageView) view.findViewById(R.id.chatImg);

		if(isOfflineRestaurant) {
			favImg.setVisibility(View.GONE);
		}

		shareImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing is skipped, along with its analytics events, when the place has no share
				// link.
				if (!TextUtils.isEmpty(placeSummary.getShareLink())) {
					UIUtils.intentSendEmail(mContext, placeSummary.getName(), placeSummary.getShareLink());
					GoogleAnalyticsManager.sendScreenEvent(PlaceActivity.this, mTracker, "UI Action", "Tap Event", "Restaurant Details - Share");
					AdjustManager.addEvent("Restaurant Details - Share");
				}
			}
		});

		chatImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GoogleAnalyticsManager.sendScreenEvent(PlaceActivity.this, mTracker,
						"UI Action", "Tap Event",
						"Place Activity - Chat with us");
				// The chat screen gets its group id and licence number from string resources.
				Intent in = new Intent(PlaceActivity.this, ChatWindowActivity.class);
				in.putExtra("KEY_GROUP_ID", getResources().getString(R.string.live_chat_group_id));
				in.putExtra("KEY_LICENCE_NUMBER", getResources().getString(R.string.live_chat_group_number));
				startActivity(in);
				CleverTapManager.pushEvent(PlaceActivity.this, "live chat");
				AdjustManager.addEvent("live chat", "LIVE_CHAT_EVENT_TOKEN");
			}
		});

		favImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a logged-in user, with a non-empty auth token, can toggle; others get a
				// toast. The tap is logged either way.
				if(PreferenceManager.readPreference(PlaceActivity.this, "RO_PREF_AUTH_TOKEN") != "") {
					toggleFavorite(favImg);
				}
				else {
					Toast.makeText(PlaceActivity.this, "Login to add a restaurant to your favorite list" , Toast.LENGTH_LONG).show();
				}
				GoogleAnalyticsManager.sendScreenEvent(PlaceActivity.this, mTracker, "UI Action", "Tap Event", "Restaurant Details - Toggle Favorite");
				AdjustManager.addEvent("Restaurant Details - Toggle Favorite");
			}
		});
	}

	/**
	 * The button stays disabled while a toggle is in flight so that repeated taps do not send
	 * several toggles. It is re-enabled when a reply arrives or the call fails.
	 */
	private void toggleFavorite(final ImageView favImg) {
		favImg.setEnabled(false);

		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(BrirorelAPIV2.END_POINT)
				.addConverterFactory(GsonConverterFactory.create())
				.build();

		BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);

		Call<IsFavoriteApiResponse> call = service.toggleFavorites(
				PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN"),
				"" + placeSummary.getPlaceId()
				);
		
		apiCalls.add(call);

		call.enqueue(new Callback<IsFavoriteApiResponse>() {
			@Override
			public void onResponse(Response<IsFavoriteApiResponse> response, Retrofit retrofit) {
				if(response.body() != null) {
					if(response.body().getSuccess()) {
						// The icon follows the server's reported state, not a local flip, so a
						// repeated or failed toggle cannot leave the icon out of step with the
						// server. Becoming a favorite also logs the favorite events.
						if(response.body().getResult().isFavourite()) {
							addIsFavEventEventToCleverTap();
							FacebookEventManager.logEvent(PlaceActivity.this, "favorite restaurant");
							favImg.setImageResource(R.drawable.restaurant_favorite_on);
						}
						else {
							favImg.setImageResource(R.drawable.restaurant_favorite_off);
						}
					}
					else {
						Toast.makeText(PlaceActivity.this, response.body().getError(), Toast.LENGTH_LONG).show();
					}
				}
				favImg.setEnabled(true);
			}
			@Override
			public void onFailure(Throwable t) {
				if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
					Toast.makeText(PlaceActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
				else if (t instanceof SocketException && getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
				} else {
					Toast.makeText(PlaceActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
				}
				favImg.setEnabled(true);
			}
		});


	}

	/**
	 * Sends the place's name, id, share link, clean URL and the selected city id as the
	 * "restaurant favored" event.
	 */
	private void addIsFavEventEventToCleverTap() {
		HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
		prodViewedAction.put("restaurant name", placeSummary.getName());
		prodViewedAction.put("restaurant id", placeSummary.getPlaceId());
		prodViewedAction.put("restaurant dplnk", placeSummary.getShareLink());
		prodViewedAction.put("restaurant url", placeSummary.getCleanUrl());
		prodViewedAction.put("city_id", PreferenceManager.readPreference(this, "PREF_SELECTED_CITY_ID"));
		CleverTapManager.pushEvent(this, prodViewedAction, "restaurant favored");
	}

	/**
	 * Sets the favorite icon from the server's current state; called only from the details
	 * callback, for logged-in users on places that are not offline.
	 */
	private void isFavorite() {
		final ImageView favImg = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.favImg);
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(BrirorelAPIV2.END_POINT)
				.addConverterFactory(GsonConverterFactory.create())
				.build();

		BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);

		Call<IsFavoriteApiResponse> call = service.isFavorites(
				PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN"),
				"" + placeSummary.getPlaceId()
				);
		
		apiCalls.add(call);

		call.enqueue(new Callback<IsFavoriteApiResponse>() {
			@Override
			public void onResponse(Response<IsFavoriteApiResponse> response, Retrofit retrofit) {
				if(response.body() != null) {
					if(response.body().getSuccess()) {
						if(response.body().getResult().isFavourite())
							favImg.setImageResource(R.drawable.restaurant_favorite_on);
						else
							favImg.setImageResource(R.drawable.restaurant_favorite_off);
					}
					else {
						Toast.makeText(PlaceActivity.this, response.body().getError(), Toast.LENGTH_LONG).show();
					}
				}
				else
					favImg.setEnabled(true);
			}
			@Override
			public void onFailure(Throwable t) {
				if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
					Toast.makeText(PlaceActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
				else if (t instanceof SocketException && getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
				} else {
					Toast.makeText(PlaceActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
				}
				favImg.setEnabled(true);
			}
		});


	}

	/**
	 * Resolves the theme's actionBarSize attribute to pixels for the current display; returns 0
	 * when the theme does not define it.
	 */
	private int getActionBarHeight() {
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();		
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		return actionBarHeight;
	}	

	/**
	 * Returns the name of the first cuisine only, from placesInitApiResponse (which may be the
	 * saved copy), or "" when the place lists no cuisines.
	 */
	private String getCuisine() {
		String cuisine = "";
		if(placeSummary.getCuisines() != null && placeSummary.getCuisines().size() > 0)
			cuisine = placesInitApiResponse.getResult().getCuisines().get("" + placeSummary.getCuisines().get(0));
		return cuisine;
	}

	/**
	 * The interface's expand request is accepted and does nothing here.
	 */
	@Override
	public void expandAppBar() {
	}

	/**
	 * Flips the flag and cross-fades to match, so each call swaps the visible view. Starting from
	 * false, the first call shows the content and the second brings the spinner back.
	 */
	public void showContentOrLoadingIndicator() {	
		mContentLoaded = !mContentLoaded;

		// Decide which view to hide and which to show.
		showContentOrLoadingIndicator(mContentLoaded);
	}

	/**
	 * Decide which view to hide and which to show, then cross-fade them.
	 * @param contentLoaded
	 */
	private void showContentOrLoadingIndicator(boolean contentLoaded) {
		int mShortAnimationDuration = Constants.mShortAnimationDuration;
		// The view being shown and the view being hidden are always opposite, so exactly one of
		// content and spinner ends up visible.
		View showView = contentLoaded ? main_content : mLoadingView;
		final View hideView = contentLoaded ? mLoadingView : main_content;
		// Set the content view to 0% opacity but visible, so that it is visible (but fully transparent) during the animation.
		showView.setAlpha(0f);
		showView.setVisibility(View.VISIBLE);
		// Animate the content view to 100% opacity, and clear any animation listener set on the view.
		showView.animate().alpha(1f).setDuration(mShortAnimationDuration).setListener(null);
		// Animate the loading view to 0% opacity. After the animation ends, set its visibility to GONE as an optimization step (it won't participate in layout passes, etc.)
		hideView.animate().alpha(0f).setDuration(mShortAnimationDuration).setListener(new AnimatorListenerAdapter() {	
			@Override
			public void onAnimationEnd(Animator animation) {
				hideView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Loads the first reviews page, "0", for the place; a body is stored and the chain continues
	 * to promotions, while a missing body or a failure toggles the indicator and ends the chain.
	 */
	private void getReviews() {
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(BrirorelAPIV2.END_POINT)
				.addConverterFactory(GsonConverterFactory.create())
				.build();

		BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);

		Call<ReviewsApiResponse> call = service.getReviewsOfRestaurantV2(
				PreferenceManager.readPreference(PlaceActivity.this, "RO_PREF_AUTH_TOKEN"),
				"" + placeSummary.getPlaceId(),
				"0"
				);

		apiCalls.add(call);

		call.enqueue(new Callback<ReviewsApiResponse>() {
			@Override
			public void onResponse(Response<ReviewsApiResponse> response, Retrofit retrofit) {
				if(response.body() != null) {
					reviewsApiResponse = response.body();
					getPromotions();
				}
				else
					showContentOrLoadingIndicator();
			}
			@Override
			public void onFailure(Throwable t) {
				if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
					Toast.makeText(PlaceActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
				else if (t instanceof SocketException && getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
				} else {
					Toast.makeText(PlaceActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
				}
				showContentOrLoadingIndicator();
			}
		});


	}

	/**
	 * Last link of the chain; this request sends only the place id, with no auth token. The
	 * indicator is toggled before the body is checked, so the content shows even without
	 * promotions, but initialize() runs only when a body arrives.
	 */
	private void getPromotions() {
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(BrirorelAPIV2.END_POINT)
				.addConverterFactory(GsonConverterFactory.create())
				.build();

		BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);

		Call<PlacePromotionsApiResponse> call = service.getPlacePromotions(
				"" + placeSummary.getPlaceId()
				);
		
		apiCalls.add(call);

		call.enqueue(new Callback<PlacePromotionsApiResponse>() {
			@Override
			public void onResponse(Response<PlacePromotionsApiResponse> response, Retrofit retrofit) {
				showContentOrLoadingIndicator();
				if(response.body() != null) {
					placePromotionsApiResponse = response.body();
					initialize();
				}
			}
			@Override
			public void onFailure(Throwable t) {
				if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
					Toast.makeText(PlaceActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
				else if (t instanceof SocketException && getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
				} else {
					Toast.makeText(PlaceActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
				}
				showContentOrLoadingIndicator();
			}
		});


	}


	/**
	 * Reloads the first reviews page after a new intent and rebuilds only the pager; the indicator
	 * toggle here closes the one made in onNewIntent.
	 */
	private void updateReviews() {
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(BrirorelAPIV2.END_POINT)
				.addConverterFactory(GsonConverterFactory.create())
				.build();

		BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);

		Call<ReviewsApiResponse> call = service.getReviewsOfRestaurantV2(
				PreferenceManager.readPreference(PlaceActivity.this, "RO_PREF_AUTH_TOKEN"),
				"" + placeSummary.getPlaceId(),
				"0"
				);

		apiCalls.add(call);

		call.enqueue(new Callback<ReviewsApiResponse>() {
			@Override
			public void onResponse(Response<ReviewsApiResponse> response, Retrofit retrofit) {
				showContentOrLoadingIndicator();
				if(response.body() != null) {
					reviewsApiResponse = response.body();
					initializeViewPager();
				}
			}
			@Override
			public void onFailure(Throwable t) {
				if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
					Toast.makeText(PlaceActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
				else if (t instanceof SocketException && getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
				} else {
					Toast.makeText(PlaceActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
				}
				showContentOrLoadingIndicator();
			}
		});


	}

	/**
	 * Picks one of four tab layouts from whether promotions and menus exist, and the matching
	 * adapter. With promotions but no menus there are 3 tabs, Overview, Promotions, Reviews, with
	 * reviews at index 2. Requires placePromotionsApiResponse, placeSummary and reviewsApiResponse
	 * to be set.
	 */
	void initializeViewPager() {
		FragmentStatePagerAdapter pagerAdapter = null;
		int tabsCount = 2;
		TabPositions tabPositions = null;
		int selectedTabPosition = 0;

		if(placePromotionsApiResponse.getResult().size() > 0 && placeSummary.getMenus().size() > 0) {
			// Tabs: Overview, Menus, Promotions, Reviews
			tabsCount = 4;
			// TabPositions takes (reviews, promotions, overview, menu), so here reviews is 3,
			// promotions 2, overview 0 and menu 1.
			tabPositions = new TabPositions(3, 2, 0, 1);
			if(selectedTab != null) {
				selectedTabPosition = 3;
			} else {
				selectedTabPosition = 0;

			}
			pagerAdapter = new PlaceTabsAdapterFactory().getAdapter(PlaceTabsAdapterFactory.AdapterType.ALL, getSupportFragmentManager(), this, placeSummary, reviewsApiResponse, placePromotionsApiResponse, isOfflineRestaurant, availabilityValues,false);
		}
		else if(placePromotionsApiResponse.getResult().size() > 0 && placeSummary.getMenus().size() == 0) {
			// Tabs: Overview, Promotions, Reviews
			tabsCount = 3;
			tabPositions = new TabPositions(2, 1, 0, null);
			if(selectedTab != null) {
				selectedTabPosition = 2;
			} else {
				selectedTabPosition = 0;
			}
			pagerAdapter = new PlaceTabsAdapterFactory().getAdapter(PlaceTabsAdapterFactory.AdapterType.REVIEWS_PROMOTIONS_OVERVIEW, getSupportFragmentManager(), this, placeSummary, reviewsApiResponse, placePromotionsApiResponse, isOfflineRestaurant, availabilityValues,false);
		}
		else if(placePromotionsApiResponse.getResult().size() == 0 && placeSummary.getMenus().size() > 0) {
			// Tabs: Overview, Menus, Reviews
			tabsCount = 3;
			tabPositions = new TabPositions(2, null, 0, 1);
			if(selectedTab != null) {
				selectedTabPosition = 2;
			} else {
				selectedTabPosition = 0;
			}
			pagerAdapter = new PlaceTabsAdapterFactory().getAdapter(PlaceTabsAdapterFactory.AdapterType.REVIEWS_MENU_OVERVIEW, getSupportFragmentManager(), this, placeSummary, reviewsApiResponse, placePromotionsApiResponse, isOfflineRestaurant, availabilityValues,false);
		}
		else if(placePromotionsApiResponse.getResult().size() == 0 && placeSummary.getMenus().size() == 0) {
			// Tabs: Overview, Reviews
			tabsCount = 2;
			tabPositions = new TabPositions(2, null, 0, null);
			if(selectedTab != null) {
				selectedTabPosition = 1;
			} else {
				selectedTabPosition = 0;
			}
			pagerAdapter = new PlaceTabsAdapterFactory().getAdapter(PlaceTabsAdapterFactory.AdapterType.REVIEWS_OVERVIEW, getSupportFragmentManager(), this, placeSummary, reviewsApiResponse, placePromotionsApiResponse, isOfflineRestaurant, availabilityValues,isFilterByCollectionList);
		}

		// The adapter is set before the tab layout is linked because setupWithViewPager builds the
		// tabs from the adapter's pages and titles.
		viewPager.setAdapter(pagerAdapter);
		initTabLayout(viewPager, tabsCount);

		// The overview view is logged each time the pager is built, since the pager normally opens
		// there.
		addRestaurantViewedEventToCleverTap("overview");

		selectViewPagerItem(tabPositions, selectedTabPosition);

		// Only returning to page 0 logs anything; other positions are ignored by this listener.
		viewPager.setOnPageChangeListener(
				new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						switch (position) {
							case 0:
								FacebookEventManager.logEvent(PlaceActivity.this, "tap restaurant overview");
								GoogleAnalyticsManager.sendScreenView(
										getApplicationContext(),
										mTracker,
										"Restaurant Details - Overview"
								);
								addRestaurantViewedEventToCleverTap("overview");
								break;
						}
					}
				});
	}

	/**
	 * Links the tab strip to the pager. A tab whose title starts with the promotions string logs a
	 * promotions tap, so this depends on the adapter's titles.
	 */
	private void initTabLayout(ViewPager viewPager, int tabsCount) {
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				if(tab.getText().toString().startsWith(PlaceActivity.this.getString(R.string.promotions))){
					addEventToCleverTap();
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(UIUtils.dpToPx(this,60), 0, 0, 0);

		// Four tabs switch to scrollable mode with a 60 dp left margin; three or fewer stay fixed
		// with the layout's own parameters.
		if (tabsCount > 3) {
			tabLayout.setLayoutParams(params);
			tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		} else {
			tabLayout.setTabMode(TabLayout.MODE_FIXED);
		}
	}

	/**
	 * Sends the place's name and id, as text, as the promotions-tab event.
	 */
	public void addEventToCleverTap(){
		HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
		prodViewedAction.put("restaurant name", placeSummary.getName());
		prodViewedAction.put("restaurant id", "" + placeSummary.getPlaceId());
		CleverTapManager.pushEvent(this, prodViewedAction, "restaurant promotions tap clicked");

	}

	/**
	 * Page index of each tab in the current layout; a null position means that tab is absent.
	 */
	private static class TabPositions {
		Integer menuPosition;
		Integer reviewsPosition;
		Integer overviewPosition;
		Integer promotionsPosition;

		public TabPositions(Integer reviewsPosition, Integer promotionsPosition, Integer overviewPosition, Integer menuPosition) {
			this.menuPosition = menuPosition;
			this.reviewsPosition = reviewsPosition;
			this.overviewPosition = overviewPosition;
			this.promotionsPosition = promotionsPosition;
		}
	}

	/**
	 * A deep link that carries a date, time and covers chooses the tab by name. A missing menu or
	 * promotions tab falls back to page 0, "restaurant_photos" opens the image screen instead, and
	 * unknown names give page 0. Otherwise the position worked out in initializeViewPager is used.
	 */
	private void selectViewPagerItem(TabPositions tabPositions, int selectedTabPosition) {
		if(BranchManager.getInstance().isRestaurantPage() && tabPositions != null && placeDetailsDeepLinkParams.getAvailability_date() != null &&
				placeDetailsDeepLinkParams.getAvailability_time() != null && placeDetailsDeepLinkParams.getAvailability_covers() != null) {
			switch (placeDetailsDeepLinkParams.getTab()) {
				case "restaurant_overview":
					viewPager.setCurrentItem(tabPositions.overviewPosition);
					break;
				case "restaurant_menu":
					viewPager.setCurrentItem(tabPositions.menuPosition != null ? tabPositions.menuPosition : 0);
					break;
				case "restaurant_reviews":
					viewPager.setCurrentItem(tabPositions.reviewsPosition);
					break;
				case "restaurant_promotions":
					viewPager.setCurrentItem(tabPositions.promotionsPosition != null ? tabPositions.promotionsPosition : 0);
					break;
				case "restaurant_photos":
					goToImages(mContext);
					break;
				default:
					viewPager.setCurrentItem(0);
			}
		}
		else {
			viewPager.setCurrentItem(selectedTabPosition);
		}
	}

	/**
	 * Lets tab fragments jump to a page of this pager.
	 */
	@Override
	public void selectPage(int position) {
		viewPager.setCurrentItem(position);
	}

	/**
	 * Lets fragments flip the shared loading state, so they must pair their calls like the chain
	 * does.
	 */
	@Override
	public void showHideProgress() {
		showContentOrLoadingIndicator();
	}

	@Override
	public void onBackPressed() {
		// Finishes first, then lets the default handling run, then replaces the exit animation
		// with the slide-right pair.
		finish();
		super.onBackPressed();
		overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				// Clearing the deep-link parameters before finishing keeps them from steering the
				// next place screen that opens.
				BranchManager.getInstance().setBranchParameters(null);
				finish();
				this.overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Both discount buttons open the promotion screen, but only when the details include an
	 * exclusive discount. Ids are passed as strings alongside the summary and the promotion.
	 */
	@Click({R.id.btn_get_it_now, R.id.btn_get_it})
	void onClickDiscount (){
		if (placeSummary != null && placeSummary.getExclusiveDiscountPromotion() != null) {
			addDiscountPromotionEventToCleverTap();
			Intent intent = new Intent(mContext, PromotionActivity_.class);
			intent.putExtra("PLACE_SUMMARY", placeSummary);
			intent.putExtra("PROMOTION_SUMMARY", placeSummary.getExclusiveDiscountPromotion());
			intent.putExtra("PLACE_ID", String.valueOf(placeSummary.getPlaceId()));
			intent.putExtra("PROMOTION_ID", String.valueOf(placeSummary.getExclusiveDiscountPromotion().getId()));
			startActivity(intent);
			overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);

		}
	}

	/**
	 * It sends event to CleverTap
	 */
	public void addDiscountPromotionEventToCleverTap(){
		// The discount label itself is sent as the promotion name.
		HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
		prodViewedAction.put("promotion name", placeSummary.getExclusiveDiscountPromotion().getDicountPercentage());
		prodViewedAction.put("restaurant name", placeSummary.getName());
		prodViewedAction.put("city id", PreferenceManager.readPreference(this, "PREF_SELECTED_CITY_ID"));
		CleverTapManager.pushEvent(this, prodViewedAction , "discount button clicked");
	}


	/**
	 * Opens the image screen for this place directly on the images and logs a photos-section view.
	 */
	private void goToImages(Context context){
		Intent intent = new Intent(context, PlaceImagesActivity.class);
		intent.putExtra("PLACE_SUMMARY", placeSummary);
		intent.putExtra("SHOW_IMAGE_DIRECT", "TRUE");
		startActivity(intent);
		overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
		addRestaurantViewedEventToCleverTap("photos");

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The deep-link parameters are cleared whenever the screen pauses, so they only affect the
		// loading that starts before the first pause.
		BranchManager.getInstance().setBranchParameters(null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pending requests are cancelled once the screen is no longer visible so their callbacks
		// do not update a stopped activity.
		cancelActiveApiCalls();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		BranchManager.getInstance().setBranchParameters(null);
	}

	@Background
	void cancelActiveApiCalls() {
		synchronized (apiCalls) {
			for (Call call : apiCalls) {
				call.cancel();
			}
			apiCalls.clear();
		}
	}

	/**
	 * Builds the "restaurant viewed" event from the cuisines, features, neighbourhood, name, id,
	 * links and selected city, tagged with the section, such as "overview" or "photos", and also
	 * sends the matching Adjust event.
	 */
	@Override
	public void addRestaurantViewedEventToCleverTap(String section) {
		HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
		prodViewedAction.put("cuisine", getCuisinesString());
		prodViewedAction.put("features", getFeaturesString());
		prodViewedAction.put("neighbourhood", placeSummary.getNeighborhood());
		prodViewedAction.put("restaurant name", placeSummary.getName());
		prodViewedAction.put("restaurant id", "" + placeSummary.getPlaceId());
		prodViewedAction.put("section", section);
		prodViewedAction.put("restaurant id", placeSummary.getPlaceId());
		prodViewedAction.put("restaurant dplnk", placeSummary.getShareLink());
		prodViewedAction.put("restaurant url", placeSummary.getCleanUrl());
		prodViewedAction.put("city_id", PreferenceManager.readPreference(this, "PREF_SELECTED_CITY_ID"));
		CleverTapManager.pushEvent(this, prodViewedAction, "restaurant viewed");
		AdjustManager.addEvent("restaurant viewed", "RESTAURANT_VIEWED_EVENT_TOKEN");
	}

}
