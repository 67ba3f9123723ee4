/*
 * Wraps a list of PromotionSummary objects as the result of an ApiResponse, storing and returning
 * the list reference exactly as given.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.PromotionSummary;

import java.io.Serializable;
import java.util.List;

public class PlacePromotionsApiResponse extends ApiResponse implements
		Serializable {

	private static final long serialVersionUID = 1L;

	private List<PromotionSummary> result;

	public List<PromotionSummary> getResult() {
		return result;
	}

	public void setResult(List<PromotionSummary> result) {
		this.result = result;
	}
}
