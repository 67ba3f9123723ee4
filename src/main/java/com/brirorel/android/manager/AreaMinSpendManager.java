/*
 * Keeps one shared reservation state for bookings with an area or section minimum spend, and sends
 * the create or edit request built from it. getInstance reuses a single static instance: it
 * overwrites the selection fields and clears the payment fields. saveAuthData then fills the
 * payment fields from the gateway response, and callReserve or callEditReservation reads them into
 * the reserve call together with the derived amounts. The payment mode comes from the area's
 * MinSpendInfo: full payment, guaranteed payment or no payment. Amounts sent as totals are in
 * hundredths of the min-spend value. mContext must be an Activity that implements
 * PaymentCommunicator.
 */
package com.brirorel.android.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.brirorel.android.AbstactClasses.ReservationEngine;
import com.brirorel.android.R;
import com.brirorel.android.activities.SuccessActivity_;
import com.brirorel.android.api.objects.MinSpendInfo;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.api.objects.Visit;
import com.brirorel.android.api.response.VisitApiResponse;
import com.brirorel.android.interfaces.PaymentCommunicator;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.objects.MinSpent;
import com.brirorel.android.objects.Section;
import com.brirorel.android.objects.availability.CapacityReservationQueryResult;
import com.brirorel.android.objects.availability.ReservationResultArea;
import com.brirorel.android.objects.availability.ReservationResultElement;

import java.io.Serializable;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Serializable so the manager can travel in a Bundle or Intent; the Context is transient and is
 * set again by the next getInstance call.
 */
public class AreaMinSpendManager extends ReservationEngine implements Serializable {

    private Visit visit;
    private MinSpent selectedAreaMinSpent;
    private MinSpent selectedMinSpent;
    private PlaceSummary placeSummary;
    /**
     * The one shared instance that getInstance returns and that saveAuthData writes to.
     */
    private static AreaMinSpendManager areaSectionManager;
    private Section selectedAreaSection;
    private ReservationResultArea reservationResultArea;
    /**
     * Used as the Activity for progress callbacks, toasts, resources and navigation, so every
     * network method depends on it still being attached.
     */
    private transient Context mContext;
    private ReservationResultElement reservationResultElement;
    private boolean isWaiting;
    private PromotionSummary promotionSummary;
    /**
     * Spend picked for a SECTION-scope reservation; its presence is what makes section full
     * payment apply.
     */
    private MinSpent selectedAreaSectionMinSpend;
    private String areaSectionId;
    /**
     * Multiplier for PER_COVER spends in totalCost.
     */
    private int numberOfCovers;
    private CapacityReservationQueryResult capacityReservationQueryResult;
    /**
     * Spend used when the scope is AREA; getInstance only replaces it when given a non-null value.
     */
    private MinSpent selectedAreaMinSpend;
    private String coupon;
    /**
     * Percent of totalCost actually charged; each getInstance call resets it to 100, and 0 is
     * treated as the full amount.
     */
    private Integer selectedPercentage;
    /**
     * Payment fields below are filled by saveAuthData after gateway authorization and cleared
     * again by every getInstance call.
     */
    private String paymentOperation = null;
    private String paymentMerchantRef = null;
    private boolean paymentStatus;
    private String paymentCurrency = null;
    private String fortId = null;


    private AreaMinSpendManager() {
    }


