/*
 * Response type that extends ApiResponse with one AvailableLoyaltyPoints object as its result; the
 * getter returns exactly what the setter stored, null included.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.AvailableLoyaltyPoints;

import java.io.Serializable;

public class LoyaltyAvailablePointsApiResponse extends ApiResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public AvailableLoyaltyPoints getResult() {
        return result;
    }

    public void setResult(AvailableLoyaltyPoints result) {
        this.result = result;
    }

    private AvailableLoyaltyPoints result;
}
