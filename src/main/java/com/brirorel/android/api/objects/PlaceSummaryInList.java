package com.brirorel.android.api.objects;

import java.io.Serializable;

/**
 * A place as listed in pages, searches and the recently viewed list: the PlaceSummary fields plus
 * its badges. locationDistanceUser is set by the app from the user's location.
 */
public class PlaceSummaryInList extends PlaceSummary implements Serializable {

	private static final long serialVersionUID = 1L;

	private Badges badges;
	private String locationDistanceUser;

	public Badges getBadges() {
		return badges;
	}

	public String getLocationDistanceUser() {
		return locationDistanceUser;
	}

	public void setLocationDistanceUser(String locationDistanceUser) {
		this.locationDistanceUser = locationDistanceUser;
	}

	/**
	 * Same value as getLatitude (JSON field lat).
	 */
	public double getLat() {
		return getLatitude();
	}

	/**
	 * Same value as getLongitude (JSON field lng).
	 */
	public double getLng() {
		return getLongitude();
	}
}