    /**
     * Returns the shared instance after loading it with the caller's screen state, so callers
     * should use the returned object rather than keep an older reference.
     */
    public static AreaMinSpendManager getInstance(Context mContext,
                                                  ReservationResultArea reservationResultArea,
                                                  MinSpent selectedMinSpent,
                                                  Section selectedAreaSection,
                                                  Visit visit,
                                                  PlaceSummary placeSummary,
                                                  ReservationResultElement reservationResultElement,
                                                  boolean isWaiting, PromotionSummary promotionSummary,
                                                  MinSpent minSpentArea, String selectedSectionId, int numOfGuests,
                                                  CapacityReservationQueryResult capacityReservationQueryResult,
                                                  MinSpent selectedAreaMinSpent) {

        // Payment data are cleared on every call, and the coupon when a new screen asks, so
        // nothing an earlier reservation left in them is carried over.
        if (areaSectionManager == null) {
            areaSectionManager = new AreaMinSpendManager();
        }
        areaSectionManager.reservationResultArea = reservationResultArea;
        areaSectionManager.capacityReservationQueryResult = capacityReservationQueryResult;
        areaSectionManager.fortId = null;
        areaSectionManager.paymentCurrency = null;
        areaSectionManager.paymentOperation = null;
        areaSectionManager.paymentMerchantRef = null;
        areaSectionManager.paymentStatus = false;
        // Compares object identity, so the coupon survives only when the same Activity instance
        // calls again; this must run before mContext is overwritten below.
        if (areaSectionManager.mContext != mContext)
            areaSectionManager.coupon = null;

        areaSectionManager.selectedAreaSection = selectedAreaSection;
        areaSectionManager.selectedMinSpent = selectedMinSpent;
        areaSectionManager.visit = visit;
        areaSectionManager.placeSummary = placeSummary;
        areaSectionManager.mContext = mContext;
        areaSectionManager.reservationResultElement = reservationResultElement;
        areaSectionManager.isWaiting = isWaiting;
        areaSectionManager.promotionSummary = promotionSummary;
        areaSectionManager.selectedAreaSectionMinSpend = minSpentArea;
        areaSectionManager.areaSectionId = selectedSectionId;
        areaSectionManager.numberOfCovers = numOfGuests;
        areaSectionManager.setSelectedPercentage(100);//By default set it to 100%

        // A null argument leaves the area spend from an earlier call in place rather than clearing
        // it.
        if (selectedAreaMinSpent != null)
            areaSectionManager.selectedAreaMinSpend = selectedAreaMinSpent;

        return areaSectionManager;
    }

    /**
     * Shows the area confirmation fragment only for AREA-scope min spend and returns null
     * otherwise; mContext must be an AppCompatActivity whose layout has areaFragmentContainer.
     */
    @Override
    public Fragment addRelatedViews() {
        Fragment minSpendFragment = null;
        if (reservationResultArea != null
                && reservationResultArea.getMinSpendInfo() != null
                && reservationResultArea.getMinSpendInfo().getMinSpendScope().equals(MinSpendInfo.MinSpendScope.AREA)) {

            minSpendFragment = ApplicationFragmentManager.addAreaAtConfirmationFragment(((AppCompatActivity) mContext).getSupportFragmentManager(),
                    R.id.areaFragmentContainer, visit, placeSummary, reservationResultElement
                    , numberOfCovers, capacityReservationQueryResult, selectedAreaMinSpend);

        }
        return minSpendFragment;
    }

