/*
 * Carries a list of PlaceSummaryInList entries as an ApiResponse result, the same element type
 * used by the similar restaurants response.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.PlaceSummaryInList;

import java.io.Serializable;
import java.util.List;

public class RecentlyViewedRestaurantsApiResponse extends ApiResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<PlaceSummaryInList> result;

	public List<PlaceSummaryInList> getResult() {
		return result;
	}

	public void setResult(List<PlaceSummaryInList> result) {
		this.result = result;
	}

}
