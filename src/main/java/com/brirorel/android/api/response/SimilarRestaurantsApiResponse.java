/*
 * Carries a list of PlaceSummaryInList entries as an ApiResponse result, sharing its element type
 * with the recently viewed restaurants response.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.PlaceSummaryInList;

import java.io.Serializable;
import java.util.List;

public class SimilarRestaurantsApiResponse extends ApiResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<PlaceSummaryInList> result;

	public List<PlaceSummaryInList> getResult() {
		return result;
	}

	public void setResult(List<PlaceSummaryInList> result) {
		this.result = result;
	}

}
