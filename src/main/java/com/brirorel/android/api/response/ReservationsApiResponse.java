/*
 * Carries a list of Visit objects as an ApiResponse result; a single Visit travels in the separate
 * visit response instead.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.Visit;

import java.io.Serializable;
import java.util.List;

public class ReservationsApiResponse extends ApiResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Visit> result;

	public List<Visit> getResult() {
		return result;
	}

	public void setResult(List<Visit> result) {
		this.result = result;
	}

}
