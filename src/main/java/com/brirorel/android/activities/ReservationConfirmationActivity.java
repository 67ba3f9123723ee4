/*
 * Confirmation screen that turns a chosen availability slot into a new or edited reservation.
 * initializeExtras reads the slot, visit, place and any group items, promotion packages or area
 * min spend from the intent, and picks a ReservationEngine that decides whether payment is needed;
 * with none of these the activity sends the reservation itself. initializeViews builds the screen
 * and then either fetches the stored card and adds a PaymentFragment, or binds the reserve button
 * directly. Card payments go through FortSdk: fetch an sdk token, register a request, and receive
 * the outcome through onActivityResult forwarded to fortCallback. A successful reserve or edit
 * opens SuccessActivity_ and finishes; every Retrofit call is kept in apiCalls and cancelled in
 * onStop and onDestroy.
 */
package com.brirorel.android.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.payfort.fort.android.sdk.base.FortSdk;
import com.payfort.fort.android.sdk.base.callbacks.FortCallBackManager;
import com.payfort.sdk.android.dependancies.base.FortInterfaces;
import com.payfort.sdk.android.dependancies.models.FortRequest;
import com.brirorel.android.AbstactClasses.ReservationEngine;
import com.brirorel.android.R;
import com.brirorel.android.Util.CustomViews.CustomLayout;
import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.Util.UtilSinglePermission;
import com.brirorel.android.Util.Validator;
import com.brirorel.android.api.objects.Area;
import com.brirorel.android.api.objects.GroupItem;
import com.brirorel.android.api.objects.Groups;
import com.brirorel.android.api.objects.LoyaltyInfo;
import com.brirorel.android.api.objects.MinSpendInfo;
import com.brirorel.android.api.objects.PaymentHistory;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.api.objects.Visit;
import com.brirorel.android.api.objects.VisitComment;
import com.brirorel.android.api.response.ApiResponse;
import com.brirorel.android.api.response.AvailabilityApiResponse;
import com.brirorel.android.api.response.CCInfoApiResponse;
import com.brirorel.android.api.response.ConnectApiResponse;
import com.brirorel.android.api.response.FortSdkTokenApiResponse;
import com.brirorel.android.api.response.LoyaltyInfoApiResponse;
import com.brirorel.android.api.response.PlacesInitApiResponse;
import com.brirorel.android.api.response.VisitApiResponse;
import com.brirorel.android.constants.Constants;
import com.brirorel.android.fragment.AreaAtConfirmationFragment;
import com.brirorel.android.fragment.ConfirmationPromotionDetailsFragment;
import com.brirorel.android.fragment.GroupOfItemsConfirmationScreenFragment;
import com.brirorel.android.fragment.PaymentFragment;
import com.brirorel.android.fragment.SelectLoungesFragment;
import com.brirorel.android.interfaces.PaymentCommunicator;
import com.brirorel.android.interfaces.PermissionCallBack;
import com.brirorel.android.interfaces.ReservationConfirmationActivityCommunicator;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.manager.ActionbarManager;
import com.brirorel.android.manager.AdjustManager;
import com.brirorel.android.manager.AppResourcesManager;
import com.brirorel.android.manager.ApplicationFragmentManager;
import com.brirorel.android.manager.AreaMinSpendManager;
import com.brirorel.android.manager.AvailabilityManager;
import com.brirorel.android.manager.AvailabilityStatusManager;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.CityManager;
import com.brirorel.android.manager.CleverTapManager;
import com.brirorel.android.manager.FacebookEventManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;
import com.brirorel.android.manager.GroupItemsManager;
import com.brirorel.android.manager.LoginManager;
import com.brirorel.android.manager.LoyaltyManager;
import com.brirorel.android.manager.OkHttpManager;
import com.brirorel.android.manager.PaidPromotionManager;
import com.brirorel.android.manager.PreferenceManager;
import com.brirorel.android.objects.MinSpent;
import com.brirorel.android.objects.PackageUserSelection;
import com.brirorel.android.objects.Section;
import com.brirorel.android.objects.UserPackage;
import com.brirorel.android.objects.availability.CapacityReservationQueryResult;
import com.brirorel.android.objects.availability.ReservationResultArea;
import com.brirorel.android.objects.availability.ReservationResultElement;

import java.io.Serializable;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Besides the screen itself, this class is the callback target for the group items, area, payment,
 * promotion and permission helpers. Most of those callbacks change reservationEngine or the
 * selection fields and then rebuild the views or the reserve button, so the fields below are
 * shared state between the view code and those callbacks.
 */
