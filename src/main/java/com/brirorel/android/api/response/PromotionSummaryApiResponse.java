/*
 * Carries a single PromotionSummary as an ApiResponse result, unlike the list-valued place
 * promotions response that holds several of them.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.PromotionSummary;

import java.io.Serializable;

public class PromotionSummaryApiResponse extends ApiResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private PromotionSummary result;

	public PromotionSummary getResult() {
		return result;
	}

	public void setResult(PromotionSummary result) {
		this.result = result;
	}

}
