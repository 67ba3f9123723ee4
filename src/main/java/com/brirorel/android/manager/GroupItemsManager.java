/*
 * Keeps the state of one booking that includes chosen menu items and sends it to the reserve
 * endpoint. getInstance refills a single shared instance with the place, items, currency and
 * visit. The payment flow then adjusts the percentage, coupon, area section and authorization data
 * (saveAuthData), and callReserve or callEditReservation sends all of it in one request and opens
 * the success screen. Item costs are summed in hundredths of the currency unit, and whether
 * payment is asked for depends on the visit's capture state and its authorized amount. The stored
 * context must be an Activity that implements PaymentCommunicator, since both requests cast it for
 * progress, call tracking and navigation.
 */
package com.brirorel.android.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.brirorel.android.AbstactClasses.ReservationEngine;
import com.brirorel.android.R;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.activities.SuccessActivity_;
import com.brirorel.android.api.objects.GroupItem;
import com.brirorel.android.api.objects.Groups;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.api.objects.Visit;
import com.brirorel.android.api.response.VisitApiResponse;
import com.brirorel.android.interfaces.PaymentCommunicator;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.objects.MinSpent;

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

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * One shared instance serves every booking, so fields set for one booking stay until getInstance
 * or a setter overwrites them. It is Serializable, but the context field is transient and is not
 * written.
 */
public class GroupItemsManager extends ReservationEngine implements Serializable {
    private static GroupItemsManager groupItemsManager;
    private String paymentOperation = null;
    private String paymentMerchantRef = null;
    private boolean paymentStatus;
    private String fortId = null;
    /**
     * Read from the place's group of items in getInstance; setAuthPaymentAmount can replace it
     * afterwards.
     */
    private int authPaymentAmount;
    /**
     * Share of the total, in percent, used by getItemsPaidAmount. getInstance sets it to 100, and
     * 0 is treated as the full total.
     */
    private Integer selectedPercentage = null;
    private Set<GroupItem> groupItems = new LinkedHashSet<>();
    private PlaceSummary placeSummary;
    private String groupCurrency;
    private boolean isWaiting;
    private String areaSectionId;
    private transient Context mContext;
    private boolean mShowVoucherSuccessPage;
    private String coupon;
    private PromotionSummary promotionSummary;
    private Visit visit;
    /**
     * Scratch map from item id to selected item, cleared and refilled on each reorder in
     * setOrderGroupItem.
     */
    private HashMap<String, GroupItem> hashMap = new HashMap<>();


    /**
     * Private so that instances come only from getInstance.
     */
    private GroupItemsManager() {

    }

    /**
     * Reuses the one instance and overwrites the booking fields on every call. Payment fields
     * (operation, merchant ref, status, fort id) and coupon are reset, so values from an
     * earlier booking do not carry over. placeSummary and its group of items must be non-null.
     */
    public static GroupItemsManager getInstance(Context context,Set<GroupItem> grpItems, String grpCurrency,
                                                PlaceSummary placeSummary,Visit visit,PromotionSummary promotionSummary,
                                                boolean mShowVoucherSuccessPage,boolean isWaiting,String areaSectionId) {
        if (groupItemsManager == null){
            groupItemsManager = new GroupItemsManager();
        }
        groupItemsManager.promotionSummary = promotionSummary;
        groupItemsManager.mContext = context;
        groupItemsManager.authPaymentAmount = placeSummary.getGroupOfItems().getAuthPaymentAmount();
        // Every new booking starts at the full amount; the payment screen may lower it through
        // setSelectedPercentage.
        groupItemsManager.selectedPercentage = 100;
        groupItemsManager.groupCurrency = grpCurrency;
        groupItemsManager.groupItems = grpItems;
        groupItemsManager.placeSummary = placeSummary;
        groupItemsManager.visit = visit;
        groupItemsManager.isWaiting = isWaiting;
        groupItemsManager.mShowVoucherSuccessPage = mShowVoucherSuccessPage;
        groupItemsManager.areaSectionId = areaSectionId;
        groupItemsManager.paymentOperation = null;
        groupItemsManager.paymentMerchantRef = null;
        groupItemsManager.paymentStatus = false;
        groupItemsManager.fortId = null;
        groupItemsManager.coupon = null;
        return groupItemsManager;
    }

    public Integer getSelectedPercentage() {
        return selectedPercentage;
    }
    @Override
    public void setSelectedPercentage(Integer selectedPercentage) {
        this.selectedPercentage = selectedPercentage;
    }


    @Override
    public int getAuthPaymentAmount() {
        return authPaymentAmount;
    }

    public void setAuthPaymentAmount(int authPaymentAmount) {
        this.authPaymentAmount = authPaymentAmount;
    }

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

