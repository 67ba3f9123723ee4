/*
 * Carries one PlaceReviews object as an ApiResponse result, with plain accessors and a fixed
 * serialization version id.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.PlaceReviews;

import java.io.Serializable;

public class ReviewsApiResponse extends ApiResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private PlaceReviews result;

	public PlaceReviews getResult() {
		return result;
	}

	public void setResult(PlaceReviews result) {
		this.result = result;
	}

}
