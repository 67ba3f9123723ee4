/*
 * Carries one PlacesInit object as an ApiResponse result, declared Serializable with a fixed
 * version id of 1.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.PlacesInit;

import java.io.Serializable;

public class PlacesInitApiResponse extends ApiResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private PlacesInit result;

	public PlacesInit getResult() {
		return result;
	}

	public void setResult(PlacesInit result) {
		this.result = result;
	}

}