    public String getFortId() {
        return fortId;
    }

    public void setFortId(String fortId) {
        this.fortId = fortId;
    }

    /**
     * Reorders on each call and replaces the field with the new set, so the set given to
     * getInstance or setGroupItems is no longer the one held.
     */
    public Set<GroupItem> getGroupItems() {
        setOrderGroupItem();
        return groupItems;
    }

    public void setGroupItems(Set<GroupItem> groupItem) {
        this.groupItems = groupItem;
    }

    // Reorders the selected items to follow the order of the place's groups
    private void setOrderGroupItem() {
        // Without the clear, ids from an earlier selection would stay in the map and could be
        // added back into the result.
        hashMap.clear();
        Set<GroupItem> itemSet = new LinkedHashSet<>();
        for (GroupItem groupItem: groupItems) {
            // Items sharing an id collapse to the last one seen, since put overwrites.
            hashMap.put(groupItem.getId(),groupItem);
        }

        // Walking the place's groups sets the output order, and selected items whose id appears in
        // no group are dropped. E.g. selected {B, A} with groups [[A], [B, C]] yields {A, B}.
        for (Groups group : placeSummary.getGroupOfItems().getGroups()) {
            for (GroupItem item : group.getItems()) {
                if (hashMap.containsKey(item.getId())){
                    itemSet.add(hashMap.get(item.getId()));
                }
            }
        }
        groupItems = itemSet;
    }



    @Override
    public String getCurrency() {
        return groupCurrency;
    }

    public void setGroupCurrency(String groupCurrency) {
        this.groupCurrency = groupCurrency;
    }

    @Override
    public boolean showPaymentFragment() {

        // Reduces to three cases: no visit gives true, a captured visit gives false, and an
        // uncaptured visit gives paymentAmountChanged(). The null checks come first, so
        // paymentAmountChanged never runs with a null visit.
        return ((visit == null ) || !(visit.isCaptured())) && (visit == null || paymentAmountChanged()
                || visit.isCaptured());
    }


    private boolean paymentAmountChanged() {
        // totalCost() is in hundredths, so dividing by 100.0 gives the total with its fraction.
        double totalCost = (totalCost()/100.0);
        // A missing payment history or authorized amount counts as a change. Otherwise the exact
        // double comparison decides: a total of 1475 hundredths is 14.75, and an authorized amount
        // of 14.75 yields false, so no new payment is asked.
        return (visit.getPaymentHistory() == null ||
                visit.getPaymentHistory().getAuthorizedAmount() == null ||
                Double.valueOf(visit.getPaymentHistory().getAuthorizedAmount()) != totalCost);
    }

    public List<String> getRequestGroupItems() {
        List<String> itemsReturnArray = null;
        // Returns null, not an empty list, when there are no items.
        if ( !(groupItems == null  || groupItems.size() == 0)) {
            itemsReturnArray = new ArrayList<String>();
            String strItem = null;
            for (GroupItem groupItem: groupItems) {
                // Each entry is the item id and value joined by a dash, e.g. id 7 with value 2
                // gives "7-2".
                strItem = groupItem.getId()+"-"+groupItem.getValue();
                itemsReturnArray.add(strItem);
            }
        }
        return itemsReturnArray;
    }

    /**
     * Sums item totals, rounds to two decimals, then converts to hundredths. E.g. 10.5 + 4.25 =
     * 14.75 gives 1475. The hundredths are rounded, as 1.13 * 100 is 112.99999999999999 in binary.
     */
    public Integer totalCost() {
        double cost = 0;
        for (GroupItem model: groupItems) {
            cost = cost + model.getTotalPrice();
        }
        Double a = UIUtils.roundTwoDecimals(cost);// This is rounding the cost to 2 decimal digits
        return (int) Math.round(a * 100); // Cost in hundredths of the currency unit
    }

    @Override
    public String getItemsPaidAmount() {
        double totalCost = totalCost();
        if ((groupItems == null || groupItems.size() == 0)) {
            return null;
        } else if (selectedPercentage != 0) {
            // The percentage applies to the total in hundredths, and the int cast drops the
            // fraction: 50 percent of 1475 is 737.5, sent as 737.
            return String.valueOf((int) (selectedPercentage * totalCost / 100));
        } else {
            // A percentage of 0 falls here and sends the full total rather than zero.
            return String.valueOf((int) totalCost);
        }
    }

    private String getItemsTotalCost() {
        return String.valueOf(totalCost());
    }

    private String getItemsTotalPaidAmount() {
        return String.valueOf(getItemsPaidAmount());
    }

    private List<String> getItemsRequestArray() {
        return getRequestGroupItems();
    }

