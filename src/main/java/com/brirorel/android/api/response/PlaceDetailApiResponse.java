/*
 * Response type that extends ApiResponse with one PlaceSummary object as its result, exposed
 * through a plain getter and setter.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.PlaceSummary;

import java.io.Serializable;

public class PlaceDetailApiResponse extends ApiResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public PlaceSummary getResult() {
        return result;
    }

    public void setResult(PlaceSummary result) {
        this.result = result;
    }

    private PlaceSummary result;
}
