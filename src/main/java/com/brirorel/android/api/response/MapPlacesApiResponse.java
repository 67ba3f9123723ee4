/*
 * Response type that extends ApiResponse with a list of MapPlaceSummary entries as its result,
 * stored and returned as given, so it may be null.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.MapPlaceSummary;

import java.io.Serializable;
import java.util.List;

public class MapPlacesApiResponse extends ApiResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<MapPlaceSummary> getResult() {
        return result;
    }

    public void setResult(List<MapPlaceSummary> result) {
        this.result = result;
    }

    private List<MapPlaceSummary> result;

}