    /**
     * Sends whether a payment step applies (showPaymentFragment), not the paymentStatus field set
     * by saveAuthData.
     */
    private boolean getPaymentStatus() {
        return isGroupOfItemsPaymentRequired();
    }

    private boolean isGroupOfItemsPaymentRequired() {
         return showPaymentFragment();
    }

    private String getMerchantRef() {

        return getPaymentMerchantRef();
    }

    private String getPaymentCurrency() {

        return getCurrency();
    }

    public void setAreaSectionId(String areaSectionId) {
        this.areaSectionId = areaSectionId;
    }

    private String getAreaSectionId() {
        return areaSectionId;
    }
    private String getSelectedMenuItemsPaymentPercentage() {

        // With getInstance's default this gives "100".
        return String.valueOf(getSelectedPercentage());
    }

    public String getCoupon() {
        return coupon;
    }

    @Override
    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    @Override
    public void setSelectedAreaSection(String selectedAreaSection) {
        // Writes the same field as setAreaSectionId; both feed getAreaSectionId in the request.
        this.areaSectionId = selectedAreaSection;
    }

    /**
     * Min spend plays no part in item bookings; the method exists only to satisfy the overridden
     * signature.
     */
    @Override
    public void setSelectedAreaSectionMinSpent(MinSpent selectedAreaSectionMinSpend) {
    //Nothing here to happen
    }

