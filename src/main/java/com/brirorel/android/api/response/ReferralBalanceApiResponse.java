/*
 * Carries one Balance object as an ApiResponse result; getResult returns null until a balance has
 * been set.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.Balance;

import java.io.Serializable;

public class ReferralBalanceApiResponse extends ApiResponse implements
		Serializable {

	private static final long serialVersionUID = 1L;

	private Balance result;

	public Balance getResult() {
		return result;
	}

	public void setResult(Balance result) {
		this.result = result;
	}

}
