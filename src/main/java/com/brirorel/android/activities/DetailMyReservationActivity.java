/*
 * Shows one reservation in detail and lets the user act on it: cancel, edit, add it to the
 * calendar, invite guests, get directions, rebook the place or review it. onCreate and onNewIntent
 * both run getData, init and setData in that order, and setData fills every view from mVisit and
 * chooses the refund note from the visit's payment history. setData also starts a place-details
 * request whose reply fills the area line later. Rebooking or reviewing a place in a city other
 * than the selected one first chains four requests (places init, promotions, collections, first
 * restaurant page), which reload the shared cache and the selected city before the target screen
 * opens. Calendar and storage permission requests record the pending action in flags, and
 * onPermissionGranted or onActivityResult resume it.
 */
package com.brirorel.android.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.brirorel.android.Dialog.InviteFriendDialog;
import com.brirorel.android.Dialog.RefundPolicyDialog;
import com.brirorel.android.R;
import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.Util.GetCalendarEvent;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.Util.UtilSinglePermission;
import com.brirorel.android.api.objects.Area;
import com.brirorel.android.api.objects.CountryCity;
import com.brirorel.android.api.objects.MinSpendInfo;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.PlaceSummaryInList;
import com.brirorel.android.api.objects.RestaurantReview;
import com.brirorel.android.api.objects.SingleReservation;
import com.brirorel.android.api.objects.Visit;
import com.brirorel.android.api.objects.VisitComment;
import com.brirorel.android.api.response.CollectionsApiResponse;
import com.brirorel.android.api.response.PlaceDetailApiResponse;
import com.brirorel.android.api.response.PlacesInitApiResponse;
import com.brirorel.android.api.response.PlacesPageApiResponse;
import com.brirorel.android.api.response.PromotionsApiResponse;
import com.brirorel.android.api.response.ReviewsApiResponse;
import com.brirorel.android.api.response.VisitApiResponse;
import com.brirorel.android.constants.Constants;
import com.brirorel.android.interfaces.PaymentComponentsInfo;
import com.brirorel.android.interfaces.PermissionCallBack;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.manager.ActionbarManager;
import com.brirorel.android.manager.ApplicationFragmentManager;
import com.brirorel.android.manager.BitmapManager;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.CalenderManager;
import com.brirorel.android.manager.CareemManager;
import com.brirorel.android.manager.CityManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;
import com.brirorel.android.manager.ImageManager;
import com.brirorel.android.manager.LoadCitySearchDataManager;
import com.brirorel.android.manager.OkHttpManager;
import com.brirorel.android.manager.PlacesFiltersManager;
import com.brirorel.android.manager.PlacesManager;
import com.brirorel.android.manager.PreferenceManager;
import com.brirorel.android.manager.PromotionsFilterManager;
import com.brirorel.android.objects.MinSpendVisitResponse;
import com.brirorel.android.objects.Section;
import com.brirorel.android.objects.enumClass.PaymentTextStatus;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import org.joda.time.DateTime;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Implements View.OnClickListener so that one onClick dispatches every action view by its id.
 * Implements PermissionCallBack so that UtilSinglePermission can report a grant back through
 * onPermissionGranted.
 */
public class DetailMyReservationActivity extends AppCompatActivity implements View.OnClickListener, PermissionCallBack {

