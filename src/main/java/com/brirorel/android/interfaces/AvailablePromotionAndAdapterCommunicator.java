/*
 * Callback that hands a chosen PromotionSummary on so the flow can continue to confirmation.
 */
package com.brirorel.android.interfaces;

import com.brirorel.android.api.objects.PromotionSummary;

public interface AvailablePromotionAndAdapterCommunicator {
    void continueToConfirmActivity(PromotionSummary promotionSummary);
}
