/*
 * Carries one PromotionResult as an ApiResponse result; getResult returns null until setResult has
 * stored a value.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.PromotionResult;

import java.io.Serializable;

public class PromotionsApiResponse extends ApiResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private PromotionResult result;

	public PromotionResult getResult() {
		return result;
	}

	public void setResult(PromotionResult result) {
		this.result = result;
	}
}
