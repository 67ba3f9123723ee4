package com.brirorel.android.AbstactClasses;

import android.support.v4.app.Fragment;

import com.brirorel.android.objects.MinSpent;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One way of taking a reservation through confirm, pay and reserve: paid promotion packages
 * (PaidPromotionManager), a group of items (GroupItemsManager) or an area's minimum spend
 * (AreaMinSpendManager). ReservationConfirmationActivity holds at most one and hands it to the
 * payment fragment, so it is Serializable.
 */
public abstract class ReservationEngine implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Share of the amount to pay now, in percent.
     */
    public abstract void setSelectedPercentage(Integer percentage);

    /**
     * Amount authorised when a card is added.
     */
    public abstract int getAuthPaymentAmount();

    public abstract String getCurrency();

    /**
     * True when the payment part of the confirmation screen is to be shown.
     */
    public abstract boolean showPaymentFragment();

    /**
     * Amount to authorise for the reservation, as text.
     */
    public abstract String getItemsPaidAmount();

    public abstract void setCoupon(String coupon);

    public abstract void setSelectedAreaSection(String areaSectionId);

    public abstract void setSelectedAreaSectionMinSpent(MinSpent minSpent);

    public abstract void callEditReservation(String placeId, String covers, String date, String time, String comment,
                                             String areaId, String smokingArea, String promotionId, String cityId,
                                             String countryId, String name, String email, String phone,
                                             String waitingList, String pointRedemptionAmount,
                                             List<String> paymentMessages, boolean guaranteedPaymentRequired);

    public abstract void callReserve(String placeId, String covers, String date, String time, String comment,
                                     String areaId, String smokingArea, String promotionId, String cityId,
                                     String countryId, String name, String email, String phone,
                                     String waitingList, String pointRedemptionAmount,
                                     List<String> paymentMessages, boolean guaranteedPaymentRequired);

    /**
     * Fragment this engine adds to the confirmation screen, or null when it adds none.
     */
    public abstract Fragment addRelatedViews();

    public abstract void deletePromotion();

    /**
     * Keeps the payment gateway's answer to an authorisation.
     */
    public abstract void saveAuthData(Map<String, String> fortResponseMap);
}
