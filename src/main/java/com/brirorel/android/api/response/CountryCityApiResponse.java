/*
 * Response type that extends ApiResponse with one CountryCityResponse object as its result; the
 * getter returns exactly what the setter stored, null included.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.CountryCityResponse;

import java.io.Serializable;

public class CountryCityApiResponse extends ApiResponse implements Serializable {
    private static final long serialVersionUID = 1L;


    public CountryCityResponse getResult() {
        return result;
    }

    public void setResult(CountryCityResponse result) {
        this.result = result;
    }

    private CountryCityResponse result;


}
