/*
 * Shows a restaurant promotion and lets the user check and pick reservation slots for it. onCreate
 * builds the action bar and picks the init response, then prepare resolves the promotion and place
 * ids, fetching the place first when no PlaceSummary came with the intent, then the promotion,
 * after which initialize fills the views. When the embedded availability fragment reports a new
 * date, time and party size, an availability search is grouped into previous, current and next
 * slots that fillAvailability binds to three buttons; tapping one re-queries that slot and hands
 * the answer to AvailabilityManager.confirm. A single flag toggled by
 * showContentOrLoadingIndicator switches between the loading spinner and the content, so each
 * start of loading must be matched by one toggle when it ends. The place, promotion and slot
 * re-check calls are kept in apiCalls and cancelled when the activity finishes.
 */
package com.brirorel.android.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.livechatinc.inappchat.ChatWindowActivity;
import com.brirorel.android.BranchCustomObjects.PromotionDetailsDeepLinkParams;
import com.brirorel.android.R;
import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.api.response.AvailabilityApiResponse;
import com.brirorel.android.api.response.PlaceDetailApiResponse;
import com.brirorel.android.api.response.PlacesInitApiResponse;
import com.brirorel.android.api.response.PromotionSummaryApiResponse;
import com.brirorel.android.constants.Constants;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.interfaces.SearchAvailabilityCommunicator;
import com.brirorel.android.manager.ActionbarManager;
import com.brirorel.android.manager.AdjustManager;
import com.brirorel.android.manager.AppResourcesManager;
import com.brirorel.android.manager.AvailabilityManager;
import com.brirorel.android.manager.BranchManager;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.CleverTapManager;
import com.brirorel.android.manager.FacebookEventManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;
import com.brirorel.android.manager.ImageManager;
import com.brirorel.android.manager.PreferenceManager;
import com.brirorel.android.manager.SearchAvailabilityFragmentManager;
import com.brirorel.android.objects.availability.CapacityReservationQueryResult;
import com.brirorel.android.objects.availability.ReservationResultArea;
import com.brirorel.android.objects.availability.ReservationResultElement;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

@EActivity
public class PromotionActivity extends AppCompatActivity implements SearchAvailabilityCommunicator {

    private Tracker mTracker;
    /**
     * Ids sent to the place and promotion endpoints; prepare may overwrite both from deep-link
     * parameters.
     */
    @Extra("PROMOTION_ID")
    String promotionId;
    /**
     * When absent, prepare fetches the place by placeId before loading the promotion; getCuisine,
     * the analytics events and the slot search all need it set.
     */
    @Extra("PLACE_SUMMARY")
    PlaceSummary placeSummary;
    @Extra("PLACE_ID")
    String placeId;
    @ViewById(R.id.tool_bar)
    Toolbar toolbar;
    @ViewById(R.id.restaurantImg)
    ImageView restaurantImg;
    @ViewById(R.id.restaurantTxt)
    TextView restaurantTxt;
    @ViewById(R.id.typeTxt)
    TextView typeTxt;
    @ViewById(R.id.locationTxt)
    TextView locationTxt;
    @ViewById(R.id.cuisineTxt)
    TextView cuisineTxt;
    @ViewById(R.id.promotionNameTxt)
    TextView promotionNameTxt;
    @ViewById(R.id.descriptionTxt)
    TextView descriptionTxt;
    @ViewById(R.id.aboutTxt)
    TextView aboutTxt;
    /**
     * Null until the promotion request answers; the share handler returns early while it is null,
     * and initialize and both availability requests read it.
     */
    private PromotionSummary promotionSummary;
    @ViewById(R.id.btnPrev)
    Button btnPrev;
    @ViewById(R.id.btnCurrent)
    Button btnCurrent;
    @ViewById(R.id.btnNext)
    Button btnNext;
    @ViewById(R.id.check_avail_loading_spinner)
    ProgressBar check_avail_loading_spinner;
    /**
     * Looked up with findViewById in initializeViews, so these stay null until the promotion has
     * loaded and initialize has run; showErrorView and hideErrorView need them set.
     */
    private LinearLayout availErrorView;
    private LinearLayout availBtnsView;
    private TextView errorTxt;
    private String requestedTime;

