// Stand-in for the PayFort FORT SDK, a payment service that can't be had here. Written from its one
// caller, ReservationConfirmationActivity. Payments always stay unpaid: every transaction ends in
// onFailure, never in onSuccess.
package com.payfort.sdk.android.dependancies.base;

import java.util.Map;

public interface FortInterfaces {

    /**
     * The outcome of one transaction: the request's parameters and the response's.
     */
    interface OnTnxProcessed {

        void onCancel(Map<String, String> requestParamsMap, Map<String, String> responseMap);

        void onSuccess(Map<String, String> requestParamsMap, Map<String, String> fortResponseMap);

        void onFailure(Map<String, String> requestParamsMap, Map<String, String> fortResponseMap);
    }
}
