/*
 * Carries one Visit object as an ApiResponse result, the single-item counterpart of the
 * reservations list response.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.Visit;

import java.io.Serializable;

public class VisitApiResponse extends ApiResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private Visit result;

	public Visit getResult() {
		return result;
	}

	public void setResult(Visit result) {
		this.result = result;
	}

}