    /**
     * Starts true so the first toggle in prepare flips it to false and shows the loading spinner;
     * each later toggle flips it back.
     */
    private boolean mContentLoaded = true;
    @ViewById(R.id.loading_spinner)
    View mLoadingView;

    @ViewById(R.id.contentLayout)
    LinearLayout contentLayout;

    /**
     * Requests to cancel when the activity finishes or is destroyed.
     */
    private List<Call> apiCalls = new ArrayList<>();
    private Context mContext = this;
    /**
     * Holds the cuisine id-to-name map read by getCuisine.
     */
    private PlacesInitApiResponse placesInitApiResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the app's shared resources were lost the app is restarted and nothing else runs
        // here, so the layout is never set and prepare never starts any request.
        if (AppResourcesManager.isAppResourcesKilled()) {
            AppResourcesManager.restartApp(this);
            return;
        }
        setContentView(R.layout.activity_promotion);

        // A saved copy takes precedence over the cache, so the screen keeps the same data after
        // the process is recreated.
        if (savedInstanceState != null && savedInstanceState.getSerializable("PLACES_INIT_API_RESPONSE") != null) {
            placesInitApiResponse = (PlacesInitApiResponse) savedInstanceState.getSerializable("PLACES_INIT_API_RESPONSE");
        } else {
            placesInitApiResponse = CacheManagerUpdated.getInstance().getPlacesInitApiResponse();
        }

        setSupportActionBar(toolbar);

