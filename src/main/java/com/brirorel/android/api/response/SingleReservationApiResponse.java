/*
 * Carries one SingleReservation object as an ApiResponse result, with plain accessors and
 * serialization version id 1.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.SingleReservation;

import java.io.Serializable;

public class SingleReservationApiResponse extends ApiResponse implements
		Serializable {

	private static final long serialVersionUID = 1L;

	private SingleReservation result;

	public SingleReservation getResult() {
		return result;
	}

	public void setResult(SingleReservation result) {
		this.result = result;
	}

}
