/*
 * Read-only carrier that ties an unreviewed visit to its restaurant, which is known here by
 * number, name and image URL, through getters only.
 */
package com.brirorel.android.api.objects;

import java.io.Serializable;

/**
 * The latest visit the user has not reviewed yet.
 */
public class LatestPendingReview implements Serializable {

	private static final long serialVersionUID = 1L;

	private String visitId;
	/**
	 * A long, unlike the text visitId, so the two ids are not interchangeable.
	 */
	private long restaurantId;
	private String restaurantName;
	private String restaurantImageUrl;

	public String getVisitId() {
		return visitId;
	}

	public long getRestaurantId() {
		return restaurantId;
	}

	public String getRestaurantName() {
		return restaurantName;
	}

	public String getRestaurantImageUrl() {
		return restaurantImageUrl;
	}
}
