/*
 * Response type that extends ApiResponse with a list of FavoritesPlace entries as its result,
 * stored and returned as given, so it may be null.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.FavoritesPlace;

import java.io.Serializable;
import java.util.List;

public class FavoritesApiResponse extends ApiResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<FavoritesPlace> getResult() {
        return result;
    }

    public void setResult(List<FavoritesPlace> result) {
        this.result = result;
    }

    private List<FavoritesPlace> result;

}
