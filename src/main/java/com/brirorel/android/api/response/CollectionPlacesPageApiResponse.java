/*
 * Response type that extends ApiResponse with one CollectionsPlacesPage object as its result,
 * stored and returned as given with no copying or checks.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.CollectionsPlacesPage;

import java.io.Serializable;

public class CollectionPlacesPageApiResponse extends ApiResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public CollectionsPlacesPage getResult() {
        return result;
    }

    public void setResult(CollectionsPlacesPage result) {
        this.result = result;
    }

    private CollectionsPlacesPage result;

}
