/*
 * Carries one PlacesPage object as an ApiResponse result; the accessors store and return the
 * reference unchanged, and the field stays null until set.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.PlacesPage;

import java.io.Serializable;

public class PlacesPageApiResponse extends ApiResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private PlacesPage result;

	public PlacesPage getResult() {
		return result;
	}

	public void setResult(PlacesPage result) {
		this.result = result;
	}

}
