/*
 * Response type that extends ApiResponse with one LatestPendingReview object as its result; the
 * getter returns exactly what the setter stored, null included.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.LatestPendingReview;

import java.io.Serializable;

public class LatestPendingReviewApiResponse extends ApiResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public LatestPendingReview getResult() {
        return result;
    }

    public void setResult(LatestPendingReview result) {
        this.result = result;
    }

    private LatestPendingReview result;

}
