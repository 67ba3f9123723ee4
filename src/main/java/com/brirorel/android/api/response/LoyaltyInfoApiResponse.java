/*
 * Response type that extends ApiResponse with one LoyaltyInfo object as its result, exposed
 * through a plain getter and setter.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.LoyaltyInfo;

import java.io.Serializable;

public class LoyaltyInfoApiResponse extends ApiResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public LoyaltyInfo getResult() {
        return result;
    }

    public void setResult(LoyaltyInfo result) {
        this.result = result;
    }

    private LoyaltyInfo result;
}
