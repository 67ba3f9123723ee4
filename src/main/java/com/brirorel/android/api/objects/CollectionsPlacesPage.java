package com.brirorel.android.api.objects;

import java.io.Serializable;

/**
 * One page of the places of a collection, with the collection's total count.
 */
public class CollectionsPlacesPage extends PlacesPage implements Serializable {

	private static final long serialVersionUID = 1L;

	private int totalCount;

	public int getTotalCount() {
		return totalCount;
	}
}
