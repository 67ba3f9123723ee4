// Stand-in for the PayFort FORT SDK, a payment service that can't be had here. Written from its one
// caller, ReservationConfirmationActivity. Payments always stay unpaid: every transaction ends in
// onFailure, never in onSuccess.
package com.payfort.sdk.android.dependancies.models;

import java.util.Map;

/**
 * One transaction's parameters (command, amount, currency, sdk_token, ...).
 */
public class FortRequest {

    private Map<String, String> requestMap;
    private boolean showResponsePage;

    public Map<String, String> getRequestMap() {
        return requestMap;
    }

    public void setRequestMap(Map<String, String> requestMap) {
        this.requestMap = requestMap;
    }

    public void setShowResponsePage(boolean showResponsePage) {
        this.showResponsePage = showResponsePage;
    }
}