public  class ReservationConfirmationActivity extends BaseActivity implements GroupOfItemsConfirmationScreenFragment.CallBack,
        ReservationConfirmationActivityCommunicator, PaymentCommunicator, AreaAtConfirmationFragment.AreaCallback
        , PermissionCallBack {
    /**
     * Slot the user picked; its area id selects the ReservationResultArea in getArea.
     * reCheckAvailability replaces it with the current element of the same area.
     */
    private ReservationResultElement reservationResultElement;
    private String smoking;
    /**
     * Smoking choice sent to the API: "true" for the first radio button, "false" for the second,
     * "" when neither is checked.
     */
    private String statusSmokingArea = "";
    private String specialRequests;
    private EditText specialRequestsEditText;
    /**
     * Bottom of the special requests field, recorded when it is touched. It stays 0 until then,
     * and while it is 0 onShowKeyboard does not scroll.
     */
    float specialRequestsEditTextHieght;
    private RadioButton radioSmoking, radioNonSmoking;
    /**
     * alreadyHaveCard becomes true when getCCToken finds a stored card or a card is added. It
     * selects the plain reserve button in initializeReserveButton and stops auth_FortInit from
     * saving the card details again.
     */
    private boolean isWaiting, alreadyHaveCard;
    private Visit visit;
    private PlaceSummary placeSummary;
    private PaymentFragment paymentFragment;
    private PlacesInitApiResponse placesInitApiResponse;
    private RadioGroup radioSmokingAreaGroup;
    private TextView setTextExtraPoints, setTextReserveNow;
    private LinearLayout loyalty24NoteView;
    private PromotionSummary promotionSummary;
    private RelativeLayout mainLayout;
    private ProgressBar mLoadingView;
    /**
     * Every enqueued call, including those engines hand over through addToApiCalls, so
     * cancelActiveApiCalls can stop them all.
     */
    private List<Call> apiCalls = new ArrayList<>();
    private ScrollView scrollView;
    /**
     * Stays null unless initializeExtras, reCheckAvailability or editAreaDialogDoneClicked creates
     * one. With no engine, reserve, edit and payment amounts fall back to this activity and
     * reservationResultElement.
     */
    private ReservationEngine reservationEngine;
    /**
     * Set true only in editReservationCheckVoucher, once redemption options are shown for an
     * edited visit, and passed to the success screen by callEditReservation. Engines created in
     * initializeExtras receive its value at that time, which is false.
     */
    private boolean mShowVoucherSuccessPage = false;
    /**
     * Created at the start of onCreate and given to every FortSdk registration; onActivityResult
     * hands SDK results back to it.
     */
    private FortCallBackManager fortCallback = null;
    private CapacityReservationQueryResult capacityReservationQueryResult;
    private Toolbar toolbar;
    /**
     * Items chosen on the previous screen. setOrderGroupItem rewrites this set into menu order.
     */
    private Set<GroupItem> groupItems;
    private String groupCurrency;
    private GroupOfItemsConfirmationScreenFragment groupOfItemsConfirmationScreenFragment;
    private AreaAtConfirmationFragment areaAtConfirmationFragment;
    private Section selectedAreaSection;
    private MinSpent selectedAreaSectionMinSpent, selectedAreaMinSpent;
    private ConfirmationPromotionDetailsFragment confirmationPromotionDetailsFragment;
    /**
     * Tag of the checked redemption radio button, which is the raw point value. It is null until
     * the user checks one and is sent as pointRedemptionAmount.
     */
    private String mSetPointRedemptionAmount;
    private Tracker mTracker;
    /**
     * Selected group items keyed by id. Refilled by setOrderGroupItem on each call.
     */
    private HashMap<String, GroupItem> hashMap = new HashMap<>();

    // Touching an already checked smoking option clears the selection
    View.OnTouchListener radioButtonOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The touched view is one of the two smoking buttons, so looking it up by its own id
            // in the group returns that same button.
            RadioButton checkedRadioButton = (RadioButton) radioSmokingAreaGroup.findViewById(v.getId());
            if (checkedRadioButton.isChecked()) {
                // clearCheck reports id -1 to the group's change listener, which matches neither
                // case there, so statusSmokingArea is reset by hand on the next line.
                radioSmokingAreaGroup.clearCheck();
                statusSmokingArea = "";
                return true;
            }
            return false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_confirmation);

        // Created before the restart check so that fortCallback exists whenever onActivityResult
        // runs.
        fortCallback = FortCallBackManager.Factory.create();

        // When the app's shared resources are gone the app is restarted and none of the setup
        // below runs.
        if (AppResourcesManager.isAppResourcesKilled()) AppResourcesManager.restartApp(this);
        else {
            // A saved copy from onSaveInstanceState takes priority over the cached copy after the
            // activity is recreated.
            if (savedInstanceState != null && savedInstanceState.getSerializable("PLACES_INIT_API_RESPONSE") != null)
                placesInitApiResponse = (PlacesInitApiResponse) savedInstanceState.getSerializable("PLACES_INIT_API_RESPONSE");
            else
                placesInitApiResponse = CacheManagerUpdated.getInstance().getPlacesInitApiResponse();

            // Order matters: extras set reservationEngine and the selection fields that
            // initializeViews reads. initGATracker must run before onResume sends the screen view
            // with mTracker. The CleverTap event runs last so it reads the smoking choice that
            // initializeViews restored.
            initializeExtras();

            initGATracker();
            initAppBar();
            initializeViews();
            attachKeyboardListeners();
            reservationConfirmEventToFacebook();
            cleverTapPageInitEvents();
        }
    }

    private void initGATracker() {

        GlobalApplication application = (GlobalApplication) getApplication();
        mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);
    }

    private void initAppBar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initTitle();
        ImageView upImage = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.upImg);
        upImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);

            }
        });
    }


    /**
     * Assumes the intent carries extras; getExtras is dereferenced with no null check. Keys such
     * as "IS_WAITNING" must match the spelling the sending screen uses.
     */
    private void initializeExtras() {
        smoking = getIntent().getExtras().getString("SMOKING");
        specialRequests = getIntent().getExtras().getString("SPECIAL_REQUESTS");
        visit = (Visit) getIntent().getExtras().getSerializable("VISIT");
        placeSummary = (PlaceSummary) getIntent().getExtras().getSerializable("PLACE_SUMMARY");
        promotionSummary = (PromotionSummary) getIntent().getExtras().getSerializable("PROMOTION_SUMMARY");
        isWaiting = getIntent().getExtras().getBoolean("IS_WAITNING");
        reservationResultElement = (ReservationResultElement) getIntent().getExtras().getSerializable("AVAILABILITY");
        capacityReservationQueryResult = (CapacityReservationQueryResult) getIntent().getExtras().getSerializable("CAPACITY_RESERVATION_QUERY_RESULT");
        PackageUserSelection packageUserSelection = (PackageUserSelection) getIntent().getExtras().getSerializable("PackageUserSelection");

        selectedAreaSection = (Section) getIntent().getExtras().getSerializable("SELECTED_AREA_SECTION");
        selectedAreaSectionMinSpent = (MinSpent) getIntent().getExtras().getSerializable("SELECTED_SECTION_MIN_SPEND");
        selectedAreaMinSpent = (MinSpent) getIntent().getExtras().getSerializable("SELECTED_AREA_MIN_SPEND");
        groupItems = (Set<GroupItem>) getIntent().getExtras().getSerializable("SELECTED_GROUP_ITEMS");
        groupCurrency = getIntent().getExtras().getString("GROUP_CURRENCY");


        // The area is looked up once here; only the area min-spend branch below uses it.
        ReservationResultArea reservationResultArea = getArea(reservationResultElement.getAreaId());
        // Runs before any engine is built so GroupItemsManager gets the items in menu order.
        setOrderGroupItem();

        // Precedence: selected group items with a currency win, then a promotion with package
        // choices, then an area min spend. For example, extras holding both group items and a
        // promotion produce a GroupItemsManager. If nothing matches, reservationEngine stays null.
        if (groupItems != null && groupCurrency != null) {
            reservationEngine = GroupItemsManager.getInstance(this, groupItems, groupCurrency, placeSummary, visit,
                    promotionSummary, mShowVoucherSuccessPage, isWaiting, selectedAreaSection == null ? null : selectedAreaSection.getId());
            // The selected items fragment is added only on this branch. Later rebuilds of the
            // views add it again through addSelectedGroupsFragment.
            addSelectedGroupsFragment(getSupportFragmentManager());
        } else if (promotionSummary != null && packageUserSelection != null) {
            reservationEngine = PaidPromotionManager.getInstance(this, packageUserSelection, promotionSummary, visit,
                    mShowVoucherSuccessPage, isWaiting, placeSummary, selectedAreaSection == null ? null : selectedAreaSection.getId());
        } else if (isAreaMinSpendScope(reservationResultArea))
            reservationEngine = AreaMinSpendManager.getInstance(this, reservationResultArea, selectedAreaSectionMinSpent, selectedAreaSection, visit,
                    placeSummary, reservationResultElement, isWaiting, promotionSummary, selectedAreaSectionMinSpent,
                    selectedAreaSection == null ? null : selectedAreaSection.getId(), capacityReservationQueryResult.getCovers(),
                    capacityReservationQueryResult, selectedAreaMinSpent);

    }

    /**
     * In Java && binds tighter than ||, so inside the parentheses this reads (AREA scope with at
     * least one min spend option) or (SECTION scope with a chosen section min spend and payment
     * required). The outer test requires min spend info to be present. For example, SECTION scope
     * with payment required but no section min spend chosen returns false.
     */
    private boolean isAreaMinSpendScope(ReservationResultArea reservationResultArea) {

        return reservationResultArea.getMinSpendInfo() != null
                && (reservationResultArea.getMinSpendInfo().getMinSpendScope().equals(MinSpendInfo.MinSpendScope.AREA)
                && reservationResultArea.getMinSpendOptions() != null
                && reservationResultArea.getMinSpendOptions().size() != 0
                ||
                reservationResultArea.getMinSpendInfo().getMinSpendScope().equals(MinSpendInfo.MinSpendScope.SECTION)
                        && selectedAreaSectionMinSpent != null && reservationResultArea.getMinSpendInfo().isPaymentRequired());
    }

    /**
     * Rebuilds groupItems in the order the place menu lists them. Selected items the menu does not
     * list are dropped, and selected items sharing an id collapse to the last one seen. For
     * example, selected {C, A} with menu groups [A, B] and [C] gives {A, C}.
     */
    private void setOrderGroupItem() {


        if (groupItems != null) {
            Set<GroupItem> groups = new LinkedHashSet<>();
            // The map is shared across calls, so clearing it keeps ids from an earlier selection
            // out of this one.
            hashMap.clear();

            for (GroupItem groupItem : groupItems)
                hashMap.put(groupItem.getId(), groupItem);


            // Walking the menu rather than the selection is what fixes the order. The
            // LinkedHashSet keeps that insertion order and ignores a second add of an equal item.
            for (Groups groups1 : placeSummary.getGroupOfItems().getGroups())
                for (GroupItem groupItem : groups1.getItems())
                    if (hashMap.containsKey(groupItem.getId()))
                        groups.add(hashMap.get(groupItem.getId()));

            groupItems = groups;
        }


    }

    /**
     * An existing visit means the user is editing, so only the edit event is sent. A new
     * reservation sends the full details event instead.
     */
    private void cleverTapPageInitEvents() {

        if (visit != null)
            addEditReservationEventToCleverTap();


        if (visit == null) {


            LocalDate localDate = DateTimeUtil.getLocalDate(reservationResultElement.getDate());
            LocalTime localTime = DateTimeUtil.getLocalTime(reservationResultElement.getTime());
            // Covers, time, date, cuisines and weekday come from the chosen slot and the place, so
            // the event describes the slot on screen rather than the one stored on any visit.
            addReservationConfirmationEventToCleverTap(capacityReservationQueryResult.getCovers() + "", localTime.toString(), localDate.toString(), getCuisinesString(), DateTimeUtil.getDayOfWeek(localDate.getDayOfWeek()));

        }


    }

    private void initTitle() {
        // The waiting-list title replaces the normal reservation title; the same flag later
        // relabels the reserve button.
        if (isWaiting)
            ActionbarManager.cutomizeActionbarWithTitle(getSupportActionBar(), getResources().getString(R.string.waiting_list));
        else
            ActionbarManager.cutomizeActionbarWithTitle(getSupportActionBar(), getResources().getString(R.string.reservation));

    }

    /**
     * First step of adding a card: obtain an sdk token tied to this device's FortSdk id, then hand
     * it to addCreditCard_FortInit. A response without a body only hides the progress overlay.
     */
    private void getFortSdkTokenAndAddCredit() {//Gets the fortSdkToken to be used
        showProgress();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        String device_id = FortSdk.getDeviceId(this);
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);

        Call<FortSdkTokenApiResponse> call = service.getFortSdkToken(PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN"), device_id);
        apiCalls.add(call);
        call.enqueue(new Callback<FortSdkTokenApiResponse>() {
            @Override
            public void onResponse(Response<FortSdkTokenApiResponse> response, Retrofit retrofit) {
                hideProgress();
                if (response != null && response.body() != null)
                    addCreditCard_FortInit(response.body().getResult().getSdkToken());
            }

            @Override
            public void onFailure(Throwable t) {
                hideProgress();
                // Failures are sorted into three outcomes. UnknownHost, SocketTimeout, or a
                // SocketException whose message equals the socket_timeout string shows the no
                // connectivity toast. Any other SocketException shows nothing. Every other error
                // shows the generic error toast.
                if (!(t instanceof UnknownHostException)
                        && !(t instanceof SocketTimeoutException)
                        && (!(t instanceof SocketException) || !getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    if (!(t instanceof SocketException)) {
                        Toast.makeText(ReservationConfirmationActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ReservationConfirmationActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Registers a PURCHASE request with the SDK. The SDK's outcome returns through
     * onActivityResult to fortCallback and then to one of the three handlers below. Any exception
     * is printed and swallowed, leaving the user on this screen with no message.
     */
    private void addCreditCard_FortInit(String sdkToken) {
        try {


            FortSdk.getInstance().registerCallback(ReservationConfirmationActivity.this, getAddCCFortRequest(sdkToken),
                    "https://checkout.payfort.com", 5,
                    fortCallback, true, new FortInterfaces.OnTnxProcessed() {
                        @Override
                        public void onCancel(Map<String, String> requestParamsMap, Map<String, String> responseMap) {
                            paymentCancelled();
                        }

                        @Override
                        public void onSuccess(Map<String, String> requestParamsMap, Map<String, String> fortResponseMap) {
                            // Success hands the SDK's response map to creditCardAddSuccess, which
                            // reads the card fields from it.
                            creditCardAddSuccess(fortResponseMap);
                        }

                        @Override
                        public void onFailure(Map<String, String> requestParamsMap, Map<String, String> fortResponseMap) {
                            paymentFailed();
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for pay and reserve. The phone state permission must be granted before the token
     * request. When it is missing the permission flow runs, and auth is called again from
     * onPermissionGranted or after returning from the settings screen in onActivityResult.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void auth() {

        if (!UtilSinglePermission.checkPermissionGranted(mContext, Manifest.permission.READ_PHONE_STATE)) {

            addPermissionUserPhone();
        } else {
            getFortSdkTokenAndAuth();

        }

    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    private void addPermissionUserPhone() {

        PreferenceManager.readPreference(mContext, "PERMISSION_READ_PHONE_STATE");
        // The custom request code set here must equal the one checked in
        // onRequestPermissionsResult, or that result is not recognised.
        new UtilSinglePermission(mContext)
                .setKeySharedPref("PERMISSION_READ_PHONE_STATE")
                .setNameManifestPermission(Manifest.permission.READ_PHONE_STATE)
                .setCustomRequestCode(Constants.PERMISSION_CALLBACK_CONSTANT)
                .setTitleDialog(getString(R.string.text_permission_title_attention))
                .setMessageBodyDialog(getString(R.string.text_permission_pay_fort_phone))
                .addSinglePermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The helper checks this result against the same request code and permission. Passing this
        // as the callback is what makes onPermissionGranted call auth again.
        // PERMISSION_REQUEST_SETTING is the code that onActivityResult watches for after the
        // settings screen.
        new UtilSinglePermission(mContext)
                .setGrantResultsArray(grantResults)
                .setRequestCode(requestCode)
                .setCustomRequestCode(Constants.PERMISSION_CALLBACK_CONSTANT)
                .setNameManifestPermission(Manifest.permission.READ_PHONE_STATE)
                .setTitleDialog(getString(R.string.text_permission_title_attention))
                .setMessageBodyDialog(getString(R.string.text_permission_pay_fort_phone))
                .setPermissionName(getString(R.string.text_phone))
                .setCustomRequestPermissionSetting(Constants.PERMISSION_REQUEST_SETTING)
                .setPermissionCallBack(this)
                .checkOnRequestPermissionsResult();

    }


    /**
     * Same token request as getFortSdkTokenAndAddCredit, with the same failure handling, but the
     * token continues to auth_FortInit so the amount is authorised rather than a card added.
     */
    private void getFortSdkTokenAndAuth() {
        showProgress();//Gets the fortSdkToken to be used
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        String device_id = FortSdk.getDeviceId(this);
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);

        Call<FortSdkTokenApiResponse> call = service.getFortSdkToken(PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN"), device_id);
        apiCalls.add(call);
        call.enqueue(new Callback<FortSdkTokenApiResponse>() {
            @Override
            public void onResponse(Response<FortSdkTokenApiResponse> response, Retrofit retrofit) {
                hideProgress();
                if (response != null && response.body() != null)
                    auth_FortInit(response.body().getResult().getSdkToken());
            }

            @Override
            public void onFailure(Throwable t) {
                hideProgress();
                if (!(t instanceof UnknownHostException)
                        && !(t instanceof SocketTimeoutException)
                        && (!(t instanceof SocketException) || !getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    if (!(t instanceof SocketException)) {
                        Toast.makeText(ReservationConfirmationActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ReservationConfirmationActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Registers an AUTHORIZATION request. Cancelling does nothing; the progress overlay was
     * already hidden when the token arrived, so the user stays on the form.
     */
    private void auth_FortInit(String sdkToken) {

        try {

            FortSdk.getInstance().registerCallback(ReservationConfirmationActivity.this,
                    getAuthFortRequest(sdkToken), "https://checkout.payfort.com", 5,
                    fortCallback, true, new FortInterfaces.OnTnxProcessed() {
                        @Override
                        public void onCancel(Map<String, String> requestParamsMap, Map<String, String> responseMap) {
                        }

                        @Override
                        public void onSuccess(Map<String, String> requestParamsMap, Map<String, String> fortResponseMap) {
                            // The engine keeps the SDK response for its own reserve or edit
                            // request.
                            if (reservationEngine != null)
                                reservationEngine.saveAuthData(fortResponseMap);

                            // Only when no card was stored beforehand are the returned card
                            // details saved. That save runs without the overlay and in the
                            // background, so continueToReserve starts without waiting for it.
                            if (!alreadyHaveCard) {
                                String merchantRef = fortResponseMap.get("merchant_reference");
                                String creditInfo = fortResponseMap.get("card_number");
                                String expiryDate = fortResponseMap.get("expiry_date");
                                savePaymentTokenInfo(merchantRef, creditInfo, false, expiryDate);
                                alreadyHaveCard = false;
                            }
                            continueToReserve();
                        }

                        @Override
                        public void onFailure(Map<String, String> requestParamsMap, Map<String, String> fortResponseMap) {
                            paymentFailed();
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * paymentSucceeded updates the payment fragment and rebinds the reserve button first. The card
     * details are then saved with the overlay shown until the save call returns.
     */
    private void creditCardAddSuccess(Map<String, String> fortResponseMap) {
        paymentSucceeded();
        String merchantRef = fortResponseMap.get("merchant_reference");
        String creditInfo = fortResponseMap.get("card_number");
        String expiryDate = fortResponseMap.get("expiry_date");

        savePaymentTokenInfo(merchantRef, creditInfo, true, expiryDate);
    }


    /**
     * showProgress controls both showing and hiding the overlay, so the two always pair. The
     * amount sent comes from reservationResultElement even when an engine exists.
     */
    private void savePaymentTokenInfo(final String merchantRef, String creditInfo, final boolean showProgress, String ccExpDate) {
        if (showProgress)
            showProgress();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);

        Call<ApiResponse> call = service.savePaymentToken(PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN"),
                merchantRef, creditInfo, reservationResultElement.getAuthPaymentAmount() + "", ccExpDate);
        apiCalls.add(call);

        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Response<ApiResponse> response, Retrofit retrofit) {

                if (showProgress)
                    hideProgress();
            }

            @Override
            public void onFailure(Throwable t) {

                if (showProgress)
                    hideProgress();

                if (!(t instanceof UnknownHostException)
                        && !(t instanceof SocketTimeoutException)
                        && (!(t instanceof SocketException) || !getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    if (!(t instanceof SocketException)) {
                        Toast.makeText(ReservationConfirmationActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ReservationConfirmationActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * PURCHASE request used when adding a card. The merchant reference is System.nanoTime, so each
     * request made on the device gets a new value. With an engine the engine's auth amount and
     * currency are used; without one the slot's auth amount and payment currency are used.
     */
    private FortRequest getAddCCFortRequest(String sdkToken) {
        FortRequest fortRequest = new FortRequest();
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("command", "PURCHASE");
        requestMap.put("merchant_reference", System.nanoTime() + "");

        if (reservationEngine != null) {
            requestMap.put("amount", reservationEngine.getAuthPaymentAmount() + "");
            requestMap.put("currency", reservationEngine.getCurrency());

        } else {
            requestMap.put("amount", reservationResultElement.getAuthPaymentAmount() + "");
            requestMap.put("currency", reservationResultElement.getPaymentCurrency());
        }

        requestMap.put("language", "en");
        requestMap.put("token_name", PreferenceManager.readPreference(this, "PREF_USER_ID"));
        requestMap.put("customer_email", PreferenceManager.readPreference(this, "RO_PREF_LOGGED_IN_EMAIL"));
        requestMap.put("sdk_token", sdkToken);

        fortRequest.setRequestMap(requestMap);
        // With the response page turned off, the SDK screen returns straight to the callbacks and
        // this activity shows the outcome.
        fortRequest.setShowResponsePage(false);
        return fortRequest;
    }

    /**
     * AUTHORIZATION request for pay and reserve. It differs from getAddCCFortRequest in the
     * command and the amount: the engine's items paid amount, or the slot's payment amount when
     * there is no engine.
     */
    private FortRequest getAuthFortRequest(String sdkToken) {
        FortRequest fortRequest = new FortRequest();
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("command", "AUTHORIZATION");
        requestMap.put("merchant_reference", System.nanoTime() + "");

        if (reservationEngine != null) {
            requestMap.put("amount", String.valueOf(reservationEngine.getItemsPaidAmount()));
            requestMap.put("currency", reservationEngine.getCurrency());

        } else {
            requestMap.put("amount", reservationResultElement.getPaymentAmount() + "");
            requestMap.put("currency", reservationResultElement.getPaymentCurrency());
        }

        requestMap.put("language", "en");
        requestMap.put("token_name", PreferenceManager.readPreference(this, "PREF_USER_ID"));
        requestMap.put("customer_email", PreferenceManager.readPreference(this, "RO_PREF_LOGGED_IN_EMAIL"));
        requestMap.put("sdk_token", sdkToken);

        fortRequest.setRequestMap(requestMap);
        fortRequest.setShowResponsePage(false);
        return fortRequest;
    }

    private void reservationConfirmEventToFacebook() {

        Bundle parameters = new Bundle();
        // The place id is sent as the content id, so the event can be matched to the restaurant.
        parameters.putString("content_id", placeSummary.getPlaceId() + "");
        parameters.putString("content_type", "product");

        FacebookEventManager.logEvent(this, "fb_mobile_add_to_cart", parameters);
    }

    private void addEditReservationEventToCleverTap() {
        HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
        prodViewedAction.put("restaurant name", placeSummary.getName());
        prodViewedAction.put("city_id", PreferenceManager.readPreference(this, "PREF_SELECTED_CITY_ID"));
        CleverTapManager.pushEvent(this, prodViewedAction, "reservation edited");
    }


    // Gets called when the keyboard is visible from the super class
    @Override
    protected void onShowKeyboard(int keyboardHeight) {

        if (specialRequestsEditTextHieght != 0)
            scrollView.smoothScrollTo(0, UIUtils.dpToPx(this, 220));

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // Gets called when the keyboard is hidden from the super class
    @Override
    protected void onHideKeyboard() {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // An empty auth token means nobody is logged in, so no refresh is attempted even if the
        // expiry check would report an expired token.
        if (!PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN").equals("") && Validator.isExpiredToken(this)) {
            reLoginUsingDurableToken();
        }

        GoogleAnalyticsManager.sendScreenView(this, mTracker, "Confirm Reservation");
        AdjustManager.addEvent("Confirm Reservation");
    }


    /**
     * Exchanges the durable token for a fresh session. A successful body stores the new user data,
     * while an unsuccessful or missing body logs the user out by clearing the stored preferences.
     */
    private void reLoginUsingDurableToken() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);

        Call<ConnectApiResponse> call = service.reLoginUsingDurableToken(PreferenceManager.readPreference(this, "RO_PREF_DURABLE_TOKEN"));

        apiCalls.add(call);
        call.enqueue(new Callback<ConnectApiResponse>() {
            @Override
            public void onResponse(Response<ConnectApiResponse> response, Retrofit retrofit) {

                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        LoginManager.storeUserData(ReservationConfirmationActivity.this, response.body());
                    } else {
                        PreferenceManager.clearLoggedInUserPreferences(ReservationConfirmationActivity.this);
                    }

                } else {
                    PreferenceManager.clearLoggedInUserPreferences(ReservationConfirmationActivity.this);

                }
            }

            @Override
            public void onFailure(Throwable t) {
                System.out.println("trace   " + t.toString());
                // UnknownHost, SocketTimeout and Socket exceptions are all IOExceptions, so
                // network trouble keeps the user logged in. Only other errors clear the stored
                // login.
                if (!(t instanceof java.io.IOException))
                    PreferenceManager.clearLoggedInUserPreferences(ReservationConfirmationActivity.this);
                if (!(t instanceof UnknownHostException)
                        && !(t instanceof SocketTimeoutException)
                        && (!(t instanceof SocketException) || !getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    if (!(t instanceof SocketException)) {
                        Toast.makeText(ReservationConfirmationActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ReservationConfirmationActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                }

            }
        });
    }


    /**
     * Restores an edited visit's choices from its comments. A SMOKING comment reading "smoking" in
     * any case checks the smoking button, and any other text checks non-smoking. A COMMENT fills
     * the special requests field. When a code repeats, the later comment wins. Checking a button
     * also fires the group listener, which updates statusSmokingArea.
     */
    private void geVisitComments() {

        for (VisitComment vComment : visit.getComments()) {
            if (vComment.getCommentCode() != null) {
                if (vComment.getCommentCode().equalsIgnoreCase("SMOKING")) {
                    if (vComment.getComment().equalsIgnoreCase("smoking")) {
                        radioSmoking.setChecked(true);
                    } else {
                        radioNonSmoking.setChecked(true);
                    }
                } else if (vComment.getCommentCode().equalsIgnoreCase("COMMENT")) {
                    specialRequestsEditText.setText(vComment.getComment());

                }
            }
        }

    }

    /**
     * Also called again by refreshPromotionView, onSelectGroupItemQuantity and
     * updateSelectedGroupItems. Each call adds the header and promotion fragments again,
     * re-registers listeners, rewrites the smoking choice and special requests from the visit or
     * the extras, and repeats the payment check.
     */
    private void initializeViews() {

        addHeaderFragment();
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        mLoadingView = (ProgressBar) findViewById(R.id.mLoadingView);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        radioSmokingAreaGroup = (RadioGroup) findViewById(R.id.smokingArea);
        radioSmoking = (RadioButton) findViewById(R.id.radio_smoking);
        radioNonSmoking = (RadioButton) findViewById(R.id.radio_non_smoking);
        setTextReserveNow = (TextView) findViewById(R.id.reserve_now_txt);
        setTextExtraPoints = (TextView) findViewById(R.id.tv_show_extra_points);
        loyalty24NoteView = (LinearLayout) findViewById(R.id.loyalty_24_note_view);
        TextView text24Note = (TextView) findViewById(R.id.loyalty_24_note_text);
        TextView txtRestaurantName = (TextView) findViewById(R.id.txtRestaurantName);
        specialRequestsEditText = (EditText) findViewById(R.id.specialRequestsEditText);
        radioSmoking.setOnTouchListener(radioButtonOnTouchListener);
        radioNonSmoking.setOnTouchListener(radioButtonOnTouchListener);

        loyalty24NoteView.setVisibility(View.GONE);
        text24Note.setText("To redeem your points, reservation must be made 24h prior the preferred time.");
        txtRestaurantName.setText(!TextUtils.isEmpty(placeSummary.getName()) ? placeSummary.getName() : "");

        // The smoking choice is shown only for places that offer a smoking area;
        // initVisitCommentsAndSmoking applies the same rule again.
        if (!placeSummary.getSmoking())
            radioSmokingAreaGroup.setVisibility(View.GONE);

        specialRequestsEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stores the field's bottom on every touch; returning false lets the field handle
                // the touch as usual.
                specialRequestsEditTextHieght = v.getBottom();

                return false;
            }
        });

        initializePromotionsViews();
        initializeAreaViews();

        // Only the area min-spend engine supplies its own area view, returned as the fragment
        // shown at confirmation.
        if (reservationEngine != null && reservationEngine instanceof AreaMinSpendManager)
            areaAtConfirmationFragment = (AreaAtConfirmationFragment) reservationEngine.addRelatedViews();


        // This listener is registered before initVisitCommentsAndSmoking runs, so restored choices
        // also set statusSmokingArea. The child index decides the value, which makes the order of
        // the two buttons in the layout significant.
        radioSmokingAreaGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                clearEditTextFocus();
                View radioButton = radioSmokingAreaGroup.findViewById(checkedId);
                int index = radioSmokingAreaGroup.indexOfChild(radioButton);
                // After clearCheck the id is -1, findViewById returns null and indexOfChild gives
                // -1, so neither case runs and statusSmokingArea is left unchanged here.
                switch (index) {
                    case 0: // first button
                        statusSmokingArea = "true";
                        break;
                    case 1: // second button
                        statusSmokingArea = "false";
                        break;
                }
            }
        });

        initializeUserInfoViews();
        initRestaurantDisclaimer();
        initVisitCommentsAndSmoking(radioSmokingAreaGroup);
        if (isWaiting)
            setTextReserveNow.setText(getResources().getString(R.string.add_me_to_waiting_list));

        // Runs after the engine-related views are set up, because every payment test reads
        // reservationEngine.
        showPaymentFragmentIfRequiresPayment();
        initPromoCodeView();
    }

    private void initPromoCodeView() {
        final TextInputLayout promoCodeView = (TextInputLayout) findViewById(R.id.input_layout_promo_code);
        final EditText promoCodeEditText = (EditText) findViewById(R.id.promoCodeEditText);

        // Only places that accept coupons make the promo field visible; this method never hides
        // it.
        if (placeSummary.isAcceptCoupon())
            promoCodeView.setVisibility(View.VISIBLE);

        // An edited visit's coupon is shown and also pushed to the engine, so the engine has it
        // even if the user never touches the field.
        if (visit != null && !TextUtils.isEmpty(visit.getCoupon())) {
            promoCodeEditText.setText(visit.getCoupon());
            if (reservationEngine != null)
                reservationEngine.setCoupon(visit.getCoupon());
        }

        promoCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-blank text is pushed to the engine, while whitespace-only text is wiped from
                // the field. The engine keeps the last non-blank coupon; getCoupon, used by this
                // activity's own requests, reads the field directly.
                if (!s.toString().trim().isEmpty()) {
                    if (reservationEngine != null)
                        reservationEngine.setCoupon(s.toString());
                } else {
                    promoCodeEditText.getText().clear();
                }
            }
        });
    }

    /**
     * Called when the smoking choice changes, so neither text field keeps focus after that tap.
     */
    private void clearEditTextFocus() {
        EditText promoCodeEditText = (EditText) findViewById(R.id.promoCodeEditText);
        EditText specialRequestsEditText = (EditText) findViewById(R.id.specialRequestsEditText);

        promoCodeEditText.clearFocus();
        specialRequestsEditText.clearFocus();
    }

    private void showPaymentFragmentIfRequiresPayment() {
        // Removes any payment fragment from an earlier pass first, because this method runs again
        // after area, min-spend and view rebuild changes.
        removePaymentFragmentFragment(getSupportFragmentManager());
        // Only get credit card is added if payment is needed in case of guaranteed
        if (isGuaranteedPaymentRequired() || isPromotionPaymentRequired() || isGroupOfItemsPaymentRequired() || isAreasMinSpendPaymentRequired())
            getCCToken();
        else
            initializeReserveButton();
    }

    /**
     * An edited visit with a loyalty voucher is sent only if the chosen slot equals the original
     * arrival or passes DateTimeUtil.isPrior24Hrs against the visit's creation time; otherwise the
     * redeem warning dialog appears. Visits without a voucher, and new reservations, go straight
     * to reserveBtnClicked.
     */
    private void reserveClicked() {
        if (visit != null) {
            String voucherId = "";
            for (VisitComment comment : visit.getComments()) {
                if ("LOYALTY_VOUCHER_ID".equalsIgnoreCase(comment.getCommentCode())) {
                    voucherId = comment.getComment();
                    break;
                }
            }
            if (!voucherId.equals("")) {
                String selectedTime = DateTimeUtil.getTime(reservationResultElement.getTime());
                String selectedDate = DateTimeUtil.getLocalDate(reservationResultElement.getDate()).toString(DateTimeUtil.dateApiFormat);
                if (DateTimeUtil.isEqual(selectedTime, selectedDate, CityManager.getSelectedCity().getDateTimeZone(), DateTimeUtil.getDateTime(visit.getArrival()))
                        || DateTimeUtil.isPrior24Hrs(selectedTime, selectedDate, CityManager.getSelectedCity().getDateTimeZone(), DateTimeUtil.getDateTime(visit.getCreateTimestamp())))
                    reserveBtnClicked();
                else showRedeemWarningDialog();
            } else reserveBtnClicked();
        } else reserveBtnClicked();
        // The keyboard is hidden on every path, including when the warning dialog opens.
        UIUtils.hideVirtualKeyboard(this);
    }

    /**
     * Plain reserve button used for places without guarantees and after a card is in place. The
     * colour marks waiting-list mode. A button that is not activated, meaning the disclaimer has
     * not been accepted, only shows a terms reminder.
     */
    private void reserveClickWithoutLoyaltyOptions() {
        final LinearLayout reserveBtn = (LinearLayout) findViewById(R.id.reserveBtn);
        TextView reserve_now_txt = (TextView) findViewById(R.id.reserve_now_txt);
        if (isWaiting) {
            reserve_now_txt.setText(getResources().getString(R.string.add_me_to_waiting_list));
            reserveBtn.setBackgroundResource(R.color.yellow_text_color);
        } else {
            reserve_now_txt.setText(getResources().getString(R.string.reserve_now_btn));
            reserveBtn.setBackgroundResource(R.color.dark_red);
        }

        reserveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (!v.isActivated())
                    Toast.makeText(mContext, getString(R.string.text_note_terms_conditions), Toast.LENGTH_SHORT).show();
                else reserveClicked();
            }
        });
    }


    private boolean checkIfUserChangeAreaWithoutMinSpend() {

        if (visit != null && visit.isCaptured() && (visit.getSelectedSection() != null || visit.getMinSpendVisitResponse() != null)) {
            if (visit.getPaymentHistory() != null && !TextUtils.isEmpty(visit.getPaymentHistory().getRefundAmount()))
                showAlertDialogIfNoMinSpendWithArea(R.string.text_change_area_with_refund);
            else
                showAlertDialogIfNoMinSpendWithArea(R.string.text_change_area_with_no_refund);
            return true;
        } else return false;

    }

    private void showAlertDialogIfNoMinSpendWithArea(int textMessage) {

        new AlertDialog.Builder(mContext)
                .setMessage(textMessage)
                .setPositiveButton(R.string.text_proceed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        reserveClicked();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                }).show();
    }

    /**
     * Starts the loyalty lookup that fills the points and redemption views, then binds a reserve
     * handler with the same activation gate and voucher timing rule as reserveClicked.
     */
    private void reserveClickWithLoyaltyOptions() {
        initializeLoyaltyView();

        final LinearLayout reserveBtn = (LinearLayout) findViewById(R.id.reserveBtn);
        TextView setTextExtraPoints = (TextView) findViewById(R.id.tv_show_extra_points);
        setTextExtraPoints.setVisibility(View.VISIBLE);
        if (isWaiting)
            reserveBtn.setBackgroundResource(R.color.yellow_text_color);

        reserveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                if (!v.isActivated())
                    Toast.makeText(mContext, getString(R.string.text_note_terms_conditions), Toast.LENGTH_SHORT).show();
                else {
                    if (visit != null) {
                        String voucherId = "";
                        for (VisitComment comment : visit.getComments()) {
                            if ("LOYALTY_VOUCHER_ID".equalsIgnoreCase(comment.getCommentCode())) {
                                voucherId = comment.getComment();
                                break;
                            }
                        }
                        if (!voucherId.equals("")) {
                            String selectedTime = DateTimeUtil.getTime(reservationResultElement.getTime());
                            String selectedDate = DateTimeUtil.getLocalDate(reservationResultElement.getDate()).toString(DateTimeUtil.dateApiFormat);
                            if (DateTimeUtil.isEqual(selectedTime, selectedDate, CityManager.getSelectedCity().getDateTimeZone(), DateTimeUtil.getDateTime(visit.getArrival()))
                                    || DateTimeUtil.isPrior24Hrs(selectedTime, selectedDate, CityManager.getSelectedCity().getDateTimeZone(),
                                    DateTimeUtil.getDateTime(visit.getCreateTimestamp())))
                                reserveBtnClicked();

                            else showRedeemWarningDialog();
                        } else reserveBtnClicked();
                    } else reserveBtnClicked();
                    UIUtils.hideVirtualKeyboard(ReservationConfirmationActivity.this);
                }
            }
        });
    }

    /**
     * Decides which handler the reserve button gets. A non-guaranteed place always gets the plain
     * button. Any promotion, group or area payment gets pay and reserve. A guaranteed payment gets
     * the plain button if a card is stored, otherwise the add card button. With no payment at all
     * the loyalty button is used.
     */
    private void initializeReserveButton() {
        if (placeSummary.isNoneGurenteed()) {
            reserveClickWithoutLoyaltyOptions();
        } else if (!isPromotionPaymentRequired() && !isGroupOfItemsPaymentRequired() && !isAreasMinSpendPaymentRequired()) {
            if (alreadyHaveCard && isGuaranteedPaymentRequired())
                reserveClickWithoutLoyaltyOptions();

            else {
                if (isGuaranteedPaymentRequired()) reserveBtnIsAddCreditBtn();
                else reserveClickWithLoyaltyOptions();

                // The label is reset here because an earlier pass may have left the add card or
                // pay and reserve text on the button.
                TextView setTextReserveNow = (TextView) findViewById(R.id.reserve_now_txt);
                setTextReserveNow.setText(getResources().getString(R.string.reserve_now_btn));
            }
        } else reserveBtnIsPayAndReserveBtn();

    }

    /**
     * True when the slot needs a guarantee or is already paid, and no engine-driven payment
     * applies. An engine payment therefore always takes precedence over the guarantee.
     */
    private boolean isGuaranteedPaymentRequired() {

        return (AvailabilityStatusManager.isGuaranteedPaymentRequired(this, reservationResultElement)
                || AvailabilityStatusManager.isPaymentPaid(reservationResultElement))
                && !isPromotionPaymentRequired() && !isGroupOfItemsPaymentRequired() && !isAreasMinSpendPaymentRequired();
    }

    /**
     * Requires both the availability rules and an engine of the paid promotion type that wants the
     * payment fragment; a promotion with no such engine counts as not requiring payment.
     */
    private boolean isPromotionPaymentRequired() {
        return AvailabilityStatusManager.isPromotionPaymentRequired(this, promotionSummary)
                && reservationEngine != null && reservationEngine instanceof PaidPromotionManager
                && reservationEngine.showPaymentFragment();
    }

    private boolean isGroupOfItemsPaymentRequired() {
        return reservationEngine != null && reservationEngine instanceof GroupItemsManager
                && reservationEngine.showPaymentFragment();
    }

    private boolean isAreasMinSpendPaymentRequired() {
        return reservationEngine != null && reservationEngine instanceof AreaMinSpendManager
                && reservationEngine.showPaymentFragment();

    }


    /**
     * Fetches the stored card and always ends in initializeReserveButton once a response arrives.
     * The payment fragment gets the card info only when its last four digits are non-empty; an
     * empty value, a missing result or a missing body all add the fragment with no card.
     */
    private void getCCToken() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);

        Call<CCInfoApiResponse> call = service.getCCToken(PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN"));
        apiCalls.add(call);

        call.enqueue(new Callback<CCInfoApiResponse>() {
            @Override
            public void onResponse(Response<CCInfoApiResponse> response, Retrofit retrofit) {

                if (response.body() != null) {
                    if (response.body().getResult() != null) {

                        if (!response.body().getResult().getLast4().equals("")) {
                            alreadyHaveCard = true;
                            paymentFragment = ApplicationFragmentManager.addReservationPaymentFragment(getSupportFragmentManager(),
                                    R.id.paymentContainer, reservationResultElement, response.body().getResult(),
                                    placeSummary, visit, promotionSummary, reservationEngine);
                        } else {
                            paymentFragment = ApplicationFragmentManager.addReservationPaymentFragment(getSupportFragmentManager(),
                                    R.id.paymentContainer, reservationResultElement, null, placeSummary, visit, promotionSummary, reservationEngine);
                        }

                    } else {
                        paymentFragment = ApplicationFragmentManager.addReservationPaymentFragment(getSupportFragmentManager(),
                                R.id.paymentContainer, reservationResultElement, null, placeSummary, visit, promotionSummary, reservationEngine);
                    }
                } else {
                    paymentFragment = ApplicationFragmentManager.addReservationPaymentFragment(getSupportFragmentManager(),
                            R.id.paymentContainer, reservationResultElement, null, placeSummary, visit, promotionSummary, reservationEngine);
                }
                // check if dispaly reserve button or add cc button
                initializeReserveButton();
            }

            @Override
            public void onFailure(Throwable t) {
                // Same split as the token calls, except that a SocketException is silent only when
                // its message equals the socket_closed string; any other SocketException shows the
                // generic error.
                if (!(t instanceof UnknownHostException)
                        && !(t instanceof SocketTimeoutException)
                        && (!(t instanceof SocketException) || !getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    if (!(t instanceof SocketException) || !getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
                        Toast.makeText(ReservationConfirmationActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ReservationConfirmationActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                }

                UIUtils.hideVirtualKeyboard(ReservationConfirmationActivity.this);
            }
        });
    }

    /**
     * Turns the reserve button into an add card button. There is no activation check here, so a
     * card can be added before the disclaimer is accepted.
     */
    private void reserveBtnIsAddCreditBtn() {
        LinearLayout reserveBtn = (LinearLayout) findViewById(R.id.reserveBtn);
        TextView setTextReserveNow = (TextView) findViewById(R.id.reserve_now_txt);
        setTextReserveNow.setText(getResources().getString(R.string.payment_please_add_credit_card));

        reserveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addCreditCard();
            }
        });
    }

    /**
     * Pay and reserve hides the extra points, redemption and 24 hour note views. The click runs
     * auth only once the disclaimer gate has activated the button.
     */
    private void reserveBtnIsPayAndReserveBtn() {
        LinearLayout reserveBtn = (LinearLayout) findViewById(R.id.reserveBtn);
        TextView setTextReserveNow = (TextView) findViewById(R.id.reserve_now_txt);
        findViewById(R.id.tv_show_extra_points).setVisibility(View.GONE);
        findViewById(R.id.rLayoutRedemption).setVisibility(View.GONE);

        loyalty24NoteView.setVisibility(View.GONE);
        setTextReserveNow.setText(getResources().getString(R.string.pay_and_reserve));

        reserveBtn.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onClick(View v) {
                if (!v.isActivated())
                    Toast.makeText(mContext, getString(R.string.text_note_terms_conditions), Toast.LENGTH_SHORT).show();
                else auth();
            }
        });
    }

    /**
     * For a new reservation, the previous screen's choices are restored only when both smoking and
     * specialRequests were passed. An empty smoking value leaves both options unchecked.
     */
    private void initVisitCommentsAndSmoking(RadioGroup smokingArea) {
        if (!placeSummary.getSmoking())
            smokingArea.setVisibility(View.GONE);

        // A visit's stored comments take priority over the values passed from the previous screen.
        if (visit != null) {
            geVisitComments();

        } else if (smoking != null && specialRequests != null) {
            if (smoking.equals("true")) radioSmoking.setChecked(true);
            else if (smoking.equals("false")) radioNonSmoking.setChecked(true);
            specialRequestsEditText.setText(specialRequests);
        }

    }

    /**
     * The activated state of the reserve button carries the disclaimer rule: every reserve handler
     * checks isActivated before acting.
     */
    private void initRestaurantDisclaimer() {

        // update reserve button in disclaimer
        if (placeSummary.isDisclaimerRequired()) {
            final LinearLayout acceptDisclaimer = (LinearLayout) findViewById(R.id.acceptDisclaimer);
            final TextView acceptDisclaimerTxt = (TextView) findViewById(R.id.acceptDisclaimerTxt);
            final CheckBox acceptedCheckBox = (CheckBox) findViewById(R.id.acceptedCheckBox);
            final LinearLayout reserveBtn = (LinearLayout) findViewById(R.id.reserveBtn);
            // With a required disclaimer the button starts inactive, and only the checkbox
            // listener can activate it.
            reserveBtn.setActivated(false);
            acceptedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) reserveBtn.setActivated(true);
                    else {
                        reserveBtn.setActivated(false);
                    }
                }
            });
            acceptDisclaimer.setVisibility(View.VISIBLE);
            acceptDisclaimerTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRestaurantDisclaimerDialog();
                }
            });
        } else {
            ((LinearLayout) findViewById(R.id.reserveBtn)).setActivated(true);
            TextView disclaimerTxt = (TextView) findViewById(R.id.paymentMsgTxt);
            disclaimerTxt.setVisibility(View.VISIBLE);
            // Without a required disclaimer the button is active at once and the place's
            // disclaimer is shown as an inline note instead.
            disclaimerTxt.setText(Html.fromHtml("Restaurant Note: <br><br>" + placeSummary.getDisclaimer()));
        }
    }

    // method to add custom redemption
    private void addCustomRedemption(LoyaltyInfo loyaltyInfo) {
        if (loyaltyInfo != null) {
            CustomLayout mCustomLayoutRedemption = (CustomLayout) findViewById(R.id.rLayoutRedemption);
            // Views are removed first so a repeated loyalty response does not stack a second
            // redemption block.
            mCustomLayoutRedemption.removeAllViews();
            mCustomLayoutRedemption.setVisibility(View.VISIBLE);
            LinearLayout layoutRow;
            layoutRow = new LinearLayout(this);
            layoutRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            View view = getLayoutInflater().inflate(R.layout.layout_custom_redemotion, null);
            TextView mSetPoints = (TextView) view.findViewById(R.id.tv_redeem_option_value);
            final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group_redeem);
            radioGroup.setVisibility(View.VISIBLE);

            // The available points are shown in bold between two string resources; the radio
            // buttons come from the redemption options.
            String strSetPoints = loyaltyInfo.getAvailablePoints().getValue();
            final int size = loyaltyInfo.getRedemptionOptions().size();
            addRadioButtons(radioGroup, loyaltyInfo, size);
            String textSetPoints = getResources().getString(R.string.reservation_redeem_point_part1) + " <b>" + strSetPoints + "</b> " + getResources().getString(R.string.reservation_redeem_point_part2);
            mSetPoints.setText(Html.fromHtml(textSetPoints));
            mSetPoints.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            layoutRow.addView(view);
            mCustomLayoutRedemption.addView(layoutRow);
        }
    }

    //method to add radio buttons in radio group
    public void addRadioButtons(final RadioGroup radioGroup, LoyaltyInfo loyaltyInfo,
                                int pos) {
        // Lays the options out in two columns of ceil(pos / 2) rows, filled column by column. For
        // example, with 5 options each column has 3 rows: the first column takes options 0, 1 and
        // 2 with ids 0, 2 and 4, and the second takes options 3 and 4 with ids 1 and 3.
        float getNumberCountRow = pos/2f;
        double numberOfRow = Math.ceil(getNumberCountRow);
        int loopNumber = 0;
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout parentLayout = new LinearLayout(this);
        parentLayout.setOrientation(LinearLayout.HORIZONTAL);
        parentLayout.setLayoutParams(lp3);
        for (int i = 0; i < 2; i++) {

            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            LinearLayout linearLayoutGroup = new LinearLayout(this);
            linearLayoutGroup.setOrientation(LinearLayout.VERTICAL);
            linearLayoutGroup.setLayoutParams(lp2);

            for (int row = 0; row < numberOfRow; row++) {
                // Stops filling once every option is placed, so the last column may be shorter.
                if (loopNumber >= pos)
                    break;

                RadioButton radioButton = getRadioButton(loyaltyInfo, loopNumber, row, i);

                // A RadioGroup only keeps its direct RadioButton children exclusive, and these
                // buttons sit inside nested LinearLayouts, so this listener does that job by hand.
                // When a button is checked it walks the grid, keeps the matching id checked,
                // unchecks all others and stores the point value from the tag.
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            int id = buttonView.getId();
                            // findViewById on a view with its own id returns that view, so rb is
                            // the button that was just checked.
                            RadioButton rb = (RadioButton) buttonView.findViewById(id);
                            LinearLayout hLinearLayout = (LinearLayout) radioGroup.getChildAt(0);
                            for (int i = 0; i < hLinearLayout.getChildCount(); i++) {

                                LinearLayout vLinearLayout = (LinearLayout) hLinearLayout.getChildAt(i);
                                for (int y = 0; y < vLinearLayout.getChildCount(); y++) {
                                    RadioButton myRadioBtn = (RadioButton) vLinearLayout.getChildAt(y);
                                    if (rb.getId() == myRadioBtn.getId()) {
                                        myRadioBtn.setChecked(true);
                                        mSetPointRedemptionAmount = rb.getTag().toString();

                                    } else
                                        myRadioBtn.setChecked(false);

                                }
                            }
                        }
                    }
                });
                linearLayoutGroup.addView(radioButton);
                // a zero-point option ends the column
                if (loyaltyInfo.getRedemptionOptions().get(loopNumber).getValue().equalsIgnoreCase("0")) {
                    radioButton.setText("  Not this time");
                    break;
                }
                loopNumber++;
            }

            parentLayout.addView(linearLayoutGroup);

        }
        radioGroup.addView(parentLayout);
    }

    @NonNull
    private RadioButton getRadioButton(LoyaltyInfo loyaltyInfo, int pos, int row, int i) {
        RadioButton radioButton = new RadioButton(this);
        radioButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Drawable iconRadioButton = ContextCompat.getDrawable(mContext, R.drawable.back_radio_redeem);
        radioButton.setPadding(UIUtils.dpToPx(this, 2), UIUtils.dpToPx(this, 8), UIUtils.dpToPx(this, 35),
                UIUtils.dpToPx(this, 11));
        radioButton.setButtonDrawable(iconRadioButton);
        // row * 2 + i numbers the grid row by row, giving each button a distinct id that the
        // selection walk compares.
        radioButton.setId(row * 2 + i);
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        // The label shows the points and their converted value; the tag keeps only the raw point
        // value, which is what gets sent.
        radioButton.setText("  " +getLoyaltyInfoValue(loyaltyInfo, pos));
        radioButton.setTag(getLoyaltyValueOnly(loyaltyInfo, pos));

        return radioButton;
    }

    /**
     * Builds value(currencyconverted) with no spaces. For example, value "500", currency "X" and
     * converted value "10" give "500(X10)".
     */
    private String getLoyaltyInfoValue(LoyaltyInfo loyaltyInfo, int pos) {
        String strValue = loyaltyInfo.getRedemptionOptions().get(pos).getValue();
        String strCurrency = loyaltyInfo.getRedemptionOptions().get(pos).getCurrency();
        String strUnit = loyaltyInfo.getRedemptionOptions().get(pos).getConvertedValue();
        return strValue + "(" + strCurrency + strUnit + ")";
    }

    private String getLoyaltyValueOnly(LoyaltyInfo loyaltyInfo, int pos) {

        return loyaltyInfo.getRedemptionOptions().get(pos).getValue();
    }

    private void getLoyaltyInfo() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<LoyaltyInfoApiResponse> call = service.getLoyaltyInfo(PreferenceManager.readPreference(mContext, "RO_PREF_AUTH_TOKEN"),
                CityManager.getSelectedCity().getCountryId() + "",
                PreferenceManager.readPreference(mContext, "PREF_SELECTED_CITY_ID"));
        apiCalls.add(call);

        call.enqueue(new Callback<LoyaltyInfoApiResponse>() {
            @Override
            public void onResponse(Response<LoyaltyInfoApiResponse> response, Retrofit retrofit) {
                // Date and time are put in API format so DateTimeUtil.isPrior24Hrs can compare
                // them in the selected city's time zone.
                String date = DateTimeUtil.getLocalDate(reservationResultElement.getDate()).toString(DateTimeUtil.dateApiFormat);
                String time = DateTimeUtil.getLocalTime(reservationResultElement.getTime()).toString(DateTimeUtil.timeApiFormat);
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        // The points this reservation earns are shown whenever the call succeeds,
                        // even if redemption is not offered.
                        String setReservationsEarnedPoints = " + " + LoyaltyManager.getSingleReservationsPoints(mContext, placesInitApiResponse);
                        setTextExtraPoints.setText(setReservationsEarnedPoints);
                        // Redemption needs the place to allow it and at least one option. A new
                        // reservation gets the options only if the slot is at least 24 hours away
                        // by isPrior24Hrs, and otherwise gets the 24 hour note. An edit goes
                        // through the voucher checks.
                        if (placeSummary.isLoyaltyRedemptionEnabled() && response.body().getResult().getRedemptionOptions().size() > 0) {
                            if (visit == null) {
                                setTextExtraPoints.setVisibility(View.VISIBLE);
                                if (DateTimeUtil.isPrior24Hrs(time, date, CityManager.getSelectedCity().getDateTimeZone()))
                                    addCustomRedemption(response.body().getResult());
                                else loyalty24NoteView.setVisibility(View.VISIBLE);
                            } else editReservationCheckVoucher(response, date, time);
                        }

                    }
                }
            }


            @Override
            public void onFailure(Throwable t) {
                // Loyalty failures are only logged; the screen carries on without points or
                // redemption.
                if (!(t instanceof UnknownHostException)
                        && !(t instanceof SocketTimeoutException)
                        && (!(t instanceof SocketException) || !getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    if (t instanceof SocketException)
                        Log.i("SocketException", getResources().getString(R.string.error_occured));
                    else Log.i("SocketException", getResources().getString(R.string.error_occured));
                } else Log.i("error get redemption", getResources().getString(R.string.no_connectivity));
            }
        });
    }

    /**
     * Offers redemption on an edit only when the visit has neither a cancelled voucher nor an
     * existing one. Showing the options also marks the success page to show the voucher.
     */
    private void editReservationCheckVoucher(Response<LoyaltyInfoApiResponse> response, String date, String time) {
        if (!voucherIsCancelled() && !hasVoucher()) {

            if (DateTimeUtil.isPrior24Hrs(time, date, CityManager.getSelectedCity().getDateTimeZone())) {
                addCustomRedemption(response.body().getResult());
                mShowVoucherSuccessPage = true;
            } else loyalty24NoteView.setVisibility(View.VISIBLE);
        }
    }

    private void showRedeemWarningDialog() {

        final Dialog dialogRedeemWarning = new Dialog(this);
        dialogRedeemWarning.setContentView(R.layout.layout_dialog_redeem);
        Button processWithoutPoint = (Button) dialogRedeemWarning.findViewById(R.id.btn_process_without_point);
        Button editReservationRedeem = (Button) dialogRedeemWarning.findViewById(R.id.btn_edit_reservation_redeem);
        TextView redeemText = (TextView) dialogRedeemWarning.findViewById(R.id.tv_loyalty_24_note);
        redeemText.setText(getResources().getString(R.string.redeem_update_warning));
        // Editing keeps the user on the form by just closing the dialog.
        editReservationRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogRedeemWarning.dismiss();
            }
        });

        processWithoutPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Proceeding sends the reservation through reserveBtnClicked and then closes the
                // dialog.
                reserveBtnClicked();
                dialogRedeemWarning.dismiss();
            }
        });
        dialogRedeemWarning.show();
    }

    private void showRestaurantDisclaimerDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_restaurant_disclaimer);
        TextView txt = (TextView) dialog.findViewById(R.id.txt);
        txt.setText(Html.fromHtml(placeSummary.getDisclaimer()));
        dialog.show();
    }

    private void reserveBtnClicked() {
        final String timeEvenet = DateTimeUtil.formatTime12(DateTimeUtil.getTime(reservationResultElement.getTime()));
        final String dateEvent = DateTimeUtil.getLocalDate(reservationResultElement.getDate()).toString(DateTimeUtil.dateViewFormat);
        final String coversEvent = capacityReservationQueryResult.getCovers() + "";
        DateTimeUtil.getLocalDateOfFormat(dateEvent, DateTimeUtil.dateViewFormat);
        continueToReserve();

    }

    /**
     * Joins the place's cuisine names from the cached init response, keyed by id as a string. For
     * example, ids 3 and 7 mapped to "Italian" and "Grill" give "Italian, Grill". Cutting at the
     * last comma removes the trailing ", ", and an empty list returns "".
     */
    private String getCuisinesString() {
        String cuisines = "";

        for (int featureId : placeSummary.getCuisines()) {
            cuisines += CacheManagerUpdated.getInstance().getPlacesInitApiResponse().getResult().getCuisines().get(featureId + "") + ", ";
        }

        return cuisines.equals("") ? "" : cuisines.substring(0, cuisines.lastIndexOf(","));
    }

    private void addReservationConfirmationEventToCleverTap(String covers, String time, String date, String cuisine, String day) {

        HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
        // Reads the radio button at call time; onCreate calls this after initializeViews has
        // restored the choice.
        prodViewedAction.put("smoking area", radioSmoking.isChecked() ? "yes" : "no");
        prodViewedAction.put("restaurant name", placeSummary.getName());
        prodViewedAction.put("covers", covers);
        prodViewedAction.put("time", time);
        prodViewedAction.put("date", date);
        prodViewedAction.put("day", day);
        prodViewedAction.put("cuisine name", cuisine);
        prodViewedAction.put("restaurant id", placeSummary.getPlaceId());
        prodViewedAction.put("restaurant dplnk", placeSummary.getShareLink());
        prodViewedAction.put("restaurant url", placeSummary.getCleanUrl());
        prodViewedAction.put("neighborhood", placeSummary.getNeighborhood());
        if (promotionSummary != null)
            prodViewedAction.put("promotion name", promotionSummary.getName() + "");

        prodViewedAction.put("city_id", PreferenceManager.readPreference(this, "PREF_SELECTED_CITY_ID"));

        CleverTapManager.pushEvent(this, prodViewedAction, "reservation details confirmation");
        AdjustManager.addEvent("reservation details confirmation", "ADJUST_EVENT_TOKEN");

    }

    // Gets called when user confirm to reserve
    private void continueToReserve() {

        // The stored country id is preferred; the ISO code is used only when the id is empty.
        String countryCode = "";

        if (!PreferenceManager.readPreference(this, "RO_PREF_LOGGED_IN_COUNTRY_ID").equals(""))
            countryCode = PreferenceManager.readPreference(this, "RO_PREF_LOGGED_IN_COUNTRY_ID");
        else countryCode = PreferenceManager.readPreference(this, "RO_PREF_LOGGED_IN_ISO_CODE");

        // Three routes: an existing visit goes through editReservation, otherwise the engine sends
        // the reservation, otherwise this activity's own callReserve does. Every route sends -1 as
        // the promotion id when no promotion is set, and the waiting-list flag as the text "true"
        // or "false".
        if (visit != null)
            editReservation("" + placeSummary.getPlaceId(), capacityReservationQueryResult.getCovers() + "",
                    DateTimeUtil.getLocalDate(reservationResultElement.getDate()).toString(DateTimeUtil.dateApiFormat),
                    DateTimeUtil.getLocalTime(reservationResultElement.getTime()).toString(DateTimeUtil.timeApiFormat),
                    specialRequestsEditText.getText().toString(), reservationResultElement.getAreaId() + "",
                    statusSmokingArea, promotionSummary != null ? promotionSummary.getId() + "" : "-1", PreferenceManager.readPreference(this, "PREF_SELECTED_CITY_ID"), countryCode,
                    PreferenceManager.readPreference(this, "RO_PREF_LOGGED_IN_USERNAME") + " " + PreferenceManager.readPreference(this, "USER_PROFILE_IN_USER_LAST_NAME"),
                    PreferenceManager.readPreference(this, "RO_PREF_LOGGED_IN_EMAIL"), PreferenceManager.readPreference(this, "RO_PREF_LOGGED_IN_PHONE"),
                    (isWaiting ? "true" : "false"), mSetPointRedemptionAmount, reservationResultElement.getPaymentMessages(), isGuaranteedPaymentRequired(), countryCode);
        else if (reservationEngine != null)
            reservationEngine.callReserve("" + placeSummary.getPlaceId(), capacityReservationQueryResult.getCovers() + "",
                    DateTimeUtil.getLocalDate(reservationResultElement.getDate()).toString(DateTimeUtil.dateApiFormat),
                    DateTimeUtil.getLocalTime(reservationResultElement.getTime()).toString(DateTimeUtil.timeApiFormat),
                    specialRequestsEditText.getText().toString(), reservationResultElement.getAreaId() + "",
                    statusSmokingArea, promotionSummary != null ? promotionSummary.getId() + "" : "-1", PreferenceManager.readPreference(this, "PREF_SELECTED_CITY_ID"), countryCode,
                    PreferenceManager.readPreference(this, "RO_PREF_LOGGED_IN_USERNAME") + " " + PreferenceManager.readPreference(this, "USER_PROFILE_IN_USER_LAST_NAME"),
                    PreferenceManager.readPreference(this, "RO_PREF_LOGGED_IN_EMAIL"), PreferenceManager.readPreference(this, "RO_PREF_LOGGED_IN_PHONE"),
                    (isWaiting ? "true" : "false"), mSetPointRedemptionAmount, reservationResultElement.getPaymentMessages(), isGuaranteedPaymentRequired());
        else
            callReserve("" + placeSummary.getPlaceId(), capacityReservationQueryResult.getCovers() + "",
                    DateTimeUtil.getLocalDate(reservationResultElement.getDate()).toString(DateTimeUtil.dateApiFormat),
                    DateTimeUtil.getLocalTime(reservationResultElement.getTime()).toString(DateTimeUtil.timeApiFormat),
                    specialRequestsEditText.getText().toString(), reservationResultElement.getAreaId() + "",
                    statusSmokingArea, promotionSummary != null ? promotionSummary.getId() + "" : "-1", PreferenceManager.readPreference(this, "PREF_SELECTED_CITY_ID"), countryCode,
                    PreferenceManager.readPreference(this, "RO_PREF_LOGGED_IN_USERNAME") + " " + PreferenceManager.readPreference(this, "USER_PROFILE_IN_USER_LAST_NAME"),
                    PreferenceManager.readPreference(this, "RO_PREF_LOGGED_IN_EMAIL"), PreferenceManager.readPreference(this, "RO_PREF_LOGGED_IN_PHONE"),
                    (isWaiting ? "true" : "false"), mSetPointRedemptionAmount, reservationResultElement.getPaymentMessages(), isGuaranteedPaymentRequired());


    }

    /**
     * Non-guaranteed places never fetch loyalty data. When editing, the extra points line is
     * hidden until the loyalty response decides what to show.
     */
    private void initializeLoyaltyView() {
        if (!placeSummary.isNoneGurenteed()) {
            if (visit != null)
                setTextExtraPoints.setVisibility(View.GONE);
            getLoyaltyInfo();
        }
    }


    /**
     * The route depends on CanRedeem. If it holds, a request is sent only when the slot equals the
     * original arrival or passes isPrior24Hrs against the visit's creation time; when neither
     * holds, nothing is sent. If it does not hold, the edit is sent at once. The engine path
     * rebuilds its arguments from the fields instead of using the parameters.
     */
    private void editReservation(String placeId, String covers, String date, String time,
                                 String comment, String areaId, String smokingArea,
                                 String promotionId, String cityId, String countryId, String name, String email, String phone, String waitingList, String pointRedemptionAmount,
                                 List<String> paymentMessages, boolean guaranteedPaymentRequired, String countryCode) {
        if (CanRedeem()) {
            if (DateTimeUtil.isEqual(time, date, CityManager.getSelectedCity().getDateTimeZone(), DateTimeUtil.getDateTime(visit.getArrival())) || DateTimeUtil.isPrior24Hrs(time, date, CityManager.getSelectedCity().getDateTimeZone(),
                    DateTimeUtil.getDateTime(visit.getCreateTimestamp()))) {

                if (reservationEngine != null) {
                    if (visit != null) {
                        reservationEngine.callEditReservation("" + placeSummary.getPlaceId(), capacityReservationQueryResult.getCovers() + "",
                                DateTimeUtil.getLocalDate(reservationResultElement.getDate()).toString(DateTimeUtil.dateApiFormat),
                                DateTimeUtil.getLocalTime(reservationResultElement.getTime()).toString(DateTimeUtil.timeApiFormat),
                                specialRequestsEditText.getText().toString(), reservationResultElement.getAreaId() + "",
                                statusSmokingArea, promotionSummary != null ? promotionSummary.getId() + "" : "-1", PreferenceManager.readPreference(this, "PREF_SELECTED_CITY_ID"), countryCode,
                                PreferenceManager.readPreference(this, "RO_PREF_LOGGED_IN_USERNAME") + " " + PreferenceManager.readPreference(this, "USER_PROFILE_IN_USER_LAST_NAME"),
                                PreferenceManager.readPreference(this, "RO_PREF_LOGGED_IN_EMAIL"), PreferenceManager.readPreference(this, "RO_PREF_LOGGED_IN_PHONE"),
                                (isWaiting ? "true" : "false"), mSetPointRedemptionAmount, reservationResultElement.getPaymentMessages(), isGuaranteedPaymentRequired());
                    }
                } else {
                    callEditReservation(placeId, covers, date, time,
                            comment, areaId, smokingArea, promotionId, cityId, countryId, name, email, phone, waitingList, pointRedemptionAmount, paymentMessages, guaranteedPaymentRequired);
                }
            }
        } else {

            if (reservationEngine != null) {
                reservationEngine.callEditReservation("" + placeSummary.getPlaceId(), capacityReservationQueryResult.getCovers() + "",
                        DateTimeUtil.getLocalDate(reservationResultElement.getDate()).toString(DateTimeUtil.dateApiFormat),
                        DateTimeUtil.getLocalTime(reservationResultElement.getTime()).toString(DateTimeUtil.timeApiFormat),
                        specialRequestsEditText.getText().toString(), reservationResultElement.getAreaId() + "",
                        statusSmokingArea, promotionSummary != null ? promotionSummary.getId() + "" : "-1", PreferenceManager.readPreference(this, "PREF_SELECTED_CITY_ID"), countryCode,
                        PreferenceManager.readPreference(this, "RO_PREF_LOGGED_IN_USERNAME") + " " + PreferenceManager.readPreference(this, "USER_PROFILE_IN_USER_LAST_NAME"),
                        PreferenceManager.readPreference(this, "RO_PREF_LOGGED_IN_EMAIL"), PreferenceManager.readPreference(this, "RO_PREF_LOGGED_IN_PHONE"),
                        (isWaiting ? "true" : "false"), mSetPointRedemptionAmount, reservationResultElement.getPaymentMessages(), isGuaranteedPaymentRequired());
            } else {
                callEditReservation(placeId, covers, date, time,
                        comment, areaId, smokingArea, promotionId, cityId, countryId, name, email, phone, waitingList, pointRedemptionAmount, paymentMessages, guaranteedPaymentRequired);
            }
        }

    }

    /**
     * Requires both no existing voucher and a true result from voucherIsNotCancelled.
     */
    private boolean CanRedeem() {
        return !hasVoucher() && voucherIsNotCancelled();
    }

    /**
     * Returns true at the first LOYALTY_VOUCHER_ID comment with non-empty text; a new reservation
     * or a visit with no such comment gives false.
     */
    private boolean hasVoucher() {
        if (visit != null) {
            String voucherId = "";
            for (VisitComment comment : visit.getComments()) {
                if ("LOYALTY_VOUCHER_ID".equalsIgnoreCase(comment.getCommentCode())) {
                    voucherId = comment.getComment();
                }

                if (!voucherId.equals(""))
                    return true;
            }

        }
        return false;
    }

    private boolean voucherIsNotCancelled() {
        if (visit != null) {
            String voucherId = "";
            for (VisitComment comment : visit.getComments()) {
                if (!voucherId.equals(""))
                    return true;

                if ("LOYALTY_VOUCHER_CANCELLED_TRANSACTION_ID".equalsIgnoreCase(comment.getCommentCode())) {
                    voucherId = comment.getComment();
                }
            }
        }
        return false;

    }

    /**
     * The last cancelled-transaction comment decides: a non-empty text means cancelled. A visit
     * without one, or a new reservation, is not cancelled.
     */
    private boolean voucherIsCancelled() {
        if (visit != null) {
            String voucherId = "";
            for (VisitComment comment : visit.getComments()) {
                if ("LOYALTY_VOUCHER_CANCELLED_TRANSACTION_ID".equalsIgnoreCase(comment.getCommentCode())) {
                    voucherId = comment.getComment();
                }
            }

            if (!voucherId.isEmpty())
                return true;

        }
        return false;
    }

    /**
     * Sent with every reserve and edit request; it is true if any of the four payment kinds
     * applies.
     */
    private boolean getPaymentStatus() {
        return isPromotionPaymentRequired() || isGuaranteedPaymentRequired() || isGroupOfItemsPaymentRequired() || isAreasMinSpendPaymentRequired();
    }


    /**
     * These helpers give null when no section or section min spend is chosen, so the request
     * leaves those parameters out.
     */
    private String getAreaSectionId() {
        return selectedAreaSection == null ? null : String.valueOf(selectedAreaSection.getId());
    }

    private String getMinSpend() {
        return selectedAreaSectionMinSpent == null ? null : selectedAreaSectionMinSpent.getValue() + "";
    }

    private String getMinSpendCurrency() {
        return selectedAreaSectionMinSpent == null ? null : selectedAreaSectionMinSpent.getCurrency();
    }

    /**
     * Counts as accepting the section disclaimer whenever a section or a section min spend was
     * chosen.
     */
    private boolean getSelectedAreaSectionAcceptDisclaimer() {
        return (selectedAreaSection != null || selectedAreaSectionMinSpent != null);
    }

    /**
     * An empty field becomes null; any other text, including surrounding spaces, is sent as typed.
     */
    private String getCoupon() {
        final EditText promoCodeEditText = (EditText) findViewById(R.id.promoCodeEditText);

        return !promoCodeEditText.getText().toString().equals("") ? promoCodeEditText.getText().toString() : null;
    }

    private void callEditReservation(String placeId, String covers, String date,
                                     String time, String comment, String areaId, String smokingArea,
                                     String promotionId, String cityId, String countryId, String name, String email, String phone,
                                     String waitingList, String pointRedemptionAmount, final List<String> paymentMessages, final boolean guaranteedPaymentRequired) {

        // The overlay hides the whole form until a response or failure arrives.
        showProgressBar();
        String authToken = PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpManager.getOkHttpClient())
                .build();

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);

        // Arguments are positional and must follow the order of BrirorelAPIV2.reserve. The
        // literal nulls and flags fill parameters this screen does not set.
        Call<VisitApiResponse> call = service.reserve(authToken, placeId,
                covers, date, time, comment, areaId, smokingArea, promotionId, cityId, countryId, visit.getVisitId() + "",
                name, email, phone, waitingList, pointRedemptionAmount, "ANDROID", true, null, null, null, null, null, null,
                getPaymentStatus(), null, null, getAreaSectionId(), getMinSpend(), getMinSpendCurrency(),
                getSelectedAreaSectionAcceptDisclaimer(), null, null, null, null, true, getCoupon(), null, null,null , 3);

        apiCalls.add(call);
        call.enqueue(new Callback<VisitApiResponse>() {
            @Override
            public void onResponse(Response<VisitApiResponse> response, Retrofit retrofit) {

                System.out.println("response   " + response.raw().request().urlString());
                // On success the edit flags and the voucher flag go to the success screen and this
                // activity finishes, so Back does not return here. An error body shows its
                // message; a missing body only restores the form.
                if (response.body() != null) {
                    if (response.body().getSuccess()) {

                        Intent intent = new Intent(ReservationConfirmationActivity.this, SuccessActivity_.class);
                        intent.putExtra("PLACE_SUMMARY", placeSummary);
                        intent.putExtra("PROMOTION_SUMMARY", promotionSummary);
                        intent.putExtra("VISIT", response.body().getResult());
                        intent.putExtra("IS_WAITNING", isWaiting);
                        intent.putExtra("IS_EDIT", true);
                        intent.putExtra("LOYALTY_HAVE_VOUCHER", mShowVoucherSuccessPage);
                        intent.putExtra("PAYMENT_MASSAGE", (Serializable) paymentMessages);
                        intent.putExtra("IS_GUARANTEED_PAYMENT_REQUIRED", guaranteedPaymentRequired);
                        startActivity(intent);
                        overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
                        finish();
                    } else {

                        Toast.makeText(ReservationConfirmationActivity.this, response.body().getError(), Toast.LENGTH_LONG).show();

                        hideProgressBar();
                    }

                } else {
                    hideProgressBar();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Same failure split as getCCToken, after which the form is shown again.
                if (!(t instanceof UnknownHostException)
                        && !(t instanceof SocketTimeoutException)
                        && (!(t instanceof SocketException) || !getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    if (!(t instanceof SocketException) || !getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
                        Toast.makeText(ReservationConfirmationActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ReservationConfirmationActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                }
                hideProgressBar();
            }
        });
    }

    /**
     * Same request as callEditReservation without a visit id, which makes it a new reservation.
     * The success screen gets no IS_EDIT or voucher flag.
     */
    public void callReserve(String placeId, String covers, String date,
                            String time, String comment, String areaId, String smokingArea,
                            String promotionId, String cityId, String countryId, String name, String email, String phone,
                            String waitingList, String pointRedemptionAmount, final List<String> paymentMessages, final boolean guaranteedPaymentRequired) {
        showProgressBar();
        String authToken = PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT).client(OkHttpManager.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);

        Call<VisitApiResponse> call = service.reserve(authToken, placeId,
                covers, date, time, comment, areaId, smokingArea, promotionId, cityId, countryId, name, email, phone,
                waitingList, pointRedemptionAmount, "ANDROID", true, null, null, null, null, null, null,
                getPaymentStatus(), null, null, getAreaSectionId(), getMinSpend(), getMinSpendCurrency(),
                getSelectedAreaSectionAcceptDisclaimer(), null, null, null, null, true, getCoupon(), null, null,null, 3);

        apiCalls.add(call);

        call.enqueue(new Callback<VisitApiResponse>() {
            @Override
            public void onResponse(Response<VisitApiResponse> response, Retrofit retrofit) {
                System.out.println("response   " + response.raw().request().urlString());
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        Intent intent = new Intent(ReservationConfirmationActivity.this, SuccessActivity_.class);
                        intent.putExtra("PLACE_SUMMARY", placeSummary);
                        intent.putExtra("PROMOTION_SUMMARY", promotionSummary);
                        intent.putExtra("VISIT", response.body().getResult());
                        intent.putExtra("IS_WAITNING", isWaiting);
                        intent.putExtra("PAYMENT_MASSAGE", (Serializable) paymentMessages);
                        intent.putExtra("IS_GUARANTEED_PAYMENT_REQUIRED", guaranteedPaymentRequired);
                        startActivity(intent);
                        overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
                        finish();
                    } else {

                        // The error text is compared case-insensitively with the not_authenticated
                        // string to tell a login problem from other errors.
                        if (response.body().getError()
                                .equalsIgnoreCase(getResources().getString(R.string.not_authenticated))) {
                            reserveIfNotLoggedIn();
                        } else {
                            Toast.makeText(ReservationConfirmationActivity.this, response.body().getError(), Toast.LENGTH_LONG).show();
                        }

                        hideProgressBar();
                    }

                } else {
                    hideProgressBar();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (!(t instanceof UnknownHostException)
                        && !(t instanceof SocketTimeoutException)
                        && (!(t instanceof SocketException) || !getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    if (!(t instanceof SocketException) || !getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
                        Toast.makeText(ReservationConfirmationActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ReservationConfirmationActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                }
                hideProgressBar();
            }
        });
    }

    private void reserveIfNotLoggedIn() {
    }

    /**
     * Returns "" when no area of the place matches, so the label shows no area name.
     */
    private String getAreaName(long areaId) {
        for (Area area : placeSummary.getAreas()) {
            if (area.getId() == areaId)
                return area.getName();
        }

        return "";
    }

    /**
     * Returns null when the availability result has no entry for the area.
     */
    private ReservationResultArea getArea(long areaId) {
        for (ReservationResultArea area : capacityReservationQueryResult.getResults()) {
            if (area.getAreaId() == areaId)
                return area;
        }

        return null;
    }

    private void initializeUserInfoViews() {
        // The greeting row appears when either the first or the last name is stored; blank parts
        // are trimmed away for this test.
        if (!(PreferenceManager.readPreference(this, "RO_PREF_LOGGED_IN_USERNAME") + " " + PreferenceManager.readPreference(this, "USER_PROFILE_IN_USER_LAST_NAME")).trim().isEmpty()) {
            TextView txtUserName = (TextView) findViewById(R.id.txtUserName);
            LinearLayout usernameView = (LinearLayout) findViewById(R.id.usernameView);
            usernameView.setVisibility(View.VISIBLE);
            txtUserName.setText(PreferenceManager.readPreference(this, "RO_PREF_LOGGED_IN_USERNAME") + " " + PreferenceManager.readPreference(this, "USER_PROFILE_IN_USER_LAST_NAME"));
        }
    }

    /**
     * Sections are shown only when one is chosen and the place displays them. Otherwise the area
     * name appears only for places with more than one area, and a single area with no section
     * shows nothing.
     */
    private void initializeAreaViews() {
        if (selectedAreaSection != null && placeSummary.isShowSection())
            initializeAreaViewsWithSections();
        else if (placeSummary.getAreas().size() > 1)
            initializeAreaViewsWithoutSections();
    }

    private void initializeAreaViewsWithSections() {
        final ImageView editAreaImg = (ImageView) findViewById(R.id.editAreaImg);
        editAreaImg.setVisibility(View.VISIBLE);

        editAreaImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The earlier lounges dialog, if any, is removed before a new one is shown under
                // the same tag.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment prev = getSupportFragmentManager().findFragmentByTag("SELECT_AREA_LOUNGES_FRAGMENT");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                // Create and show the dialog.
                SelectLoungesFragment selectLoungesFragment = SelectLoungesFragment.newInstance(getArea(reservationResultElement.getAreaId())
                        , selectedAreaSectionMinSpent, selectedAreaSection);
                selectLoungesFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ThemeDialogCustomLounges);
                selectLoungesFragment.show(getSupportFragmentManager(), "SELECT_AREA_LOUNGES_FRAGMENT");

            }
        });
        setAreaSectionText();
    }

    /**
     * Example: area "Terrace", section "Lounge A", min spend 200 in currency X with a per-cover
     * engine gives "Terrace - Lounge A - 200 X / Person". A per-reservation engine drops " /
     * Person", and an area engine that is neither adds no min spend text.
     */
    private void setAreaSectionText() {
        LinearLayout areaView = (LinearLayout) findViewById(R.id.areaView);
        TextView areaNameTxt = (TextView) findViewById(R.id.areaNameTxt);
        areaView.setVisibility(View.VISIBLE);
        String minSpent = "";
        if (reservationEngine != null && reservationEngine instanceof AreaMinSpendManager) {
            if (((AreaMinSpendManager) reservationEngine).isPerCover())
                minSpent = selectedAreaSectionMinSpent == null ? "" : " - " +
                        selectedAreaSectionMinSpent.getValue() + " " + selectedAreaSectionMinSpent.getCurrency()
                        + " / Person";
            else if (((AreaMinSpendManager) reservationEngine).isPerReservation())
                minSpent = selectedAreaSectionMinSpent == null ? "" : " - " +
                        selectedAreaSectionMinSpent.getValue() + " " + selectedAreaSectionMinSpent.getCurrency();
        } else {
            minSpent = selectedAreaSectionMinSpent == null ? "" : " - " +
                    selectedAreaSectionMinSpent.getValue() + " " + selectedAreaSectionMinSpent.getCurrency();
            // Without an engine, a chosen section with no min spend options and no min spend shows
            // no min spend text.
            if (selectedAreaSection != null && selectedAreaSectionMinSpent == null && selectedAreaSection.getMinSpendOptions() == null)
                minSpent = "";
        }
        // selectedAreaSection is non-null here because initializeAreaViews only takes this path
        // when a section is chosen.
        areaNameTxt.setText(getAreaName(reservationResultElement.getAreaId()) + " - " + selectedAreaSection.getName() + minSpent);
    }

    private void initializeAreaViewsWithoutSections() {
        LinearLayout areaView = (LinearLayout) findViewById(R.id.areaView);
        TextView areaNameTxt = (TextView) findViewById(R.id.areaNameTxt);

        areaView.setVisibility(View.VISIBLE);
        areaNameTxt.setText(getAreaName(reservationResultElement.getAreaId()));
    }

    private void initializePromotionsViews() {
        LinearLayout promotionView = (LinearLayout) findViewById(R.id.promotionView);

        // The promotion block is hidden entirely when the promotion is absent or was deleted.
        if (promotionSummary == null)
            promotionView.setVisibility(View.GONE);
        else {
            promotionView.setVisibility(View.VISIBLE);

            addPromotionDetailsFragment();
        }
    }


    private void addPromotionDetailsFragment() {
        PackageUserSelection packageUserSelection = null;
        PaymentHistory paymentHistory = null;

        // Only a paid promotion engine has package choices; they are counted before the details
        // fragment receives them.
        if (reservationEngine instanceof PaidPromotionManager) {
            packageUserSelection = (reservationEngine != null) ? ((PaidPromotionManager) reservationEngine).getPackageUserSelection() : null;
        }

        if (packageUserSelection != null) setNumberOfPackageSelected(packageUserSelection);

        confirmationPromotionDetailsFragment = ApplicationFragmentManager.addConfirmationPromotionDetails(getSupportFragmentManager(),
                R.id.promotionDetailsFragmentContainer, getResources().getString(R.string.your_reservation_will_include_promotion)
                , promotionSummary, packageUserSelection, placeSummary, capacityReservationQueryResult.getCovers()
                , visit != null && visit.isCaptured(), visit != null ? visit.getPaymentHistory() : paymentHistory);
    }

    /**
     * Totals the selected quantity over all packages. For example, packages with quantities 2 and
     * 3 store 5.
     */
    private void setNumberOfPackageSelected(PackageUserSelection packageUserSelection) {
        if (packageUserSelection != null) {
            int totalNumber = 0;
            for (UserPackage userPackage : packageUserSelection.getUserPackages()) {
                totalNumber += userPackage.getSelectedQty();
            }

            packageUserSelection.setNumberOfSelectedElements(totalNumber);
        }
    }

    private void addHeaderFragment() {

        // The header shows the slot in view formats, with a 12 hour time and the covers count as
        // text.
        String selectedTime = DateTimeUtil.formatTime12(DateTimeUtil.getTime(reservationResultElement.getTime()));
        String selectedDate = DateTimeUtil.getLocalDate(reservationResultElement.getDate()).toString(DateTimeUtil.dateViewFormat);
        String selectedCovers = capacityReservationQueryResult.getCovers() + "";

        ApplicationFragmentManager.addReservationSummaryHeaderFragment(getSupportFragmentManager(), R.id.reservationHeaderFragmentContainer,
                selectedTime, selectedDate, selectedCovers, visit, isWaiting);
    }

    /**
     * Views are looked up if not yet assigned, so progress can be shown or hidden before
     * initializeViews has run.
     */
    private void showProgressBar() {
        if (mainLayout == null)
            mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        if (mLoadingView == null)
            mLoadingView = (ProgressBar) findViewById(R.id.mLoadingView);
        mLoadingView.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
    }

    private void hideProgressBar() {
        if (mainLayout == null)
            mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        if (mLoadingView == null)
            mLoadingView = (ProgressBar) findViewById(R.id.mLoadingView);
        mLoadingView.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK result goes to fortCallback first, which delivers it to the registered
        // OnTnxProcessed handler. Any exception from that step is ignored.
        super.onActivityResult(requestCode, resultCode, data);

        try {

            if (fortCallback != null)
                fortCallback.onActivityResult(requestCode, resultCode, data);

        } catch (Exception e) {

        }

        // Coming back from the settings screen runs auth again, which re-checks the permission.
        if (requestCode == Constants.PERMISSION_REQUEST_SETTING)
            auth();

    }

    /**
     * Hands the current state to the edit screen, including the live smoking and special request
     * values and the engine's group items or package choices.
     */
    @Override
    public void anyChangesClicked() {

        String selectedTime = DateTimeUtil.getLocalTime(reservationResultElement.getTime()).toString(DateTimeUtil.timeViewFormat);
        String selectedDate = DateTimeUtil.getLocalDate(reservationResultElement.getDate()).toString(DateTimeUtil.dateViewFormat);
        String selectedCovers = capacityReservationQueryResult.getCovers() + "";

        Intent intent = new Intent(this, EditReservationActivity.class);
        intent.putExtra("PLACE_SUMMARY", placeSummary);
        intent.putExtra("PROMOTION_SUMMARY", promotionSummary);
        intent.putExtra("SELECTED_GROUP_ITEMS", (Serializable) ((reservationEngine != null && reservationEngine instanceof GroupItemsManager) ? ((GroupItemsManager) reservationEngine).getGroupItems() : null));
        intent.putExtra("PackageUserSelection", (reservationEngine != null && reservationEngine instanceof PaidPromotionManager)
                ? ((PaidPromotionManager) reservationEngine).getPackageUserSelection() : null);
        intent.putExtra("SELECTED_AREA_SECTION", selectedAreaSection);
        intent.putExtra("SELECTED_SECTION_MIN_SPEND", selectedAreaSectionMinSpent);
        intent.putExtra("TIME", selectedTime);
        intent.putExtra("DATE", selectedDate);
        intent.putExtra("VISIT", visit);
        intent.putExtra("COVERS", selectedCovers);
        intent.putExtra("SMOKING", statusSmokingArea);
        intent.putExtra("SPECIAL_REQUESTS", specialRequestsEditText.getText().toString());

        startActivityForResult(intent, 3);
    }

    /**
     * Clears the promotion on this screen and in the engine. An area min-spend engine is then
     * rebuilt from fresh availability; every other case just refreshes the views.
     */
    @Override
    public void deletePromotion() {
        promotionSummary = null;

        if (reservationEngine != null) {
            reservationEngine.deletePromotion();

            if (reservationEngine instanceof AreaMinSpendManager) {
                LocalDate localDate = DateTimeUtil.getLocalDate(reservationResultElement.getDate());
                LocalTime localTime = DateTimeUtil.getLocalTime(reservationResultElement.getTime());
                long covers = capacityReservationQueryResult.getCovers();

                reCheckAvailability(localDate.toString(DateTimeUtil.dateApiFormat), localTime.toString(DateTimeUtil.timeApiFormat), covers + "",
                        placeSummary.getPlaceId() + "", visit != null && !TextUtils.isEmpty(visit.getVisitId()) ? visit.getVisitId() : null);
            } else
                refreshPromotionView();
        } else refreshPromotionView();

    }

    /**
     * Fetches availability again for the same place, covers, date and time, passing the visit id
     * when editing. An empty auth token is sent as null.
     */
    private void reCheckAvailability(String date, String time, final String covers, String placeId, String visitId) {
        showProgress();

        String authToken = PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN").equals("") ? null : PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);

        Call<AvailabilityApiResponse> call = service.getAvailability(authToken, placeId, covers, date, time, visitId, true,
                true, 3);
        apiCalls.add(call);
        call.enqueue(new Callback<AvailabilityApiResponse>() {
            @Override
            public void onResponse(Response<AvailabilityApiResponse> response, Retrofit retrofit) {
                hideProgress();

                if (response.body() != null && response.body().getSuccess()) {
                    // Replaces the stored availability and switches reservationResultElement to
                    // the current element of the same area id.
                    capacityReservationQueryResult = response.body().getResult();

                    for (ReservationResultArea reservationResultArea : capacityReservationQueryResult.getResults()) {
                        if (reservationResultArea.getAreaId() == reservationResultElement.getAreaId())
                            reservationResultElement = reservationResultArea.getCurrent();
                    }

                    // The old area fragment and engine are dropped; a new engine is created only
                    // if the area still has a min-spend scope, otherwise no engine remains.
                    if (areaAtConfirmationFragment != null)
                        removeAreaAtConfirmationFragment(getSupportFragmentManager());
                    reservationEngine = null;


                    ReservationResultArea reservationResultArea = getArea(reservationResultElement.getAreaId());

                    if (isAreaMinSpendScope(reservationResultArea))
                        reservationEngine = AreaMinSpendManager.getInstance(ReservationConfirmationActivity.this, reservationResultArea, selectedAreaSectionMinSpent,
                                selectedAreaSection, visit, placeSummary, reservationResultElement, isWaiting, promotionSummary,
                                selectedAreaSectionMinSpent, selectedAreaSection == null ? null : selectedAreaSection.getId(),
                                capacityReservationQueryResult.getCovers(),
                                capacityReservationQueryResult, selectedAreaMinSpent);


                    refreshPromotionView();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Errors are shown only while the activity is still running.
                if (!isFinishing()) {
                    if (!(t instanceof UnknownHostException)
                            && !(t instanceof SocketTimeoutException)
                            && (!(t instanceof SocketException) || !getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                        if (!(t instanceof SocketException) || !getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
                            Toast.makeText(ReservationConfirmationActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ReservationConfirmationActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                    }
                    hideProgress();
                }
            }
        });
    }


    @Override
    public void editPromotionPackages(PackageUserSelection packageUserSelection) {
        // Package changes reach the engine only for a paid promotion engine; the views are
        // refreshed either way.
        if (reservationEngine instanceof PaidPromotionManager)
            ((PaidPromotionManager) reservationEngine).setPackageUserSelection(packageUserSelection);
        refreshPromotionView();
    }

    private void refreshPromotionView() {
        // Removes the promotion details fragment before rebuilding, because initializeViews adds
        // it again whenever a promotion remains.
        getSupportFragmentManager().beginTransaction().remove(confirmationPromotionDetailsFragment).commit();
        initializeViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling on stop also cancels any request still running when another screen, such as
        // the SDK payment screen, covers this one.
        cancelActiveApiCalls();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelActiveApiCalls();
    }

    private void cancelActiveApiCalls() {
        for (Call c : apiCalls)
            c.cancel();

        apiCalls.clear();
    }

    @Override
    public void addCreditCard() {
        // Direct to activity to add credit card from payfort
        // callback returned and reserve button is shown
        getFortSdkTokenAndAddCredit();
    }


    // This is triggered when you close the page or pressed cancel
    @Override
    public void paymentCancelled() {
        // return to be kept on confirmation page
    }


    // Triggered when the process failed for any reason
    @Override
    public void paymentFailed() {
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, getResources().getString(R.string.payment_failed_message), Snackbar.LENGTH_LONG);
        // The fixed 10 second duration replaces Snackbar.LENGTH_LONG.
        snackbar.setDuration(10000);
        snackbar.getView().setBackgroundResource(R.color.snack_bar_color);
        snackbar.show();
    }

    // triggered when a successful process
    @Override
    public void paymentSucceeded() {
        // Marks the card as present, switches the payment fragment to its card added view and
        // binds the plain reserve button. paymentFragment must already have been set by
        // getCCToken.
        alreadyHaveCard = true;
        paymentFragment.ccAddedSuccessfullyView();
        reserveClickWithoutLoyaltyOptions();
    }

    @Override
    public void showProgress() {
        showProgressBar();
    }

    @Override
    public void hideProgress() {
        hideProgressBar();
    }

    @Override
    public void percentageCheckChange(Integer percentage) {
        // The chosen percentage matters only to the engine; with no engine it is ignored.
        if (reservationEngine != null)
            reservationEngine.setSelectedPercentage(percentage);
    }

    @Override
    public void addToApiCalls(Call<VisitApiResponse> call) {
        // Engines register their reserve calls here so onStop and onDestroy cancel them too.
        apiCalls.add(call);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the places init response is saved; everything else is read again from the intent
        // when the activity is recreated.
        outState.putSerializable("PLACES_INIT_API_RESPONSE", placesInitApiResponse);
    }

    @Override
    public void editAreaDialogDoneClicked(Section selectedAreaSection, MinSpent selectedMinSpent) {
        // The new section and min spend are stored first, because the engine factory and the area
        // label read them.
        this.selectedAreaSection = selectedAreaSection;
        this.selectedAreaSectionMinSpent = selectedMinSpent;

        ReservationResultArea reservationResultArea = getArea(reservationResultElement.getAreaId());
        // An existing engine is updated in place. This dereferences the section, so it assumes the
        // dialog always returns one.
        if (reservationEngine != null) {
            reservationEngine.setSelectedAreaSectionMinSpent(selectedMinSpent);
            reservationEngine.setSelectedAreaSection(selectedAreaSection.getId());
        }
        // When the area has a min-spend scope the engine is replaced by a new area min-spend
        // engine, whatever kind it was before.
        if (isAreaMinSpendScope(reservationResultArea))
            reservationEngine = AreaMinSpendManager.getInstance(this, reservationResultArea, selectedAreaSectionMinSpent,
                    selectedAreaSection, visit, placeSummary, reservationResultElement, isWaiting, promotionSummary,
                    selectedAreaSectionMinSpent, selectedAreaSection == null ? null : selectedAreaSection.getId(),
                    capacityReservationQueryResult.getCovers(),
                    capacityReservationQueryResult, selectedAreaMinSpent);

        // The button is rebound at once, and showPaymentFragmentIfRequiresPayment may bind it
        // again after the card lookup returns.
        initializeReserveButton();
        showPaymentFragmentIfRequiresPayment();
        initializeAreaViews();
    }


    @Override
    public void onSelectGroupItemQuantity(int value, double price, GroupItem groupItem, int position) {

        if (reservationEngine != null) {

            if (reservationEngine instanceof GroupItemsManager) {
                // An item whose value is 0 is removed from the engine's set; otherwise its
                // quantity is updated and it is added to the set.
                if (groupItem.getValue() == 0)
                    ((GroupItemsManager) reservationEngine).getGroupItems().remove(groupItem);

                else {
                    groupItem.setSelectedQty(value);
                    ((GroupItemsManager) reservationEngine).getGroupItems().add(groupItem);
                }
            }


            // The items fragment is removed, the views rebuilt and the fragment added again so it
            // shows the new quantities.
            removeSelectedGroupsFragment(getSupportFragmentManager());
            initializeViews();
            addSelectedGroupsFragment(getSupportFragmentManager());
        }

    }

    @Override
    public void clearAllSelectedGroupItems() {
        // Drops the engine and reopens the group items screen with the current slot, promotion,
        // visit and selections, then closes this screen.
        reservationEngine = null;

        AvailabilityManager.startGroupsItemsActivity(placeSummary, this, reservationResultElement, capacityReservationQueryResult,
                promotionSummary, visit, smoking, specialRequests, selectedAreaSection, selectedAreaSectionMinSpent, null, true);
        finish();
    }

    @Override
    public void updateSelectedGroupItems(Set<GroupItem> groupItems) {
        this.groupItems = groupItems;
        // New items are reordered to menu order before the engine receives them.
        setOrderGroupItem();
        removeSelectedGroupsFragment(getSupportFragmentManager());

        if (reservationEngine instanceof GroupItemsManager)
            ((GroupItemsManager) reservationEngine).setGroupItems(this.groupItems);

        initializeViews();
        addSelectedGroupsFragment(getSupportFragmentManager());

    }

    @Override
    public void showLess() {
        scrollView.clearFocus();
        scrollView.scrollTo(0, UIUtils.dpToPx(this, 200));
    }

    /**
     * Adds the fragment only when a group items engine has items and a currency;
     * removeSelectedGroupsFragment uses the same test.
     */
    public void addSelectedGroupsFragment(FragmentManager fragmentManager) {

        if (reservationEngine instanceof GroupItemsManager && reservationEngine != null && ((GroupItemsManager) reservationEngine).getGroupItems() != null
                && reservationEngine.getCurrency() != null)
            groupOfItemsConfirmationScreenFragment = ApplicationFragmentManager.addSelectedGroupItemsFragment(fragmentManager, R.id.selectedGroupItemsFragmentContainer
                    , reservationEngine.getCurrency(), ((GroupItemsManager) reservationEngine).getGroupItems(), placeSummary, visit != null && visit.isCaptured(),
                    visit != null ? visit.getPaymentHistory() : null);

    }


    /**
     * Removes the fragment and also pops the top back stack entry.
     */
    public void removePaymentFragmentFragment(FragmentManager fragmentManager) {
        if (paymentFragment != null) {
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.remove(paymentFragment);
            trans.commit();

            fragmentManager.popBackStack();
        }
    }


    public void removeAreaAtConfirmationFragment(FragmentManager fragmentManager) {
        if (areaAtConfirmationFragment != null) {
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.remove(areaAtConfirmationFragment);
            trans.commit();

            fragmentManager.popBackStack();
        }
    }


    public void removeSelectedGroupsFragment(FragmentManager fragmentManager) {

        // The same test as in addSelectedGroupsFragment, so removal is attempted only when that
        // method would have added the fragment.
        if (reservationEngine instanceof GroupItemsManager && reservationEngine != null && ((GroupItemsManager) reservationEngine).getGroupItems() != null
                && reservationEngine.getCurrency() != null) {

            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.remove(groupOfItemsConfirmationScreenFragment);
            trans.commit();

            fragmentManager.popBackStack();
        }
    }

    @Override
    public void minSpentAreaSelectionChange(MinSpent selectedMinSpend) {
        // A new area min spend choice reaches only an area min-spend engine; the button and
        // payment state are then worked out again.
        if (reservationEngine != null && reservationEngine instanceof AreaMinSpendManager)
            ((AreaMinSpendManager) reservationEngine).setSelectedAreaMinSpent(selectedMinSpend);
        initializeReserveButton();
        showPaymentFragmentIfRequiresPayment();
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onPermissionGranted() {
        // auth re-checks the permission before fetching a token, so a stale grant does not skip
        // the request.
        auth();
    }
}