    /**
     * Same flow as callReserve, but it sends the existing visit id and marks the success screen as
     * an edit, so visit must be non-null here.
     */
    @Override
    public void callEditReservation(String placeId, String numberOfCovers, String date, String time, String comment, String areaId, String smoking, String promotionId, String location
            , String langaiage, String firstName,
                                    String lastName, String mobileNumber, String waitingList, String loyaltyPointsCount, final List<String> paymentMessages,
                                    final boolean guaranteedPaymentRequired) {

        ((PaymentCommunicator) mContext).showProgress();

        // The auth token is read fresh from preferences on every request.
        String authToken = PreferenceManager
                .readPreference(mContext, "RO_PREF_AUTH_TOKEN");

        // A Retrofit instance is built per call, sharing the app-wide OkHttp client.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .client(OkHttpManager.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BrirorelAPIV2 apiService =
                retrofit.create(BrirorelAPIV2.class);
        // Payment status is sent as isFullPayment() rather than the paymentStatus field. Because
        // getMinSpendPercentage() and totalCost() are joined to "", they send the text "null" when
        // full payment does not apply.
        Call<VisitApiResponse> call = apiService.reserve(authToken, placeId, numberOfCovers, date, time,
                comment, areaId, smoking, promotionId, location, langaiage,
                visit.getVisitId() + "", firstName, lastName, mobileNumber, waitingList, loyaltyPointsCount
                , "ANDROID", true, null, null, null, null, null, this.getPaymentMerchantRef(), getPaymentStatus(), this.getPaymentCurrency(), this.getFortId()
                , this.getAreaSectionId(), this.getAreaSectionMinSpend(), this.getAreaSectionMinSpendCurrency(), getSelectedAreaSectionAcceptDisclaimer(), null, null, null, null
                , true, this.getCoupon(), this.getItemsPaidAmount(), getMinSpendPercentage() + "", totalCost() + "", 3);

        ((PaymentCommunicator) mContext).addToApiCalls(call);

        // Asynchronous; both callbacks end with the progress indicator hidden unless the screen is
        // left on success.
        call.enqueue(new Callback<VisitApiResponse>() {
            @Override
            public void onResponse(Response<VisitApiResponse> response, Retrofit retrofit) {

                System.out.println("response   " + response.raw().request().urlString());

                // A null body, as with a non-success HTTP status, only hides progress and shows no
                // message.
                if (response.body() != null) {
                    if (response.body().getSuccess()) {

                        // On success the result visit goes to the success screen, and the current
                        // Activity is finished so Back does not return to the booking form.
                        Intent intent = new Intent(mContext, SuccessActivity_.class);

                        intent.putExtra("PLACE_SUMMARY", placeSummary);
                        intent.putExtra("PROMOTION_SUMMARY", promotionSummary);
                        intent.putExtra("VISIT", response.body().getResult());
                        intent.putExtra("IS_WAITNING", isWaiting);
                        intent.putExtra("IS_EDIT", true);
                        // The list is cast because putExtra needs a Serializable value; the
                        // runtime list type must actually be serializable.
                        intent.putExtra("PAYMENT_MASSAGE", (Serializable) paymentMessages);
                        intent.putExtra("IS_GUARANTEED_PAYMENT_REQUIRED", guaranteedPaymentRequired);

                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(
                                R.animator.push_left_in, R.animator.push_left_out);
                        ((Activity) mContext).finish();
                    } else {
                        // The server's own error text is shown when it reports failure.
                        Toast.makeText(mContext, response.body().getError(), Toast.LENGTH_LONG).show();
                        ((PaymentCommunicator) mContext).hideProgress();
                    }
                } else
                    ((PaymentCommunicator) mContext).hideProgress();
            }

            @Override
            public void onFailure(Throwable throwable) {

                // Unknown host, timeout, or a SocketException whose message matches socket_timeout
                // is reported as lost connectivity.
                if (throwable instanceof UnknownHostException ||
                        throwable instanceof SocketTimeoutException || (throwable instanceof SocketException &&
                        mContext.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(throwable.getMessage())))
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                else {
                    // A SocketException whose message matches socket_closed shows no toast at all;
                    // any other failure gets the generic error.
                    if (!(throwable instanceof SocketException && mContext.getResources().getString(R.string.socket_closed).
                            equalsIgnoreCase(throwable.getMessage())))
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
                ((PaymentCommunicator) mContext).hideProgress();

            }
        });


    }

    /**
     * Creates a new reservation and sends no visit id; the response handling matches
     * callEditReservation, except that IS_EDIT is not set.
     */
    @Override
    public void callReserve(String placeId, String numberOfCovers, String date, String time, String comment, String areaId, String smoking, String promotionId, String location
            , String langaiage, String firstName,
                            String lastName, String mobileNumber, String waitingList, String loyaltyPointsCount, final List<String> paymentMessages,
                            final boolean guaranteedPaymentRequired) {

        ((PaymentCommunicator) mContext).showProgress();

        String authToken = PreferenceManager
                .readPreference(mContext, "RO_PREF_AUTH_TOKEN");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .client(OkHttpManager.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BrirorelAPIV2 apiService =
                retrofit.create(BrirorelAPIV2.class);
        Call<VisitApiResponse> call = apiService.reserve(authToken, placeId, numberOfCovers, date, time,
                comment, areaId, smoking, promotionId, location, langaiage,
                firstName, lastName, mobileNumber, waitingList, loyaltyPointsCount
                , "ANDROID", true, null, null, null, null, null, this.getPaymentMerchantRef(), getPaymentStatus(), this.getPaymentCurrency(),
                this.getFortId(),
                this.getAreaSectionId(), this.getAreaSectionMinSpend(), this.getAreaSectionMinSpendCurrency(), getSelectedAreaSectionAcceptDisclaimer(), null, null, null, null
                , true, this.getCoupon(), this.getItemsPaidAmount(), getMinSpendPercentage() + "", totalCost() + "", 3);

        ((PaymentCommunicator) mContext).addToApiCalls(call);

        call.enqueue(new Callback<VisitApiResponse>() {
            @Override
            public void onResponse(Response<VisitApiResponse> response, Retrofit retrofit) {

                System.out.println("response   " + response.raw().request().urlString());

                if (response.body() != null) {
                    if (response.body().getSuccess()) {

                        Intent intent = new Intent(mContext, SuccessActivity_.class);

                        intent.putExtra("PLACE_SUMMARY", placeSummary);
                        intent.putExtra("PROMOTION_SUMMARY", promotionSummary);
                        intent.putExtra("VISIT", response.body().getResult());
                        intent.putExtra("IS_WAITNING", isWaiting);
                        intent.putExtra("PAYMENT_MASSAGE", (Serializable) paymentMessages);
                        intent.putExtra("IS_GUARANTEED_PAYMENT_REQUIRED", guaranteedPaymentRequired);

                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(
                                R.animator.push_left_in, R.animator.push_left_out);
                        ((Activity) mContext).finish();
                    } else {
                        Toast.makeText(mContext, response.body().getError(), Toast.LENGTH_LONG).show();
                        ((PaymentCommunicator) mContext).hideProgress();
                    }
                } else
                    ((PaymentCommunicator) mContext).hideProgress();
            }

            @Override
            public void onFailure(Throwable throwable) {

                if (throwable instanceof UnknownHostException ||
                        throwable instanceof SocketTimeoutException || (throwable instanceof SocketException &&
                        mContext.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(throwable.getMessage())))
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                else {
                    if (!(throwable instanceof SocketException && mContext.getResources().getString(R.string.socket_closed).
                            equalsIgnoreCase(throwable.getMessage())))
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
                ((PaymentCommunicator) mContext).hideProgress();

            }
        });
    }

    /**
     * False when there is no area or no min-spend info.
     */
    public boolean isPerCover() {
        return reservationResultArea != null
                && reservationResultArea.getMinSpendInfo() != null
                && reservationResultArea.getMinSpendInfo().getMinSpendPerType().equals(MinSpendInfo.MinSpendPerType.PER_COVER);
    }

    public boolean isPerReservation() {
        return reservationResultArea != null
                && reservationResultArea.getMinSpendInfo() != null
                && reservationResultArea.getMinSpendInfo().getMinSpendPerType().equals(MinSpendInfo.MinSpendPerType.PER_RESERVATION);
    }

    private boolean getPaymentStatus() {

        return isFullPayment();

    }

    /**
     * True only when the scope is not AREA, or there is no info, and a section spend has been
     * chosen; reservationResultArea must be non-null for this and the private helpers below.
     */
    private boolean getSelectedAreaSectionAcceptDisclaimer() {

        return (reservationResultArea.getMinSpendInfo() == null
                || !reservationResultArea.getMinSpendInfo().getMinSpendScope().equals(MinSpendInfo.MinSpendScope.AREA))
                && selectedAreaSectionMinSpend != null;
    }

    /**
     * AREA scope sends the area spend, which must then be non-null; otherwise it sends the section
     * spend, or null if none is chosen.
     */
    private String getAreaSectionMinSpend() {


        return reservationResultArea.getMinSpendInfo() != null
                && reservationResultArea.getMinSpendInfo().getMinSpendScope().equals(MinSpendInfo.MinSpendScope.AREA) ?
                selectedAreaMinSpend.getValue() + "" :
                selectedAreaSectionMinSpend != null ? String.valueOf(selectedAreaSectionMinSpend.getValue()) : null;
    }

    /**
     * Picks the currency by the same branching as getAreaSectionMinSpend.
     */
    private String getAreaSectionMinSpendCurrency() {

        return reservationResultArea.getMinSpendInfo() != null
                && reservationResultArea.getMinSpendInfo().getMinSpendScope().equals(MinSpendInfo.MinSpendScope.AREA) ?
                selectedAreaMinSpend.getCurrency() :
                selectedAreaSectionMinSpend != null ? String.valueOf(selectedAreaSectionMinSpend.getCurrency()) : null;
    }

    private String getAreaSectionId() {
        return areaSectionId;

    }

    public String getCoupon() {
        return coupon;
    }

    /**
     * Writes through the static instance, which is the same object when this manager came from
     * getInstance. Keys missing from the map leave null values.
     */
    @Override
    public void saveAuthData(Map<String, String> fortResponseMap) {
        areaSectionManager.setPaymentOperation("AUTHORIZATION");
        areaSectionManager.setPaymentMerchantRef(fortResponseMap.get("merchant_reference"));
        areaSectionManager.setPaymentStatus(true);
        areaSectionManager.setPaymentCurrency(fortResponseMap.get("currency"));
        areaSectionManager.setFortId(fortResponseMap.get("fort_id"));
    }

    /**
     * Payment is not required by the min-spend info, but the element's availability text equals
     * the payment_required string. This cannot hold together with isFullPayment, which needs
     * payment required.
     */
    private boolean isGuaranteedPayment() {
        return reservationResultArea.getMinSpendInfo() != null && //Guaranteed payment
                !reservationResultArea.getMinSpendInfo().isPaymentRequired()
                && reservationResultElement.getAvailable().equals(mContext.getResources().getString(R.string.payment_required));
    }

    /**
     * Equivalent to isAreaFullPayment() || isSectionFullPayment(), since both already check the
     * first two conditions.
     */
    private boolean isFullPayment() {
        return reservationResultArea.getMinSpendInfo() != null//Full payment
                && reservationResultArea.getMinSpendInfo().isPaymentRequired()
                && (isAreaFullPayment() || isSectionFullPayment());
    }

    private boolean isAreaFullPayment() {

        return reservationResultArea.getMinSpendInfo() != null
                && reservationResultArea.getMinSpendInfo().isPaymentRequired()
                && reservationResultArea.getMinSpendInfo().getMinSpendScope().equals(MinSpendInfo.MinSpendScope.AREA);
    }

    /**
     * Section scope counts only after a section spend has been selected, so choosing none turns
     * full payment off.
     */
    private boolean isSectionFullPayment() {

        return reservationResultArea.getMinSpendInfo() != null
                && reservationResultArea.getMinSpendInfo().isPaymentRequired()
                && reservationResultArea.getMinSpendInfo().getMinSpendScope().equals(MinSpendInfo.MinSpendScope.SECTION)
                && selectedAreaSectionMinSpend != null;
    }

    /**
     * The case where neither guaranteed nor full payment applies and info is present.
     */
    private boolean isNoPayment() {
        return reservationResultArea.getMinSpendInfo() != null
                && !reservationResultArea.getMinSpendInfo().isPaymentRequired()
                && !reservationResultElement.getAvailable().equals(mContext.getResources().getString(R.string.payment_required));
    }

    /**
     * Guaranteed payment uses the element's amount, and full payment uses the info's amount
     * converted with Integer.valueOf. No payment, or missing info, gives 0.
     */
    @Override
    public int getAuthPaymentAmount() {
        int amount = 0;
        if (isGuaranteedPayment())
            amount = reservationResultElement.getAuthPaymentAmount();
        else if (isFullPayment()) {
            if (reservationResultArea.getMinSpendInfo() != null)
                amount = Integer.valueOf(reservationResultArea.getMinSpendInfo().getAuthPaymentAmount());
        } else if (isNoPayment()) {
        }

        return amount;

    }

    /**
     * Chooses the currency by the same order of cases as getAuthPaymentAmount; it returns null
     * when no case applies.
     */
    @Override
    public String getCurrency() {
        String currency = null;
        if (isGuaranteedPayment())
            currency = reservationResultElement.getPaymentCurrency();
        else if (isFullPayment()) {
            if (reservationResultArea.getMinSpendInfo() != null)
                currency = reservationResultArea.getMinSpendInfo().getPaymentCurrency();
        } else if (isNoPayment()) {
        }

        return currency;
    }

    /**
     * Applies the percentage to totalCost with integer division. For example, 20000 at 25% gives
     * 5000, and 20001 at 33% gives 660033/100 = 6600. It returns null outside full payment.
     */
    @Override
    public String getItemsPaidAmount() {

        String actualPaidAmount;
        if (isFullPayment()) {

            Long authPaymentAmount = totalCost();

            if (selectedPercentage != 0) {

                actualPaidAmount = String.valueOf(((authPaymentAmount * selectedPercentage) / 100));


            } else
                actualPaidAmount = authPaymentAmount + "";

        } else
            actualPaidAmount = null;

        return actualPaidAmount;
    }

    /**
     * For a new reservation, this is true whenever full payment applies. For an existing visit,
     * the first clause rules out captured visits, so it is true only when the visit is uncaptured
     * and paymentAmountChanged reports a difference.
     */
    @Override
    public boolean showPaymentFragment() {

        return (visit == null || !visit.isCaptured()) &&
                (visit == null || paymentAmountChanged() || visit.isCaptured()) &&
                isFullPayment() && reservationResultArea.getMinSpendInfo() != null;
    }


    /**
     * Converts totalCost back to whole units before comparing. For example, 20000 becomes 200,
     * which matches an authorized amount of 200. A missing min-spend response, payment history or
     * authorized amount counts as changed.
     */
    private boolean paymentAmountChanged() {

        Long authPaymentAmount = totalCost();

        if (authPaymentAmount != null)
            authPaymentAmount = authPaymentAmount / 100;

        return visit.getMinSpendVisitResponse() == null || visit.getPaymentHistory() == null || visit.getPaymentHistory().getAuthorizedAmount() == null ||
                !Long.valueOf(visit.getPaymentHistory().getAuthorizedAmount()).equals(authPaymentAmount);

    }


    /**
     * Total in hundredths. For example, PER_COVER with value 50 and 4 covers gives 50*4*100 =
     * 20000, and PER_RESERVATION with value 300 gives 30000. It returns null when full payment
     * does not apply or when the per-type is neither of these.
     */
    public Long totalCost() {
        Long toPayTotalCost = null;
        if (isFullPayment()) {
            if (isAreaFullPayment()) {

                if (selectedAreaMinSpend != null && reservationResultArea.getMinSpendInfo() != null
                        && reservationResultArea.getMinSpendInfo().getMinSpendPerType().equals(MinSpendInfo.MinSpendPerType.PER_COVER)) {

                    toPayTotalCost = (selectedAreaMinSpend.getValue() * numberOfCovers) * 100L;

                } else if (selectedAreaMinSpend != null && reservationResultArea.getMinSpendInfo() != null
                        && reservationResultArea.getMinSpendInfo().getMinSpendPerType().equals(MinSpendInfo.MinSpendPerType.PER_RESERVATION))
                    toPayTotalCost = selectedAreaMinSpend.getValue() * 100L;

            } else if (isSectionFullPayment()) {

                if (selectedAreaSectionMinSpend != null && reservationResultArea.getMinSpendInfo() != null
                        && reservationResultArea.getMinSpendInfo().getMinSpendPerType().equals(MinSpendInfo.MinSpendPerType.PER_COVER)) {

                    toPayTotalCost = (selectedAreaSectionMinSpend.getValue() * numberOfCovers) * 100L;

                } else if (selectedAreaSectionMinSpend != null && reservationResultArea.getMinSpendInfo() != null
                        && reservationResultArea.getMinSpendInfo().getMinSpendPerType().equals(MinSpendInfo.MinSpendPerType.PER_RESERVATION))
                    toPayTotalCost = selectedAreaSectionMinSpend.getValue() * 100L;


            }

            return toPayTotalCost;
        }
        return null;
    }

    /**
     * Falls back to 0 when the info or its payment percentage is missing.
     */
    public Integer getAreaPercentage() {
        return reservationResultArea.getMinSpendInfo() == null
                || reservationResultArea.getMinSpendInfo().getPaymentPercentage() == null ?
                0 : reservationResultArea.getMinSpendInfo().getPaymentPercentage().intValue();
    }

    @Override
    public void setSelectedPercentage(Integer percentage) {
        selectedPercentage = percentage;
    }

    /**
     * Null outside full payment, so no percentage accompanies other payment modes.
     */
    private Integer getMinSpendPercentage() {

        return isFullPayment() ? selectedPercentage : null;
    }


    @Override
    public void setCoupon(String code) {
        coupon = code;

    }

    /**
     * Changing this can switch section full payment on or off, and with it totalCost and
     * showPaymentFragment.
     */
    @Override
    public void setSelectedAreaSectionMinSpent(MinSpent minSpent) {
        selectedAreaSectionMinSpend = minSpent;
    }

    public void setSelectedAreaMinSpent(MinSpent minSpent) {
        selectedAreaMinSpend = minSpent;
    }

    @Override
    public void setSelectedAreaSection(String selectedAreaSectionId) {
        areaSectionId = selectedAreaSectionId;
    }

    /**
     * Later success screens receive a null promotion.
     */
    @Override
    public void deletePromotion() {
        promotionSummary = null;
    }


    /**
     * Plain accessors for the payment fields that saveAuthData fills and getInstance clears.
     */
    public String getPaymentOperation() {
        return paymentOperation;
    }

    public void setPaymentOperation(String paymentOperation) {
        this.paymentOperation = paymentOperation;
    }

    public String getPaymentMerchantRef() {
        return paymentMerchantRef;
    }

    public void setPaymentMerchantRef(String paymentMerchantRef) {
        this.paymentMerchantRef = paymentMerchantRef;
    }

    public boolean isPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(boolean paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getPaymentCurrency() {
        return paymentCurrency;
    }

    public void setPaymentCurrency(String paymentCurrency) {
        this.paymentCurrency = paymentCurrency;
    }

    public String getFortId() {
        return fortId;
    }

    public void setFortId(String fortId) {
        this.fortId = fortId;
    }
}
