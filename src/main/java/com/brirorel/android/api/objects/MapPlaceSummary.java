/*
 * Read-only carrier of a map pin's label, image URL and coordinates. lat and lng are primitive
 * doubles, so an unset one reads as 0.0, never null.
 */
package com.brirorel.android.api.objects;

import java.io.Serializable;

/**
 * A place as pinned on the city map.
 */
public class MapPlaceSummary implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String imageUrl;
	private double lat;
	private double lng;

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