        GlobalApplication application = (GlobalApplication) getApplication();
        mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);

        // The custom action bar view holds the chat, share and up images; setActionBarHandlers and
        // the listener below look them up in it, so the customisation must come first.
        ActionbarManager.cutomizeActionbarWithChatAndShare(getSupportActionBar(), getResources().getString(R.string.promotion));
        setActionBarHandlers();

        // The up image closes the screen with a slide-right transition, the same way as the home
        // item and the back key.
        ImageView upImg = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.upImg);
        upImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
            }
        });
    }

    /**
     * Sends one analytics event with the place and promotion names and ids plus the selected city
     * id; it runs from initialize, when both placeSummary and promotionSummary are set.
     */
    private void addPromotionVisitedEventEventToCleverTap() {

        HashMap<String, Object> prodViewedAction = new HashMap<>();

        prodViewedAction.put("restaurant name", placeSummary.getName());
        prodViewedAction.put("promo name", promotionSummary.getName());
        prodViewedAction.put("promo id", promotionSummary.getId());
        prodViewedAction.put("restaurant id", placeSummary.getPlaceId());
        prodViewedAction.put("city_id", PreferenceManager.readPreference(PromotionActivity.this, "PREF_SELECTED_CITY_ID"));

        CleverTapManager.pushEvent(PromotionActivity.this, prodViewedAction, "promotion viewed");
    }

    private void setActionBarHandlers() {
        View view = getSupportActionBar().getCustomView();
        ImageView chatImg = (ImageView) view.findViewById(R.id.chatImg);
        ImageView sharePromotion = (ImageView) view.findViewById(R.id.share_promotion);

        chatImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleAnalyticsManager.sendScreenEvent(
                        PromotionActivity.this, mTracker, "UI Action", "Tap Event", "Promotion Activity - Chat with us");

                // Opens the in-app chat screen with the group id and licence number taken from
                // string resources, then logs the tap to the analytics services.
                Intent intent = new Intent(PromotionActivity.this, ChatWindowActivity.class);
                intent.putExtra("KEY_GROUP_ID", getResources().getString(R.string.live_chat_group_id));
                intent.putExtra("KEY_LICENCE_NUMBER", getResources().getString(R.string.live_chat_group_number));
                startActivity(intent);

                CleverTapManager.pushEvent(PromotionActivity.this, "live chat");

                AdjustManager.addEvent("live chat", "YOUR_ADJUST_EVENT_TOKEN");
            }
        });

        sharePromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share image can be tapped before the promotion loads; until then there is no
                // name or link to send.
                if (promotionSummary == null) return;
                UIUtils.intentSendEmail(
                        mContext,
                        promotionSummary.getName(),
                        promotionSummary.getShareLink()
                );
            }
        });
    }

    @AfterViews
    void prepare() {

        // A pending promotion deep link overrides the intent ids: its parameters are parsed into
        // PromotionDetailsDeepLinkParams, all whitespace is stripped from both ids, so " 12 3"
        // becomes "123", and the parameters are cleared so the link is handled only once.
        if (BranchManager.getInstance().isPromotionPage()) {
            Gson gson = new Gson();
            PromotionDetailsDeepLinkParams promotionDetailsDeepLinkParams = gson.fromJson(BranchManager.getInstance().getBranchParameters().toString(), PromotionDetailsDeepLinkParams.class);
            promotionId = promotionDetailsDeepLinkParams.getPromotion_id();
            placeId = promotionDetailsDeepLinkParams.getPlace_id();
            promotionId = promotionId.replaceAll("\\s+","");
            placeId = placeId.replaceAll("\\s+","");
            BranchManager.getInstance().setBranchParameters(null);
        }

        // First toggle: mContentLoaded goes from true to false and the spinner shows; the
        // promotion callback's toggle brings the content back.
        showContentOrLoadingIndicator();
        // Without a place summary the place is fetched first and getPlaceDetails chains into
        // getPromotionDetails; with one, the promotion is fetched directly and the content-view
        // event is logged here instead of in the place callback.
        if (placeSummary == null) {
            getPlaceDetails();
        } else {
            getPromotionDetails();

            Bundle params = new Bundle();
            params.putString("fb_content_id", "" + placeSummary.getPlaceId());
            params.putString("fb_content_type", "product");
            FacebookEventManager.logEvent(this, "fb_mobile_content_view", params);
        }
    }

    /**
     * Runs from the promotion callback once promotionSummary, and placeSummary from the intent or
     * the place request, are set; it shows the availability fragment, binds the slot views and
     * fills the texts and image.
     */
    private void initialize() {

        addPromotionVisitedEventEventToCleverTap();
        // The callback can arrive after finish has been called, and the fragment is then not
        // shown.
        if (!isFinishing()) {
            SearchAvailabilityFragmentManager.showHidePromotionSelectAvailability(
                    getSupportFragmentManager(),
                    R.id.selectAvailabilityFragmentContainer,
                    promotionSummary,
                    placeSummary);
        }

        System.gc();
        initializeViews();
        cuisineTxt.setText(getCuisine());

        // The image size is unknown until layout, so loading waits for the first pre-draw pass,
        // where the measured width and height are known; the listener removes itself so the image
        // is requested once.
        final ViewTreeObserver vto = restaurantImg.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                restaurantImg.getViewTreeObserver().removeOnPreDrawListener(this);
                int measuredWidth = restaurantImg.getMeasuredWidth();
                int measuredHeight = restaurantImg.getMeasuredHeight();
                // URL is the stored images prefix, then ImageManager.urlPrefix for the measured
                // size, then the promotion's image path.
                ImageManager.loadImg(
                        PromotionActivity.this,
                        PreferenceManager.readPreference(
                                PromotionActivity.this,
                                "PREF_IMAGES_PREFIX") + ImageManager.urlPrefix(measuredWidth, measuredHeight) + promotionSummary.getImageUrl(),
                        restaurantImg,
                        R.drawable.wide_placeholder,
                        measuredWidth, measuredHeight);
                // Returning true lets this draw pass go ahead.
                return true;
            }
        });

        promotionNameTxt.setText(promotionSummary.getName());
        descriptionTxt.setText(promotionSummary.getTemporaRule());
        restaurantTxt.setText(promotionSummary.getPlaceName());
        typeTxt.setText(promotionSummary.getTypeTitle());
        locationTxt.setText(promotionSummary.getPlaceNeighborhood());

        // The description arrives as HTML; it is parsed and only its plain text is shown.
        String strAboutText = Html.fromHtml(promotionSummary.getDescription()).toString();
        aboutTxt.setText(strAboutText);
    }

    /**
     * Fetches the place for placeId. A body stores placeSummary, logs the content view and starts
     * the promotion request without toggling the indicator, so the spinner stays up until that
     * request answers; an empty body or a failure toggles back to the content at once.
     */
    private void getPlaceDetails() {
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
                    placeSummary = response.body().getResult();

                    Bundle params = new Bundle();
                    params.putString("fb_content_id", "" + placeSummary.getPlaceId());
                    params.putString("fb_content_type", "product");
                    FacebookEventManager.logEvent(PromotionActivity.this, "fb_mobile_content_view", params);

                    getPromotionDetails();
                } else {
                    showContentOrLoadingIndicator();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                showContentOrLoadingIndicator();
                // Unknown host, timeout, or a SocketException whose message matches the
                // socket_timeout string mean no connectivity; any other error gets a generic
                // toast, except a SocketException whose message matches socket_closed, which shows
                // nothing.
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(PromotionActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (!(t instanceof SocketException) || !getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
                    Toast.makeText(PromotionActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Fetches the promotion for placeId and promotionId. An answer or a failure toggles the
     * indicator once, ending the loading begun in prepare; only a body leads to initialize, so an
     * empty body shows the content without promotion data.
     */
    private void getPromotionDetails() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<PromotionSummaryApiResponse> call = service.getPromotionSummary(placeId, promotionId);
        apiCalls.add(call);
        call.enqueue(new Callback<PromotionSummaryApiResponse>() {
            @Override
            public void onResponse(Response<PromotionSummaryApiResponse> response, Retrofit retrofit) {
                showContentOrLoadingIndicator();
                if (response.body() != null) {
                    promotionSummary = response.body().getResult();
                    initialize();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                showContentOrLoadingIndicator();
                // Same error sorting as in getPlaceDetails.
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(PromotionActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (!(t instanceof SocketException) || !getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
                    Toast.makeText(PromotionActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void initializeViews() {

        availErrorView = (LinearLayout) findViewById(R.id.availErrorView);
        availBtnsView = (LinearLayout) findViewById(R.id.availBtnsView);
        errorTxt = (TextView) findViewById(R.id.errorTxt);

    }

    /**
     * The screen view is reported on each resume, not only the first.
     */
    @Override
    protected void onResume() {
        super.onResume();

        GoogleAnalyticsManager.sendScreenView(
                this,
                mTracker,
                "Promotion Details");

        AdjustManager.addEvent("Promotion Details");
    }

    /**
     * Judges the first area of a grouped result: a bookable current slot fills the buttons;
     * otherwise a bookable next or previous slot also fills them, after toasting the current
     * slot's message if it has one; with none bookable the buttons give way to an error text. The
     * result must hold at least one area.
     */
    private void handleTheResponse(CapacityReservationQueryResult capacityReservationQueryResult) {
        hideErrorView();
        if (IsSlotAvailable(capacityReservationQueryResult.getResults().get(0).getCurrent())) {
            fillAvailability(capacityReservationQueryResult);
        } else if (IsSlotAvailable(capacityReservationQueryResult.getResults().get(0).getNext())
                ||
                IsSlotAvailable(capacityReservationQueryResult.getResults().get(0).getPrevious())) {

            if (capacityReservationQueryResult.getResults().get(0).getCurrent() != null && capacityReservationQueryResult.getResults().get(0).getCurrent().getMessage() != null)
                Toast.makeText(PromotionActivity.this, capacityReservationQueryResult.getResults().get(0).getCurrent().getMessage(), Toast.LENGTH_LONG).show();
            fillAvailability(capacityReservationQueryResult);
        } else {
            String errorMessage = getErrorMessage(capacityReservationQueryResult);
            showErrorView(errorMessage);
        }
    }

    /**
     * A slot counts as bookable when present and its state equals, ignoring case, the available,
     * waiting-list or payment-required string; IsSlotAvailableOnly accepts only the first of
     * these.
     */
    private boolean IsSlotAvailable(ReservationResultElement reservationResultElement) {
        return reservationResultElement != null &&
                (reservationResultElement.getAvailable().equalsIgnoreCase(getResources().getString(R.string.available_state)) ||
                        reservationResultElement.getAvailable().equalsIgnoreCase(getResources().getString(R.string.waiting_list_state)) ||
                        reservationResultElement.getAvailable().equalsIgnoreCase(getResources().getString(R.string.payment_required_state))
                );
    }

    /**
     * Returns the shared message only when every area's current slot carries the same non-empty
     * message, otherwise the default reservation message. For example messages "Full" and "Full"
     * give "Full", while "Full" and "Closed", or any missing message, give the default. A null
     * current slot in the first area gives the default at once.
     */
    private String getErrorMessage(CapacityReservationQueryResult capacityReservationQueryResult) {
        String errorMessage;
        if(capacityReservationQueryResult.getResults().get(0).getCurrent() != null) {

            String tempErrorMessage = capacityReservationQueryResult.getResults().get(0).getCurrent().getMessage() == null ? "" : capacityReservationQueryResult.getResults().get(0).getCurrent().getMessage();

            errorMessage = tempErrorMessage;
            // The loop also checks the first area, so an empty first message returns the default
            // on its first pass.
            for(ReservationResultArea reservationResultArea: capacityReservationQueryResult.getResults()) {
                String message = reservationResultArea.getCurrent() == null || reservationResultArea.getCurrent().getMessage() == null ? "" : reservationResultArea.getCurrent().getMessage();
                if (!message.equals(tempErrorMessage) // To check all messages if equal or not
                        || message.equals("")) // To check if one of messages is empty
                    return getResources().getString(R.string.reservation_default_message);
            }
        } else {
            errorMessage = getResources().getString(R.string.reservation_default_message);
        }
        return errorMessage;
    }

    /**
     * showErrorView and hideErrorView each show one of the slot buttons and the error panel and
     * hide the other.
     */
    private void showErrorView(String error) {
        availBtnsView.setVisibility(View.GONE);
        availErrorView.setVisibility(View.VISIBLE);
        errorTxt.setText(error);
    }

    private void hideErrorView() {
        availBtnsView.setVisibility(View.VISIBLE);
        availErrorView.setVisibility(View.GONE);
    }

    /**
     * Names only the place's first cuisine: its id is turned into a string key for the init
     * response's cuisine map, so cuisines [12, 4] look up "12". An empty list gives an empty
     * string.
     */
    private String getCuisine() {

        String cuisine = "";
        if (placeSummary.getCuisines().size() > 0) {
            cuisine = placesInitApiResponse.getResult().getCuisines().get(placeSummary.getCuisines().get(0) + "");
        }

        return cuisine;
    }

    /**
     * AvailabilityManager fills the three buttons from the result, and the hint text shows when
     * any of the three first-area slots is bookable. Listeners are replaced on each call, so taps
     * always use the latest result.
     */
    private void fillAvailability(final CapacityReservationQueryResult capacityReservationQueryResult) {

        AvailabilityManager.fillAvailability(this, capacityReservationQueryResult, btnPrev, btnCurrent, btnNext);

        TextView tvSlotAvailable = (TextView) findViewById(R.id.tv_slot_available_promotion);
        tvSlotAvailable.setVisibility(View.GONE);

        if (IsSlotAvailable(capacityReservationQueryResult.getResults().get(0).getCurrent())
                ||
                IsSlotAvailable(capacityReservationQueryResult.getResults().get(0).getNext())
                ||
                IsSlotAvailable(capacityReservationQueryResult.getResults().get(0).getPrevious())) {
            tvSlotAvailable.setVisibility(View.VISIBLE);
        }


        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles to the spinner; the re-check callback toggles back on answer or failure.
                // The tapped slot is then recorded for analytics.
                showContentOrLoadingIndicator();
                reCheckAvailability(PromotionActivity.this, (Button) v, capacityReservationQueryResult, capacityReservationQueryResult.getResults().get(0).getPrevious());
                checkSlotAvailable(capacityReservationQueryResult.getResults().get(0).getPrevious());

                GoogleAnalyticsManager.sendScreenEvent(
                        PromotionActivity.this, mTracker, "UI Action", "Tap Event", "Promotion Details - Time Slot Tap");

                AdjustManager.addEvent("Promotion Details - Time Slot Tap");
                FacebookEventManager.logEvent(PromotionActivity.this, "tap time slot promotion");
            }
        });
        btnCurrent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContentOrLoadingIndicator();
                reCheckAvailability(PromotionActivity.this, (Button) v, capacityReservationQueryResult, capacityReservationQueryResult.getResults().get(0).getCurrent());
                checkSlotAvailable(capacityReservationQueryResult.getResults().get(0).getCurrent());

                GoogleAnalyticsManager.sendScreenEvent(
                        PromotionActivity.this, mTracker, "UI Action", "Tap Event", "Promotion Details - Time Slot Tap");

                AdjustManager.addEvent("Promotion Details - Time Slot Tap");
                FacebookEventManager.logEvent(PromotionActivity.this, "tap time slot promotion");
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContentOrLoadingIndicator();
                reCheckAvailability(PromotionActivity.this, (Button) v, capacityReservationQueryResult, capacityReservationQueryResult.getResults().get(0).getNext());
                checkSlotAvailable(capacityReservationQueryResult.getResults().get(0).getNext());

                GoogleAnalyticsManager.sendScreenEvent(
                        PromotionActivity.this, mTracker, "UI Action", "Tap Event", "Promotion Details - Time Slot Tap");

                AdjustManager.addEvent("Promotion Details - Time Slot Tap");
                FacebookEventManager.logEvent(PromotionActivity.this, "tap time slot promotion");
            }
        });
    }

    /**
     * Logs the slot's time followed by a space when it is plainly available; any other state, or a
     * null slot, logs "Waiting list".
     */
    private void checkSlotAvailable(ReservationResultElement reservationResultElement) {

        if (IsSlotAvailableOnly(reservationResultElement)) {

            String slotValue = reservationResultElement.getTime() + " ";
            addTimeSlotClickedEventToCleverTap("restaurants screen", slotValue);
        } else {
            addTimeSlotClickedEventToCleverTap("restaurants screen", "Waiting list");
        }
    }

    private boolean IsSlotAvailableOnly(ReservationResultElement reservationResultElement) {
        return reservationResultElement != null &&
                reservationResultElement.getAvailable().equalsIgnoreCase(getResources().getString(R.string.available_state));
    }

    /**
     * The event carries the slot location label, the slot value and the selected city id.
     */
    private void addTimeSlotClickedEventToCleverTap(String slotLocation, String slotValue) {

        HashMap<String, Object> prodViewedAction = new HashMap<>();

        prodViewedAction.put("slot location", slotLocation);
        prodViewedAction.put("slot value", slotValue);
        prodViewedAction.put("city_id", PreferenceManager.readPreference(PromotionActivity.this, "PREF_SELECTED_CITY_ID"));

        CleverTapManager.pushEvent(PromotionActivity.this, prodViewedAction, "time slot clicked");
    }

    /**
     * Turns the slot into request values: its date formatted with the api_date_pattern string, its
     * time through DateTimeUtil.getTime, and the whole result's party size and place id as
     * strings. The slot must be non-null.
     */
    private void reCheckAvailability(Context context, Button btn, CapacityReservationQueryResult capacityReservationQueryResult, ReservationResultElement reservationResultElement) {

        String date = DateTimeUtil.getLocalDate(reservationResultElement.getDate()).toString(context.getResources().getString(R.string.api_date_pattern));
        String time = DateTimeUtil.getTime(reservationResultElement.getTime());
        String covers = capacityReservationQueryResult.getCovers() + "";
        getAvailability(context, btn, date, time, covers, capacityReservationQueryResult.getPlaceId() + "");
    }

    /**
     * Queries availability for one slot with the current promotion id; the placeId parameter hides
     * the field, so the result's own place id is sent. A stored empty auth token is sent as null,
     * and visitId is null. On success the button's tag, read as a ReservationResultElement, goes
     * with the result to AvailabilityManager.confirm; an unsuccessful body toasts its error.
     * Answer and failure each toggle the indicator once, matching the toggle in the tap handler.
     */
    private void getAvailability(final Context context, final Button btn, final String date, final String time, String covers, String placeId) {

        String authToken = PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN").equals("") ? null : PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN");
        String visitId = null;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        final Call<AvailabilityApiResponse> call = service.getAvailability(authToken, placeId, covers, date, time, promotionSummary.getId() + "", visitId, true, true, 3);
        apiCalls.add(call);
        call.enqueue(new Callback<AvailabilityApiResponse>() {
            @Override
            public void onResponse(Response<AvailabilityApiResponse> response, Retrofit retrofit) {
                showContentOrLoadingIndicator();
                System.out.println("request " + response.raw().request().urlString());
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        AvailabilityManager.confirm(context, (ReservationResultElement) btn.getTag(), response.body().getResult(), promotionSummary, placeSummary);
                    } else {
                        Toast.makeText(PromotionActivity.this, response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(PromotionActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (!(t instanceof SocketException) || !getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
                    Toast.makeText(PromotionActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
                showContentOrLoadingIndicator();
            }
        });
    }

    /**
     * Flips the shared flag and shows whichever view it now selects, so calls must come in pairs,
     * one when loading starts and one when it ends; an extra or missing call leaves spinner and
     * content swapped until the next toggle.
     */
    public void showContentOrLoadingIndicator() {
        mContentLoaded = !mContentLoaded;
        showContentOrLoadingIndicator(mContentLoaded);
    }

    /**
     * true fades the content in and the spinner out, false the reverse, each over
     * Constants.mShortAnimationDuration milliseconds.
     */
    private void showContentOrLoadingIndicator(boolean contentLoaded) {

        final int mShortAnimationDuration = Constants.mShortAnimationDuration;

        final View showView = contentLoaded ? contentLayout : mLoadingView;
        final View hideView = contentLoaded ? mLoadingView : contentLayout;

        showView.setAlpha(0f);
        showView.setVisibility(View.VISIBLE);
        // Clearing the listener matters because the same view may still carry the hide listener
        // from an earlier call, which would set it to GONE when this fade-in ends.
        showView.animate()
                .alpha(1f)
                .setDuration(mShortAnimationDuration)
                .setListener(null);

        hideView.animate()
                .alpha(0f)
                .setDuration(mShortAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view leaves the layout only after its fade finishes, so it stays
                        // visible while fading.
                        hideView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Called by the availability fragment with new search values. Past or missing times are
     * dropped, with isPastTime toasting for past ones; otherwise the small spinner replaces the
     * slot buttons until the three-argument getAvailability answers.
     */
    @Override
    public void onSelectAvailabilityParametersChanged(String date, String time, String covers) {

        if (!isPastTime(date, time)) {

            requestedTime = time;
            check_avail_loading_spinner.setVisibility(View.VISIBLE);
            availBtnsView.setVisibility(View.GONE);
            getAvailability(date, time, covers);

            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("UI Action").setAction("Tap Event")
                    .setLabel("Promotion Details - Find Availability Request")
                    .build());
            DateTimeUtil.getLocalDateOfFormat(date, DateTimeUtil.dateApiFormat);
        }
    }

    @Override
    public void hideReserveButtonArea() {
        //not used
    }

    @Override
    public void showReserveButtonArea() {
        //not used
    }

    /**
     * Joins date and time and parses them with the API date and time patterns, so both must match
     * them or Joda throws. A null time counts as past without a toast; a moment before now toasts
     * and counts as past.
     */
    private boolean isPastTime(String date, String time) {
        boolean past = true;

        if (time != null) {
            String dateTimeString = date + " " + time;

            DateTimeFormatter formatter = DateTimeFormat.forPattern(DateTimeUtil.dateApiFormat + " " + DateTimeUtil.timeApiFormat);
            DateTime dt = formatter.parseDateTime(dateTimeString);
            if (dt.isBefore(DateTime.now())) {
                Toast.makeText(PromotionActivity.this, getResources().getString(R.string.passed_time_error), Toast.LENGTH_LONG).show();
            } else {
                past = false;
            }
        }

        return past;
    }

    /**
     * Searches the chosen date, time and party size for this promotion at the placeId field. A
     * successful body is grouped by AvailabilityManager into previous, current and next slots and
     * judged by handleTheResponse; an unsuccessful one shows its error, and an empty body shows
     * the generic message.
     */
    private void getAvailability(String date, String time, String covers) {

        String authToken = PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN").equals("") ? null : PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN");
        String visitId = null;

        List<String> placeIds = new ArrayList<>();
        placeIds.add(String.valueOf(placeSummary.getPlaceId()));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        final Call<AvailabilityApiResponse> call = service.getAvailability(authToken, placeId, covers, date, time, promotionSummary.getId() + "", visitId, true, true, 3);
        call.enqueue(new Callback<AvailabilityApiResponse>() {
            @Override
            public void onResponse(Response<AvailabilityApiResponse> response, Retrofit retrofit) {
                check_avail_loading_spinner.setVisibility(View.INVISIBLE);
                availBtnsView.setVisibility(View.VISIBLE);
                if (response.body() != null) {
                    if(response.body().getSuccess()) {

                        CapacityReservationQueryResult newCapacityReservationQueryResult = AvailabilityManager.groupAvailability(PromotionActivity.this, response.body().getResult());
                        handleTheResponse(newCapacityReservationQueryResult);

                    } else {
                        showErrorView(response.body().getError());
                    }
                } else {
                    showErrorView(getResources().getString(R.string.somthing_went_wrong));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(PromotionActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (!(t instanceof SocketException) || !getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
                    Toast.makeText(PromotionActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
                // Spinner and buttons are restored on failure as well, so the search area never
                // stays blocked.
                check_avail_loading_spinner.setVisibility(View.INVISIBLE);
                availBtnsView.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * The home item closes with the same slide-right transition as the up image; other items go to
     * the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling on stop when finishing, and again on destroy, keeps callbacks from touching
        // views after the screen is gone. The list is cleared so each call is cancelled only once.
        if (isFinishing()) {
            cancelActiveApiCalls();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelActiveApiCalls();
    }

    private void cancelActiveApiCalls() {
        for (Call call : apiCalls) {
            call.cancel();
        }
        apiCalls.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the init response in use so that onCreate can restore it after the process is
        // recreated.
        outState.putSerializable("PLACES_INIT_API_RESPONSE", placesInitApiResponse);
    }
}
