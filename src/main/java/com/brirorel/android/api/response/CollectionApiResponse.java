/*
 * Response type that extends ApiResponse with a single PlaceList as its result, the one-item form
 * of CollectionsApiResponse.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.PlaceList;

import java.io.Serializable;

public class CollectionApiResponse extends ApiResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public PlaceList getResult() {
        return result;
    }

    public void setResult(PlaceList result) {
        this.result = result;
    }

    private PlaceList result;

}