    /**
     * Updates an existing reservation. It sends the same request as callReserve plus the visit id,
     * and the success screen is told it is an edit and whether to show the voucher page. visit
     * must be non-null here, since its id is read.
     */
    @Override
    public void callEditReservation(final String placeId, final String covers, final String date, final String time, final String comment, final String areaId, final String smokingArea, final String promotionId, final String cityId, final String countryId, final String name, final String email, final String phone, final String waitingList, final String pointRedemptionAmount, final List<String> paymentMessages, final boolean guaranteedPaymentRequired) {
        ((PaymentCommunicator)mContext).showProgress();
        // The auth token stored in preferences goes first in the request.
        String authToken = PreferenceManager.readPreference(mContext,"RO_PREF_AUTH_TOKEN");
        // Gson turns the JSON reply into VisitApiResponse.
        Retrofit retrofit =new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpManager.getOkHttpClient())
                .build();
        final BrirorelAPIV2 service =  retrofit.create(BrirorelAPIV2.class);
        // Payment fields come from saveAuthData. Items and amounts come from the getters above,
        // with total and paid amount both as strings in hundredths. getPaymentStatus sends
        // showPaymentFragment's result.
        final Call<VisitApiResponse> call = service.reserve(authToken,placeId,covers,date,time,comment,areaId,smokingArea,promotionId,
                cityId,countryId,""+visit.getVisitId(),name,email,phone,waitingList,pointRedemptionAmount,"ANDROID",
                true,null,null,null,null,getPaymentOperation(),getMerchantRef(),
                getPaymentStatus(),getPaymentCurrency(),getFortId(),getAreaSectionId(),null,null,
                false, getItemsRequestArray(),getItemsTotalPaidAmount(),getSelectedMenuItemsPaymentPercentage(),
                getItemsTotalCost(),true,getCoupon(),null,null, null,3);
        ((PaymentCommunicator)mContext).addToApiCalls(call);
        call.enqueue(new Callback<VisitApiResponse>() {
            @Override
            public void onResponse(Response<VisitApiResponse> response, Retrofit retrofit) {
                // Prints the request URL to standard output for each reply.
                System.out.println("response   "+response.raw().request().urlString());
                // A null body only hides progress, with no message to the user.
                if (response.body() != null) {
                    // On success the progress indicator is left on, because the current activity
                    // finishes after opening the success screen; the push animation applies to
                    // that transition.
                    if (response.body().getSuccess()) {
                        Intent intent = new Intent(mContext, SuccessActivity_.class);
                        intent.putExtra("PLACE_SUMMARY", placeSummary);
                        intent.putExtra("PROMOTION_SUMMARY", promotionSummary);
                        intent.putExtra("VISIT", response.body().getResult());
                        intent.putExtra("IS_WAITNING", isWaiting);
                        intent.putExtra("IS_EDIT", true);
                        intent.putExtra("LOYALTY_HAVE_VOUCHER",mShowVoucherSuccessPage);
                        // The list is cast to Serializable to pick that putExtra overload; the
                        // cast fails at runtime if the list's class is not Serializable.
                        intent.putExtra("PAYMENT_MASSAGE",(Serializable) paymentMessages);
                        intent.putExtra("IS_GUARANTEED_PAYMENT_REQUIRED",guaranteedPaymentRequired);
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
                        ((Activity) mContext).finish();
                    } else {
                        Toast.makeText(mContext,  response.body().getError(), Toast.LENGTH_LONG).show();
                        ((PaymentCommunicator) mContext).hideProgress();
                    }
                } else  {
                    ((PaymentCommunicator) mContext).hideProgress();

                }
            }

            @Override
            public void onFailure(Throwable t) {

                // Unknown host, timeout, or a SocketException whose message equals the
                // socket_timeout string (ignoring case) all count as no connectivity. A
                // SocketException matching socket_closed is silent, and anything else shows a
                // generic error. Progress is hidden in every case.
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && mContext.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if ((t instanceof SocketException && mContext.getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage()))) {
                    //do nothing, cancelling the web service call raises this exception
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
                ((PaymentCommunicator)mContext).hideProgress();

            }
        });
    }

    /**
     * Creates a new reservation. Unlike callEditReservation it sends no visit id, and the success
     * screen gets no edit or voucher extras.
     */
    @Override
    public void callReserve(final String placeId, final String covers, final String date, final String time, final String comment, final String areaId, final String smokingArea, final String promotionId, final String cityId, final String countryId, final String name, final String email, final String phone, final String waitingList, final String pointRedemptionAmount, final List<String> paymentMessages, final boolean guaranteedPaymentRequired) {
        ((PaymentCommunicator)mContext).showProgress();
        String authToken = PreferenceManager.readPreference(mContext,"RO_PREF_AUTH_TOKEN");
        Retrofit retrofit =new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .client(OkHttpManager.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        final BrirorelAPIV2 service =  retrofit.create(BrirorelAPIV2.class);
        // visit is not read directly here, so this path also works when getInstance got a null
        // visit.
        final Call<VisitApiResponse> call = service.reserve(authToken,placeId,covers,date,time,comment,areaId,smokingArea,promotionId,cityId,countryId,name,email,phone,waitingList,pointRedemptionAmount,"ANDROID",
                true,null,null,null,null,getPaymentOperation(),
                getMerchantRef(),getPaymentStatus(),
                getPaymentCurrency(),getFortId(),getAreaSectionId(),null,null,null,
                 getItemsRequestArray(),getItemsTotalPaidAmount(),getSelectedMenuItemsPaymentPercentage(),
                getItemsTotalCost(),true,getCoupon(),null,null, null,3);

        ((PaymentCommunicator)mContext).addToApiCalls(call);
        call.enqueue( new Callback<VisitApiResponse>() {
            @Override
            public void onResponse(Response<VisitApiResponse> response, Retrofit retrofit) {
                System.out.println("response   "+response.raw().request().urlString());
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        Intent intent = new Intent(mContext,SuccessActivity_.class);
                        intent.putExtra("PLACE_SUMMARY",placeSummary);
                        intent.putExtra("PROMOTION_SUMMARY", promotionSummary);
                        intent.putExtra("VISIT",response.body().getResult());
                        intent.putExtra("IS_WAITNING",isWaiting);
                        intent.putExtra("PAYMENT_MASSAGE",(Serializable) paymentMessages);
                        intent.putExtra("IS_GUARANTEED_PAYMENT_REQUIRED",guaranteedPaymentRequired);
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
                        ((Activity) mContext).finish();
                    } else {
                        Toast.makeText(mContext, response.body().getError(), Toast.LENGTH_LONG).show();
                        ((PaymentCommunicator) mContext).hideProgress();
                    }
                } else  {
                    ((PaymentCommunicator) mContext).hideProgress();
                    if (response.body() != null && !response.body().getError().equalsIgnoreCase(mContext.getResources().getString(R.string.not_authenticated))){
                        Toast.makeText(mContext, response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {

                // Same failure handling as callEditReservation.
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && mContext.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if ((t instanceof SocketException && mContext.getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage()))) {
                    //do nothing, cancelling the web service call raises this exception
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
                ((PaymentCommunicator)mContext).hideProgress();
            }
        });
    }

    @Override
    public Fragment addRelatedViews() {
        return null;
    }

    @Override
    public void deletePromotion() {
        // Reservation requests still send whatever promotion id they are given; only the success
        // screen's promotion extra becomes null.
        promotionSummary = null;
    }

    @Override
    public void saveAuthData(Map<String, String> fortResponseMap) {
        // Marks the payment as an authorization and stores the reference, currency and id from the
        // response map; a missing key stores null. The currency replaces groupCurrency, so
        // getCurrency and the request's payment currency follow it from then on.
        setPaymentOperation("AUTHORIZATION");
        setPaymentMerchantRef(fortResponseMap.get("merchant_reference"));
        setPaymentStatus(true);
        setGroupCurrency(fortResponseMap.get("currency"));
        setFortId(fortResponseMap.get("fort_id"));
    }
}
