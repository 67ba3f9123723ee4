/*
 * Carries a single PlaceSummary as the result of an ApiResponse; the setter and getter pass the
 * same reference through unchanged.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.PlaceSummary;

import java.io.Serializable;

public class PlaceSummaryApiResponse extends ApiResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private PlaceSummary result;

	public PlaceSummary getResult() {
		return result;
	}

	public void setResult(PlaceSummary result) {
		this.result = result;
	}

}
