/*
 * Holds static checks on availability and promotion data that decide whether a reservation needs
 * or already has payment.
 */
package com.brirorel.android.manager;

import android.content.Context;

import com.brirorel.android.R;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.objects.availability.ReservationResultElement;

public class AvailabilityStatusManager {



    /**
     * Compares availability with the payment_required_state string, ignoring case.
     */
    public static boolean  isGuaranteedPaymentRequired (Context mContext , ReservationResultElement reservationResultElement) {

        return reservationResultElement.getAvailable().equalsIgnoreCase(mContext.getResources().getString(R.string.payment_required_state));


    }

    public static boolean  isPromotionPaymentRequired (Context mContext , PromotionSummary promotionSummary) {

        return promotionSummary != null && promotionSummary.isPaymentRequired();

    }

   /**
    * Counts as paid whenever payment info is present, whatever it contains.
    */
   public static boolean  isPaymentPaid (ReservationResultElement reservationResultElement) {

        return reservationResultElement.getPaymentInfo() != null;

    }


}
