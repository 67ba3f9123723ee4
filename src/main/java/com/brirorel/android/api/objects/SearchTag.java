package com.brirorel.android.api.objects;

import java.io.Serializable;

/**
 * A search suggestion tag that opens a collection (placeListId).
 */
public class SearchTag implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tagName;
	private String placeListId;

	public String getTagName() {
		return tagName;
	}

	public String getPlaceListId() {
		return placeListId;
	}
}