    private TextView mTvRestaurantName, mTvPromotionName, mTvTime, mTvDate, mTvCoverPeople, mTvRefCode, mTvStatusColor,
            mTvTellUsWhy, mTvCancelReservation,
            mTvEdit, mTvVoucherId, mTvAmount, mRefundPolices, mNoteRefundPolices;
    private LinearLayout mLyShareGuests, mLyAddToCalender, mLyPromotion, mLyShowOptionUpcoming, mLyShowOptionPast,
            mMainContent, mLyShowVoucher;
    /**
     * Package-private, unlike the other view fields. They are bound in init and are hidden
     * together with the other forward-looking actions for history or cancelled visits.
     */
    LinearLayout ly_view_get_direction, ly_view_go_to_careem;
    private Button mBtnReserve;
    private Button mBtnViewReview;
    private ImageView mImageRestaurant, mImgViewStatus, mImgDots;
    /**
     * The reservation being shown. After getData it is null when the intent carried only
     * SINGLE_RESERVATION, and setData then takes it from mSingleReservation. Almost every other
     * method dereferences it, so it must be set before they run.
     */
    private Visit mVisit;
    /**
     * Read only when mVisit is null. Its isSameUser flag decides whether the footer with the
     * reservation actions stays visible.
     */
    private SingleReservation mSingleReservation;
    /**
     * Set before the calendar permission check so that a later grant can resume adding the event.
     * addEventToCalendar and onPermissionGranted clear it once the permission is known to be
     * granted.
     */
    private boolean mIsAddEventClick = false;
    /**
     * Set when the invite dialog opens. onPermissionGranted clears it after a storage grant and
     * then shows the invite sharing step.
     */
    private boolean mIsInviteFriendClick = false;
    /**
     * When true, leaving this screen restarts the main activity on the reservations tab. The
     * REFRESH_RESERVATIONS extra sets it, and so do a successful cancel-reason result and any
     * cancel response.
     */
    private boolean refreshMainReservationListWhenBack;
    /**
     * Created in shareRestaurantImage. The storage branches of onActivityResult and
     * onPermissionGranted call it, so they depend on that method having run first.
     */
    private InviteFriendDialog mInviteFriendDialog;
    private View mViewReservationFooter;
    /**
     * Recomputed from mVisit in setData, setRefundPolicyStatus and
     * setComponentsAndPaymentPercentage. It is null when the visit has no prepaid details, item
     * group or min-spend response. A null value suppresses the refund note and the components
     * fragment.
     */
    private PaymentComponentsInfo mPaymentComponentsInfo;
    /**
     * Gate for getStatusRefundPolicyText. setData computes it before any refund note can be
     * requested.
     */
    private boolean mIsHavePaymentHistory;
    /**
     * Decides what follows a city switch: true opens the place screen, and false opens the review
     * flow. It also picks the wording of the change-city dialog. It must be set before
     * showChangeCityDialog runs.
     */
    private boolean isReserve = false;
    /**
     * Holds this activity. openReviewPage relies on that when it casts it to Activity.
     */
    private Context mContext = this;
    /**
     * Changed only when the HISTORY extra is present, so an onNewIntent without that extra keeps
     * the earlier value. When true it hides the forward-looking actions and enables the past-visit
     * buttons for honored or departed visits.
     */
    private boolean isHistory;
    /**
     * When true, setData opens the cancel-reason screen at once instead of showing the tell-us-why
     * link. It is cleared when that screen returns cancelled or returns no visit.
     */
    private boolean isShowCancelReasonActivityDirect;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_reservation);
        // Must run before setData, which reads the fields that getData fills from the extras.
        getData(getIntent());
        init();
        setData();

        // Registered after init has already made this activity the up-arrow listener, so this
        // listener replaces that one. refreshReservationPage runs before finish so that the
        // main-list restart is issued while this activity is still alive.
        getSupportActionBar().getCustomView().findViewById(R.id.upImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshReservationPage();
                finish();
                overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
            }
        });
        // The tracker must exist before the ride-launch tap sends its analytics event in onClick.
        sharedTrackerInstance();
        PreferenceManager.readPreference(this, "PERMISSION_STATUS_ACCESS_FINE_LOCATION");

    }

    /**
     * Fetches the app-level tracker from GlobalApplication. The cast requires the manifest's
     * application class to be GlobalApplication.
     */
    public void sharedTrackerInstance() {
        GlobalApplication application = ((GlobalApplication) getApplication());
        mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent goes straight to getData. getIntent is not updated here, so later reads
        // of getIntent would still see the first intent.
        super.onNewIntent(intent);
        getData(intent);
        init();
        setData();
    }

    /**
     * Reads the launch extras into fields. intent.getExtras() is dereferenced directly, so every
     * launch must carry extras. Missing boolean keys read as false and missing serializables read
     * as null, which is why the HISTORY flag is guarded separately and otherwise keeps its old
     * value.
     */
    private void getData(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (!bundle.isEmpty()) {
            mVisit = (Visit) bundle.getSerializable("VISIT");
            mSingleReservation = (SingleReservation) bundle.getSerializable("SINGLE_RESERVATION");
            refreshMainReservationListWhenBack = bundle.getBoolean("REFRESH_RESERVATIONS");
            isShowCancelReasonActivityDirect = bundle.getBoolean("SHOW_CANCEL_REASON_ACTIVITY_DIRECT");
        }
        if (bundle.containsKey("HISTORY"))
            isHistory = bundle.getBoolean("HISTORY");
    }

    /**
     * Binds every view and makes this activity the click listener for the action views. The
     * tell-us-why link is not registered here; showCancelReasonTellUsWhyLink registers it only
     * when the link is shown.
     */
    private void init() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        mViewReservationFooter = findViewById(R.id.ly_view_reservation_footer);
        mImageRestaurant = (ImageView) findViewById(R.id.img_view_restaurant_header);
        mTvRestaurantName = (TextView) findViewById(R.id.tv_view_restaurant_name);
        mTvPromotionName = (TextView) findViewById(R.id.tv_view_promotion_name);
        mTvDate = (TextView) findViewById(R.id.tv_view_date);
        mTvTime = (TextView) findViewById(R.id.tv_view_time);
        mTvCoverPeople = (TextView) findViewById(R.id.tv_view_cover);
        mTvRefCode = (TextView) findViewById(R.id.tv_view_ref_code);
        mTvStatusColor = (TextView) findViewById(R.id.tv_view_restaurant_status);
        mTvTellUsWhy = (TextView) findViewById(R.id.tv_view_tell_us_why);
        mTvCancelReservation = (TextView) findViewById(R.id.tv_view_cancel_reservation);
        mTvEdit = (TextView) findViewById(R.id.tv_view_edit_my_reservation);
        mTvVoucherId = (TextView) findViewById(R.id.tv_view_voucher_id);
        mTvAmount = (TextView) findViewById(R.id.tv_view_amount);
        mBtnReserve = (Button) findViewById(R.id.tv_view_reservation_reserve);
        mBtnViewReview = (Button) findViewById(R.id.tv_view_reservation_review);
        mImgDots = (ImageView) findViewById(R.id.img_view_reservation_dots);
        mLyPromotion = (LinearLayout) findViewById(R.id.ly_view_promotion);
        mLyShareGuests = (LinearLayout) findViewById(R.id.ly_view_share_guests);
        ly_view_get_direction = (LinearLayout) findViewById(R.id.ly_view_get_direction);
        ly_view_go_to_careem = (LinearLayout) findViewById(R.id.ly_view_go_to_careem);
        mLyAddToCalender = (LinearLayout) findViewById(R.id.ly_view_add_to_calendar);
        mLyShowVoucher = (LinearLayout) findViewById(R.id.ly_view_voucher_used);
        mLyShowOptionUpcoming = (LinearLayout) findViewById(R.id.ly_view_options_upcoming);
        mLyShowOptionPast = (LinearLayout) findViewById(R.id.ly_view_options_past);
        mImgViewStatus = (ImageView) findViewById(R.id.img_view_reservation_status);
        mRefundPolices = (TextView) findViewById(R.id.tv_refund_polices);
        mNoteRefundPolices = (TextView) findViewById(R.id.tv_note_refund_policy);
        mMainContent = (LinearLayout) findViewById(R.id.main_content);


        // The toolbar must become the support action bar, and ActionbarManager must install the
        // custom title view, before the up-arrow lookup below can find R.id.upImg.
        setSupportActionBar(mToolbar);
        ActionbarManager.cutomizeActionbarWithTitle(getSupportActionBar(), getResources().getString(R.string.view_reservation));
        ImageView imgNavigationBack = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.upImg);

        imgNavigationBack.setOnClickListener(this);
        mTvCancelReservation.setOnClickListener(this);
        mLyShareGuests.setOnClickListener(this);
        mTvEdit.setOnClickListener(this);
        mLyAddToCalender.setOnClickListener(this);
        mBtnReserve.setOnClickListener(this);
        mBtnViewReview.setOnClickListener(this);
        mRefundPolices.setOnClickListener(this);
        ly_view_get_direction.setOnClickListener(this);
        ly_view_go_to_careem.setOnClickListener(this);
    }

    /**
     * Picks the single source of payment details by fixed precedence: prepaid promotion first,
     * then the selected item group, then the min-spend response. Returns null when none is set.
     * For example, a visit with both prepaid details and a min-spend response yields the prepaid
     * details, so a MinSpendVisitResponse result means neither of the other two is present.
     */
    private PaymentComponentsInfo getPaymentComponentsInfo(Visit visit) {
        PaymentComponentsInfo componentsInfo = null;
        if (visit.getPrePaidPromotionDetails() != null) {
            componentsInfo = visit.getPrePaidPromotionDetails();
        } else if (visit.getSelectedItemsGroup() != null) {
            componentsInfo = visit.getSelectedItemsGroup();
        } else if (visit.getMinSpendVisitResponse() != null) {
            componentsInfo = visit.getMinSpendVisitResponse();
        }
        return componentsInfo;
    }

    private void setData() {
        // This branch covers launches that carry only SINGLE_RESERVATION, so mSingleReservation
        // must then be non-null. The footer is hidden when the reservation belongs to another
        // user.
        if (mVisit == null) {
            mVisit = mSingleReservation.getVisit();
            if (!mSingleReservation.isSameUser()) {
                mViewReservationFooter.setVisibility(View.GONE);
            }
        }

        // Must be computed before setReservationsStatus and setRefundPolicyStatus, because both
        // can call getStatusRefundPolicyText, which reads this flag.
        mIsHavePaymentHistory = isPaymentHistory();
        mPaymentComponentsInfo = getPaymentComponentsInfo(mVisit);

        mTvRestaurantName.setText(mVisit.getPlaceName());


        // Both sides come from the same 71 dp value, so the requested crop is square. The pixel
        // size is embedded in the image path ahead of the visit's relative image URL.
        int widthImage = UIUtils.dpToPx(mContext, 71);
        int heightImage = UIUtils.dpToPx(mContext, 71);

        String pathRestaurantImage = "https://images.dining-app.example/crop/" + widthImage + "x" + heightImage + "/webp//" + mVisit.getImageUrl();

        ImageManager.loadImg(mContext, pathRestaurantImage, mImageRestaurant);

        // Sets the status label first. setReservationsStatus, further down, overwrites the label
        // for no-show and waiting-list visits.
        setStatusColor();
        showCancelReasonTellUsWhyLink();

        // The arrival string is parsed once and formatted twice, as a date and as a time, with the
        // view formats from DateTimeUtil.
        DateTime arrival = DateTimeUtil.getDateTime(mVisit.getArrival());
        mTvDate.setText(arrival.toString(DateTimeUtil.dateViewFormat));
        mTvTime.setText(arrival.toString(DateTimeUtil.timeViewFormat));
        mTvCoverPeople.setText(mVisit.getCovers() + " People");
        mTvRefCode.setText(getResources().getString(R.string.ref_code) + "#" + mVisit.getCode());

        // The promotion row is shown only when a title exists. Otherwise it keeps its layout
        // visibility.
        if (mVisit.getPromotionTitle() != null) {
            mLyPromotion.setVisibility(View.VISIBLE);
            mTvPromotionName.setText(mVisit.getPromotionTitle());
        }

        // The comments list is dereferenced here, so getComments must be non-null. The voucher row
        // is considered only when at least one comment exists.
        if ((mVisit.getComments()).size() > 0) {
            setVoucherView();
        }

        // Past or cancelled visits lose the forward-looking actions: sharing with guests, adding
        // to the calendar, the ride launcher and directions. The status is matched
        // case-insensitively on its toString value.
        if (isHistory || mVisit.getStatus().toString().equalsIgnoreCase("Cancelled")) {
            mLyShareGuests.setVisibility(View.GONE);
            mLyAddToCalender.setVisibility(View.GONE);
            ly_view_go_to_careem.setVisibility(View.GONE);
            ly_view_get_direction.setVisibility(View.GONE);
        }

        // The discount badge is skipped for no-show and cancelled visits and is considered for
        // every other status.
        if (!(mVisit.getStatus().toString().equalsIgnoreCase("no_show") ||
                mVisit.getStatus().toString().equalsIgnoreCase("Cancelled"))) {
            initDiscoutPercentageLayout();
        }

        // Order matters. setReservationsStatus can set a refund note for cancelled, uncaptured
        // visits, and setRefundPolicyStatus runs after it, so whenever both write the note the
        // later text is the one displayed. getPlaceDetails is asynchronous, so the area line
        // appears only when its reply arrives.
        setComponentsAndPaymentPercentage();
        setReservationsStatus();
        getPlaceDetails(mVisit.getPlaceId());
        setRefundPolicyStatus();


    }

    /**
     * Shows the badge only when the visit has venue badges with a non-null percentage. Otherwise
     * the view keeps the visibility from the layout.
     */
    private void initDiscoutPercentageLayout() {
        LinearLayout discountPercentageView = (LinearLayout) findViewById(R.id.discountPercentageView);
        if (mVisit.getVenueBadges() != null && mVisit.getVenueBadges().getDicountPercentage() != null) {
            discountPercentageView.setVisibility(View.VISIBLE);
            TextView discountPercentageTxt = (TextView) findViewById(R.id.discountPercentageTxt);
            discountPercentageTxt.setText(mVisit.getVenueBadges().getDicountPercentage());
        }
    }


    /**
     * Fetches the place so initAreaView can resolve the visit's area and section names. A fresh
     * Retrofit instance with the Gson converter is built on each call, and no custom OkHttp client
     * is set, unlike cancelVisitAt.
     */
    private void getPlaceDetails(String placeId) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<PlaceDetailApiResponse> call = service.getPlaceDetails(placeId);
        call.enqueue(new Callback<PlaceDetailApiResponse>() {
            @Override
            public void onResponse(Response<PlaceDetailApiResponse> response, Retrofit retrofit) {
                // The activity may have finished while the request was in flight. Its views are
                // then left untouched, and a null body is ignored.
                if (!isFinishing() && response.body() != null) {
                    PlaceSummary placeSummary = response.body().getResult();
                    initAreaView(placeSummary);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Same error triage as the other callbacks. An unknown host, a timeout, or a
                // SocketException whose message equals the socket_timeout string shows the
                // no-connectivity toast. A socket-closed message is only logged, and anything else
                // shows the generic error toast.
                if (t instanceof UnknownHostException ||
                        t instanceof SocketTimeoutException || (t instanceof SocketException
                        && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(DetailMyReservationActivity.this,
                            getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketException
                        && getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
                    Log.d("PlaceDetailsError", t.getMessage());
                } else {
                    Toast.makeText(DetailMyReservationActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Runs only for visits with a selected section or a min-spend response. It builds "Area -
     * Section - amount currency"; for example, area Terrace, section Window and an unscoped min
     * spend of 200 AED give "Terrace - Window - 200 AED". The amount is left out when the min
     * spend is an area- or section-scoped payment. The area returned by UIUtils must be non-null.
     */
    private void initAreaView(PlaceSummary placeSummary) {
        if (mVisit != null && (mVisit.getSelectedSection() != null || mVisit.getMinSpendVisitResponse() != null)) {
            Pair<Area, List<Section>> areaAndListOfAreaSections = UIUtils.getAreaAndListOfAreaSections(placeSummary, mVisit.getAreaId());
            Area area = areaAndListOfAreaSections.first;
            LinearLayout areaView = (LinearLayout) findViewById(R.id.areaView);
            TextView areaTxt = (TextView) findViewById(R.id.areatxt);

            Section selectedSection = null;
            if (mVisit.getSelectedSection() != null)
                selectedSection = mVisit.getSelectedSection();

            MinSpendVisitResponse minSpend = null;
            if (mVisit.getMinSpendVisitResponse() != null)
                minSpend = mVisit.getMinSpendVisitResponse();
            String sectionStr = selectedSection == null ? "" : " - " + selectedSection.getName();
            String minSpendStr = minSpend == null || isAreaOrSectionPayment(minSpend) ? "" : " - " + minSpend.getMinSpend().getValue() + " " + minSpend.getMinSpend().getCurrency();
            areaTxt.setText(area.getName() + sectionStr + minSpendStr);
            areaView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only when the scope is AREA or SECTION and payment is required. A null min spend or a
     * null scope yields false. This decides both whether the amount appears in the area line and
     * whether a min-spend visit gets the components fragment.
     */
    private boolean isAreaOrSectionPayment(MinSpendVisitResponse minSpend) {
        return minSpend != null && minSpend.getMinSpendScope() != null && (minSpend.getMinSpendScope().equals(MinSpendInfo.MinSpendScope.AREA)
                || minSpend.getMinSpendScope().equals(MinSpendInfo.MinSpendScope.SECTION)) && minSpend.isPaymentRequired();
    }

    /**
     * Chooses the refund note from capture state, refund amount and the payment-history amounts.
     * Nothing happens without payment components or payment history. Each
     * getStatusRefundPolicyText call overwrites the note, so in paths that make two calls the
     * later text wins. All amounts go through Double.parseDouble, so a non-numeric amount string
     * throws NumberFormatException.
     */
    private void setRefundPolicyStatus() {
        mPaymentComponentsInfo = getPaymentComponentsInfo(mVisit);

        if (mPaymentComponentsInfo != null && mVisit != null && mVisit.getPaymentHistory() != null) {
            // A cancelled visit whose payment was never captured only gets the released-block
            // text.
            if (mVisit.getStatus().getKeyString().equals("cancelled") && !mVisit.isCaptured()) {
                getStatusRefundPolicyText(PaymentTextStatus.VIEW_RESERVATION_FIRST_TIME_CANCELLED);
            } else {
                // Uncaptured and not cancelled. When the authorized amount equals the current item
                // total, the unchanged text is final and the method returns. Otherwise the
                // before-capture text is set, and the refund checks below may still replace it.
                if (!mVisit.isCaptured() && TextUtils.isEmpty(mVisit.getPaymentHistory().getCapturedAmount())
                        && !mVisit.getStatus().getKeyString().equals("cancelled")) {
                    if (!TextUtils.isEmpty(mVisit.getPaymentHistory().getAuthorizedAmount()) && mPaymentComponentsInfo.getTotalCoastItem() == Double.parseDouble(mVisit.getPaymentHistory().getAuthorizedAmount())) {
                        getStatusRefundPolicyText(PaymentTextStatus.NO_DECREASED_AND_INCREASED);
                        return;
                    } else {
                        getStatusRefundPolicyText(PaymentTextStatus.AMOUNT_INCREASED_ON_VIEW_RESERVATION_BEFORE_CAPTURE);
                    }
                }
                // A positive refund amount overrides any earlier choice with the
                // refund-and-contact text.
                if (mPaymentComponentsInfo.getRefundAmount() > 0) {
                    getStatusRefundPolicyText(PaymentTextStatus.AMOUNT_DECREASED_ON_VIEW_RESERVATION_AFTER_CAPTURE);
                } else if (mVisit.isCaptured() && mVisit.getPaymentHistory() != null && !TextUtils.isEmpty(mVisit.getPaymentHistory().getCapturedAmount()) && mPaymentComponentsInfo.getRefundAmount() == 0) {
                    // Cancelled or past visits where the whole authorized amount was captured and
                    // no re-authorization happened get the no-refund cancellation text.
                    if ((mVisit.getStatus().getKeyString().equals("cancelled") || isHistory) && TextUtils.isEmpty(mVisit.getPaymentHistory().getOldAuthorizedAmount()) &&
                            Double.parseDouble(mVisit.getPaymentHistory().getCapturedAmount()) == Double.parseDouble(mVisit.getPaymentHistory().getAuthorizedAmount())) {
                        getStatusRefundPolicyText(PaymentTextStatus.CANCEL_RESERVATION_WITHOUT_REFUND);
                    } else if (TextUtils.isEmpty(mVisit.getPaymentHistory().getOldAuthorizedAmount())
                            && Double.parseDouble(mVisit.getPaymentHistory().getCapturedAmount()) == Double.parseDouble(mVisit.getPaymentHistory().getAuthorizedAmount())
                            && mPaymentComponentsInfo.getTotalCoastItem() == Double.parseDouble(mVisit.getPaymentHistory().getAuthorizedAmount())) {
                        getStatusRefundPolicyText(PaymentTextStatus.CONFIRMED_RESERVATION_AFTER_CAPTURE_WITHOUT_ANY_VALUE_UPDATE);
                    } else if (!TextUtils.isEmpty(mVisit.getPaymentHistory().getOldAuthorizedAmount()) && Double.parseDouble(mVisit.getPaymentHistory().getOldAuthorizedAmount()) == Double.parseDouble(mVisit.getPaymentHistory().getAuthorizedAmount())) {
                        getStatusRefundPolicyText(PaymentTextStatus.CONFIRMED_RESERVATION_AFTER_CAPTURE_WITHOUT_ANY_VALUE_UPDATE);
                    } else if (mPaymentComponentsInfo.getTotalCoastItem() > Double.parseDouble(mVisit.getPaymentHistory().getCapturedAmount())) {
                        getStatusRefundPolicyText(PaymentTextStatus.AMOUNT_INCREASED_ON_VIEW_RESERVATION_AFTER_CAPTURE);
                    } else {
                        getStatusRefundPolicyText(PaymentTextStatus.AMOUNT_DECREASED_ON_VIEW_RESERVATION_AFTER_CAPTURE);
                    }
                }
            }
        }
    }

    /**
     * True when payment history exists and at least one of its five amounts is non-null. A history
     * object with every amount null counts as no history.
     */
    private boolean isPaymentHistory() {
        return mVisit.getPaymentHistory() != null && (mVisit.getPaymentHistory() == null ||
                mVisit.getPaymentHistory().getAuthorizedAmount() != null
                || mVisit.getPaymentHistory().getCapturedAmount() != null
                || mVisit.getPaymentHistory().getOldAuthorizedAmount() != null
                || mVisit.getPaymentHistory().getRefundAmount() != null
                || mVisit.getPaymentHistory().getTotalInvoice() != null);
    }

    /**
     * Builds the note for the given status, renders it as HTML and makes both the refund-policy
     * link and the note visible. Without payment history or components it does nothing, so both
     * views keep their previous visibility. LinkMovementMethod makes the anchor in the
     * decreased-amount text tappable.
     */
    private void getStatusRefundPolicyText(PaymentTextStatus paymentTextStatus) {
        if (mIsHavePaymentHistory && mPaymentComponentsInfo != null) {
            String noteRefund = "";
            String totalPaid = String.valueOf(mPaymentComponentsInfo.getTotalPaid());
            String capturedAmount = mVisit.getPaymentHistory().getCapturedAmount() != null ?
                    mVisit.getPaymentHistory().getCapturedAmount() : null;
            String authorizedAmount = mVisit.getPaymentHistory().getAuthorizedAmount() != null ?
                    mVisit.getPaymentHistory().getAuthorizedAmount() : null;
            String totalNewItemSelected = String.valueOf(mPaymentComponentsInfo.getTotalCoastItem());
            String currency = mPaymentComponentsInfo.getCurrency();

            switch (paymentTextStatus) {
                // These statuses and the before-capture group below produce the same text: the
                // currency, a space, the total paid, and then the second part of the
                // before-capture note.
                case NO_DECREASED_AND_INCREASED:
                case VIEW_RESERVATION_FIRST_TIME_PENDING:
                    noteRefund = currency + " " + totalPaid + getString(R.string.text_note_before_capturing_part_two);
                    break;
                case VIEW_RESERVATION_FIRST_TIME_CANCELLED:
                    noteRefund = "Your blocked amount" + " " + currency + " " + totalPaid + " " + "has been released.";
                    break;
                case CONFIRMED_RESERVATION_BEFORE_CAPTURE_WITHOUT_ANY_VALUE_UPDATE:
                case AMOUNT_INCREASED_ON_VIEW_RESERVATION_BEFORE_CAPTURE:
                case AMOUNT_DECREASED_ON_VIEW_RESERVATION_BEFORE_CAPTURE:
                    noteRefund = currency + " " + totalPaid + getString(R.string.text_note_before_capturing_part_two);
                    break;
                case CONFIRMED_RESERVATION_AFTER_CAPTURE_WITHOUT_ANY_VALUE_UPDATE:
                    // Quotes the authorized amount, not the component total, as the amount already
                    // paid.
                    noteRefund = getString(R.string.text_you_have_paid) + currency + " " + authorizedAmount + getString(R.string.text_upcoming_without_refund);
                    break;
                case AMOUNT_INCREASED_ON_VIEW_RESERVATION_AFTER_CAPTURE:
                    // Tells the user the captured amount out of the new item total. For example,
                    // with AED, 150 and 180, it reads paid AED 150 out of the AED 180 selection
                    // before the closing text.
                    noteRefund = getString(R.string.text_you_have_paid) + currency + " " + capturedAmount + " " +
                            getString(R.string.test_out_of_the) + currency + " " + totalNewItemSelected + getString(R.string.text_upcoming_without_refund);
                    break;
                case AMOUNT_DECREASED_ON_VIEW_RESERVATION_AFTER_CAPTURE:
                    // An HTML mail link that the note makes tappable, followed by a bold NOTE line
                    // with the second refund string.
                    String styledTextContactUs = "<a href='mailto:support@dining-app.example'>contact us.</a><font color='#eb1a22'/>";
                    noteRefund = getString(R.string.text_after_cancel_with_refund) + styledTextContactUs
                            + "<br/><br/><b> NOTE: </b>" + getString(R.string.text_after_cancel_with_refund_2);
                    break;
                case CANCEL_RESERVATION_WITHOUT_REFUND:
                    noteRefund = getString(R.string.text_after_cancel_without_refund);
                    break;
            }
            mRefundPolices.setVisibility(View.VISIBLE);
            mNoteRefundPolices.setVisibility(View.VISIBLE);
            mNoteRefundPolices.setText(Html.fromHtml(noteRefund));
            mNoteRefundPolices.setMovementMethod(LinkMovementMethod.getInstance());

        }
    }

    /**
     * Adds the prepaid or item-group summary fragment. Min-spend details are included only when
     * they are an area- or section-scoped payment, and unscoped min spends are shown only in the
     * area line. The container is made visible before the fragment is added.
     */
    private void setComponentsAndPaymentPercentage() {

        mPaymentComponentsInfo = getPaymentComponentsInfo(mVisit);
        if ((!(mPaymentComponentsInfo instanceof MinSpendVisitResponse) || isAreaOrSectionPayment(mVisit.getMinSpendVisitResponse())) && mPaymentComponentsInfo != null) {

            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_promotion_fragment_container);
            frameLayout.setVisibility(View.VISIBLE);
            ApplicationFragmentManager.addInfoPrePaidAndGroupsItemFragment(getSupportFragmentManager(), R.id.fl_promotion_fragment_container, mVisit, true);
        }

    }

    /**
     * Capitalizes the status key, so "confirmed" becomes "Confirmed". The key must be non-empty,
     * or substring throws. The label colour and the 7 dp status dot both come from the status's
     * colour resource.
     */
    private void setStatusColor() {
        String upperString = mVisit.getStatus().getKeyString().substring(0, 1).toUpperCase() + mVisit.getStatus().getKeyString().substring(1).toLowerCase();
        mTvStatusColor.setText(upperString);
        int color = ContextCompat.getColor(mContext, mVisit.getStatus().getKeyColor());
        mTvStatusColor.setTextColor(color);
        BitmapManager.createCircleBitMap(mContext, mImgViewStatus, color, UIUtils.dpToPx(mContext, 7));
    }

    /**
     * In direct mode the cancel-reason screen opens right away and no link is shown. Otherwise a
     * bracketed "tell us why" link, coloured with the status colour, appears only for cancelled
     * visits whose reason has not been submitted, and only then is it made clickable.
     */
    private void showCancelReasonTellUsWhyLink() {
        if (isShowCancelReasonActivityDirect)
            goToOverLayActivityReason(isShowCancelReasonActivityDirect);
        else {
            String upperString = mVisit.getStatus().getKeyString().substring(0, 1).toUpperCase() + mVisit.getStatus().getKeyString().substring(1).toLowerCase();
            int color = ContextCompat.getColor(mContext, mVisit.getStatus().getKeyColor());
            if (upperString.equalsIgnoreCase(getString(R.string.cancelled)) && !mVisit.isCancelReasonSubmited()) {
                mTvTellUsWhy.setVisibility(View.VISIBLE);
                String text = "(<font color='" + color + "'>" + getString(R.string.text_tell_us_why) + "</font>)";
                mTvTellUsWhy.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
                mTvTellUsWhy.setOnClickListener(this);
            }
        }

    }

    /**
     * Configures the bottom options by status. Statuses not listed keep the layout's defaults.
     */
    private void setReservationsStatus() {
        // Looks the view up again, so the dots view is bound even if this method runs apart from
        // init.
        mImgDots = (ImageView) findViewById(R.id.img_view_reservation_dots);
        switch (mVisit.getStatus()) {
            // Cancelled and no-show visits show the past options with a Reserve button. A
            // cancelled visit with no captured payment also gets the released-block note here.
            case CANCELLED:
            case NO_SHOW:
                mLyShowOptionUpcoming.setVisibility(View.GONE);
                mLyShowOptionPast.setVisibility(View.VISIBLE);
                mBtnReserve.setVisibility(View.VISIBLE);
                mBtnReserve.setText(R.string.reserve);
                if (mVisit.getStatus().getKeyString().equals("cancelled") && !mVisit.isCaptured()) {
                    getStatusRefundPolicyText(PaymentTextStatus.VIEW_RESERVATION_FIRST_TIME_CANCELLED);
                }
                // The no-show label replaces the capitalized key text that setStatusColor wrote.
                if (mVisit.getStatus().getKeyString().equals("no_show")) {
                    String text = getResources().getString(R.string.no_show);
                    mTvStatusColor.setText(text);
                }

                break;
            case HONORED:
            case DEPARTED:
                // Honored or departed visits show the Reserve and review buttons only in history
                // mode. The review button reads "view" once the visit has been reviewed and "add"
                // before that.
                if (isHistory) {
                    mLyShowOptionUpcoming.setVisibility(View.GONE);
                    mLyShowOptionPast.setVisibility(View.VISIBLE);
                    mBtnViewReview.setVisibility(View.VISIBLE);
                    mBtnReserve.setVisibility(View.VISIBLE);
                    mImgDots.setVisibility(View.VISIBLE);
                    mBtnReserve.setText(R.string.reserve);
                    mBtnViewReview.setText(R.string.add_review);
                    if (mVisit.isReviewed())
                        mBtnViewReview.setText(R.string.view_review);
                }
                break;
            // Only relabels the status. This is the last case, so no break is needed.
            case WAITING_LIST:
                String text = getResources().getString(R.string.waiting_list);
                mTvStatusColor.setText(text);
        }
    }

    /**
     * UIUtils.goToReservationConfirmationPage returns true when it has handled navigation itself.
     * Only otherwise does EditReservationActivity open, with request code 0. onActivityResult has
     * no branch for code 0, but a cancelled result from it still reaches the RESULT_CANCELED
     * branch, which re-runs the tell-us-why link.
     */
    private void startEditReservation(String placeId, Context mContext, Visit visit) {
        if (!UIUtils.goToReservationConfirmationPage(mContext, visit)) {
            Intent intent = new Intent(mContext, EditReservationActivity.class);
            intent.putExtra("VISIT", visit);
            intent.putExtra("PLACE_ID", placeId);
            startActivityForResult(intent, 0);
            overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
        }
    }

    /**
     * Marks the invite as pending and opens the invite dialog. Its invite button goes through
     * showInviteGuest, so sharing waits for the storage permission.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void shareRestaurantImage(Context mContext, Visit visit) {
        mIsInviteFriendClick = true;
        mInviteFriendDialog = new InviteFriendDialog(mContext, visit);
        mInviteFriendDialog.setCallBackClickInvite(new InviteFriendDialog.CallBackClickInvite() {
            @Override
            public void onClickInvite() {
                showInviteGuest();
            }
        });
        mInviteFriendDialog.show();
    }

    /**
     * Without the storage permission it starts the request. The grant is picked up either by
     * onPermissionGranted, through mIsInviteFriendClick, or by the storage branch of
     * onActivityResult, and both then call showInviteFriend.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showInviteGuest() {
        if (!UtilSinglePermission.checkPermissionGranted(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            addPermissionWriteExternalStorage();
        } else {
            mInviteFriendDialog.showInviteFriend();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onClick(View v) {
        // Dispatches every action view registered in init, plus the tell-us-why link once shown.
        switch (v.getId()) {
            case R.id.ly_view_add_to_calendar:
                addEventToCalendar();
                break;
            case R.id.ly_view_get_direction:
                // Opens a Google Maps directions URL with the place's latitude and longitude as
                // destination, using a plain ACTION_VIEW intent so any app that handles the URL
                // can take it.
                String geoUriString = ("http://maps.google.com/maps?&daddr=" + mVisit.getPlaceLatitude() + "," + mVisit.getPlaceLongitude());
                Intent mapCall = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUriString));
                startActivity(mapCall);
                break;
            case R.id.ly_view_go_to_careem:
                // Launches the ride flow for the visit, then records the tap as an analytics event
                // with the tracker from sharedTrackerInstance.
                CareemManager.launchCareem(this, mVisit);
                GoogleAnalyticsManager.sendScreenEvent(this, mTracker, "UI Action", "Tap Event", "careem_reservation");
                break;
            case R.id.ly_view_share_guests:
                shareRestaurantImage(mContext, mVisit);
                break;
            case R.id.tv_refund_polices:
                showDialogRefundPolicy();
                break;
            case R.id.tv_view_cancel_reservation:
                // A confirmed visit with payment components gets the payment-aware cancel warning.
                // Every other case gets the generic question ending with the place name and a
                // question mark.
                if (mVisit.getStatus().getKeyString().equals("confirmed") && mPaymentComponentsInfo != null)
                    showConfirmDialogToCancelReservation(R.string.yes, R.string.no_thanks, getString(R.string.text_cancel_with_payment));
                else
                    showConfirmDialogToCancelReservation(R.string.yes, R.string.no_thanks, getString(R.string.text_cancel_without_payment) + mVisit.getPlaceName() + "?");
                break;
            case R.id.tv_view_edit_my_reservation:
                startEditReservation(mVisit.getPlaceId(), mContext, mVisit);
                break;
            case R.id.tv_view_reservation_reserve:
                goToPlaceActivityClicked();
                break;
            case R.id.tv_view_reservation_review:
                addReview();
                break;
            // The link is shown only when direct mode is off, so this normally starts the reason
            // screen with the normal request code.
            case R.id.tv_view_tell_us_why:
                goToOverLayActivityReason(isShowCancelReasonActivityDirect);
                break;
            // This branch runs only while this activity is the up arrow's listener. onCreate
            // replaces it with a listener that also plays the slide-out animation. Each
            // onNewIntent calls init again and restores this branch.
            case R.id.upImg:
                refreshReservationPage();
                finish();
        }
    }

    /**
     * Adds or moves the visit's calendar event, asking for calendar permission first. The flag is
     * raised before the check so that a grant arriving through onPermissionGranted can call this
     * method again, and it is lowered once the permission is present.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void addEventToCalendar() {
        mIsAddEventClick = true;
        if (!UtilSinglePermission.checkPermissionGranted(mContext, Manifest.permission.READ_CALENDAR))
            addPermissionUserCalendar();
        else {
            mIsAddEventClick = false;
            try {
                // An event with the place's name is only moved when none exists at this arrival
                // time. Otherwise a new event is added, provided name and arrival are non-empty.
                // Calendar exceptions show the generic error toast.
                if (GetCalendarEvent.isExistingReservationName(mContext, mVisit.getPlaceName())) {
                    if (!GetCalendarEvent.isExistingReservationDateTime(mContext, mVisit.getArrival())) {
                        CalenderManager.modifyEvent(mContext, mVisit);
                    }
                } else {
                    // getArrival must be non-null here. The confirmation toast appears only when a
                    // new event is added and not when an existing one is moved.
                    if (!TextUtils.isEmpty(mVisit.getPlaceName()) && !mVisit.getArrival().isEmpty()) {
                        CalenderManager.addEvent(mContext, mVisit);
                        Toast.makeText(mContext, R.string.added_to_calender, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(mContext, R.string.error_occured, Toast.LENGTH_LONG).show();

            }
        }

    }

    /**
     * Requests storage permission with request code PERMISSION_CALLBACK_STORAGE. That code routes
     * the dialog outcome to the storage case of onRequestPermissionsResult and a return from
     * settings to the storage branch of onActivityResult.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void addPermissionWriteExternalStorage() {
        PreferenceManager.readPreference(mContext, "PERMISSION_WRITE_EXTERNAL_STORAGE");
        new UtilSinglePermission(mContext)
                .setKeySharedPref("PERMISSION_WRITE_EXTERNAL_STORAGE")
                .setNameManifestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .setCustomRequestCode(Constants.PERMISSION_CALLBACK_STORAGE)
                .setTitleDialog(getString(R.string.text_permission_title_storage))
                .setMessageBodyDialog(getString(R.string.text_permission_desc_storage))
                .addSinglePermission();
    }

    /**
     * Requests calendar permission with PERMISSION_CALLBACK_CONSTANT. onRequestPermissionsResult
     * then passes PERMISSION_REQUEST_SETTING for the settings round trip, which onActivityResult
     * checks before retrying addEventToCalendar.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void addPermissionUserCalendar() {
        PreferenceManager.readPreference(DetailMyReservationActivity.this,
                "PERMISSION_STATUS_ACCESS_CALENDAR");
        new UtilSinglePermission(mContext)
                .setKeySharedPref("PERMISSION_STATUS_ACCESS_CALENDAR")
                .setNameManifestPermission(Manifest.permission.READ_CALENDAR)
                .setCustomRequestCode(Constants.PERMISSION_CALLBACK_CONSTANT)
                .setTitleDialog(getString(R.string.text_calendar) + " " + getString(R.string.text_permission_title_permission))
                .setMessageBodyDialog(getString(R.string.text_permission_calendar))
                .addSinglePermission();
    }

    /**
     * Opens CancelReasonActivity for this visit id. In direct mode it adds the
     * SHOW_CANCEL_REASON_IF_NOT_CANCEL_STATUS extra and uses the direct request code, so the
     * result reaches the direct branch of onActivityResult. Otherwise it uses the normal code.
     * Both modes slide the screen up.
     */
    private void goToOverLayActivityReason(boolean isShowCancelReasonActivityDirect) {
        Intent intent = new Intent(this, CancelReasonActivity.class);
        intent.putExtra("VISIT_ID", mVisit.getVisitId());
        if (isShowCancelReasonActivityDirect) {
            intent.putExtra("SHOW_CANCEL_REASON_IF_NOT_CANCEL_STATUS", true);
            startActivityForResult(intent, Constants.CANCEL_REASON_REQUEST_DIRECT_TO_REASON_OPTION);
            overridePendingTransition(R.anim.slide_in_up, R.anim.no_change);
        } else {
            startActivityForResult(intent, Constants.CANCEL_REASON_REQUEST_NORMAL);
            overridePendingTransition(R.anim.slide_in_up, R.anim.no_change);
        }
    }

    /**
     * The branches are independent ifs, so one result can run more than one of them; a cancelled
     * result, for instance, can also reach the permission branches below. OK results must carry
     * data with extras, which are dereferenced directly.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A reason was submitted. The link is hidden, a success snackbar shows, and the list will
        // refresh on exit.
        if (requestCode == Constants.CANCEL_REASON_REQUEST_NORMAL && resultCode == Activity.RESULT_OK) {
            Visit visitUpdate = (Visit) data.getExtras().getSerializable("VISIT");
            if (visitUpdate == null)
                return;
            addSnackBarAfterAddReason();
            mTvTellUsWhy.setVisibility(View.GONE);
            refreshMainReservationListWhenBack = true;
        }
        if (requestCode == Constants.CANCEL_REASON_REQUEST_DIRECT_TO_REASON_OPTION && resultCode == Activity.RESULT_OK) {
            Visit visitUpdate = (Visit) data.getExtras().getSerializable("VISIT");
            // In direct mode, an OK result without a visit drops back to normal mode and shows the
            // link instead.
            if (visitUpdate == null) {
                isShowCancelReasonActivityDirect = false;
                showCancelReasonTellUsWhyLink();
                return;
            }
            addSnackBarAfterAddReason();
            mTvTellUsWhy.setVisibility(View.GONE);
            refreshMainReservationListWhenBack = true;
        }
        // Any cancelled result, whatever the request code, leaves direct mode and re-evaluates the
        // link, so the user can still give a reason later.
        if (resultCode == Activity.RESULT_CANCELED) {
            isShowCancelReasonActivityDirect = false;
            showCancelReasonTellUsWhyLink();
        }
        // 101 is the request code used when returning from the calendar permission settings
        if (requestCode == Constants.PERMISSION_REQUEST_SETTING &&
                UtilSinglePermission.checkPermissionGranted(mContext, Manifest.permission.READ_CALENDAR)) {
            addEventToCalendar();
        }
        // Returning from the storage settings with the permission granted continues straight to
        // the invite sharing step. mInviteFriendDialog must have been created by
        // shareRestaurantImage.
        if (requestCode == Constants.PERMISSION_CALLBACK_STORAGE &&
                UtilSinglePermission.checkPermissionGranted(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            mInviteFriendDialog.showInviteFriend();
        }
    }

    /**
     * Shows the visit's refund-policy text under the refund-policy title. Opened from the
     * refund-policy link that getStatusRefundPolicyText makes visible.
     */
    private void showDialogRefundPolicy() {
        RefundPolicyDialog refundPolicyDialog = new RefundPolicyDialog(mContext,
                mVisit.getRefundPolicy(), getString(R.string.text_refund_policy), null);
        refundPolicyDialog.show();
    }

    /**
     * One listener serves both buttons, but only the positive button cancels. The negative button
     * just lets the dialog dismiss itself.
     */
    private void showConfirmDialogToCancelReservation(int textYes, int textNo, String mssg) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        cancelVisitAt();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mssg).setPositiveButton(textYes, dialogClickListener)
                .setNegativeButton(textNo, dialogClickListener).show();
    }

    /**
     * Cancels the visit with the stored auth token. This request uses the OkHttp client from
     * OkHttpManager, unlike the other requests here. The progress spinner hides the content until
     * a reply or failure arrives.
     */
    private void cancelVisitAt() {
        showProgress();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .client(OkHttpManager.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);

        Call<VisitApiResponse> call = service.cancelReservation(PreferenceManager.readPreference(mContext, "RO_PREF_AUTH_TOKEN"), String.valueOf(mVisit.getVisitId()));
        call.enqueue(new Callback<VisitApiResponse>() {
            @Override
            public void onResponse(Response<VisitApiResponse> response, Retrofit retrofit) {
                // Set for every reply, successful or not, so leaving the screen afterwards
                // refreshes the main reservation list.
                refreshMainReservationListWhenBack = true;

                hideProgress();
                if (response.body() != null) {
                    // On success the calendar event for the returned visit is deleted, and this
                    // screen restarts with that visit in history and direct-reason mode. An error
                    // reply only shows its message, and a null body does nothing beyond hiding the
                    // spinner.
                    if (response.body().getSuccess()) {
                        CalenderManager.deleteEvent(mContext, response.body().getResult());
                        startDetailsAgain(response.body().getResult());
                    } else {
                        Toast.makeText(mContext, response.body().getError(), Toast.LENGTH_LONG).show();
                    }


                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideProgress();
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException
                        || (t instanceof SocketException && mContext.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketException && mContext.getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
                    //DO Nothing
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                    // Also writes the generic error text to standard output.
                    System.out.println("Cancel result " + mContext.getResources().getString(R.string.error_occured));

                }
            }
        });

    }

    /**
     * Collects three loyalty-voucher values from the visit's comments by comment code,
     * case-insensitively. The early-exit check runs at the top of each iteration, so the loop ends
     * on the iteration after the last value is found. Until then a repeated code overwrites the
     * earlier value. For example, ID "V1", amount "50" and currency "AED" show the voucher row as
     * V1 with AED50.
     */
    private void setVoucherView() {
        String voucherAmount = "", voucherCurrency = "", voucherId = "";
        List<VisitComment> comments = mVisit.getComments();
        for (VisitComment comment : comments) {
            if (comment.getCommentCode() != null) {
                if (!voucherId.equals("") && !voucherAmount.equals("") && !voucherCurrency.equals(""))
                    break;
                if (comment.getCommentCode().equalsIgnoreCase("LOYALTY_VOUCHER_CONVERTED_AMOUNT")) {
                    voucherAmount = comment.getComment();
                } else if (comment.getCommentCode().equalsIgnoreCase("LOYALTY_VOUCHER_ID")) {
                    voucherId = comment.getComment();
                } else if (comment.getCommentCode().equalsIgnoreCase("LOYALTY_VOUCHER_CURRENCY_UNIT")) {
                    voucherCurrency = comment.getComment();
                }
            }

        }

        // The row appears only when all three values are non-empty. A missing or empty value
        // leaves the row hidden.
        if (!voucherId.equals("") && !voucherAmount.equals("") && !voucherCurrency.equals(""))
            voucherUsed(voucherAmount, voucherId, voucherCurrency);
    }

    /**
     * Joins the currency and the amount with no space between them, and fills the voucher row.
     */
    private void voucherUsed(String voucherAmount, String voucherId, String voucherCurrency) {
        if (mVisit.getComments() != null) {
            mLyShowVoucher.setVisibility(View.VISIBLE);
            mTvVoucherId.setText(voucherId);
            mTvAmount.setText(voucherCurrency + voucherAmount);

        }
    }

    /**
     * When the visit is in the currently selected city, the place screen opens directly. Otherwise
     * rebooking is marked as the pending action and the city must be switched first. getCityId
     * must be non-null.
     */
    private void goToPlaceActivityClicked() {
        if (mVisit.getCityId().equals(PreferenceManager.readPreference(mContext, "PREF_SELECTED_CITY_ID")))
            goToPlaceActivity(mVisit.getPlaceId());
        else {
            isReserve = true;
            showChangeCityDialog(mVisit, mVisit.getCityId());
        }
    }

    /**
     * Passes the cached places-init response along with the place id. After a city switch,
     * updateCache has stored the new city's response just before this runs.
     */
    private void goToPlaceActivity(String placeId) {
        Intent intent = new Intent(mContext, PlaceActivity_.class);
        intent.putExtra("PLACES_INIT_API_RESPONSE", CacheManagerUpdated.getInstance().getPlacesInitApiResponse());
        intent.putExtra("PLACE_ID", placeId);
        startActivity(intent);
        overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    /**
     * Asks whether to switch to the visit's city. The id is parsed as an int, so a non-numeric id
     * throws NumberFormatException. The text uses the reserve or review wording according to
     * isReserve, with the city object's string form in the middle. Proceed starts the switch and
     * dismisses; Cancel only dismisses.
     */
    private void showChangeCityDialog(final Visit visit, final String newCityId) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_change_city);
        TextView changeCityTxt = (TextView) dialog.findViewById(R.id.txt);
        Button proceed = (Button) dialog.findViewById(R.id.proceed);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        CountryCity cityName = CityManager.getCountryCity(Integer.parseInt(newCityId));
        if (isReserve)
            changeCityTxt.setText(mContext.getResources().getString(R.string.change_city_dialog_1) + " " + cityName +
                    mContext.getResources().getString(R.string.change_city_dialog_2));
        else
            changeCityTxt.setText(mContext.getResources().getString(R.string.change_city_to_review_dialog_reservation) + " " + cityName +
                    mContext.getResources().getString(R.string.change_city_dialog_2));

        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCity(visit, newCityId);
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Clears place and promotion filters before any request, so the new city's promotions and
     * restaurant page are fetched with reset filters.
     */
    private void changeCity(final Visit visit, final String newCityId) {
        PlacesFiltersManager.clearAllFilters(mContext);
        PromotionsFilterManager.clearAllFilters(mContext);
        refreshAllPages(visit, newCityId);
    }

    private void refreshAllPages(final Visit visit, final String newCityId) {
        getPlacesInit(visit, newCityId);

    }

    /**
     * First step of the city-switch chain. The spinner shown here stays up through every later
     * step and is hidden on any failure, error reply or null body, or when the restaurant page
     * arrives. On success the image prefix is saved at once, before the later steps have
     * succeeded.
     */
    private void getPlacesInit(final Visit visit, final String newCityId) {
        showProgress();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);

        Call<PlacesInitApiResponse> call = service.selectedCityPlacesInit(newCityId);
        call.enqueue(new Callback<PlacesInitApiResponse>() {
            @Override
            public void onResponse(Response<PlacesInitApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        PreferenceManager.savePreference(mContext, "PREF_IMAGES_PREFIX", response.body().getResult().getImagePrefix());
                        getPromotionsOfSelectedCity(visit, newCityId, response.body());

                    } else {
                        hideProgress();
                        Toast.makeText(mContext, response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    hideProgress();

                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideProgress();
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException
                        || (t instanceof SocketException && mContext.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketException && mContext.getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {

                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Second step. Fetches the first promotions page of 20 for the new city using the reset date
     * filter, and hands both responses on to the collections step.
     */
    public void getPromotionsOfSelectedCity(final Visit visit, final String newCityId, final PlacesInitApiResponse placesInitApiResponse) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);

        Call<PromotionsApiResponse> call = service.getPromotionsOfSelectedCity(newCityId,
                "" + 0, "20",
                PromotionsFilterManager.getDateFilter(mContext),
                null,
                null,
                null,
                null, null, null, null);
        call.enqueue(new Callback<PromotionsApiResponse>() {
            @Override
            public void onResponse(Response<PromotionsApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        getCollectionsOfSelectedCity(visit, newCityId, response.body(), placesInitApiResponse);
                    } else {
                        Toast.makeText(mContext, response.body().getError(), Toast.LENGTH_LONG).show();
                        hideProgress();
                    }
                } else {
                    hideProgress();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideProgress();
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException
                        || (t instanceof SocketException && mContext.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketException && mContext.getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {

                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Third step. Sends the stored auth token, the user's saved longitude and latitude, and the
     * fixed value "2" as protectVisit.
     */
    public void getCollectionsOfSelectedCity(final Visit visit, final String newCityId,
                                             final PromotionsApiResponse promotionsApiResponse,
                                             final PlacesInitApiResponse placesInitApiResponse) {
        String userLat = PreferenceManager.readPreference(this, "PREF_USER_LOCATION_LAT");
        String userLng = PreferenceManager.readPreference(this, "PREF_USER_LOCATION_LONG");
        String authToken = PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN");
        String protectVisit = "2";

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);

        Call<CollectionsApiResponse> call = service.getCollectionsOfSelectedCity(authToken, newCityId, userLng, userLat, protectVisit);
        call.enqueue(new Callback<CollectionsApiResponse>() {
            @Override
            public void onResponse(Response<CollectionsApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        // Resets the shared page counter so that the next request asks for page 0.
                        PlacesManager.pageNumber = 0;
                        getPageRestaurantsOfSelectedCity(visit, newCityId, response.body(), promotionsApiResponse, placesInitApiResponse);
                    } else {
                        Toast.makeText(mContext, response.body().getError(), Toast.LENGTH_LONG).show();
                        hideProgress();
                    }
                } else {
                    hideProgress();
                }
                // Starts loading the new city's search data after every reply, including error
                // replies and null bodies, but not after a transport failure.
                LoadCitySearchDataManager.loadSearchData(DetailMyReservationActivity.this, newCityId);
            }

            @Override
            public void onFailure(Throwable t) {
                hideProgress();
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException
                        || (t instanceof SocketException && mContext.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketException && mContext.getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {

                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Fourth step. The post-increment sends the current page number, "0" after the reset, and
     * leaves the shared PlacesManager counter at 1 for later paging.
     */
    private void getPageRestaurantsOfSelectedCity(final Visit visit, final String newCityId,
                                                  final CollectionsApiResponse collectionsApiResponse,
                                                  final PromotionsApiResponse promotionsApiResponse,
                                                  final PlacesInitApiResponse placesInitApiResponse) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);

        Call<PlacesPageApiResponse> call = service.getPageRestaurantsOfSelectedCity(newCityId,
                "" + PlacesManager.pageNumber++, "20", null, null, null, null,
                null, null, PlacesFiltersManager.hasExclusivePromotions(this),
                PlacesFiltersManager.hasRedeemPoints(this),
                null, null, null);

        call.enqueue(new Callback<PlacesPageApiResponse>() {
            @Override
            public void onResponse(Response<PlacesPageApiResponse> response, Retrofit retrofit) {
                hideProgress();
                if (response.body() != null) {
                    // Replaces the cached city places with this first page only, then commits the
                    // switch. A null body leaves the cache untouched and ends the chain after
                    // hiding the spinner.
                    CacheManagerUpdated.getInstance().clearPlaces();
                    for (PlaceSummaryInList placeSummary : response.body().getResult().getPlaces())
                        CacheManagerUpdated.getInstance().getLoadedCityPlaces().add(placeSummary);
                    updateCache(visit, newCityId, collectionsApiResponse, promotionsApiResponse, placesInitApiResponse);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideProgress();
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException
                        || (t instanceof SocketException && mContext.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketException && mContext.getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {

                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Commits the city switch only once all four requests have succeeded. An earlier failure
     * leaves the old city id and the old cached responses in place, though the filters are already
     * cleared and the image prefix already saved. It then resumes the pending action chosen by
     * isReserve.
     */
    private void updateCache(Visit visit, String newCityId, CollectionsApiResponse collectionsApiResponse,
                             PromotionsApiResponse promotionsApiResponse, PlacesInitApiResponse placesInitApiResponse) {
        PreferenceManager.savePreference(mContext, "PREF_SELECTED_CITY_ID", newCityId);
        CacheManagerUpdated.getInstance().setSelectedPromotionsApiResponse(promotionsApiResponse);
        CacheManagerUpdated.getInstance().setSelectedCollectionsApiResponse(collectionsApiResponse);
        CacheManagerUpdated.getInstance().setPlacesInitApiResponse(placesInitApiResponse);
        if (isReserve)
            goToPlaceActivity(visit.getPlaceId());
        else
            getPlaceReviews(visit);
    }

    /**
     * Fetches the first reviews page for the place with the auth token. If the user already has a
     * review, it is passed to the review screen; otherwise the screen opens with the visit alone.
     */
    private void getPlaceReviews(final Visit visit) {
        showProgress();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<ReviewsApiResponse> call = service.getReviewsOfRestaurantV2(PreferenceManager.readPreference(mContext, "RO_PREF_AUTH_TOKEN"), "" + visit.getPlaceId(), "" + 0);
        call.enqueue(new Callback<ReviewsApiResponse>() {
            @Override
            public void onResponse(Response<ReviewsApiResponse> response, Retrofit retrofit) {
                hideProgress();
                if (response.body() != null) {
                    ReviewsApiResponse reviewsApiResponse = response.body();
                    if (reviewsApiResponse.getResult().getUserReview() != null)
                        openReviewPage(reviewsApiResponse.getResult().getUserReview(), visit);
                    else
                        openReviewPage(visit);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException
                        || (t instanceof SocketException && mContext.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketException && mContext.getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {

                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
                hideProgress();

            }
        });

    }

    /**
     * Opens the review screen for a new review, with only the visit.
     */
    private void openReviewPage(Visit visit) {
        Intent intent = new Intent(mContext, ReviewActivity_.class);
        intent.putExtra("VISIT", visit);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);

    }

    /**
     * Opens the review screen with the user's existing review and the visit.
     */
    private void openReviewPage(final RestaurantReview restaurantReview, final Visit visit) {
        Intent intent = new Intent(mContext, ReviewActivity_.class);
        intent.putExtra("RESTAURANT_REVIEW", restaurantReview);
        intent.putExtra("VISIT", visit);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    /**
     * Mirror of goToPlaceActivityClicked. A visit in the selected city goes straight to the review
     * lookup; otherwise isReserve is cleared so that the switch ends in the review flow.
     */
    private void addReview() {
        if (mVisit.getCityId().equals(PreferenceManager.readPreference(mContext, "PREF_SELECTED_CITY_ID")))
            getPlaceReviews(mVisit);
        else {
            isReserve = false;
            showChangeCityDialog(mVisit, mVisit.getCityId());
        }
    }

    /**
     * Replaces the whole main content with the spinner. Every path that shows it must reach
     * hideProgress, or the screen stays blank.
     */
    public void showProgress() {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.loading_spinner);
        mMainContent.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.loading_spinner);
        progressBar.setVisibility(View.GONE);
        mMainContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first. The main-list restart is then issued
        // only if the refresh flag is set.
        super.onBackPressed();
        refreshReservationPage();
    }


    /**
     * Reopens this screen for the cancelled visit. HISTORY hides forward actions,
     * REFRESH_RESERVATIONS makes leaving refresh the main list, and
     * SHOW_CANCEL_REASON_ACTIVITY_DIRECT opens the reason screen at once. This activity finishes
     * before the new one starts.
     */
    private void startDetailsAgain(Visit visit) {
        Intent intent = new Intent(this, DetailMyReservationActivity.class);
        intent.putExtra("VISIT", visit);
        intent.putExtra("HISTORY", true);
        intent.putExtra("REFRESH_RESERVATIONS", true);
        intent.putExtra("SHOW_CANCEL_REASON_ACTIVITY_DIRECT", true);
        finish();
        startActivity(intent);
    }

    /**
     * Only when refresh is flagged, opens the main activity on the reservations tab with NEW_TASK
     * and CLEAR_TASK, which clears the existing task, and asks it to reload the reservations.
     */
    private void refreshReservationPage() {
        if (refreshMainReservationListWhenBack) {
            Intent intent = new Intent(this, MainActivity_.class);
            intent.putExtra("SELECTED_MENU_ITEM", MainActivity.RESERVATION);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("REFRESH_RESERVATIONS", true);
            startActivity(intent);
        }
    }

    /**
     * Confirms a submitted cancel reason with a long snackbar on a green background over the
     * content root.
     */
    public void addSnackBarAfterAddReason() {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.text_your_feedback_was_success), Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(mContext, R.color.green_100));
        snackbar.show();
    }

    /**
     * Maps each request code to its permission and dialog strings. Calendar passes
     * PERMISSION_REQUEST_SETTING as the settings code, while storage passes its own request code;
     * these are the codes onActivityResult checks when the user returns from settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case Constants.PERMISSION_CALLBACK_STORAGE:
                setRequestPermissionResult(requestCode, grantResults,
                        Constants.PERMISSION_CALLBACK_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        R.string.text_permission_title_storage, R.string.text_permission_desc_storage,
                        R.string.text_storage, Constants.PERMISSION_CALLBACK_STORAGE);
                break;
            case Constants.PERMISSION_CALLBACK_CONSTANT:
                setRequestPermissionResult(requestCode, grantResults,
                        Constants.PERMISSION_CALLBACK_CONSTANT, Manifest.permission.READ_CALENDAR,
                        R.string.text_permission_title_calendar, R.string.text_permission_calendar,
                        R.string.text_calendar, Constants.PERMISSION_REQUEST_SETTING);
                break;
        }
    }

    /**
     * Hands the raw grant results and the strings to UtilSinglePermission, with this activity as
     * callback, so a grant arrives in onPermissionGranted.
     */
    private void setRequestPermissionResult(int requestCode, int[] grantResults, int customRequestCode,
                                            String manifestPermissionName, int sTitleDialog, int sMessageBody,
                                            int sPermissionName, int customRequestCodeSetting) {
        new UtilSinglePermission(mContext)
                .setGrantResultsArray(grantResults)
                .setRequestCode(requestCode)
                .setCustomRequestCode(customRequestCode)
                .setNameManifestPermission(manifestPermissionName)
                .setTitleDialog(getString(sTitleDialog))
                .setMessageBodyDialog(getString(sMessageBody))
                .setPermissionName(getString(sPermissionName))
                .setCustomRequestPermissionSetting(customRequestCodeSetting)
                .setPermissionCallBack(this)
                .checkOnRequestPermissionsResult();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Called for either permission. Each pending flag ensures only the action the user started
     * resumes. Both checks run, so if both flags are set and both permissions are granted, the
     * calendar event is added and the invite continues. The invite branch relies on
     * mInviteFriendDialog already existing.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onPermissionGranted() {

        if (UtilSinglePermission.checkPermissionGranted(mContext, Manifest.permission.READ_CALENDAR) && mIsAddEventClick) {
            mIsAddEventClick = false;
            addEventToCalendar();
        }
        if (UtilSinglePermission.checkPermissionGranted(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) && mIsInviteFriendClick) {
            mIsInviteFriendClick = false;
            mInviteFriendDialog.showInviteFriend();
        }
    }
}
