/*
 * Response type that extends ApiResponse with a list of PromotionSummary entries as its result;
 * the list is stored and returned as given, so it may be null.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.PromotionSummary;

import java.io.Serializable;
import java.util.List;

public class AvailablePromotionsApiResponse extends ApiResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<PromotionSummary> getResult() {
        return result;
    }

    public void setResult(List<PromotionSummary> result) {
        this.result = result;
    }

    private List<PromotionSummary> result;
}
