/*
 * Response type that extends ApiResponse with a list of PlaceList entries as its result, the list
 * form of CollectionApiResponse.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.PlaceList;

import java.io.Serializable;
import java.util.List;

public class CollectionsApiResponse extends ApiResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<PlaceList> getResult() {
        return result;
    }

    public void setResult(List<PlaceList> result) {
        this.result = result;
    }

    private List<PlaceList> result;

}
